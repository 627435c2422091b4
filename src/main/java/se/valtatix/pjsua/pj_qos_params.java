package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * wrapper for anonymous structure pj_qos_params
 */
public class pj_qos_params extends Structure {
    /**
     * Specify which of the fields in this structure are valid.
     */
    public /* pj_uint8_t */byte flags;
    /**
     * The DSCP value to be set to the socket. The flags must have DSCP bit set
     * for this field to be effective.<br>
     * The possible values are:<br>
     * PJ_QOS_DSCP_CS0 : No priority<br>
     * PJ_QOS_DSCP_CS1 : Priority<br>
     * PJ_QOS_DSCP_CS2 : Immediate<br>
     * PJ_QOS_DSCP_CS3 : Flash<br>
     * PJ_QOS_DSCP_CS4 : Flash Override<br>
     * PJ_QOS_DSCP_CS5 : CRITIC/ECP<br>
     * PJ_QOS_DSCP_CS6 : Internet Control<br>
     * PJ_QOS_DSCP_CS7 : Network Control
     */
    public /* pj_uint8_t */byte dscp_val;
    /**
     * The socket SO_PRIORITY to be set to the socket. The flags must have
     * SO_PRIO bit set for this field to be effective. The value specific to the
     * OS.
     */
    public /* pj_uint8_t */byte so_prio;
    /**
     * The WMM (Wireless Multimedia) priority for this socket. The flags must
     * have WMM bit set for this field to be effective.<br>
     * The possible values are:<br>
     * PJ_QOS_WMM_PRIO_BULK_EFFORT : Bulk or best effort<br>
     * PJ_QOS_WMM_PRIO_BULK : Bulk or background<br>
     * PJ_QOS_WMM_PRIO_VIDEO : Video<br>
     * PJ_QOS_WMM_PRIO_VOICE : Voice
     */
    public int wmm_prio;

    public pj_qos_params() {
    }

    /**
     * Three one-byte fields come before an int, so JNA pads one byte. flags is at 0, dscp_val at
     * 1, so_prio at 2, wmm_prio at 4, and the size is 8.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("flags", "dscp_val", "so_prio", "wmm_prio");
    }

    /**
     * The byte fields are unsigned natively. 200 is passed as (byte) 200 and reads back as -56 in
     * Java. flags decides which of the other fields take effect. wmm_prio takes pj_qos_wmm_prio
     * constants.
     */
    public pj_qos_params(final /* pj_uint8_t */byte flags, final /* pj_uint8_t */byte dscp_val,
            final /* pj_uint8_t */byte so_prio, final int wmm_prio) {
        this.flags = flags;
        this.dscp_val = dscp_val;
        this.so_prio = so_prio;
        this.wmm_prio = wmm_prio;
    }

    public static class ByReference extends pj_qos_params implements Structure.ByReference {
    }

    public static class ByValue extends pj_qos_params implements Structure.ByValue {
    }
}
