/*
 * JNA mapping of pj_sockopt_params: an int cnt followed by a fixed array of PJ_MAX_SOCKOPT_PARAMS
 * options_struct entries embedded inline, each holding level, option name, value pointer and
 * length.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * wrapper for anonymous structure pj_sockopt_params
 */
public class pj_sockopt_params extends Structure {
	public static class options_struct extends Structure {
		public int level;
		public int optname;
		/**
		 * JNA copies only this address, so the memory it points to must stay referenced while
		 * native code reads it.
		 */
		public Pointer optval;
		public int optlen;

		protected List<String> getFieldOrder() {
			return Arrays.asList("level", "optname", "optval", "optlen");
		}
	}

	public int cnt;
	public options_struct[] options = new options_struct[pjsua.PJ_MAX_SOCKOPT_PARAMS];

	protected List<String> getFieldOrder() {
		return Arrays.asList("cnt", "options");
	}

	public static class ByReference extends pj_sockopt_params implements
			Structure.ByReference {
	}

	public static class ByValue extends pj_sockopt_params implements
			Structure.ByValue {
	}
}
