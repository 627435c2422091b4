/*
 * Holds a native width and height as two ints in w, h order. pjmedia_vid_dev_param embeds one
 * inline as its display size. ByReference and ByValue choose pointer or inline passing.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_rect_size extends Structure {
    /** Width */
    public int		w;
    /** Height */
    public int 		h;

    public pjmedia_rect_size() {}
    
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[] { "w", "h" });
    }
    
    public pjmedia_rect_size(int w, int h) {
        super();
        this.w = w;
        this.h = h;
    }

    public static class ByReference extends pjmedia_rect_size implements Structure.ByReference {
    }

    public static class ByValue extends pjmedia_rect_size implements Structure.ByValue {
    }
}
