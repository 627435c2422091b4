/*
 * Maps a native name/value parameter that is also a doubly linked list node. prev and next point
 * to neighbouring parameters, and name and value are inline pj_str_t structures.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjsip_param extends Structure {

		public static class ByReference extends pjsip_param implements Structure.ByReference {}
		public static class ByValue extends pjsip_param implements Structure.ByValue {}
		
		/**
		 * Declaring these as ByReference makes them pointer fields rather than embedded copies of
		 * a parameter.
		 */
		public pjsip_param.ByReference prev;
		public pjsip_param.ByReference next;
		public pj_str_t name;
		public pj_str_t value;

		public pjsip_param() {
			super();
		}

		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("prev", "next", "name", "value");
		}

		/**
		 * @param name<br>
		 * C type : pj_str_t<br>
		 * @param value<br>
		 * C type : pj_str_t
		 */
		public pjsip_param(pjsip_param.ByReference prev, pjsip_param.ByReference next, pj_str_t name, pj_str_t value) {
			super();
			this.prev = prev;
			this.next = next;
			this.name = name;
			this.value = value;
		}

}
