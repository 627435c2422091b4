package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * A window coordinate (relative to the top-left corner of the parent
 * window)
 */
public class pjmedia_coord extends Structure {
    /**
     * the X-coordinate<br>
     * C type : int
     */
    public int x;
    /**
     * the Y-coordinate<br>
     * C type : int
     */
    public int y;




    /**
     * Signed C ints, so negative offsets from the parent's top-left corner can be represented.
     */
    public pjmedia_coord() {
        super();
    }
    /**
     * Order x then y must match the native struct layout.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("x", "y");
    }
    /**
     * @param x the X-coordinate<br>
     * C type : int<br>
     * @param y the Y-coordinate<br>
     * C type : int
     */
    public pjmedia_coord(int x, int y) {
        super();
        this.x = x;
        this.y = y;
    }
    public static class ByReference extends pjmedia_coord implements Structure.ByReference {
        
    };
    public static class ByValue extends pjmedia_coord implements Structure.ByValue {
        
    };
}
