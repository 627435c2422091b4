/*
 * Opaque native subscription handle; only the implicit no-arg constructor exists, so it starts
 * null.
 */
package se.valtatix.pjsua;

import com.sun.jna.PointerType;

public class pjsip_evsub extends PointerType {
}
