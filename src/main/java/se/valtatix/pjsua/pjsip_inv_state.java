/*
 * Int codes 0 to 6 for invite session states: null, calling, incoming, early, connecting,
 * confirmed and disconnected.
 */
package se.valtatix.pjsua;

public interface pjsip_inv_state {
	int PJSIP_INV_STATE_NULL = 0;
	int PJSIP_INV_STATE_CALLING = 1;
	int PJSIP_INV_STATE_INCOMING = 2;
	int PJSIP_INV_STATE_EARLY = 3;
	int PJSIP_INV_STATE_CONNECTING = 4;
	int PJSIP_INV_STATE_CONFIRMED = 5;
	int PJSIP_INV_STATE_DISCONNECTED = 6;
}
