package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * This structure describes TURN settings.
 */
public class pjsua_turn_config extends Structure {
	/**
	 * Enable the use of TURN for ICE.<br>
	 * C type : pj_bool_t
	 */
	public int enable_turn;
	/**
	 * Optional TURN server domain or host. Port number can be specified by
	 * appending ':' and the port number to the domain or host.
	 * This setting is used if enable_turn is non-zero.<br>
	 * C type : pj_str_t
	 */
	public pj_str_t turn_server;
	/**
	 * Specify the connection type to be used to the TURN server.<br>
	 * C type : pj_turn_tp_type
	 */
	public int turn_conn_type;
	/**
	 * TURN credential.
	 * 
	 * This setting is used if enable_turn is non-zero.<br>
	 * C type : pj_stun_auth_cred
	 */
	public pj_stun_auth_cred turn_auth_cred;
	/**
	 * All fields start at zero, so TURN is disabled and turn_server is empty.
	 */
	public pjsua_turn_config() {
		super();
	}
	/**
	 * Same four fields and order as the TURN part of pjsua_media_config. Both must track the
	 * native declaration.
	 */
	protected List<String> getFieldOrder() {
		return Arrays.asList("enable_turn", "turn_server", "turn_conn_type", "turn_auth_cred");
	}
	/**
	 * turn_server and turn_auth_cred are stored by reference, and their contents reach native
	 * memory on write.
	 */
	public pjsua_turn_config(int enable_turn, pj_str_t turn_server, int turn_conn_type, pj_stun_auth_cred turn_auth_cred) {
		super();
		this.enable_turn = enable_turn;
		this.turn_server = turn_server;
		this.turn_conn_type = turn_conn_type;
		this.turn_auth_cred = turn_auth_cred;
	}
	/**
	 * Passed to native code as a pointer to this struct.
	 */
	public static class ByReference extends pjsua_turn_config implements Structure.ByReference {
		
	};
	public static class ByValue extends pjsua_turn_config implements Structure.ByValue {
		
	};
}
