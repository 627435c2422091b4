package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Transport state information.
 */
public class pjsip_transport_state_info extends PointerType{
    /**
     * Typecast an existing Pointer (or PointerType) to the pjsip_transport_state_info type.
     * @param pointer the Pointer to be used for the pjsip_transport_state_info type
     */
    public pjsip_transport_state_info(Pointer pointer) {
        // Wraps an existing native address. The fields behind it are not mapped, so nothing past
        // the pointer can be read.
        super(pointer);
    }
    public pjsip_transport_state_info() {
        super();
    }
}
