/*
 * Maps a native SIP method: id holds an int method code, and name holds the method text as an
 * inline pj_str_t.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjsip_method extends Structure {

		/**
		 * getFieldOrder puts id first, so it sits at offset zero.
		 */
		public int id;
		public pj_str_t name;

		@Override
		protected List getFieldOrder() {
			return Arrays.asList("id", "name");
		}

		public pjsip_method() {
			super();
		}

		/**
		 * @param id<br>
		 * C type : pjsip_method_e<br>
		 * @param name<br>
		 * C type : pj_str_t
		 */
		public pjsip_method(int id, pj_str_t name) {
			super();
			this.id = id;
			this.name = name;
		}

		public static class ByReference extends pjsip_method implements Structure.ByReference {}

		public static class ByValue extends pjsip_method implements Structure.ByValue {}

}
