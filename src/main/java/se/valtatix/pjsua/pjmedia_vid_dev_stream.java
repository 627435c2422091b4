/*
 * Opaque typed handle to a native video device stream, wrapping a given address or null.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class pjmedia_vid_dev_stream extends PointerType {
    public pjmedia_vid_dev_stream(Pointer address) {
        super(address);
    }
    public pjmedia_vid_dev_stream() {
        super();
    }
}
