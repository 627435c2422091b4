/*
 * Opaque native pointer wrapper, built either from an address or empty with a null pointer.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class pjsip_evsub_state extends PointerType {
	public pjsip_evsub_state(Pointer address) {
		super(address);
	}

	public pjsip_evsub_state() {
		super();
	}
}
