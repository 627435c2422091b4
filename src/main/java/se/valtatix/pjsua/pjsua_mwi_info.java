package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * This structure contains callback parameters to pjsua's callback
 * on_mwi_info().
 */
public class pjsua_mwi_info extends PointerType {
	/**
	 * Wraps the native callback argument. Its contents are never read here.
	 */
	public pjsua_mwi_info(Pointer address) {
		super(address);
	}
	/**
	 * JNA needs this public no-arg constructor to create handles for native values.
	 */
	public pjsua_mwi_info() {
		super();
	}
}
