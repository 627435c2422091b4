package se.valtatix.pjsua;

/**
 * Window type.
 */
public interface pjmedia_vid_dev_hwnd_type {
	/**
	 * Interface fields are implicitly static final, so these ints cannot be reassigned.
	 */
	public static int PJMEDIA_VID_DEV_HWND_TYPE_NONE = 0;    /**< Not available.	    */ 
	public static int PJMEDIA_VID_DEV_HWND_TYPE_WINDOWS = 1;  /**< Windows handle.    */
}
