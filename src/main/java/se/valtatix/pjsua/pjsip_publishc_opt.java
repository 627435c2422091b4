package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Options for a client publication session.
 */
public class pjsip_publishc_opt extends Structure {
	/**
	 * Specify whether request should be queued in the publication session.
	 */
	public int queue_request;

	/**
	 * Single-field struct, so its native size is one int. queue_request is a pj_bool_t: zero means
	 * false and any nonzero value means true.
	 */
	public pjsip_publishc_opt() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("queue_request");
	}

	/**
	 * @param queue_request<br>
	 * C type : pj_bool_t
	 */
	public pjsip_publishc_opt(int queue_request) {
		super();
		this.queue_request = queue_request;
	}

	public static class ByReference extends pjsip_publishc_opt implements Structure.ByReference {}

	public static class ByValue extends pjsip_publishc_opt implements Structure.ByValue {}

}
