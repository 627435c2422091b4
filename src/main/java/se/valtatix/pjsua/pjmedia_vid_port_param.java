/*
 * Pairs a video device parameter block with an int active flag, in that native order. The block is
 * embedded inline rather than by pointer. The two-argument constructor fills both fields.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_vid_port_param extends Structure {
    public pjmedia_vid_dev_param vidparam;
    public int active;

    public pjmedia_vid_port_param() {}

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[] { "vidparam", "active" });
    }

    public pjmedia_vid_port_param(pjmedia_vid_dev_param vidparam, int active) {
        super();
        this.vidparam = vidparam;
        this.active = active;
    }

    public static class ByReference extends pjmedia_vid_port_param implements Structure.ByReference {
    }

    public static class ByValue extends pjmedia_vid_port_param implements Structure.ByValue {
    }
}
