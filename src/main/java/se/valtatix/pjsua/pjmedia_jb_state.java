package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/***
 * This structure describes the jitter buffer state.
 */
public class pjmedia_jb_state extends Structure {
    /**
     * Frame size<br>
     * C type : unsigned int
     */
    public int frame_size;
    /**
     * Minimum prefetch setting<br>
     * C type : unsigned int
     */
    public int min_prefetch;
    /**
     * Maximum prefetch setting<br>
     * C type : unsigned int
     */
    public int max_prefetch;
    /**
     * Current burst mark of the jitter buffer<br>
     * C type : unsigned int
     */
    public int burst;
    /**
     * Current prefetch value setting of the jitter buffer<br>
     * C type : unsigned int
     */
    public int prefetch;
    /**
     * Current jitter buffer size<br>
     * C type : unsigned int
     */
    public int size;
    /**
     * Average delay (in DELAY_BASE units), excluding zero delay.<br>
     * C type : unsigned int
     */
    public int avg_delay;
    /**
     * Minimum delay (in DELAY_BASE units), excluding zero delay.<br>
     * C type : unsigned int
     */
    public int min_delay;
    /**
     * Maximum delay (in DELAY_BASE units), excluding zero delay.<br>
     * C type : unsigned int
     */
    public int max_delay;
    /**
     * Deviation delay (in DELAY_BASE units), excluding zero delay.<br>
     * C type : unsigned int
     */
    public int dev_delay;
    /**
     * Average burst (in frames), excluding zero burst.<br>
     * C type : unsigned int
     */
    public int avg_burst;
    /***
     * Total number of lost frames to date (may be negative due to
     * duplication).<br>
     * C type : unsigned int
     */
    public int lost;
    /***
     * Total number of discarded frames.<br>
     * C type : unsigned int
     */
    public int discard;
    /***
     * Total number of empty/missing frames to date.<br>
     * C type : unsigned int
     */
    public int empty;

    /**
     * Names follow the native declaration order. Every field is a native unsigned int read into a
     * Java int, so values above 2147483647 show as negative; a lost count that has gone below zero
     * natively therefore appears negative here.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("frame_size", "min_prefetch", "max_prefetch", "burst", "prefetch", "size", "avg_delay", "min_delay", "max_delay", "dev_delay", "avg_burst", "lost", "discard", "empty");
    }

    public static class ByReference extends pjmedia_jb_state implements Structure.ByReference {

    }

    ;

    public static class ByValue extends pjmedia_jb_state implements Structure.ByValue {

    }

    ;
}
