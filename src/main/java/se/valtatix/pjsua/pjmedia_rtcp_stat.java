package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_rtcp_stat extends Structure {
	public pj_time_val start;            /**< Time of starting. 		     */
	public pjmedia_rtcp_stream_stat tx; /**< Stats for outgoing stream. */
	public pjmedia_rtcp_stream_stat rx; /**< Stats for incoming stream. */
	public pj_math_stat rtt;	             /**< Round trip delay stats.    */
	public int	rtp_tx_last_ts;       /**< RTP TX last timestamp.	     */
	public short	rtp_tx_last_seq;        /**< RTP TX last sequence number. */
	/**
	 * Takes the two bytes after rtp_tx_last_seq. It is listed in getFieldOrder like any other
	 * field, so it must stay.
	 */
	public short	__pad;

	/** Peer SDES info. */
	public pjmedia_rtcp_sdes peer_sdes;
	/**
	 * The array length of 64 sets this field's native size, so changing it changes the size of the
	 * whole struct.
	 */
	public byte[] peer_sdes_buf_ = new byte[pjsua.PJMEDIA_RTCP_RX_SDES_BUF_LEN];

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "start", "tx", "rx", "rtt", "rtp_tx_last_ts", "rtp_tx_last_seq", "__pad", "peer_sdes", "peer_sdes_buf_" });
	}

	public static class ByReference extends pjmedia_rtcp_stat implements Structure.ByReference {
	}
	public static class ByValue extends pjmedia_rtcp_stat implements Structure.ByValue {
	}
}
