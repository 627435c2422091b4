package se.valtatix.pjsua;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Media frame.
 */
public class pjmedia_frame extends Structure {
    /**
     * Frame type.<br>
     * C type : pjmedia_frame_type
     */
    public int type;
    /**
     * Buffer containing the frame.<br>
     * C type : void*
     */
    public Pointer buf;
    /**
     * Frame size in bytes.<br>
     * C type : pj_size_t
     */
    public pj_size_t size;
    /**
     * Remaining bytes of the native structure, not mapped field by field.
     */
    public byte[] __remaining = new byte[Native.POINTER_SIZE == 8 ? 12 : 20];
    /**
     * __remaining is 12 bytes with 8-byte pointers and 20 with 4-byte pointers, padding the Java
     * struct to the native size; that tail is raw bytes only.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("type", "buf", "size", "__remaining");
    }

    public static class ByReference extends pjmedia_frame implements Structure.ByReference {

    }

    ;

    public static class ByValue extends pjmedia_frame implements Structure.ByValue {

    }

    ;


}
