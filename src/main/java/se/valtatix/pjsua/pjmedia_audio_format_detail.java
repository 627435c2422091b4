package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Additional detail for pjmedia_audio_format<br>
 * Applicable to PJMEDIA_FORMAT_DETAIL_AUDIO only.
 */
public class pjmedia_audio_format_detail extends Structure {
    /**
     * Frequency in samples per second<br>
     * C type : unsigned int
     */
    public int clock_rate;
    /**
     * Number of channels.<br>
     * C type : unsigned int
     */
    public int channel_count;
    /**
     * Frame time, in microseconds.<br>
     * C type : unsigned int
     */
    public int frame_time_usec;
    /**
     * Bits per sample<br>
     * C type : unsigned int
     */
    public int bits_per_sample;
    /**
     * Average bitrate<br>
     * C type : unsigned int
     */
    public int avg_bps;
    /**
     * Maximum bitrate<br>
     * C type : unsigned int
     */
    public int max_bps;
    /**
     * Every field is a C unsigned int held in a Java int, so values above 2147483647 read back as
     * negative.
     */
    public pjmedia_audio_format_detail() {
        super();
    }
    /**
     * Names must follow native declaration order; reordering puts every field at the wrong offset.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("clock_rate", "channel_count", "frame_time_usec", "bits_per_sample", "avg_bps", "max_bps");
    }
    /**
     * @param clock_rate Frequency in samples per second<br>
     * C type : unsigned int<br>
     * @param channel_count Number of channels.<br>
     * C type : unsigned int<br>
     * @param frame_time_usec Frame time, in microseconds.<br>
     * C type : unsigned int<br>
     * @param bits_per_sample Bits per sample<br>
     * C type : unsigned int<br>
     * @param avg_bps Average bitrate<br>
     * C type : unsigned int<br>
     * @param max_bps Maximum bitrate<br>
     * C type : unsigned int
     */
    public pjmedia_audio_format_detail(int clock_rate, int channel_count, int frame_time_usec, int bits_per_sample, int avg_bps, int max_bps) {
        // No range checks are made; for example clock_rate 8000 with frame_time_usec 20000
        // describes 20 ms frames of 160 samples per channel.
        super();
        this.clock_rate = clock_rate;
        this.channel_count = channel_count;
        this.frame_time_usec = frame_time_usec;
        this.bits_per_sample = bits_per_sample;
        this.avg_bps = avg_bps;
        this.max_bps = max_bps;
    }
    public static class ByReference extends pjmedia_audio_format_detail implements Structure.ByReference {
        
    };
    public static class ByValue extends pjmedia_audio_format_detail implements Structure.ByValue {
        
    };
}
