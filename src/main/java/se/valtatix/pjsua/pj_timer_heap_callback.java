/*
 * Opaque JNA pointer type holding the address of a native pj_timer_heap_callback value.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class pj_timer_heap_callback extends PointerType {

	public pj_timer_heap_callback(final Pointer address) {
		super(address);
	}

	public pj_timer_heap_callback() {
	}

}
