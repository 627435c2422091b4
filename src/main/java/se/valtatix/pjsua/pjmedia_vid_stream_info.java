/*
 * Mirrors a native video stream info struct for JNA, whose memory layout follows the order
 * getFieldOrder lists rather than the order the fields are declared. Nested Structure fields such
 * as rem_addr, codec_info and rc_cfg are embedded inline.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_vid_stream_info extends Structure {
	public int type;
	public int proto;
	public int dir;
	public pj_sockaddr rem_addr;
	public pj_sockaddr rem_rtcp;
	public int tx_pt;
	public int rx_pt;
	public int ssrc;
	public int rtp_ts;
	public short rtp_seq;
	public byte rtp_seq_ts_set;
	public int jb_init;
	public int jb_min_pre;
	public int jb_max_pre;
	public int jb_max;
	public pjmedia_vid_codec_info codec_info;
	/**
	 * Because this is a ByReference type, the field is stored as a pointer, and JNA reads the
	 * pointed-to codec parameters when this struct is read.
	 */
	public pjmedia_vid_codec_param.ByReference codec_param;
	public int rtcp_sdes_bye_disabled;
	public pjmedia_vid_stream_rc_config rc_cfg;

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("type", "proto", "dir", "rem_addr", "rem_rtcp", "tx_pt", "rx_pt", "ssrc", "rtp_ts", "rtp_seq", "rtp_seq_ts_set", "jb_init", "jb_min_pre", "jb_max_pre", "jb_max", "codec_info", "codec_param", "rtcp_sdes_bye_disabled", "rc_cfg");
	}

	public static class ByReference extends pjmedia_vid_stream_info implements Structure.ByReference {}
	public static class ByValue extends pjmedia_vid_stream_info implements Structure.ByValue {}
}
