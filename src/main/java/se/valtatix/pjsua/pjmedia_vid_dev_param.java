package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Video device parameter.
 */
public class pjmedia_vid_dev_param extends Structure {
    /**
     * Video device parameter mirror. fmt, window, disp_size and window_pos are embedded by value,
     * so each one's size shifts all later fields.
     */
    public int                  dir;        /**< Streaming direction    */
    public int                  cap_id;     /**< Capture device id	    */
    public int                  rend_id;    /**< Playback device id	    */
    public int                  clock_rate; /**< Sampling rate                  */
    public int                  flags;      /**< Settings flags.		    */
    public pjmedia_format       fmt;        /**< Video format details.	    */
    /**
     * Embedded by value, so the union inside window contributes its full size here, ahead of
     * disp_size.
     */
    public pjmedia_vid_dev_hwnd window;     /**< Window to display	    */
    public pjmedia_rect_size    disp_size;  /**< Size to display	    */
    public pjmedia_coord        window_pos; /**< Window position	    */
    public int                  window_hide;/**< To show/hide window */
    public int                  native_preview; /**< Use native preview? */
    public int                  orient;     /**< Output window orientation. */
    public int                  window_flags; /**< Output window flags. */

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[] { "dir", "cap_id", "rend_id", "clock_rate", "flags", "fmt", "window", "disp_size", "window_pos", "window_hide", "native_preview", "orient", "window_flags" });
    }

    public static class ByReference extends pjmedia_vid_dev_param implements Structure.ByReference {}
    public static class ByValue extends pjmedia_vid_dev_param implements Structure.ByValue {}
}
