package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * This structure describes optional settings to be specified when
 * creating the transport.
 */
public class pjsua_transport_config extends Structure {
	/**
	 * Optional port number for this transport. If the value is zero, the
	 * library will automatically assign one port number by choosing any
	 * available port.<br>
	 * C type : unsigned
	 */
	public int port;
	/**
	 * Optional port range, to allow the library to choose an available port
	 * number within the range if the port indicated in the port field
	 * is already used by other applications.<br>
	 * C type : unsigned
	 */
	public int port_range;
	/**
	 * Optional address to advertise as the address of this SIP transport.<br>
	 * C type : pj_str_t
	 */
	public pj_str_t public_addr;
	/**
	 * Optional address where the socket should be bound to.<br>
	 * C type : pj_str_t
	 */
	public pj_str_t bound_addr;

	/**
	 * TLS settings.<br>
	 * C type : pjsip_tls_setting
	 */
	public pjsip_tls_setting tls_setting;

	/**
	 * QoS type for outgoing packets.<br>
	 * C type : pj_qos_type
	 */
	public int qos_type;

	/**
	 * Fine tune QoS settings for finer control of the transport QoS.<br>
	 * C type : pj_qos_params
	 */
	public pj_qos_params qos_params;

	/**
	 * Specify options to be set on the transport's socket.<br>
	 * C type : pj_sockopt_params
	 */
	public pj_sockopt_params sockopt_params;

	/**
	 * The four embedded structs are inline. Any change to their layouts shifts the offsets of
	 * qos_type and every field after it.
	 */
	protected List<String> getFieldOrder() {
		return Arrays.asList("port", "port_range", "public_addr", "bound_addr", "tls_setting", "qos_type", "qos_params", "sockopt_params");
	}
	/**
	 * Use where native code expects a pointer to the config.
	 */
	public static class ByReference extends pjsua_transport_config implements Structure.ByReference {
		
	};
	/**
	 * Use where native code expects the config by value.
	 */
	public static class ByValue extends pjsua_transport_config implements Structure.ByValue {
		
	};
}
