/*
 * Opaque JNA handle holding only a native pointer; it maps no fields.
 */
package se.valtatix.pjsua;

import com.sun.jna.PointerType;

/**
 * Media endpoint.
 */
public class pjmedia_endpt extends PointerType {
    public pjmedia_endpt() {
        super();
    }
}
