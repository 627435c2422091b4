package se.valtatix.pjsua;

import com.sun.jna.Callback;

/**
 * Callback invoked when the state of a transport changes.
 */
public interface pjsip_tp_state_callback extends Callback {
	/**
	 * JNA runs this on the native thread that reports the change. Keep the Java object referenced
	 * while it is registered so it is not collected.
	 */
	void apply(pjsip_transport tp, int state,pjsip_transport_state_info info);
}
