package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Opaque handle that holds only the transport's address. The no-arg constructor leaves it null.
 */
public class pjsip_transport extends PointerType{
    /**
     * Typecast an existing Pointer (or PointerType) to the pjsip_transport type.
     * @param pointer the Pointer to be used for the pjsip_transport type
     */
    public pjsip_transport(Pointer pointer) {
        super(pointer);
    }
    public pjsip_transport() {
        super();
    }
}
