/*
 * Maps a native port-info record for JNA: a name string, int signature and direction, and an
 * embedded format, laid out in the order getFieldOrder lists. The nested ByReference and ByValue
 * subclasses choose pointer or inline copy when the record is passed or nested.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_port_info extends Structure {
    public pj_str_t name;
    public int signature;
    public int dir;
    public pjmedia_format fmt;

    public pjmedia_port_info() {}

    @Override
    protected List<String> getFieldOrder() {
        return Arrays
                .asList(new String[] { "name", "signature", "dir", "fmt" });
    }

    public pjmedia_port_info(pj_str_t name, int signature, int dir,
            pjmedia_format fmt) {
        this.name = name;
        this.signature = signature;
        this.dir = dir;
        this.fmt = fmt;
    }

    /**
     * Backs this record with existing native memory at p rather than allocating its own.
     */
    public pjmedia_port_info(Pointer p) {
        super(p);
    }

    public static class ByReference extends pjmedia_port_info implements
            Structure.ByReference {
    }
    public static class ByValue extends pjmedia_port_info implements
            Structure.ByValue {
    }
}
