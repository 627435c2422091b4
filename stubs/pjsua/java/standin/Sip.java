package standin;

import com.sun.jna.Pointer;

import se.valtatix.pjsua.pjsua_logging_config;
import se.valtatix.pjsua.pjsua_media_config;

/**
 * Stand-in for the native pjsua library, SIP part (see {@link Base}).
 */
public class Sip extends Base {

	/** Handles that the stand-in gives out once per start: pool factory, media endpoint. */
	static final java.util.Map<String, Long> handles = new java.util.HashMap<String, Long>();

	static {
		RESETS.add(handles::clear);
	}

	public static int pjsua_create() {
		return PJ_SUCCESS;
	}

	public static void pjsua_config_default(long cfg) {
	}

	public static int pj_rand() {
		return PJ_SUCCESS;
	}

	public static void pjsua_logging_config_default(long log_cfg) {
	}

	public static void pjsua_media_config_default(long cfg) {
		pjsua_media_config c = read(pjsua_media_config.class, cfg);
		c.clock_rate = 16000;
		c.snd_clock_rate = 0;
		c.channel_count = 1;
		c.audio_frame_ptime = 20;
		c.max_media_ports = 254;
		c.ptime = 0;
		c.quality = 8;
		c.ec_tail_len = 200;
		c.snd_rec_latency = 100;
		c.snd_play_latency = 140;
		c.write();
	}

	public static int pjsua_init(long ua_cfg, long log_cfg, long media_cfg) {
		pjsua_logging_config log = read(pjsua_logging_config.class, log_cfg);
		logCallback = log.cb;
		maxPorts = media_cfg == 0 ? 254 : read(pjsua_media_config.class, media_cfg).max_media_ports;
		addToBridge(new MediaPort("sound device"));
		log("pjsua_init: max_media_ports " + maxPorts);
		return PJ_SUCCESS;
	}

	public static long get_rx_data(long e) {
		return 0;
	}

	public static int pjmedia_snd_set_latency(int input_latency_ms, int output_latency_ms) {
		return PJ_SUCCESS;
	}

	public static void pjsua_transport_config_default(long cfg) {
	}

	public static int pjsua_transport_create(int type, long cfg, long p_id) {
		return PJ_SUCCESS;
	}

	public static int pjsua_codec_set_priority(long codec_id, byte priority) {
		return PJ_SUCCESS;
	}

	public static int pjsua_codec_get_param(long codec_id, long param) {
		return PJ_SUCCESS;
	}

	public static int pjsua_start() {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_dial_dtmf(int call_id, long digits) {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_hangup(int call_id, int code, long reason, long msg_data) {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_answer(int call_id, int code, long reason, long msg_data) {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_set_hold(int call_id, long msg_data) {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_reinvite(int call_id, int unhold, long msg_data) {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_get_info(int call_id, long info) {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_set_user_data(int call_id, long user_data) {
		return PJ_SUCCESS;
	}

	public static long pjsua_call_get_user_data(int call_id) {
		return 0;
	}

	public static int pjsua_acc_set_user_data(int acc_id, long user_data) {
		return PJ_SUCCESS;
	}

	public static long pjsua_acc_get_user_data(int acc_id) {
		return 0;
	}

	public static void pjsua_acc_config_default(long cfg) {
	}

	public static int pjsua_acc_add(long acc_cfg, int is_default, long p_id) {
		return PJ_SUCCESS;
	}

	public static int pjsua_acc_modify(int acc_id, long cfg) {
		return PJ_SUCCESS;
	}

	public static int pjsua_acc_set_registration(int acc_id, int renew) {
		return PJ_SUCCESS;
	}

	public static int pjsua_acc_get_info(int acc_id, long info) {
		return PJ_SUCCESS;
	}

	public static int pjsua_acc_get_config(int acc_id, long acc_cfg) {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_make_call(int acc_id, long dst_uri, long opt, long p_call_id, long msg_data, long tmp) {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_get_count() {
		return PJ_SUCCESS;
	}

	public static int pjsua_acc_get_count() {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_get_max_count() {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_is_active(int call_id) {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_has_media(int call_id) {
		return PJ_SUCCESS;
	}

	public static int pjsua_acc_del(int acc_id) {
		return PJ_SUCCESS;
	}

	public static void pjsua_call_hangup_all() {
	}

	public static short get_PJ_AF_INET() {
		return 2;
	}

	public static short get_PJ_AF_INET6() {
		return 10;
	}

	/** Fills a pj_sockaddr_in (family, port and IPv4 address in network order) from a dotted address. */
	public static int pj_sockaddr_init(int af, long addr, long cp, short port) {
		String host = str(cp);
		byte[] ip = new byte[4];
		if (host != null && !host.isEmpty()) {
			String[] parts = host.split("\\.");
			if (parts.length != 4) {
				return PJ_EINVAL;
			}
			for (int i = 0; i < 4; i++) {
				try {
					ip[i] = (byte) Integer.parseInt(parts[i]);
				} catch (NumberFormatException e) {
					return PJ_EINVAL;
				}
			}
		}
		Pointer p = new Pointer(addr);
		p.clear(28);
		p.setShort(0, (short) af);
		p.setByte(2, (byte) (port >> 8));
		p.setByte(3, (byte) port);
		p.write(4, ip, 0, 4);
		return PJ_SUCCESS;
	}

	public static int pjsua_destroy() {
		synchronized (LOCK) {
			for (Runnable reset : RESETS) {
				reset.run();
			}
		}
		log("pjsua_destroy");
		logCallback = null;
		return PJ_SUCCESS;
	}

	public static void pjsua_dump(int detail) {
	}

	public static void pj_pool_release(long pool) {
		free(pool);
	}

	public static int pjsua_call_get_conf_port(int call_id) {
		return PJ_SUCCESS;
	}

	public static long pjsua_pool_create(long name, long initial_size, long resize_quantum) {
		log("pool created: " + cstr(name));
		return handle(cstr(name), 64);
	}

	public static long pjsua_get_pool_factory() {
		synchronized (LOCK) {
			if (handles.get("pool factory") == null) {
				handles.put("pool factory", handle("pool factory", 64));
			}
			return handles.get("pool factory");
		}
	}

	public static long pjsua_get_pjmedia_endpt() {
		synchronized (LOCK) {
			if (handles.get("media endpoint") == null) {
				handles.put("media endpoint", handle("media endpoint", 64));
			}
			return handles.get("media endpoint");
		}
	}

	public static int pjmedia_endpt_dump(long endpt) {
		return PJ_SUCCESS;
	}

	public static int pjsua_enum_codecs(long id, long count) {
		return PJ_SUCCESS;
	}

	public static int pj_sockaddr_in_init(long sock_addr, long cp, short port) {
		return PJ_SUCCESS;
	}

	public static long pj_strerror(int status, long buffer, int buffer_size) {
		return 0;
	}
}
