/*
 * Opaque JNA pointer type for a native pj_ice_strans_op; it maps no fields.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class pj_ice_strans_op extends PointerType {

	public pj_ice_strans_op(final Pointer address) {
		super(address);
	}

	public pj_ice_strans_op() {
	}

}
