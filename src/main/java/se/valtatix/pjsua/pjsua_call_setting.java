package se.valtatix.pjsua;

import java.util.Arrays;
import java.util.List;

/**
 * Call settings.
 */
public class pjsua_call_setting extends com.sun.jna.Structure
{
    /**
     * Settings flag
     */
    public int flag;

    /**
     * Keyframe request method.
     */
    public int req_keyframe_method;

    /**
     * Number of requested audio streams.
     */
    public int aud_cnt;

    /**
     * Number of requested video streams.
     */
    public int vid_cnt;

    /**
     * Zeroed settings; all counts and flags start at 0 until set.
     */
    public pjsua_call_setting()
    {
        super();
    }

    protected List<String> getFieldOrder()
    {
        // Four ints in native order; reordering would swap, for example, aud_cnt with vid_cnt in
        // native memory.
        return Arrays.asList("flag", "req_keyframe_method", "aud_cnt", "vid_cnt");
    }

    /**
     * @param flag Settings flag
     * @param req_keyframe_method Keyframe request method.
     * @param aud_cnt Number of requested audio streams.
     * @param vid_cnt Number of requested video streams.
     */
    public pjsua_call_setting(int flag, int req_keyframe_method, int aud_cnt, int vid_cnt)
    {
        // Sets the Java fields only; native memory is updated when JNA writes the structure.
        super();
        this.flag = flag;
        this.req_keyframe_method = req_keyframe_method;
        this.aud_cnt = aud_cnt;
        this.vid_cnt = vid_cnt;
    }

    public static class ByReference extends pjsua_call_setting implements com.sun.jna.Structure.ByReference
    {

    }

    public static class ByValue extends pjsua_call_setting implements com.sun.jna.Structure.ByValue
    {

    }
}
