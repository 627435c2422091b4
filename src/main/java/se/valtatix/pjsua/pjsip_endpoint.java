/*
 * Opaque native endpoint handle; the no-arg constructor starts with a null pointer.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class pjsip_endpoint extends PointerType {
	public pjsip_endpoint(Pointer address) {
		super(address);
	}

	public pjsip_endpoint() {
		super();
	}
}
