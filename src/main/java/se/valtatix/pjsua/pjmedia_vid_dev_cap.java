package se.valtatix.pjsua;

/**
 * Device capabilities.
 */
public interface pjmedia_vid_dev_cap {

    /**
     * Single-bit flags meant to be ORed; e.g. FORMAT | OUTPUT_WINDOW is 5, and caps &
     * OUTPUT_WINDOW tests one of them. MAX is 1 << 14, which is 16384.
     */
    static int FORMAT           = 1,    /**< Video format support	    */
    	INPUT_SCALE      = 1 << 1,   /**< Input scale support	    */
    	OUTPUT_WINDOW    = 1 << 2,   /**< Output window support		    */
    	OUTPUT_RESIZE    = 1 << 3,   /**< Output window resize support  */
    	OUTPUT_POSITION  = 1 << 4,   /**< Output window move support    */
    	OUTPUT_HIDE      = 1 << 5,   /**< Output window show/hide support */
    	INPUT_PREVIEW    = 1 << 6,   /**< Input native preview support   */
    	ORIENTATION      = 1 << 7,   /**< Device orientation support	    */
    	SWITCH           = 1 << 8,   /**< Device switch support  	    */
    	OUTPUT_WINDOW_FLAGS = 1 << 9,/**< Output window flags support   */
    	MAX               = 1 << 14;  /**< Internal only	    	    */
}
