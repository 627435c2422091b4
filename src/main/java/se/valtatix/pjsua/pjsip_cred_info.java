package se.valtatix.pjsua;

import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.util.Arrays;
import java.util.List;

/**
 * Read order matters here. data_type is known only after super.read(), so the ext union's member
 * can be chosen only after that call.
 */
public class pjsip_cred_info extends Structure {
	
	/**
	 * Complete structure for single authentication data.
	 */
	
	public static class ext_union extends Union {
		public static class aka_struct extends Structure {
			
			public aka_struct() {
				super();
			}
			
			@Override
			protected List<String> getFieldOrder() {
				return Arrays.asList("k", "op", "amf", "cb");
			}
			
			public aka_struct(pj_str_t k, pj_str_t op, pj_str_t amf, pjsua_config.pjsip_cred_cb cb) {
				super();
				this.k = k;
				this.op = op;
				this.amf = amf;
				this.cb = cb;
			}
			
			public static class ByReference extends aka_struct implements Structure.ByReference {}
			
			public static class ByValue extends aka_struct implements Structure.ByValue {}
			/**
			 * These fields are declared after the nested classes. That does not matter, because
			 * JNA lays them out by getFieldOrder, not by declaration order.
			 */
			public pj_str_t k;
			public pj_str_t op;
			public pj_str_t amf;
			public pjsua_config.pjsip_cred_cb cb;
		}

		public aka_struct aka;
		
		public ext_union() {
			super();
		}

		public ext_union(aka_struct aka) {
			super();
			this.aka = aka;
			// JNA writes only the union member chosen by setType. Without this call, aka would
			// never reach native memory.
			setType(aka_struct.class);
		}

		public static class ByReference extends ext_union implements Structure.ByReference {}

		public static class ByValue extends ext_union implements Structure.ByValue {}
	}
	
	public pj_str_t realm;
	public pj_str_t scheme;
	public pj_str_t username;
	public int data_type;
	public pj_str_t data;
	public ext_union ext;

	public pjsip_cred_info() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// ext is the last native field, and its size equals that of its largest member.
		return Arrays.asList("realm", "scheme", "username", "data_type", "data", "ext");
	}

	/**
	 * @param realm<br>
	 * C type : pj_str_t<br>
	 * @param scheme<br>
	 * C type : pj_str_t<br>
	 * @param username<br>
	 * C type : pj_str_t<br>
	 * @param data<br>
	 * C type : pj_str_t<br>
	 * @param ext<br>
	 * C type : _ext_union<br>
	 */
	public pjsip_cred_info(pj_str_t realm, pj_str_t scheme, pj_str_t username, int data_type, pj_str_t data, ext_union ext) {
		super();
		this.realm = realm;
		this.scheme = scheme;
		this.username = username;
		this.data_type = data_type;
		this.data = data;
		this.ext = ext;
	}

	public static class ByReference extends pjsip_cred_info implements Structure.ByReference {}

	public static class ByValue extends pjsip_cred_info implements Structure.ByValue {}


	@Override
	public void read() {
		super.read();
		// A data_type of 16 selects the aka member and reads it. Any other value leaves the union's
		// current type unchanged.
		switch (data_type) {
			case 16:
				ext.setType(pjsip_cred_info.ext_union.aka_struct.class);
				ext.read();
				break;
			default:
				break;
		}
	}
	
}
