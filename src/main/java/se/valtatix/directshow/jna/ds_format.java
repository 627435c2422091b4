/*
 * JNA mirror of a native capture format, holding width, height and a FOURCC pixel format as three
 * ints in the order getFieldOrder gives.
 */
package se.valtatix.directshow.jna;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ds_format extends Structure {

    /**
     * JNA lays out fields in this order, so renaming or reordering a field needs the same change
     * here and must match the native declaration.
     */
    protected List getFieldOrder() {
        return Arrays.asList(new String[]{"width","height","pixel_format"});
    }
    /** Width of frame */
    public int width;
    /** Height of frame */
    public int height;
    /** (FOURCC) pixel-format */
    public int pixel_format;
    public ds_format() {
        super();
    }
    public ds_format(int width, int height, int pixel_format) {
        super();
        this.width = width;
        this.height = height;
        this.pixel_format = pixel_format;
    }
    public static class ByReference extends ds_format implements Structure.ByReference {
        
    };
    public static class ByValue extends ds_format implements Structure.ByValue {
        
    };
}
