package se.valtatix.pjsua;

/**
 * wrapper for anonymous enum pj_qos_type.
 */
public interface pj_qos_type {
	/**
	 * QoS for "best effort" traffic.
	 */
	public static final int PJ_QOS_TYPE_BEST_EFFORT = 0;

	/**
	 * QoS for "background" traffic.
	 */
	public static final int PJ_QOS_TYPE_BACKGROUND = 1;

	/**
	 * QoS for "video" traffic.
	 */
	public static final int PJ_QOS_TYPE_VIDEO = 2;

	/**
	 * QoS for "audio" traffic.
	 */
	public static final int PJ_QOS_TYPE_VOICE = 3;

	/**
	 * QoS for control traffic (e.g. SIP signaling).
	 */
	public static final int PJ_QOS_TYPE_CONTROL = 4;
}
