/*
 * Maps five native codec fields, type through channel_cnt, in the order getFieldOrder gives.
 * ByReference and ByValue choose whether the structure is passed by pointer or by value.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_codec_info extends Structure {
    public int type;
    public int pt;
    public pj_str_t encoding_name;
    public int clock_rate;
    public int channel_cnt;

    public pjmedia_codec_info() {
        super();
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList("type", "pt", "encoding_name", "clock_rate", "channel_cnt");
    }

    /**
     * @param type
     * @param pt
     * @param encoding_name
     * @param clock_rate
     * @param channel_cnt
     */
    public pjmedia_codec_info(int type, int pt, pj_str_t encoding_name, int clock_rate, int channel_cnt) {
        // Only assigns the Java fields; JNA copies them to native memory when the structure is
        // written.
        super();
        this.type = type;
        this.pt = pt;
        this.encoding_name = encoding_name;
        this.clock_rate = clock_rate;
        this.channel_cnt = channel_cnt;
    }

    public static class ByReference extends pjmedia_codec_info implements Structure.ByReference {
    }

    ;

    public static class ByValue extends pjmedia_codec_info implements Structure.ByValue {
    }

    ;
}
