/*
 * Opaque typed handle to native transport operations, wrapping a given address or null.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class pjmedia_transport_op extends PointerType {
    public pjmedia_transport_op(Pointer address) {
        super(address);
    }

    public pjmedia_transport_op() {
        super();
    }
}
