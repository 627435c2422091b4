/*
 * Maps a native RPID presence element: type and activity codes as ints, plus id and note strings
 * embedded as pj_str_t structures. The no-arg constructor lets JNA allocate an empty instance,
 * while the four-argument one fills every field at once.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjrpid_element extends Structure {

	public int type;
	public pj_str_t id;

	public int activity;
	public pj_str_t note;

	public pjrpid_element() {
		super();
	}

	/** 
	 * @param type<br>
	 * C type : pjrpid_type<br>
	 * @param activity<br>
	 * C type : pjrpid_activity
	 */
	public pjrpid_element(int type, pj_str_t id, int activity, pj_str_t note) {
		super();
		this.type = type;
		this.id = id;
		this.activity = activity;
		this.note = note;
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "type", "id", "activity", "note" });
	}

	public static class ByReference extends pjrpid_element implements Structure.ByReference {
	}

	public static class ByValue extends pjrpid_element implements Structure.ByValue {
	}
}
