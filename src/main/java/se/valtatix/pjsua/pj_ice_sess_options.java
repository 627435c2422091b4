/*
 * JNA mapping of the native pj_ice_sess_options struct: three int fields, laid out in the order
 * getFieldOrder lists. The ByReference and ByValue variants pass the struct as a pointer or as an
 * inline copy.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * wrapper for anonymous structure pj_ice_sess_options
 */
public class pj_ice_sess_options extends Structure {
	public int aggressive;
	public int nominated_check_delay;
	public int controlled_agent_want_nom_timeout;

	protected List<String> getFieldOrder() {
		return Arrays.asList("aggressive", "nominated_check_delay", "controlled_agent_want_nom_timeout");
	}

	public static class ByReference extends pj_ice_sess_options implements Structure.ByReference {
	}

	public static class ByValue extends pj_ice_sess_options implements Structure.ByValue {
	}
}
