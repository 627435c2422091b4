package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Transport state.
 */
public class pjsip_transport_state extends PointerType{
    /**
     * Typecast an existing Pointer (or PointerType) to the pjsip_transport_state type.
     * @param pointer the Pointer to be used for the pjsip_transport_state type
     */
    public pjsip_transport_state(Pointer pointer) {
        // Wraps an existing native address. No memory is allocated or copied here.
        super(pointer);
    }
    public pjsip_transport_state() {
        super();
    }
}
