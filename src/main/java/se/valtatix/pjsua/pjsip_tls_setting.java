package se.valtatix.pjsua;

import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

/**
 * TLS setting
 */
public class pjsip_tls_setting extends Structure {

    /**
     * File containing CA certificates to verify server, if NULL, all
     * certificates in the default CA store (i.e. trusted CA list of the
     * OpenSSL library) will be used.
     */
    public pj_str_t ca_list_file;
	
	//* Path to directory of CA certificates to verify server, if NULL,
    // * all certificates in the default CA path (i.e. trusted CA list
    // * of the OpenSSL library) path will be used. See also \a ca_list_file.
	public pj_str_t ca_list_path;

    /**
     * TLS certificate file.
     */
    public pj_str_t cert_file;

    /**
     * Private key file.
     */
    public pj_str_t privkey_file;

    /**
     * Password to use with the private key.
     */
    public pj_str_t password;

    /**
     * SSL/TLS method. Default is PJSIP_SSL_UNSPECIFIED_METHOD (0).
     */
    public int method;
    
    // Specify TLS protocol.
    public int proto;

    // Numbers of ciphers in the cipher list.
    public int ciphers_num;

    // Array of ciphers to be used
    public IntByReference ciphers;

    // Flags.
    public int verify_server;
    /**
     * These flags are plain ints, each four bytes in the layout, whatever values they hold.
     */
    public int verify_client;
    public int require_client_cert;

    /**
     * Specify TLS transport connect timeout for client operation. If zero,
     * the default timeout of 60 seconds will be applied. Default value
     * is zero.
     */
    public pj_time_val timeout;

    /**
     * Socket option: reuse address. Default is no (zero).
     */
    public int reuse_addr;

    /**
     * Specify QoS type. Default is QoS not set.
     */
    public int qos_type;

    /**
     * Specify the QoS parameters. Default is none.
     */
    public pj_qos_params qos_params;

    /**
     * Specify if socket failure should be ignored during the
     * pjsip_endpoint_create_tpfactory_tls() operation when setting the
     * QoS parameters and/or the socket option parameters.
     */
    public int qos_ignore_error;

    // Additional socket options.
    public pj_sockopt_params sockopt_params;

    /**
     * Specify if socket failure should be ignored during the
     * pjsip_endpoint_create_tpfactory_tls() operation when setting the
     * socket option paramaters.
     */
    public int sockopt_ignore_error;
	@Override
	protected List<String> getFieldOrder() {
		// Every public field appears here in declaration order. ciphers is a single pointer:
		// ciphers_num tells native code how many ints to read from it. An IntByReference holds
		// room for one int, so a count above 1 needs a larger block behind the pointer.
		return Arrays.asList(new String[] {
			"ca_list_file",
			"ca_list_path",
			"cert_file",
			"privkey_file",
			"password",
			"method",
			"proto",
			"ciphers_num",
			"ciphers",
			"verify_server",
			"verify_client",
			"require_client_cert",
            "timeout",
            "reuse_addr",
            "qos_type",
            "qos_params",
            "qos_ignore_error",
            "sockopt_params",
            "sockopt_ignore_error"
		});
	}
    /**
     * ByReference passes a pointer, and ByValue copies the whole structure into the call.
     */
    public static class ByReference extends pjsip_tls_setting implements Structure.ByReference {};
    public static class ByValue extends pjsip_tls_setting implements Structure.ByValue {};

}
