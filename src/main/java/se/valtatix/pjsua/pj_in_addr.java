/*
 * JNA mapping of a native pj_in_addr that holds a single 32-bit address in s_addr. The uint32 is
 * stored in a signed Java int, so values of 2^31 and above read as negative.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pj_in_addr extends Structure {
    /* uint32_t */ public int s_addr;

    public pj_in_addr() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList("s_addr");
    }

    public pj_in_addr(final int s_addr) {
        this.s_addr = s_addr;
    }

    public static class ByReference extends pj_in_addr implements Structure.ByReference {
    }

    public static class ByValue extends pj_in_addr implements Structure.ByValue {
    }
}
