/*
 * Mirrors a native list of codec format parameters: a count byte followed by a fixed array of
 * name/value string pairs, each pair mapped by the nested param structure.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_codec_fmtp extends Structure {
    /**
     * A Java byte is signed, so a native count above 127 reads as a negative number here.
     */
    public byte cnt;
    /**
     * C type : pjmedia_codec_fmtp_param[16]
     */
    public param[] param=new param[pjsua.PJMEDIA_CODEC_MAX_FMTP_CNT];
    public pjmedia_codec_fmtp() {
        super();
    }
    protected List<String> getFieldOrder() {
        return Arrays.asList("cnt", "param");
    }
    /**
     * @param cnt<br>
     * @param param C type : pjmedia_codec_fmtp_param[16]
     */
    public pjmedia_codec_fmtp(byte cnt, param param[]) {
        super();
        this.cnt = cnt;
        // The array length must equal pjsua.PJMEDIA_CODEC_MAX_FMTP_CNT or the native layout would
        // change; cnt is stored as given and is not checked against it.
        if ((param.length != this.param.length)) 
            throw new IllegalArgumentException("Wrong array size !");
        this.param = param;
    }
    public static class param extends Structure {
        public pj_str_t name;
        public pj_str_t val;
        public param() {
            super();
        }
        /**
         * In native memory the name string comes before the value string.
         */
        protected List<String> getFieldOrder() {
            return Arrays.asList("name", "val");
        }
        /***
         * @param name
         * @param val
         */
        public param(pj_str_t name, pj_str_t val) {
            super();
            this.name = name;
            this.val = val;
        }
        public static class ByReference extends param implements Structure.ByReference {
            
        };
        public static class ByValue extends param implements Structure.ByValue {
            
        };
    }
    public static class ByReference extends pjmedia_codec_fmtp implements Structure.ByReference {
        
    };
    public static class ByValue extends pjmedia_codec_fmtp implements Structure.ByValue {
        
    };
}
