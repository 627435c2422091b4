package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The dec_fmt_id (8) and fps (16) arrays are preallocated because their lengths fix the native
 * size. Their count fields are separate and not checked against them.
 */
public class pjmedia_vid_codec_info extends Structure {
    public int		 		 fmt_id;		/**< Format id.			    */
    public int		 		 pt;			/**< RTP payload type		    */
    public pj_str_t  	 encoding_name;		/**< Encoding name.		    */
    public pj_str_t  	 encoding_desc;		/**< Encoding desc.		    */
    public int  clock_rate;	    	/**< Codec's clock rate.	    */
    /** Flag for supported directions. Note that the decoder only
      * supports pjmedia_format, which comprises fmt_id, width, and
      * height. So for other format's param, the decoder will be
      * called with pjmedia_format only.
      */
    public int	 		 dir;   	    		/**< Supported direction.   */

    public int	 		 dec_fmt_id_cnt;	/**< Decoder's fmt count    */
    public int	 		 dec_fmt_id[] = new int[pjsua.PJMEDIA_VID_CODEC_MAX_DEC_FMT_CNT];  /**< Decoder's fmt_id       */
    public int	 		 packings;		/**< Supported packing	    */
    public int	 		 fps_cnt;		/**< Supported framerate cnt*/
    public pjmedia_ratio  fps[] = new pjmedia_ratio[pjsua.PJMEDIA_VID_CODEC_MAX_FPS_CNT];	/**< Supported framerate.   
				 				     The first framerate in 
	 			 				     the array is taken as
								     the default FPS 	    */

	@Override
    protected List<String> getFieldOrder() {
    	return Arrays.asList(new String[] { "fmt_id", "pt", "encoding_name", "encoding_desc", "clock_rate", "dir", "dec_fmt_id_cnt", "dec_fmt_id", "packings", "fps_cnt", "fps" });
    }

    public static class ByReference extends pjmedia_vid_codec_info implements Structure.ByReference {
    }
    public static class ByValue extends pjmedia_vid_codec_info implements Structure.ByValue {
    }
}
