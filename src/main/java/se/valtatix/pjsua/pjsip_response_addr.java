/*
 * Maps a native response address: the transport, a socket address with a length, and the
 * destination host info, laid out in the order getFieldOrder gives. addr and dst_host are
 * Structure fields, so they are embedded inline.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjsip_response_addr extends Structure {

			public pjsip_transport transport;
			public pj_sockaddr addr;
			/**
			 * addr_len comes right after the inline addr, so any change to the size of pj_sockaddr
			 * moves both addr_len and dst_host.
			 */
			public int addr_len;
			public pjsip_host_info dst_host;

			@Override
			protected List getFieldOrder() {
				return Arrays.asList("transport", "addr", "addr_len", "dst_host");
			}

			public pjsip_response_addr() {
				super();
			}

			/**
			 * @param transport<br>
			 * C type : pjsip_transport_t*<br>
			 * @param addr<br>
			 * C type : pj_sockaddr<br>
			 * @param addr_len<br>
			 * C type : int<br>
			 * @param dst_host<br>
			 * C type : pjsip_host_info
			 */
			public pjsip_response_addr(pjsip_transport transport, pj_sockaddr addr, int addr_len, pjsip_host_info dst_host) {
				super();
				this.transport = transport;
				this.addr = addr;
				this.addr_len = addr_len;
				this.dst_host = dst_host;
			}

			public static class ByReference extends pjsip_response_addr implements Structure.ByReference {}

			public static class ByValue extends pjsip_response_addr implements Structure.ByValue {}

}
