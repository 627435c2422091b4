package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * This structure contains callback parameters for pjsua's
 * on_reg_state2() callback.
 */
public class pjsua_reg_info extends PointerType {
	/**
	 * JNA needs this public no-arg constructor to build handles for callback arguments.
	 */
	public pjsua_reg_info() {
		super();
	}
	/**
	 * Wraps an existing native pointer without copying or reading memory.
	 */
	public pjsua_reg_info(Pointer address) {
		super(address);
	}

}
