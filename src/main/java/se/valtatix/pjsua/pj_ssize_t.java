/*
 * Signed JNA integer sized like the native ssize_t. It is 8 bytes on 64-bit Windows, where a C
 * long stays 4 bytes, and NativeLong.SIZE on every other platform.
 */
package se.valtatix.pjsua;

import com.sun.jna.IntegerType;
import com.sun.jna.NativeLong;
import com.sun.jna.Platform;

public class pj_ssize_t extends IntegerType {

    private static int INTEGER_SIZE;

    static {
        if (Platform.isWindows() && Platform.is64Bit()) {
            INTEGER_SIZE = 8;
        }
        else {
            INTEGER_SIZE = NativeLong.SIZE;
        }
    }

    public pj_ssize_t() {
        this(0);
    }

    public pj_ssize_t(final long value) {
        super(INTEGER_SIZE, value);
    }
}
