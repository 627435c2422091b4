/*
 * Opaque native module handle; the no-arg constructor starts with a null pointer.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class pjsip_module extends PointerType {
	public pjsip_module(Pointer address) {
		super(address);
	}

	public pjsip_module() {
		super();
	}
}
