/*
 * Maps a native SIP header as a node of a doubly linked list. prev and next point to neighbouring
 * headers, type and two inline names describe the header, and vptr points to a table of function
 * pointers.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjsip_hdr extends Structure {

	public static class ByReference extends pjsip_hdr implements Structure.ByReference {}
	public static class ByValue extends pjsip_hdr implements Structure.ByValue {}

	/**
	 * These self-typed ByReference fields are pointers, not inline copies, and JNA reads the
	 * pointed-to header when this one is read.
	 */
	public pjsip_hdr.ByReference prev;
	public pjsip_hdr.ByReference next;
	public int type;
	public pj_str_t name;
	public pj_str_t sname;
	public pjsip_hdr_vptr.ByReference vptr;

	public pjsip_hdr() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("prev", "next", "type", "name", "sname", "vptr");
	}

	/**
	 * @param type<br>
	 * C type : pjsip_hdr_e<br>
	 * @param vptr<br>
	 * C type : pjsip_hdr_vptr*
	 */
	public pjsip_hdr(pjsip_hdr.ByReference prev, pjsip_hdr.ByReference next, int type, pj_str_t name, pj_str_t sname, pjsip_hdr_vptr.ByReference vptr) {
		super();
		this.prev = prev;
		this.next = next;
		this.type = type;
		this.name = name;
		this.sname = sname;
		this.vptr = vptr;
	}

}
