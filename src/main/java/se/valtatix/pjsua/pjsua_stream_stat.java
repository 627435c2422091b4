package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Media stream statistics.
 */
public class pjsua_stream_stat extends Structure {
	/**
	 * RTCP statistics.<br>
	 * C type : pjmedia_rtcp_stat
	 */
	public pjmedia_rtcp_stat rtcp;

	/**
	 * Jitter buffer statistics.<br>
	 * C type : pjmedia_jb_state
	 */
	public pjmedia_jb_state jbuf;
	/**
	 * Both embedded structs are laid out inline, and the total size comes from their types.
	 */
	public pjsua_stream_stat() {
		super();
	}
	/**
	 * rtcp must come before jbuf, as in the C struct.
	 */
	protected List<String> getFieldOrder() {
		return Arrays.asList("rtcp", "jbuf");
	}
	/**
	 * @param rtcp RTCP statistics.<br>
	 * C type : pjmedia_rtcp_stat<br>
	 * @param jbuf Jitter buffer statistics.<br>
	 * C type : pjmedia_jb_state
	 */
	public pjsua_stream_stat(pjmedia_rtcp_stat rtcp, pjmedia_jb_state jbuf) {
		// Only stores the references. Native memory is filled when the structure is written.
		super();
		this.rtcp = rtcp;
		this.jbuf = jbuf;
	}
	public static class ByReference extends pjsua_stream_stat implements Structure.ByReference {
		
	};
	public static class ByValue extends pjsua_stream_stat implements Structure.ByValue {
		
	};
}
