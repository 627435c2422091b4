package se.valtatix.pjsua;

/**
 * Interface fields are implicitly static final, so these numbers cannot change at run time.
 */
public interface pjmedia_transport_type {
	/**
	 * The transport is a UDP media transport.
	 */
	public static int PJMEDIA_TRANSPORT_TYPE_UDP = 0;

	/**
	 * The transport is a UDP media transport with ICE. 
	 */
	public static int PJMEDIA_TRANSPORT_TYPE_ICE = 1;

	/**
	 * The transport is a wrapper transport for SRTP (media encryption).
	 */
	public static int PJMEDIA_TRANSPORT_TYPE_SRTP = 2;

	/**
	 * The transport is a user transport.
	 */
	public static int PJMEDIA_TRANSPORT_TYPE_USER = 3;
}
