/*
 * Opaque JNA pointer type that wraps a native pj_pool_factory address and exposes no fields.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class pj_pool_factory extends PointerType{
    public pj_pool_factory(final Pointer address) {
        super(address);
    }

    public pj_pool_factory() {
    }
}
