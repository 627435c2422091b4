package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * rem_addr, rem_rtcp, rtcp_xr_dest and fmt are embedded by value, so their sizes move every later
 * field in this layout.
 */
public class pjmedia_stream_info extends Structure {
  	public int				type;                       /**< Media type.                    	*/
    public int                 proto;       /**< Transport protocol.            	*/
    public int          dir;                        /**< Media direction.               	*/
    public pj_sockaddr     rem_addr;       /**< Remote RTP address             	*/
    public pj_sockaddr     rem_rtcp;       /**< Remote RTCP address            	*/
    public int				rtcp_xr_enabled;            /**< RTCP XR enabled or not. RFC3611	*/
    public int				rtcp_xr_interval;           /**< RTCP XR transmission interval in seconds (0 to disable)	*/
    public pj_sockaddr		rtcp_xr_dest;             	/**< RTCP XR destination address	*/
    public pjmedia_codec_info   fmt;                        /**< Incoming codec info.			*/
	/**
	 * Declared ByReference, so in native memory this is a pointer rather than an embedded struct.
	 * null writes a null pointer.
	 */
	public pjmedia_codec_param.ByReference param = null;							/**< The stream specific parameters.	*/

    public int			tx_pt;                      /**< Outgoing codec payload type.   */
    public int			rx_pt;                      /**< Incoming codec payload type.   */

    public int			tx_maxptime;                /**< Max. buffer size.              */

    /* DTMF: */
    public int			tx_event_pt;                /**< Outgoing Tx payload type   	*/
    public int			rx_event_pt;                /**< Incoming Rx payload type   	*/

    /**
     * Signed Java int, so a value with the top bit set reads negative; e.g. 0x80000000 reads as
     * -2147483648.
     */
    public int			ssrc;                       /**< Stream/outgoing SSRC.          */
    public int			rtp_ts;                     /**< Initial RTP timestamp.			*/
    /**
     * Signed short, so mask it with 0xFFFF to get the sequence number; e.g. -1 becomes 65535.
     */
    public short			rtp_seq;                    /**< RTP Initial seq number.		*/
    
    /**
     * A single byte placed between rtp_seq and jb_init. Its width and position are part of the
     * declared layout.
     */
    public byte			rtp_seq_ts_set; //< Do not set RTP TS and Seq no.	

    /** 
     * Jitter buffer initial prefetch delay in msec.
     */
    public int			jb_init;

    /**
     * Jitter buffer minimum prefetch delay in msec.
     */
    public int			jb_min_pre;

    /** 
     * Jitter buffer maximum delay in msec.
     */
    public int			jb_max_pre;

    /**
     * Maximum number of packets held by the jitter buffer.
     */
    public int			jb_max;


    /** 
     * Non-zero disables the RTCP SDES BYE message sent when the stream
     * is destroyed.
     */
    public int rtcp_sdes_bye_disabled;

    public pjmedia_stream_info() {}

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[] { "type", "proto", "dir", "rem_addr", "rem_rtcp", "rtcp_xr_enabled", "rtcp_xr_interval", "rtcp_xr_dest", "fmt", "param", "tx_pt", "rx_pt", "tx_maxptime", "tx_event_pt", "rx_event_pt", "ssrc", "rtp_ts", "rtp_seq", "rtp_seq_ts_set", "jb_init", "jb_min_pre", "jb_max_pre", "jb_max", "rtcp_sdes_bye_disabled" });
    }

    public static class ByReference extends pjmedia_stream_info implements Structure.ByReference {
    }
    public static class ByValue extends pjmedia_stream_info implements Structure.ByValue {
    }
}
