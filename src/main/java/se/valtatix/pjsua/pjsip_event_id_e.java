/*
 * Int codes 0 to 6 for SIP event kinds: unknown, timer, sent message, received message, transport
 * error, transaction state and user.
 */
package se.valtatix.pjsua;

public interface pjsip_event_id_e {
	int PJSIP_EVENT_UNKNOWN = 0;
	int PJSIP_EVENT_TIMER = 1;
	int PJSIP_EVENT_TX_MSG = 2;
	int PJSIP_EVENT_RX_MSG = 3;
	int PJSIP_EVENT_TRANSPORT_ERROR = 4;
	int PJSIP_EVENT_TSX_STATE = 5;
	int PJSIP_EVENT_USER = 6;
}
