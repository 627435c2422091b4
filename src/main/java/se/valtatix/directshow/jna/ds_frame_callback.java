/*
 * JNA structure holding one function pointer, on_frame, through which native code can pass a pixel
 * buffer pointer and its size.
 */
package se.valtatix.directshow.jna;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ds_frame_callback extends Structure {

    protected List getFieldOrder() {
        return Arrays.asList(new String[]{"on_frame"});
    }
    /** frame callback */
    public on_frame_callback on_frame;

    /**
     * Keep the implementing object strongly referenced from Java while native code may call it,
     * since JNA callbacks stop working once their Java object is garbage collected.
     */
    public static interface on_frame_callback extends Callback {
        public void apply(Pointer pixelBuffer, int size);
    }
    public ds_frame_callback() {
        super();
    }
    public ds_frame_callback(on_frame_callback on_frame) {
        super();
        this.on_frame = on_frame;
    }
    public static class ByReference extends ds_frame_callback implements Structure.ByReference {

    };
    public static class ByValue extends ds_frame_callback implements Structure.ByValue {

    };
}
