/*
 * Opaque JNA pointer type for a native pj_stun_nat_detect_result; no fields are mapped.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class pj_stun_nat_detect_result extends PointerType {

	public pj_stun_nat_detect_result(final Pointer address) {
		super(address);
	}

	public pj_stun_nat_detect_result() {
	}

}
