package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Opaque handle that holds the address only. The no-arg constructor leaves it null.
 */
public class pjsip_tpfactory extends PointerType{
    /**
     * Typecast an existing Pointer (or PointerType) to the pjsip_tpfactory type.
     * @param pointer the Pointer to be used for the pjsip_tpfactory
     */
    public pjsip_tpfactory(Pointer pointer) {
        super(pointer);
    }
    public pjsip_tpfactory() {
        super();
    }
}
