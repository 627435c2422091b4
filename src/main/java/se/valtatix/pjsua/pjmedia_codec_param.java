/*
 * Maps native codec parameters as two nested structures: info_struct holds numeric stream figures,
 * and setting_struct holds frames per packet, a feature bit field and separate encode and decode
 * format-parameter lists. setting_struct decodes the bit field through four boolean tests, one bit
 * each.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_codec_param extends Structure {
    public info_struct info;
    public setting_struct setting;
    
    public static class setting_struct extends Structure {
    	public byte frm_per_pkt;
    	/**
    	 * Bit field read by the has methods, where the values 1, 2, 4 and 8 each mark one feature.
    	 */
    	public int __features;
    	public pjmedia_codec_fmtp enc_fmtp;
    	public pjmedia_codec_fmtp dec_fmtp;
    	public setting_struct() {}
    	protected List<String> getFieldOrder() {
            return Arrays.asList("frm_per_pkt", "__features", "enc_fmtp", "dec_fmtp");
        }
    	/**
    	 * __features is not a parameter, so it stays 0 and every has method returns false until
    	 * the structure is read from native memory.
    	 */
    	public setting_struct(byte frm_per_pkt, pjmedia_codec_fmtp enc_fmtp, pjmedia_codec_fmtp dec_fmtp) {
    		super();
    		this.frm_per_pkt = frm_per_pkt;
    		this.enc_fmtp = enc_fmtp;
    		this.dec_fmtp = dec_fmtp;
    	}
    	
    	/**
    	 * Masks one bit and compares it with itself: for __features 5 (binary 101), hasVAD and
    	 * hasPENH are true and hasCNG and hasPLC are false.
    	 */
    	public boolean hasVAD() {
    		return (__features & 1) == 1;
    	}
    	
    	public boolean hasCNG() {
    		return (__features & 2) == 2;
    	}
    	
    	public boolean hasPENH() {
    		return (__features & 4) == 4;
    	}
    	
    	public boolean hasPLC() {
    		return (__features & 8) == 8;
    	}
    	
    	public static class ByReference extends setting_struct implements Structure.ByReference {}
    	public static class ByValue extends setting_struct implements Structure.ByValue {}
    }
    
    public static class info_struct extends Structure {
        public int clock_rate;
        public int channel_cnt;
        public int avg_bps;
        public int max_bps;
        public int max_rx_frame_size;
        public short frm_ptime;
        public short enc_ptime;
        public byte pcm_bits_per_sample;
        public byte pt;
        public int fmt_id;
        /**
         * The int, short and byte members follow this order, and JNA pads them to native
         * alignment, so the order decides every offset.
         */
        protected List<String> getFieldOrder() {
            return Arrays.asList("clock_rate", "channel_cnt", "avg_bps", "max_bps", "max_rx_frame_size", "frm_ptime", "enc_ptime", "pcm_bits_per_sample", "pt", "fmt_id");
        }
        public static class ByReference extends info_struct implements Structure.ByReference {
            
        };
        public static class ByValue extends info_struct implements Structure.ByValue {
            
        };
    }
    public pjmedia_codec_param() {
        super();
    }
    protected List<String> getFieldOrder() {
        return Arrays.asList("info", "setting");
    }
    /**
     * @param info<br>
     * @param setting
     */
    public pjmedia_codec_param(info_struct info, setting_struct setting) {
        super();
        this.info = info;
        this.setting = setting;
    }
    public static class ByReference extends pjmedia_codec_param implements Structure.ByReference {
        
    };
    public static class ByValue extends pjmedia_codec_param implements Structure.ByValue {
        
    };
}
