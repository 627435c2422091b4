package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * This structure describes the transmit data, i.e. the SIP message that is to
 * be sent. This structure contains the message itself along with some information.
 */
public class pjsip_tx_data extends PointerType{
    /**
     * Typecast an existing Pointer (or PointerType) to the pjsip_tx_data type.
     * @param pointer the Pointer to be used for the pjsip_tx_data
     */
    public pjsip_tx_data(Pointer pointer) {
        // Wraps an existing native address. The transmit data stays in native memory and is never
        // copied into Java.
        super(pointer);
    }
    public pjsip_tx_data() {
        super();
    }
}
