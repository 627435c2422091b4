package se.valtatix.pjsua;

/**
 * Predefined method. This enumeration contains predefined SIP methods. Any
 * methods other than these will get PJSIP_OTHER_METHOD as the method.
 */
public interface pjsip_method_e {
	/** INVITE method. */
	int PJSIP_INVITE_METHOD = 0;
	/** CANCEL method. */
	int PJSIP_CANCEL_METHOD = 1;
	/** ACK method. */
	int PJSIP_ACK_METHOD = 2;
	/** BYE method. */
	int PJSIP_BYE_METHOD = 3;
	/** REGISTER method. */
	int PJSIP_REGISTER_METHOD = 4;
	/** OPTIONS method. */
	int PJSIP_OPTIONS_METHOD = 5;
	/** Any other method. */
	int PJSIP_OTHER_METHOD = 6;
}
