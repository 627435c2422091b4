package se.valtatix.pjsua;

/**
 * SIP role. Endpoints sending SIP messages are either acting as UAC (User Agent
 * Client) or UAS (User Agent Server).
 */
public interface pjsip_role_e {
	/**
	 * User Agent Client (UAC) role.
	 */
	int PJSIP_ROLE_UAC = 0;
	/**
	 * User Agent Server (UAS) role.
	 */
	int PJSIP_ROLE_UAS = 1;
	
	/**
	 * User Agent Client (UAC) role.
	 */
	int PJSIP_UAC_ROLE = PJSIP_ROLE_UAC;
	/**
	 * User Agent Server (UAS) role.
	 */
	int PJSIP_UAS_ROLE = PJSIP_ROLE_UAS;
}
