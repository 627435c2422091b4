/*
 * Holds a native ratio as two ints, num over denum. For example, num 30 and denum 1 give 30, as in
 * the fps array of the video codec info. ByReference and ByValue choose pointer or inline passing.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_ratio extends Structure {
    /** Numerator */
    public int num;
    /** Denominator */
    public int denum;

    public pjmedia_ratio() {}

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[] { "num", "denum" });
    }

    public pjmedia_ratio(int num, int denum) {
        super();
        this.num = num;
        this.denum = denum;
    }

    public static class ByReference extends pjmedia_ratio implements Structure.ByReference {
    }

    public static class ByValue extends pjmedia_ratio implements Structure.ByValue {
    }
}
