/*
 * Maps a native URI whose only mapped member is an opaque pointer, so Java sees the pointer's
 * address but not what it points to.
 */
package se.valtatix.pjsua;

import com.sun.jna.PointerType;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Generic SIP URI with virtual method pointer
 */
public class pjsip_uri extends Structure {
    public static class pjsip_uri_vptr extends PointerType {
    }
    public pjsip_uri_vptr vptr;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[] {"vptr"});
    }

    public pjsip_uri() {
    }

    public pjsip_uri(pjsip_uri_vptr vptr) {
        this.vptr = vptr;
    }
}
