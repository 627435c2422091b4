/*
 * Signed JNA integer whose width matches the native size_t of the running platform; it defaults to
 * zero.
 */
package se.valtatix.pjsua;

import com.sun.jna.IntegerType;
import com.sun.jna.Native;

public class pj_size_t extends IntegerType {

    public pj_size_t() {
        this(0);
    }

    public pj_size_t(final long value) {
        super(Native.SIZE_T_SIZE, value);
    }
}
