/*
 * Opaque JNA pointer type for pj_pool_t, constructed only without an address.
 */
package se.valtatix.pjsua;

import com.sun.jna.PointerType;

public class pj_pool_t extends PointerType {

	public pj_pool_t() {
	}
}
