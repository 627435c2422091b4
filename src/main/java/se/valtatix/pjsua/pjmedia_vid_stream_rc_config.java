/*
 * Maps a two-field native rate-control config, embedded inline as pjmedia_vid_stream_info.rc_cfg;
 * the no-arg constructor leaves both fields zero.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_vid_stream_rc_config extends Structure {
	public int method;
	public int bandwidth;

	public pjmedia_vid_stream_rc_config() {
		super();
	}
	
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("method", "bandwidth");
	}
	
	/**
	 * @param bandwidth<br>
	 * C type : unsigned int
	 */
	public pjmedia_vid_stream_rc_config(int method, int bandwidth) {
		super();
		this.method = method;
		// bandwidth is unsigned in C but signed here, so 3,000,000,000 reads back as
		// -1,294,967,296 and needs Integer.toUnsignedLong to recover it.
		this.bandwidth = bandwidth;
	}
	
	public static class ByReference extends pjmedia_vid_stream_rc_config implements Structure.ByReference {}
	public static class ByValue extends pjmedia_vid_stream_rc_config implements Structure.ByValue {}
}
