/*
 * Opaque JNA pointer type for a native pj_mutex_t, with no mapped fields.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class pj_mutex_t extends PointerType {

	public pj_mutex_t(final Pointer address) {
		super(address);
	}

	public pj_mutex_t() {
	}

}
