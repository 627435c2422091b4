package se.valtatix.pjsua;

/**
 * wrapper for anonymous enum pj_qos_wmm_prio.
 */
public interface pj_qos_wmm_prio {
	/**
	 * Priority for bulk or best effort traffic.
	 */
	public static final int PJ_QOS_WMM_PRIO_BULK_EFFORT = 0;

	/**
	 * Priority for bulk or background traffic.
	 */
	public static final int PJ_QOS_WMM_PRIO_BULK = 1;

	/**
	 * Priority for video traffic.
	 */
	public static final int PJ_QOS_WMM_PRIO_VIDEO = 2;

	/**
	 * Priority for voice traffic.
	 */
	public static final int PJ_QOS_WMM_PRIO_VOICE = 3;
}
