/*
 * Maps native host info: two int codes, flag and type, followed by an inline pjsip_host_port
 * holding a host name and port. The no-arg constructor leaves every field zero or empty.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjsip_host_info extends Structure {

			public int flag;
			public int type;
			public pjsip_host_port addr;

			@Override
			protected List getFieldOrder() {
				return Arrays.asList("flag", "type", "addr");
			}

			public pjsip_host_info() {
				super();
			}

			/**
			 * @param type<br>
			 * C type : pjsip_transport_type_e
			 */
			public pjsip_host_info(int flag, int type, pjsip_host_port addr) {
				super();
				this.flag = flag;
				this.type = type;
				this.addr = addr;
			}

			public static class ByReference extends pjsip_host_info implements Structure.ByReference {}

			public static class ByValue extends pjsip_host_info implements Structure.ByValue {}

}
