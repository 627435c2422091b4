package se.valtatix.pjsua;

/**
 * This enumeration describes the type of the transport selector. The transport
 * is discriminated with the type field.
 */
public interface pjsip_tpselector_type {
	/* Invalid */
	int PJSIP_TPSELECTOR_NONE = 0;
	
	/* The transport instance */
	int PJSIP_TPSELECTOR_TRANSPORT = 1;
	
	/* Use the specified transport listener */
    int PJSIP_TPSELECTOR_LISTENER = 2;
}
