/*
 * Maps the native client authentication preference: an int initial_auth followed by an inline
 * pj_str_t algorithm, in the order getFieldOrder gives.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjsip_auth_clt_pref extends Structure {

		/**
		 * Int-coded value; an instance built with the no-arg constructor holds zero here.
		 */
		public int initial_auth;
		public pj_str_t algorithm;

		public pjsip_auth_clt_pref() {
			super();
		}

		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("initial_auth", "algorithm");
		}

		/** @param algorithm C type : pj_str_t */
		public pjsip_auth_clt_pref(int initial_auth, pj_str_t algorithm) {
			super();
			this.initial_auth = initial_auth;
			this.algorithm = algorithm;
		}

		public static class ByReference extends pjsip_auth_clt_pref implements Structure.ByReference {}

		public static class ByValue extends pjsip_auth_clt_pref implements Structure.ByValue {}

}
