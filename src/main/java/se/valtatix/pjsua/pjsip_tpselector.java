package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.util.Arrays;
import java.util.List;

/**
 * This is a utility structure to specify which transport to be used to send
 * the message. It is useful because it may be possible that several 
 * transports are sharing the same address (e.g. UDP transport and TLS
 * transport and all are bound to any address). If the user wants to use a 
 * specific transport only, then it can specify the transport in this 
 * structure.
 *
 * If the application doesn't care, it can just specify NULL, in which case
 * the transport will try to be selected automatically.
 */
public class pjsip_tpselector extends Structure {

    /**
     * Selector type.
     */
    public int type;

    /**
     * Transport selector union.
     */
    public tpselector_u u;

    /**
     * Only the member chosen by setType is written to native memory. Pair the transport form with
     * PJSIP_TPSELECTOR_TRANSPORT and the listener form with PJSIP_TPSELECTOR_LISTENER in the outer
     * type field.
     */
    public static class tpselector_u extends Union {
        /** The transport instance. */
        public pjsip_transport transport;

        /** The listener instance. */
        public pjsip_tpfactory listener;

        /** Opaque pointer. */
        public Pointer ptr;
        public static class ByReference extends tpselector_u implements Structure.ByReference {
        }
        public static class ByValue extends tpselector_u implements Structure.ByValue {
        }

        /**
         * No member is selected here. Call setType before the union is written.
         */
        public tpselector_u() {
            super();
        }

        public tpselector_u(pjsip_transport transport) {
            super();
            this.transport = transport;
            setType(pjsip_transport.class);
        }

        public tpselector_u(pjsip_tpfactory listener) {
            super();
            this.listener = listener;
            setType(pjsip_tpfactory.class);
        }

        public tpselector_u(Pointer ptr) {
            super();
            this.ptr = ptr;
            setType(Pointer.class);
        }
    }

    protected List getFieldOrder() {
        // type comes before u, and native code reads type to tell which union member holds the
        // value.
        return Arrays.asList("type", "u");
    }

    public pjsip_tpselector(int type, tpselector_u u) {
        super();
        this.type = type;
        this.u = u;
    }

    public pjsip_tpselector() {
        super();
    }
    public static class ByReference extends pjsip_tpselector implements Structure.ByReference {};
    public static class ByValue extends pjsip_tpselector implements Structure.ByValue {};

}
