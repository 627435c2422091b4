/*
 * Opaque JNA pointer type that wraps a native pj_grp_lock_t address and maps no fields.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class pj_grp_lock_t extends PointerType {

	public pj_grp_lock_t(final Pointer address) {
		super(address);
	}

	public pj_grp_lock_t() {
	}

}
