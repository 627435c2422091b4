/*
 * Opaque handle holding only a native pointer, with a ByReference variant for pointer-style
 * passing.
 */
package se.valtatix.pjsua;

import com.sun.jna.PointerType;
import com.sun.jna.Structure;

/**
 * Port structure.
 */
public class pjmedia_port extends PointerType {
    public pjmedia_port() {
        super();
    }
    public static class ByReference extends pjmedia_port implements Structure.ByReference {
        
    };
}
