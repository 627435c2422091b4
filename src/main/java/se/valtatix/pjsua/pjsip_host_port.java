/*
 * Maps a native host-and-port pair: a pj_str_t host embedded inline, followed by port.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjsip_host_port extends Structure {

		public pj_str_t host;
		public int port;

		@Override
		protected List getFieldOrder() {
			return Arrays.asList("host", "port");
		}

		public pjsip_host_port() {
			super();
		}

		/**
		 * @param host<br>
		 * C type : pj_str_t<br>
		 * @param port<br>
		 * C type : pj_uint16_t
		 */
		public pjsip_host_port(pj_str_t host, int port) {
			super();
			this.host = host;
			// The doc comment gives port the C type pj_uint16_t, so meaningful values run from 0
			// to 65535.
			this.port = port;
		}

		public static class ByReference extends pjsip_host_port implements Structure.ByReference {}
		public static class ByValue extends pjsip_host_port implements Structure.ByValue {}

}
