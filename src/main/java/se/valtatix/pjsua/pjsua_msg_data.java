package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Optional data to be sent to various functions.
 */
public class pjsua_msg_data extends PointerType {
	/**
	 * Opaque handle with no fields, so a default instance holds a null pointer.
	 */
	public pjsua_msg_data() {
		super();
	}
	/**
	 * Wraps a pointer received from native code without reading it.
	 */
	public pjsua_msg_data(Pointer address) {
		super(address);
	}

}
