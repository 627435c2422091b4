package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Mirrors the native transport state record. Each int must stay 32 bits wide, and ext_info stays a
 * raw Pointer whose target is never read by JNA.
 */
public class pjsua_med_tp_state_info extends Structure {
	/**
	 * Media index in the media array<br>
	 * C type : unsigned
	 */
	public int med_idx;
	/**
	 * Transport state.<br>
	 * C type : pjsua_med_tp_state
	 */
	public int state;
	/**
	 * Transport last error status.<br>
	 * C type : pj_status_t
	 */
	public int status;
	/**
	 * A SIP error code related to the error status.<br>
	 * C type : int
	 */
	public int sip_err_code;
	/**
	 * Additional error info for the specific media type or transport.<br>
	 * C type : void*
	 */
	public Pointer ext_info;
	public pjsua_med_tp_state_info() {
		super();
	}
	/**
	 * JNA lays out memory in exactly this order. It must match the C declaration, or every later
	 * field is read from the wrong offset.
	 */
	protected List<String> getFieldOrder() {
		return Arrays.asList("med_idx", "state", "status", "sip_err_code", "ext_info");
	}
	/**
	 * @param med_idx Media index in the media array<br>
	 * C type : unsigned<br>
	 * @param state Transport state.<br>
	 * C type : pjsua_med_tp_state<br>
	 * @param status Transport last error status.<br>
	 * C type : pj_status_t<br>
	 * @param sip_err_code A SIP error code related to the error status.<br>
	 * C type : int<br>
	 * @param ext_info Additional error info for the specific media type or transport.<br>
	 * C type : void*
	 */
	public pjsua_med_tp_state_info(int med_idx, int state, int status, int sip_err_code, Pointer ext_info) {
		// Only copies values into the Java fields. Native memory is filled when the structure is
		// written.
		super();
		this.med_idx = med_idx;
		this.state = state;
		this.status = status;
		this.sip_err_code = sip_err_code;
		this.ext_info = ext_info;
	}
	/**
	 * Marker subclass that makes JNA pass the struct as a pointer.
	 */
	public static class ByReference extends pjsua_med_tp_state_info implements Structure.ByReference {
		
	};
	/**
	 * Marker subclass that makes JNA pass the struct by copy.
	 */
	public static class ByValue extends pjsua_med_tp_state_info implements Structure.ByValue {
		
	};
}
