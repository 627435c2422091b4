package se.valtatix.pjsua;

import com.sun.jna.PointerType;

/**
 * pjsua_srv_pres is used to maintain data for server presence subscription.
 */
public class pjsua_srv_pres extends PointerType {

	/**
	 * Only a no-arg constructor exists, so JNA sets the pointer after it creates the handle.
	 */
	public pjsua_srv_pres() {
		super();
	}

}
