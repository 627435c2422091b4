package standin;

import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import se.valtatix.pjsua.pj_str_t;
import se.valtatix.pjsua.pj_time_val;
import se.valtatix.pjsua.pjmedia_codec_param;
import se.valtatix.pjsua.pjsip_event;
import se.valtatix.pjsua.pjsip_rx_data;
import se.valtatix.pjsua.pjsip_transaction;
import se.valtatix.pjsua.pjsua_acc_config;
import se.valtatix.pjsua.pjsua_acc_info;
import se.valtatix.pjsua.pjsua_call_info;
import se.valtatix.pjsua.pjsua_callback;
import se.valtatix.pjsua.pjsua_codec_info;
import se.valtatix.pjsua.pjsua_config;
import se.valtatix.pjsua.pjsua_logging_config;
import se.valtatix.pjsua.pjsua_media_config;
import se.valtatix.pjsua.pjsua_transport_config;

/**
 * Stand-in for the native pjsua library, SIP part (see {@link Base}): start, UDP transports on
 * 127.0.0.1, accounts and registration, and calls through a small PBX inside the process. A call
 * to an account here that is registered reaches it; any other user is a remote party that a test
 * plays through the static remote* methods at the end. No SIP message leaves the process.
 */
public class Sip extends Base {

	static final int MAX_ACC = 8;
	static final int MAX_CALLS = 32;
	static final int PJ_ENOTSUP = 70012;
	static final int PJ_EAFNOTSUP = 70022;
	/** PJ_STATUS_FROM_OS(EADDRINUSE) */
	static final int PJ_EADDRINUSE = 120098;

	static final int NULL = 0, CALLING = 1, INCOMING = 2, EARLY = 3, CONNECTING = 4, CONFIRMED = 5, DISCONNECTED = 6;
	static final String[] STATE_TEXT = { "NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED", "DISCONNCTD" };
	static final int MEDIA_NONE = 0, MEDIA_ACTIVE = 1, MEDIA_LOCAL_HOLD = 2, MEDIA_REMOTE_HOLD = 3;
	static final int ROLE_UAC = 0, ROLE_UAS = 1;

	private static final int PJSIP_EVENT_TX_MSG = 2, PJSIP_EVENT_RX_MSG = 3, PJSIP_EVENT_TSX_STATE = 5;
	private static final int PJSIP_CANCEL_METHOD = 1, PJSIP_TSX_STATE_COMPLETED = 4;
	private static final int EVENT_SIZE = new pjsip_event().size();
	private static final int RX_DATA_SIZE = new pjsip_rx_data().size();
	private static final int TSX_SIZE = new pjsip_transaction().size();

	/** Handles that the stand-in gives out once per start: pool factory, media endpoint. */
	static final java.util.Map<String, Long> handles = new java.util.HashMap<String, Long>();

	static volatile pjsua_callback callbacks;
	static String userAgent = "";
	static int maxCalls = MAX_CALLS;
	static int sipPort = 5060;
	/** Counts the starts: events posted before a pjsua_destroy are dropped. */
	static volatile int generation;
	static final List<DatagramSocket> TRANSPORTS = new ArrayList<DatagramSocket>();
	static final Account[] ACCOUNTS = new Account[MAX_ACC];
	static int defaultAccount = -1;
	static final Call[] CALLS = new Call[MAX_CALLS];
	/** The rx_data of each event handed to a callback, found by get_rx_data. */
	static final Map<Long, pjsip_rx_data> EVENT_RX = new ConcurrentHashMap<Long, pjsip_rx_data>();
	/** Texts for the info structures that point at the stand-in's strings (states, codecs, status texts). */
	private static final Map<String, pj_str_t> TEXTS = new ConcurrentHashMap<String, pj_str_t>();

	static final String[] CODECS = { "PCMU/8000/1", "PCMA/8000/1", "G722/16000/1", "GSM/8000/1", "speex/8000/1", "speex/16000/1",
			"speex/32000/1", "iLBC/8000/1", "G7221/16000/1", "G7221/32000/1" };
	/** payload type, bit rate, frame time of each codec */
	static final int[][] CODEC_PARAMS = { { 0, 64000, 20 }, { 8, 64000, 20 }, { 9, 64000, 20 }, { 3, 13200, 20 }, { 97, 15000, 20 },
			{ 96, 27800, 20 }, { 98, 34200, 20 }, { 102, 13333, 30 }, { 103, 24000, 20 }, { 104, 48000, 20 } };
	static final int[] priorities = new int[CODECS.length];

	static {
		java.util.Arrays.fill(priorities, 128);
		RESETS.add(() -> {
			generation++;
			handles.clear();
			for (DatagramSocket s : TRANSPORTS) {
				s.close();
			}
			TRANSPORTS.clear();
			for (Call c : CALLS) {
				if (c != null) {
					c.dropMedia();
				}
			}
			java.util.Arrays.fill(CALLS, null);
			for (Account a : ACCOUNTS) {
				if (a != null) {
					free(a.config);
				}
			}
			java.util.Arrays.fill(ACCOUNTS, null);
			defaultAccount = -1;
			callbacks = null;
			userAgent = "";
			maxCalls = MAX_CALLS;
			sipPort = 5060;
			java.util.Arrays.fill(priorities, 128);
		});
	}

	// ------------------------------------------------------------------ state

	static final class Account {
		final int id;
		/** The stand-in's copy of the pjsua_acc_config that was added, with its own strings. */
		final long config;
		final String uri;
		final String user;
		final String host;
		final pj_str_t uriText;
		final int regTimeout;
		boolean registered;
		int regStatus;
		String regStatusText = "";
		int expires;
		long userData;

		Account(int id, long config, String uri, String[] userHost, int regTimeout) {
			this.id = id;
			this.config = config;
			this.uri = uri;
			this.user = userHost[0];
			this.host = userHost[1];
			this.uriText = pjstr(uri);
			this.regTimeout = regTimeout;
		}
	}

	/** What both sides of a call share: the SIP dialog. */
	static final class Dialog {
		final String callId = UUID.randomUUID() + "@127.0.0.1";
		final String fromTag = Long.toHexString(ThreadLocalRandom.current().nextLong());
		final String toTag = Long.toHexString(ThreadLocalRandom.current().nextLong());
		/** From and To header values, and the Contacts of caller and callee */
		final String from;
		final String to;
		final String callerContact;
		String calleeContact;
		final String[] headers;

		Dialog(String from, String to, String callerContact, String calleeContact, String[] headers) {
			this.from = from;
			this.to = to;
			this.callerContact = callerContact;
			this.calleeContact = calleeContact;
			this.headers = headers;
		}
	}

	static final class Call {
		final int id;
		final int role;
		final int accId;
		final Dialog dialog;
		final long start = System.currentTimeMillis();
		/** The call of the other side when that side is an account here, else null. */
		Call peer;
		/** The party outside this process, for a call with one. */
		Remote remote;
		int state;
		int lastStatus;
		int mediaStatus = MEDIA_NONE;
		/** The media port, from the moment media became active; kept (out of the bridge) after the call ends. */
		CallPort port;
		long connected;
		long ended;
		boolean cancelling;
		long userData;

		Call(int id, int role, int accId, Dialog dialog, int state) {
			this.id = id;
			this.role = role;
			this.accId = accId;
			this.dialog = dialog;
			this.state = state;
		}

		String localInfo() {
			return role == ROLE_UAC ? dialog.from : dialog.to;
		}

		String remoteInfo() {
			return role == ROLE_UAC ? dialog.to : dialog.from;
		}

		String localContact() {
			return role == ROLE_UAC ? dialog.callerContact : dialog.calleeContact;
		}

		String remoteContact() {
			if (role == ROLE_UAS) {
				return dialog.callerContact;
			}
			return state == EARLY || connected > 0 ? dialog.calleeContact : "";
		}

		boolean answered() {
			return state == CONNECTING || state == CONFIRMED;
		}

		/** Removes the media port from the bridge and frees it. */
		void dropMedia() {
			if (port != null) {
				if (port.slot >= 0) {
					removeFromBridge(port.slot);
				}
				port.destroy();
				free(port.address);
			}
		}
	}

	/**
	 * A call's media port in the conference bridge; through its call it knows the other side's
	 * call ({@link Call#peer}, null for a remote party).
	 */
	static class CallPort extends MediaPort {
		final Call call;

		CallPort(Call call) {
			super("call " + call.id);
			this.call = call;
		}

		/** audio: what the other side transmits */
		@Override int sourceLevel() {
			return Audio.callSourceLevel(call);
		}
	}

	// ------------------------------------------------------------------ events

	private static final ThreadLocal<List<Runnable>> PENDING = ThreadLocal.withInitial(ArrayList::new);

	/** An event that a change made under LOCK causes; posted by flush() once LOCK is released. */
	private static void later(Runnable event) {
		PENDING.get().add(event);
	}

	private static void flush() {
		List<Runnable> events = PENDING.get();
		int gen = generation;
		for (Runnable event : events) {
			post(() -> {
				if (gen == generation) {
					event.run();
				}
			});
		}
		events.clear();
	}

	/**
	 * The call's state, last status and media status as of the event being delivered on this
	 * thread: pjsua_call_get_info reports them during its callback, as pjsua calls back at the
	 * moment of the change.
	 */
	private static final ThreadLocal<int[]> VIEW = new ThreadLocal<int[]>();

	/** Runs the callback with the view of the call as of now (when the event is posted). Under LOCK. */
	private static Runnable withView(Call c, Runnable callback) {
		int[] view = { c.id, c.state, c.lastStatus, c.mediaStatus };
		return () -> {
			VIEW.set(view);
			try {
				callback.run();
			} finally {
				VIEW.remove();
			}
		};
	}

	private static boolean live(Call c) {
		synchronized (LOCK) {
			return CALLS[c.id] == c;
		}
	}

	/** A pjsip_event handle for a callback; get_rx_data finds the message in it, if one was received. */
	private static pjsip_event newEvent(String message) {
		pjsip_event e = Structure.newInstance(pjsip_event.class, new Pointer(alloc(EVENT_SIZE)));
		e.type = PJSIP_EVENT_TSX_STATE;
		e.body.setType(pjsip_event.body_union.tsx_state_struct.class);
		e.body.tsx_state.type = PJSIP_EVENT_TX_MSG;
		if (message != null) {
			pjsip_rx_data rx = newRxData(message);
			EVENT_RX.put(Pointer.nativeValue(e.getPointer()), rx);
			e.body.tsx_state.type = PJSIP_EVENT_RX_MSG;
			e.body.tsx_state.src.setType("data");
			e.body.tsx_state.src.data = rx.getPointer();
		}
		e.write();
		return e;
	}

	private static void freeEvent(pjsip_event e) {
		long address = Pointer.nativeValue(e.getPointer());
		pjsip_rx_data rx = EVENT_RX.remove(address);
		if (rx != null) {
			free(Pointer.nativeValue(rx.getPointer()));
		}
		free(address);
	}

	/** An rx_data whose msg_info.msg_buf is the message text (the structure keeps the text allocated). */
	private static pjsip_rx_data newRxData(String message) {
		pjsip_rx_data rx = Structure.newInstance(pjsip_rx_data.class, new Pointer(alloc(RX_DATA_SIZE)));
		rx.msg_info.msg_buf = message;
		rx.msg_info.len = message.getBytes().length;
		rx.write();
		return rx;
	}

	/** on_call_state to the call with the message that it received (or none); the last one frees the call. */
	private static void stateEvent(Call c, String message, boolean last) {
		later(withView(c, () -> {
			if (!live(c)) {
				return;
			}
			pjsip_event e = newEvent(message);
			try {
				pjsua_callback cb = callbacks;
				if (cb != null && cb.on_call_state != null) {
					cb.on_call_state.apply(c.id, e);
				}
			} finally {
				freeEvent(e);
				if (last) {
					release(c);
				}
			}
		}));
	}

	private static void mediaEvent(Call c) {
		later(withView(c, () -> {
			pjsua_callback cb = callbacks;
			if (live(c) && cb != null && cb.on_call_media_state != null) {
				cb.on_call_media_state.apply(c.id);
			}
		}));
	}

	private static void incomingEvent(Call c, String invite) {
		later(() -> {
			pjsua_callback cb = callbacks;
			if (live(c) && cb != null && cb.on_incoming_call != null) {
				pjsip_rx_data rx = newRxData(invite);
				try {
					cb.on_incoming_call.apply(c.accId, c.id, rx);
				} finally {
					free(Pointer.nativeValue(rx.getPointer()));
				}
			}
		});
	}

	/** The callee's CANCEL transaction (server role) reaches on_call_tsx_state. */
	private static void cancelEvent(Call callee, String cancel) {
		later(() -> {
			pjsua_callback cb = callbacks;
			if (live(callee) && cb != null && cb.on_call_tsx_state != null) {
				long address = alloc(TSX_SIZE);
				pjsip_transaction tsx = Structure.newInstance(pjsip_transaction.class, new Pointer(address));
				tsx.role = ROLE_UAS;
				tsx.method.id = PJSIP_CANCEL_METHOD;
				tsx.method.name = text("CANCEL");
				tsx.state = PJSIP_TSX_STATE_COMPLETED;
				tsx.status_code = 200;
				tsx.write();
				pjsip_event e = newEvent(cancel);
				try {
					cb.on_call_tsx_state.apply(callee.id, tsx, e);
				} finally {
					freeEvent(e);
					free(address);
				}
			}
		});
	}

	private static void release(Call c) {
		synchronized (LOCK) {
			if (CALLS[c.id] == c) {
				CALLS[c.id] = null;
				c.dropMedia();
				log("call " + c.id + " released");
			}
		}
	}

	// ------------------------------------------------------------------ start

	public static int pjsua_create() {
		// Nothing is created here: all state lives in static fields, so the other functions behave
		// the same whether or not this was called first.
		log("pjsua_create");
		return PJ_SUCCESS;
	}

	public static void pjsua_config_default(long cfg) {
		// Only these fields are written and the rest keep whatever the caller's memory held,
		// whereas pjsua_config_default zeroes the whole structure first.
		pjsua_config c = read(pjsua_config.class, cfg);
		c.max_calls = MAX_CALLS;
		c.thread_cnt = 1;
		c.nat_type_in_sdp = 1;
		c.use_timer = 1;
		c.hangup_forked_call = 1;
		c.write();
	}

	public static int pj_rand() {
		return ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE);
	}

	public static void pjsua_logging_config_default(long log_cfg) {
		// As in pjsua_config_default here, unlisted fields are left as they were, not zeroed.
		pjsua_logging_config c = read(pjsua_logging_config.class, log_cfg);
		c.msg_logging = 1;
		c.level = 5;
		c.console_level = 4;
		c.write();
	}

	public static void pjsua_media_config_default(long cfg) {
		// Unlisted fields are left untouched here as well, not zeroed as pjsua does.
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
		if (ua_cfg != 0) {
			pjsua_config c = read(pjsua_config.class, ua_cfg);
			callbacks = c.cb;
			userAgent = c.user_agent == null || c.user_agent.getString() == null ? "" : c.user_agent.getString();
			// Any value outside 1..31 falls back to 32: a max_calls of 0 or 40 gives 32, while 4
			// stays 4.
			maxCalls = c.max_calls > 0 && c.max_calls < MAX_CALLS ? c.max_calls : MAX_CALLS;
		}
		maxPorts = media_cfg == 0 ? 254 : read(pjsua_media_config.class, media_cfg).max_media_ports;
		addToBridge(new Audio.SoundDevice()); // audio: the microphone's level on slot 0
		Audio.framePtime = media_cfg == 0 ? 20 : read(pjsua_media_config.class, media_cfg).audio_frame_ptime; // audio: statistics
		log("pjsua_init: user agent '" + userAgent + "', max_calls " + maxCalls + ", max_media_ports " + maxPorts);
		return PJ_SUCCESS;
	}

	public static int pjmedia_snd_set_latency(int input_latency_ms, int output_latency_ms) {
		log("sound latency: input " + input_latency_ms + " ms, output " + output_latency_ms + " ms");
		return PJ_SUCCESS;
	}

	public static void pjsua_transport_config_default(long cfg) {
		// All zero: port 0 binds any free port.
	}

	/** A real UDP socket on 127.0.0.1 holds the port (type 1, UDP, only). */
	public static int pjsua_transport_create(int type, long cfg, long p_id) {
		if (type != 1) {
			return PJ_ENOTSUP;
		}
		// Only the port is taken from the config; the socket is always bound to the loopback
		// address, whatever bound or public address the config names, where pjsua binds all
		// interfaces by default.
		int port = read(pjsua_transport_config.class, cfg).port;
		DatagramSocket socket;
		try {
			socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		} catch (IOException e) {
			log("transport: UDP port " + port + " not available: " + e.getMessage());
			// Every bind failure gives this status, not only a port already in use.
			return PJ_EADDRINUSE;
		}
		int id;
		synchronized (LOCK) {
			TRANSPORTS.add(socket);
			id = TRANSPORTS.size() - 1;
			if (id == 0) {
				sipPort = socket.getLocalPort();
			}
		}
		setInt(p_id, id);
		log("transport " + id + ": UDP 127.0.0.1:" + socket.getLocalPort());
		return PJ_SUCCESS;
	}

	public static int pjsua_start() {
		// Starts nothing: callbacks already run from the event thread whether or not this is
		// called.
		log("pjsua_start");
		return PJ_SUCCESS;
	}

	public static void pjsua_dump(int detail) {
		// The detail level is ignored, and one summary line stands in for pjsua's full dump.
		synchronized (LOCK) {
			int accounts = 0;
			for (Account a : ACCOUNTS) {
				accounts += a == null ? 0 : 1;
			}
			log("dump: " + accounts + " accounts, " + pjsua_call_get_count() + " calls, " + SLOTS.size() + " ports");
		}
	}

	public static int pjsua_destroy() {
		synchronized (LOCK) {
			// Every reset runs under LOCK. Sip's reset bumps the generation, so events that were
			// flushed before this call skip their callbacks when they come due.
			for (Runnable reset : RESETS) {
				reset.run();
			}
		}
		log("pjsua_destroy");
		logCallback = null;
		return PJ_SUCCESS;
	}

	public static void pj_pool_release(long pool) {
		free(pool);
	}

	public static long pjsua_pool_create(long name, long initial_size, long resize_quantum) {
		// initial_size and resize_quantum are ignored. The pool is a 64-byte zeroed handle whose
		// object is its name.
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
		// Any handle whose object is a String passes this check, a pool handle as well as the
		// endpoint, since both hold names.
		if (object(endpt, String.class) == null) {
			return PJ_EINVAL;
		}
		log("media endpoint: " + CODECS.length + " audio codecs, " + SLOTS.size() + " ports in the bridge");
		return PJ_SUCCESS;
	}

	// ------------------------------------------------------------------ codecs

	/** The codecs whose id starts with the given one (ignoring case), as pjmedia matches them. */
	private static List<Integer> codecs(String prefix) {
		List<Integer> found = new ArrayList<Integer>();
		for (int i = 0; prefix != null && i < CODECS.length; i++) {
			if (CODECS[i].regionMatches(true, 0, prefix, 0, prefix.length())) {
				found.add(i);
			}
		}
		return found;
	}

	public static int pjsua_enum_codecs(long id, long count) {
		int capacity = new Pointer(count).getInt(0);
		List<Integer> order = new ArrayList<Integer>();
		synchronized (LOCK) {
			for (int i = 0; i < CODECS.length; i++) {
				order.add(i);
			}
			// Codecs are listed with the highest priority first. Equal priorities keep table order
			// because List.sort is stable, so with all codecs at 128 the list starts PCMU, PCMA,
			// G722.
			order.sort((a, b) -> priorities[b] - priorities[a]);
		}
		int size = new pjsua_codec_info().size();
		int n = Math.min(capacity, order.size());
		for (int i = 0; i < n; i++) {
			pjsua_codec_info info = Structure.newInstance(pjsua_codec_info.class, new Pointer(id + (long) i * size));
			info.codec_id = text(CODECS[order.get(i)]);
			info.priority = (byte) priorities[order.get(i)];
			info.desc = text("");
			info.write();
		}
		setInt(count, n);
		return PJ_SUCCESS;
	}

	public static int pjsua_codec_set_priority(long codec_id, byte priority) {
		String id = str(codec_id);
		List<Integer> found = codecs(id);
		if (found.isEmpty()) {
			return PJ_ENOTFOUND;
		}
		synchronized (LOCK) {
			for (int i : found) {
				priorities[i] = priority & 0xff;
			}
		}
		log("codec priority " + id + ": " + (priority & 0xff));
		return PJ_SUCCESS;
	}

	public static int pjsua_codec_get_param(long codec_id, long param) {
		List<Integer> found = codecs(str(codec_id));
		if (found.isEmpty()) {
			return PJ_ENOTFOUND;
		}
		int i = found.get(0);
		String[] parts = CODECS[i].split("/");
		pjmedia_codec_param p = read(pjmedia_codec_param.class, param);
		p.info.clock_rate = Integer.parseInt(parts[1]);
		p.info.channel_cnt = Integer.parseInt(parts[2]);
		p.info.pt = (byte) CODEC_PARAMS[i][0];
		p.info.avg_bps = CODEC_PARAMS[i][1];
		p.info.max_bps = CODEC_PARAMS[i][1];
		p.info.frm_ptime = (short) CODEC_PARAMS[i][2];
		p.info.enc_ptime = (short) CODEC_PARAMS[i][2];
		p.info.pcm_bits_per_sample = 16;
		p.info.max_rx_frame_size = CODEC_PARAMS[i][1] * CODEC_PARAMS[i][2] / 8000;
		p.setting.frm_per_pkt = 1;
		p.setting.__features = 8;
		p.write();
		return PJ_SUCCESS;
	}

	// ------------------------------------------------------------------ errors and addresses

	static String errorText(int status) {
		switch (status) {
		case PJ_SUCCESS:
			return "Success";
		case PJ_EUNKNOWN:
			return "Unknown Error (PJ_EUNKNOWN)";
		case PJ_EINVAL:
			return "Invalid argument (PJ_EINVAL)";
		case PJ_ENOTFOUND:
			return "Not found (PJ_ENOTFOUND)";
		case PJ_ETOOMANY:
			return "Too many objects of the specified type (PJ_ETOOMANY)";
		case PJ_EBUSY:
			return "Object is busy (PJ_EBUSY)";
		case PJ_ENOTSUP:
			return "Option/operation is not supported (PJ_ENOTSUP)";
		case PJ_EINVALIDOP:
			return "Invalid operation (PJ_EINVALIDOP)";
		case PJ_EEXISTS:
			return "Object already exists (PJ_EEXISTS)";
		case PJ_EAFNOTSUP:
			return "Unsupported address family (PJ_EAFNOTSUP)";
		case PJ_EADDRINUSE:
			return "Address already in use";
		default:
			return "Unknown error " + status;
		}
	}

	public static long pj_strerror(int status, long buffer, int buffer_size) {
		if (buffer != 0 && buffer_size > 0) {
			byte[] b = errorText(status).getBytes();
			int n = Math.min(b.length, buffer_size - 1);
			Pointer p = new Pointer(buffer);
			p.write(0, b, 0, n);
			p.setByte(n, (byte) 0);
		}
		return 0;
	}

	public static short get_PJ_AF_INET() {
		// These are fixed at the Linux values, whereas pjlib takes them from the host OS, and
		// AF_INET6 is not 10 on every OS.
		return 2;
	}

	public static short get_PJ_AF_INET6() {
		return 10;
	}

	/** Fills a sockaddr: family, port in network order and the numeric address (empty: any). */
	public static int pj_sockaddr_init(int af, long addr, long cp, short port) {
		String host = str(cp);
		byte[] ip;
		try {
			ip = host == null || host.isEmpty() ? new byte[af == 10 ? 16 : 4] : numeric(host);
		} catch (IOException e) {
			return PJ_EINVAL;
		}
		if ((af != 2 && af != 10) || ip.length != (af == 2 ? 4 : 16)) {
			return af != 2 && af != 10 ? PJ_EAFNOTSUP : PJ_EINVAL;
		}
		Pointer p = new Pointer(addr);
		p.clear(af == 2 ? 16 : 28);
		p.setShort(0, (short) af);
		p.setByte(2, (byte) (port >> 8));
		p.setByte(3, (byte) port);
		p.write(af == 2 ? 4 : 8, ip, 0, ip.length);
		return PJ_SUCCESS;
	}

	public static int pj_sockaddr_in_init(long sock_addr, long cp, short port) {
		return pj_sockaddr_init(2, sock_addr, cp, port);
	}

	/** The bytes of a numeric address; names are refused (no lookup leaves the machine). */
	private static byte[] numeric(String host) throws IOException {
		if (!host.matches("[0-9.]+") && !host.contains(":")) {
			throw new IOException("not a numeric address: " + host);
		}
		return InetAddress.getByName(host).getAddress();
	}

	// ------------------------------------------------------------------ accounts

	/** The user and host of a SIP URI, bare or in a name-addr; null when it is not one. */
	static String[] userHost(String s) {
		if (s == null) {
			return null;
		}
		int lt = s.indexOf('<');
		String uri = lt < 0 ? s.trim() : s.substring(lt + 1, s.indexOf('>', lt) < 0 ? s.length() : s.indexOf('>', lt));
		int colon = uri.indexOf(':');
		if (!uri.startsWith("sip") || colon < 0) {
			return null;
		}
		int at = uri.indexOf('@');
		String user = at < 0 ? "" : uri.substring(colon + 1, at);
		String host = uri.substring(at < 0 ? colon + 1 : at + 1).split("[:;>?]")[0];
		return host.isEmpty() ? null : new String[] { user, host };
	}

	/** The URI inside a name-addr, or the text itself. */
	static String bareUri(String s) {
		int lt = s.indexOf('<');
		return lt < 0 ? s.trim() : s.substring(lt + 1, s.indexOf('>', lt) < 0 ? s.length() : s.indexOf('>', lt));
	}

	private static Account account(int id) {
		return id >= 0 && id < MAX_ACC ? ACCOUNTS[id] : null;
	}

	/** A copy of the caller's configuration, with strings of the stand-in's own. */
	private static long copyConfig(long acc_cfg) {
		int size = new pjsua_acc_config().size();
		long copy = alloc(size);
		new Pointer(copy).write(0, new Pointer(acc_cfg).getByteArray(0, size), 0, size);
		pjsua_acc_config c = read(pjsua_acc_config.class, copy);
		c.id = pjstr(c.id.getString());
		c.reg_uri = pjstr(c.reg_uri.getString());
		for (int i = 0; i < Math.min(c.cred_count, c.cred_info.length); i++) {
			c.cred_info[i].realm = pjstr(c.cred_info[i].realm.getString());
			c.cred_info[i].scheme = pjstr(c.cred_info[i].scheme.getString());
			c.cred_info[i].username = pjstr(c.cred_info[i].username.getString());
			c.cred_info[i].data = pjstr(c.cred_info[i].data.getString());
		}
		c.write();
		return copy;
	}

	public static void pjsua_acc_config_default(long cfg) {
		// Here too only these fields are set and the rest are left as the caller had them.
		pjsua_acc_config c = read(pjsua_acc_config.class, cfg);
		c.reg_timeout = 300;
		c.register_on_acc_add = 1;
		c.transport_id = -1;
		c.write();
	}

	public static int pjsua_acc_add(long acc_cfg, int is_default, long p_id) {
		int id = -1;
		synchronized (LOCK) {
			for (int i = 0; i < MAX_ACC && id < 0; i++) {
				id = ACCOUNTS[i] == null ? i : -1;
			}
			if (id < 0) {
				return PJ_ETOOMANY;
			}
			pjsua_acc_config c = read(pjsua_acc_config.class, acc_cfg);
			String uri = c.id == null ? null : c.id.getString();
			String[] userHost = userHost(uri);
			if (userHost == null) {
				return PJ_EINVAL;
			}
			Account a = new Account(id, copyConfig(acc_cfg), uri, userHost, c.reg_timeout);
			ACCOUNTS[id] = a;
			if (is_default != 0 || defaultAccount < 0) {
				defaultAccount = id;
			}
			log("account " + id + " added: " + uri + (defaultAccount == id ? " (default)" : ""));
			if (c.register_on_acc_add != 0) {
				// No REGISTER is sent and credentials are never checked. Registration succeeds
				// with 200 at once, and on_reg_state follows on the event thread after flush().
				register(a, true);
			}
		}
		flush();
		setInt(p_id, id);
		return PJ_SUCCESS;
	}

	public static int pjsua_acc_modify(int acc_id, long cfg) {
		synchronized (LOCK) {
			Account a = account(acc_id);
			pjsua_acc_config c = read(pjsua_acc_config.class, cfg);
			String uri = c.id == null ? null : c.id.getString();
			if (a == null || userHost(uri) == null) {
				return PJ_EINVAL;
			}
			// The new configuration takes effect without re-registering. A registered account
			// stays registered, with expires set to the new reg_timeout.
			Account m = new Account(acc_id, copyConfig(cfg), uri, userHost(uri), c.reg_timeout);
			m.registered = a.registered;
			m.regStatus = a.regStatus;
			m.regStatusText = a.regStatusText;
			m.expires = a.registered ? m.regTimeout : 0;
			m.userData = a.userData;
			ACCOUNTS[acc_id] = m;
			free(a.config);
			log("account " + acc_id + " modified: " + uri);
		}
		return PJ_SUCCESS;
	}

	public static int pjsua_acc_del(int acc_id) {
		synchronized (LOCK) {
			Account a = account(acc_id);
			if (a == null) {
				return PJ_EINVAL;
			}
			// The account is dropped without unregistering and no on_reg_state follows, unlike
			// pjsua, which unregisters a registered account it deletes. Calls of the account stay
			// as they are.
			ACCOUNTS[acc_id] = null;
			free(a.config);
			if (defaultAccount == acc_id) {
				defaultAccount = -1;
				// The default moves to the lowest remaining id, or -1 when no account is left.
				for (int i = 0; i < MAX_ACC && defaultAccount < 0; i++) {
					defaultAccount = ACCOUNTS[i] != null ? i : -1;
				}
			}
			log("account " + acc_id + " deleted: " + a.uri);
		}
		return PJ_SUCCESS;
	}

	public static int pjsua_acc_get_count() {
		synchronized (LOCK) {
			int n = 0;
			for (Account a : ACCOUNTS) {
				n += a == null ? 0 : 1;
			}
			return n;
		}
	}

	public static int pjsua_acc_get_config(int acc_id, long acc_cfg) {
		synchronized (LOCK) {
			Account a = account(acc_id);
			if (a == null) {
				return PJ_EINVAL;
			}
			int size = new pjsua_acc_config().size();
			new Pointer(acc_cfg).write(0, new Pointer(a.config).getByteArray(0, size), 0, size);
		}
		return PJ_SUCCESS;
	}

	public static int pjsua_acc_get_info(int acc_id, long info) {
		synchronized (LOCK) {
			Account a = account(acc_id);
			if (a == null) {
				return PJ_EINVAL;
			}
			pjsua_acc_info i = Structure.newInstance(pjsua_acc_info.class, new Pointer(info));
			i.id = a.id;
			i.is_default = defaultAccount == a.id ? 1 : 0;
			i.acc_uri = a.uriText;
			i.has_registration = a.registered ? 1 : 0;
			i.expires = a.expires;
			i.status = a.regStatus;
			// This is always PJ_SUCCESS here, since no registration attempt can fail.
			i.reg_last_err = PJ_SUCCESS;
			i.status_text = text(a.regStatusText);
			i.online_status_text = text("");
			i.write();
		}
		return PJ_SUCCESS;
	}

	public static int pjsua_acc_set_user_data(int acc_id, long user_data) {
		synchronized (LOCK) {
			Account a = account(acc_id);
			if (a == null) {
				return PJ_EINVAL;
			}
			a.userData = user_data;
		}
		return PJ_SUCCESS;
	}

	public static long pjsua_acc_get_user_data(int acc_id) {
		synchronized (LOCK) {
			Account a = account(acc_id);
			return a == null ? 0 : a.userData;
		}
	}

	/** Registers (200, expires from reg_timeout) or unregisters; on_reg_state follows. Under LOCK. */
	private static void register(Account a, boolean renew) {
		a.registered = renew;
		a.regStatus = 200;
		a.regStatusText = "OK";
		a.expires = renew ? (a.regTimeout > 0 ? a.regTimeout : 300) : 0;
		log("account " + a.id + (renew ? " registered, expires " + a.expires : " unregistered"));
		later(() -> {
			pjsua_callback cb = callbacks;
			boolean current;
			synchronized (LOCK) {
				current = ACCOUNTS[a.id] == a;
			}
			if (current && cb != null && cb.on_reg_state != null) {
				cb.on_reg_state.apply(a.id);
			}
		});
	}

	public static int pjsua_acc_set_registration(int acc_id, int renew) {
		synchronized (LOCK) {
			Account a = account(acc_id);
			if (a == null) {
				return PJ_EINVAL;
			}
			register(a, renew != 0);
		}
		flush();
		return PJ_SUCCESS;
	}

	// ------------------------------------------------------------------ SIP messages

	static String reason(int code) {
		switch (code) {
		case 100:
			return "Trying";
		case 180:
			return "Ringing";
		case 181:
			return "Call Is Being Forwarded";
		case 182:
			return "Queued";
		case 183:
			return "Session Progress";
		case 200:
			return "OK";
		case 404:
			return "Not Found";
		case 408:
			return "Request Timeout";
		case 480:
			return "Temporarily Unavailable";
		case 486:
			return "Busy Here";
		case 487:
			return "Request Terminated";
		case 488:
			return "Not Acceptable Here";
		case 500:
			return "Internal Server Error";
		case 503:
			return "Service Unavailable";
		case 603:
			return "Decline";
		default:
			return code < 200 ? "Progress" : code < 300 ? "OK" : "Error";
		}
	}

	private static String sdp(Dialog d) {
		long version = Math.abs(d.callId.hashCode());
		return "v=0\r\no=- " + version + " " + version + " IN IP4 127.0.0.1\r\ns=pjmedia\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
				+ "m=audio 4000 RTP/AVP 9 0 8 101\r\na=rtpmap:9 G722/8000\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\n"
				+ "a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-16\r\na=sendrecv\r\n";
	}

	/**
	 * The text of a message of the dialog: its start line, method and sequence number; byCallee
	 * for a request that the callee sends (From and To swap); an SDP body or none.
	 */
	private static String message(Dialog d, String startLine, String method, int cseq, boolean byCallee, boolean withSdp) {
		boolean toTag = !startLine.startsWith("INVITE ") && !startLine.startsWith("CANCEL ");
		String caller = d.from + ";tag=" + d.fromTag;
		String callee = d.to + (toTag ? ";tag=" + d.toTag : "");
		String body = withSdp ? sdp(d) : "";
		StringBuilder sb = new StringBuilder(startLine).append("\r\n");
		sb.append("Via: SIP/2.0/UDP 127.0.0.1:").append(sipPort).append(";rport;branch=z9hG4bK").append(d.fromTag).append(cseq).append("\r\n");
		sb.append("Max-Forwards: 70\r\n");
		sb.append("From: ").append(byCallee ? callee : caller).append("\r\n");
		sb.append("To: ").append(byCallee ? caller : callee).append("\r\n");
		sb.append("Call-ID: ").append(d.callId).append("\r\n");
		sb.append("CSeq: ").append(cseq).append(" ").append(method).append("\r\n");
		if (method.equals("INVITE")) {
			sb.append("Contact: ").append(startLine.startsWith("INVITE ") ? d.callerContact : d.calleeContact).append("\r\n");
		}
		for (String h : d.headers) {
			sb.append(h).append("\r\n");
		}
		if (!userAgent.isEmpty()) {
			sb.append("User-Agent: ").append(userAgent).append("\r\n");
		}
		if (withSdp) {
			sb.append("Content-Type: application/sdp\r\n");
		}
		sb.append("Content-Length: ").append(body.getBytes().length).append("\r\n\r\n").append(body);
		return sb.toString();
	}

	private static String invite(Dialog d) {
		return message(d, "INVITE " + bareUri(d.to) + " SIP/2.0", "INVITE", 1, false, true);
	}

	private static String response(Dialog d, int code, boolean withSdp) {
		return message(d, "SIP/2.0 " + code + " " + reason(code), "INVITE", 1, false, withSdp);
	}

	private static String cancel(Dialog d) {
		return message(d, "CANCEL " + bareUri(d.to) + " SIP/2.0", "CANCEL", 1, false, false);
	}

	/** The BYE that the other side of c sends (c receives it). */
	private static String bye(Call c) {
		boolean byCallee = c.role == ROLE_UAC;
		return message(c.dialog, "BYE " + bareUri(c.localContact()) + " SIP/2.0", "BYE", 2, byCallee, false);
	}

	// ------------------------------------------------------------------ calls

	private static Call call(int id) {
		return id >= 0 && id < MAX_CALLS ? CALLS[id] : null;
	}

	/** The lowest free call id, or -1 at max_calls. Under LOCK. */
	private static int freeCallId() {
		for (int i = 0; i < maxCalls; i++) {
			if (CALLS[i] == null) {
				return i;
			}
		}
		return -1;
	}

	private static String contact(String user) {
		return "<sip:" + user + "@127.0.0.1:" + sipPort + ">";
	}

	private static void setState(Call c, int state, int status) {
		c.state = state;
		c.lastStatus = status;
		log("call " + c.id + ": " + STATE_TEXT[state] + (status > 0 ? " (" + status + " " + reason(status) + ")" : ""));
	}

	private static void setMedia(Call c, int mediaStatus) {
		if (mediaStatus == MEDIA_ACTIVE && c.port == null) {
			c.port = new CallPort(c);
			addToBridge(c.port);
		}
		c.mediaStatus = mediaStatus;
		Audio.mediaTime(c); // audio: statistics
		log("call " + c.id + ": media " + new String[] { "NONE", "ACTIVE", "LOCAL_HOLD", "REMOTE_HOLD" }[mediaStatus]);
		mediaEvent(c);
	}

	/** Both sides (the peer if it is here) are answered: CONFIRMED, media active. Under LOCK. */
	private static void confirm(Call callee) {
		Call caller = callee.peer;
		long now = System.currentTimeMillis();
		for (Call c : new Call[] { callee, caller }) {
			if (c != null) {
				setState(c, CONFIRMED, 200);
				c.connected = now;
				setMedia(c, MEDIA_ACTIVE);
				String received = c == caller ? response(c.dialog, 200, true) : message(c.dialog, "ACK " + bareUri(c.dialog.to) + " SIP/2.0", "ACK", 1, false, false);
				stateEvent(c, received, false);
			}
		}
		if (callee.remote != null) {
			callee.remote.status(200);
		}
	}

	/**
	 * Ends the call and its peer with the status: DISCONNECTED, media out of the bridge, and the
	 * last on_call_state to each with the message it received. Under LOCK.
	 */
	private static void end(Call c, int status, String received, String peerReceived) {
		for (Call x : new Call[] { c, c.peer }) {
			if (x != null && x.state != DISCONNECTED) {
				setState(x, DISCONNECTED, status);
				x.ended = System.currentTimeMillis();
				x.mediaStatus = MEDIA_NONE;
				Audio.mediaTime(x); // audio: statistics
				if (x.port != null && x.port.slot >= 0) {
					removeFromBridge(x.port.slot);
				}
				stateEvent(x, x == c ? received : peerReceived, true);
				if (x.remote != null) {
					x.remote.end(status);
				}
			}
		}
	}

	/** The callee rejects its unanswered call with the code. Under LOCK. */
	private static void reject(Call callee, int code) {
		end(callee, code, null, response(callee.dialog, code, false));
	}

	/** The caller's CANCEL: the callee's CANCEL transaction first, then both end with 487. Under LOCK. */
	private static void cancel(Call caller, Call callee) {
		if (caller != null) {
			caller.cancelling = true;
		}
		if (callee == null) {
			end(caller, 487, response(caller.dialog, 487, false), null);
			return;
		}
		String cancel = cancel(callee.dialog);
		cancelEvent(callee, cancel);
		later(() -> {
			synchronized (LOCK) {
				if (callee.state != DISCONNECTED) {
					end(callee, 487, cancel, response(callee.dialog, 487, false));
				}
			}
			flush();
		});
	}

	/** A BYE from c's side ends the confirmed call. Under LOCK. */
	private static void hangupConfirmed(Call c) {
		String ok = message(c.dialog, "SIP/2.0 200 OK", "BYE", 2, c.role == ROLE_UAS, false);
		end(c, c.lastStatus, ok, c.peer == null ? null : bye(c.peer));
	}

	public static int pjsua_call_make_call(int acc_id, long dst_uri, long opt, long user_data, long msg_data, long p_call_id) {
		int id;
		synchronized (LOCK) {
			// opt and msg_data are ignored, so call settings and extra headers passed here never
			// reach the INVITE, and the dialog carries no extra headers.
			Account a = account(acc_id);
			String dst = str(dst_uri);
			String[] userHost = userHost(dst);
			if (a == null || userHost == null) {
				return PJ_EINVAL;
			}
			id = freeCallId();
			if (id < 0) {
				return PJ_ETOOMANY;
			}
			Account to = null;
			for (Account b : ACCOUNTS) {
				if (to == null && b != null && b.user.equals(userHost[0]) && b.host.equalsIgnoreCase(userHost[1])) {
					to = b;
				}
			}
			// A destination matching an account here by user and host (host compared ignoring
			// case) becomes a call inside the process. Any other URI becomes a remote party that
			// nothing answers until a test plays it.
			String calleeContact = to != null ? contact(to.user) : "<" + bareUri(dst) + ">";
			Dialog d = new Dialog("<" + a.uri + ">", "<" + bareUri(dst) + ">", contact(a.user), calleeContact, new String[0]);
			Call c = new Call(id, ROLE_UAC, acc_id, d, CALLING);
			c.userData = user_data;
			CALLS[id] = c;
			setState(c, CALLING, 0);
			stateEvent(c, null, false);
			if (to == null) {
				c.remote = new Remote(userHost[0], c);
				log("call " + id + ": " + dst + " is a remote party");
			} else if (!to.registered) {
				// An unregistered account here refuses with 480 at once. PJ_SUCCESS and the call
				// id are still returned; the failure arrives only through on_call_state.
				end(c, 480, response(d, 480, false), null);
			} else {
				int calleeId = freeCallId();
				if (calleeId < 0) {
					// When max_calls leaves no id for the callee, the caller ends with 486,
					// although its own call still took a slot until release.
					end(c, 486, response(d, 486, false), null);
				} else {
					Call callee = new Call(calleeId, ROLE_UAS, to.id, d, INCOMING);
					CALLS[calleeId] = callee;
					callee.peer = c;
					c.peer = callee;
					setState(callee, INCOMING, 0);
					incomingEvent(callee, invite(d));
				}
			}
		}
		flush();
		setInt(p_call_id, id);
		return PJ_SUCCESS;
	}

	public static int pjsua_call_answer(int call_id, int code, long reason, long msg_data) {
		synchronized (LOCK) {
			Call c = call(call_id);
			// reason and msg_data are ignored; status texts always come from reason().
			if (c == null || c.role != ROLE_UAS || c.state == DISCONNECTED || c.answered() || code < 100) {
				return c == null ? PJ_EINVAL : PJ_EINVALIDOP;
			}
			if (code >= 300) {
				reject(c, code);
			} else if (code >= 200) {
				confirm(c);
			} else {
				for (Call x : new Call[] { c, c.peer }) {
					if (x != null) {
						setState(x, EARLY, code);
						// For example, answering 180 puts both sides in EARLY with status 180; the
						// caller's event carries a 180 without a body, a 183 would carry the SDP,
						// and the callee's own event carries no message.
						stateEvent(x, x == c ? null : response(c.dialog, code, code == 183), false);
					}
				}
				if (c.remote != null) {
					c.remote.status(code);
				}
			}
		}
		flush();
		return PJ_SUCCESS;
	}

	/**
	 * Hangs up: an unanswered incoming call is rejected with the code (603 for 0), an unanswered
	 * outgoing call is cancelled, an answered call ends with BYE.
	 */
	public static int pjsua_call_hangup(int call_id, int code, long reason, long msg_data) {
		synchronized (LOCK) {
			Call c = call(call_id);
			if (c == null || c.state == DISCONNECTED) {
				return c == null ? PJ_EINVAL : PJ_EINVALIDOP;
			}
			if (c.answered()) {
				hangupConfirmed(c);
			} else if (c.role == ROLE_UAS) {
				if (c.peer != null && c.peer.cancelling || c.remote != null && c.remote.cancelling) {
					// The CANCEL has already been answered: the call ends with 487.
					end(c, 487, cancel(c.dialog), response(c.dialog, 487, false));
				} else {
					reject(c, code >= 300 ? code : 603);
				}
			} else if (!c.cancelling) {
				cancel(c, c.peer);
			}
		}
		flush();
		return PJ_SUCCESS;
	}

	public static void pjsua_call_hangup_all() {
		for (int i = 0; i < MAX_CALLS; i++) {
			if (pjsua_call_is_active(i) == 1) {
				pjsua_call_hangup(i, 0, 0, 0);
			}
		}
	}

	public static int pjsua_call_set_hold(int call_id, long msg_data) {
		synchronized (LOCK) {
			Call c = call(call_id);
			if (c == null || c.state != CONFIRMED || c.mediaStatus != MEDIA_ACTIVE && c.mediaStatus != MEDIA_REMOTE_HOLD) {
				return c == null ? PJ_EINVAL : PJ_EINVALIDOP;
			}
			setMedia(c, MEDIA_LOCAL_HOLD);
			// A remote party is not told of the hold; only a peer in this process moves to
			// REMOTE_HOLD.
			if (c.peer != null && c.peer.mediaStatus == MEDIA_ACTIVE) {
				setMedia(c.peer, MEDIA_REMOTE_HOLD);
			}
		}
		flush();
		return PJ_SUCCESS;
	}

	/** A re-INVITE; with unhold, a call on local hold and its peer become active again. */
	public static int pjsua_call_reinvite(int call_id, int unhold, long msg_data) {
		synchronized (LOCK) {
			Call c = call(call_id);
			if (c == null || c.state != CONFIRMED) {
				return c == null ? PJ_EINVAL : PJ_EINVALIDOP;
			}
			if (unhold != 0 && c.mediaStatus == MEDIA_LOCAL_HOLD) {
				setMedia(c, MEDIA_ACTIVE);
				if (c.peer != null && c.peer.mediaStatus == MEDIA_REMOTE_HOLD) {
					setMedia(c.peer, MEDIA_ACTIVE);
				}
			} else {
				// Without unhold, or when the call is not on local hold, the statuses stay as they
				// are, yet on_call_media_state still fires for the call and its peer.
				setMedia(c, c.mediaStatus);
				if (c.peer != null) {
					setMedia(c.peer, c.peer.mediaStatus);
				}
			}
		}
		flush();
		return PJ_SUCCESS;
	}

	/** Each digit reaches the other side's on_dtmf_digit; the call needs media. */
	public static int pjsua_call_dial_dtmf(int call_id, long digits) {
		String text = str(digits);
		synchronized (LOCK) {
			Call c = call(call_id);
			if (c == null || c.state != CONFIRMED || c.port == null || text == null) {
				return c == null ? PJ_EINVAL : PJ_EINVALIDOP;
			}
			log("call " + call_id + ": DTMF '" + text + "'");
			Call peer = c.peer;
			for (char digit : text.toCharArray()) {
				// Digits reach only a peer in this process. Toward a remote party they are
				// dropped, where pjsua would send them in the media stream.
				if (peer != null) {
					later(() -> {
						pjsua_callback cb = callbacks;
						if (live(peer) && cb != null && cb.on_dtmf_digit != null) {
							cb.on_dtmf_digit.apply(peer.id, digit);
						}
					});
				}
			}
		}
		flush();
		return PJ_SUCCESS;
	}

	private static pj_time_val duration(long from, long to) {
		long ms = from == 0 ? 0 : Math.max(0, (to == 0 ? System.currentTimeMillis() : to) - from);
		return new pj_time_val(new NativeLong(ms / 1000), new NativeLong(ms % 1000));
	}

	/** A pj_str_t over text copied into one of the info's buf_ arrays (as pjsua points them there). */
	private static pj_str_t inBuffer(byte[] field, Pointer at, String s) {
		byte[] b = (s == null ? "" : s).getBytes();
		int n = Math.min(b.length, field.length - 1);
		System.arraycopy(b, 0, field, 0, n);
		field[n] = 0;
		pj_str_t p = new pj_str_t();
		p.ptr = at;
		p.slen = new NativeLong(n);
		return p;
	}

	/** A text that stays allocated, one per distinct string. */
	static pj_str_t text(String s) {
		return TEXTS.computeIfAbsent(s, Base::pjstr);
	}

	public static int pjsua_call_get_info(int call_id, long info) {
		synchronized (LOCK) {
			Call c = call(call_id);
			if (c == null) {
				return PJ_EINVAL;
			}
			// read first, so that buf_ sits in the caller's memory
			int[] view = VIEW.get();
			boolean event = view != null && view[0] == call_id;
			int state = event ? view[1] : c.state;
			int lastStatus = event ? view[2] : c.lastStatus;
			int mediaStatus = event ? view[3] : c.mediaStatus;
			pjsua_call_info i = read(pjsua_call_info.class, info);
			Pointer buf = i.buf_.getPointer();
			i.id = c.id;
			i.role = c.role;
			i.acc_id = c.accId;
			i.local_info = inBuffer(i.buf_.local_info, buf.share(0), c.localInfo());
			i.local_contact = inBuffer(i.buf_.local_contact, buf.share(128), c.localContact());
			i.remote_info = inBuffer(i.buf_.remote_info, buf.share(256), c.remoteInfo());
			i.remote_contact = inBuffer(i.buf_.remote_contact, buf.share(384), c.remoteContact());
			i.call_id = inBuffer(i.buf_.call_id, buf.share(512), c.dialog.callId);
			i.state = state;
			i.state_text = text(STATE_TEXT[state]);
			i.last_status = lastStatus;
			i.last_status_text = inBuffer(i.buf_.last_status_text, buf.share(640), lastStatus == 0 ? "" : reason(lastStatus));
			i.media_status = mediaStatus;
			i.media_dir = new int[] { 0, 3, 1, 2 }[mediaStatus];
			i.conf_slot = c.port != null && c.port.slot >= 0 ? c.port.slot : -1;
			i.media_cnt = c.port != null ? 1 : 0;
			i.prov_media_cnt = i.media_cnt;
			if (c.port != null) {
				i.media[0].index = 0;
				i.media[0].type = 1;
				i.media[0].dir = i.media_dir;
				i.media[0].status = mediaStatus;
				i.media[0].stream.setType("aud");
				i.media[0].stream.aud.conf_slot = i.conf_slot;
			}
			i.connect_duration = duration(c.connected, c.ended);
			i.total_duration = duration(c.start, c.ended);
			i.rem_offerer = c.role == ROLE_UAS ? 1 : 0;
			// rem_aud_cnt is fixed at 1. Fields not set above, such as codec details, keep what
			// the caller's memory held.
			i.rem_aud_cnt = 1;
			i.write();
		}
		return PJ_SUCCESS;
	}

	public static int pjsua_call_get_count() {
		synchronized (LOCK) {
			int n = 0;
			for (Call c : CALLS) {
				n += c != null && c.state != DISCONNECTED ? 1 : 0;
			}
			return n;
		}
	}

	public static int pjsua_call_get_max_count() {
		return maxCalls;
	}

	public static int pjsua_call_is_active(int call_id) {
		synchronized (LOCK) {
			Call c = call(call_id);
			return c != null && c.state != DISCONNECTED ? 1 : 0;
		}
	}

	public static int pjsua_call_has_media(int call_id) {
		synchronized (LOCK) {
			Call c = call(call_id);
			return c != null && c.state != DISCONNECTED && c.port != null ? 1 : 0;
		}
	}

	public static int pjsua_call_get_conf_port(int call_id) {
		synchronized (LOCK) {
			Call c = call(call_id);
			return c != null && c.port != null && c.port.slot >= 0 ? c.port.slot : -1;
		}
	}

	public static int pjsua_call_set_user_data(int call_id, long user_data) {
		synchronized (LOCK) {
			Call c = call(call_id);
			if (c == null) {
				return PJ_EINVAL;
			}
			c.userData = user_data;
		}
		return PJ_SUCCESS;
	}

	public static long pjsua_call_get_user_data(int call_id) {
		synchronized (LOCK) {
			Call c = call(call_id);
			return c == null ? 0 : c.userData;
		}
	}

	/** The rx_data of the event that a call callback carried, or 0 when it carried no received message. */
	public static long get_rx_data(long e) {
		// This is not a pjsua function. Events are found in EVENT_RX, so an event that carried no
		// received message, or one already freed after its callback returned, gives 0.
		pjsip_rx_data rx = EVENT_RX.get(e);
		return rx == null ? 0 : Pointer.nativeValue(rx.getPointer());
	}

	// ------------------------------------------------------------------ remote party, for tests

	/** A party outside this process in one call, played by a test through the remote* methods. */
	public static final class Remote {
		/** the remote user: the one dialled, or the caller */
		final String user;
		final Call call;
		boolean cancelling;
		private int status;
		private boolean ended;

		Remote(String user, Call call) {
			this.user = user;
			this.call = call;
		}

		synchronized void status(int code) {
			status = code;
		}

		synchronized void end(int code) {
			status = code;
			ended = true;
			notifyAll();
		}

		/** Waits up to the time for the call to end; the last status the local side answered (or ended with). */
		public synchronized int awaitEnd(long timeoutMs) throws InterruptedException {
			long until = System.currentTimeMillis() + timeoutMs;
			while (!ended && System.currentTimeMillis() < until) {
				wait(Math.max(1, until - System.currentTimeMillis()));
			}
			return status;
		}
	}

	/** The newest call in progress with the remote user, or null. Under LOCK. */
	private static Call remote(String user, int role) {
		Call found = null;
		for (Call c : CALLS) {
			if (c != null && c.remote != null && c.remote.user.equals(user) && c.state != DISCONNECTED && (role < 0 || c.role == role)
					&& (found == null || c.start >= found.start)) {
				found = c;
			}
		}
		return found;
	}

	/**
	 * A remote party calls: an INVITE from the URI to the URI with the extra headers (e.g.
	 * "Alert-Info: AA") reaches the account with that user, else the default account. Null when
	 * there is no account or no free call.
	 */
	public static Remote remoteCall(String from, String to, String... headers) {
		Remote r;
		synchronized (LOCK) {
			String[] fromUser = userHost(from);
			String[] toUser = userHost(to);
			Account a = account(defaultAccount);
			for (Account b : ACCOUNTS) {
				if (b != null && toUser != null && b.user.equals(toUser[0])) {
					a = b;
					break;
				}
			}
			int id = freeCallId();
			if (a == null || fromUser == null || id < 0) {
				return null;
			}
			Dialog d = new Dialog(from, "<" + bareUri(to) + ">", "<" + bareUri(from) + ">", contact(a.user), headers);
			Call c = new Call(id, ROLE_UAS, a.id, d, INCOMING);
			CALLS[id] = c;
			r = c.remote = new Remote(fromUser[0], c);
			setState(c, INCOMING, 0);
			log("call " + id + ": remote party " + from + " calls " + to);
			incomingEvent(c, invite(d));
		}
		flush();
		return r;
	}

	/**
	 * The remote user that a call here dialled answers: 1xx (183 with an SDP body or none), 2xx
	 * (media starts) or an error status (the call ends). False when no such call is in progress.
	 */
	public static boolean remoteAnswer(String user, int status, boolean withSdp) {
		synchronized (LOCK) {
			Call c = remote(user, ROLE_UAC);
			if (c == null || c.answered() || c.cancelling) {
				return false;
			}
			if (status >= 300) {
				end(c, status, response(c.dialog, status, false), null);
			} else if (status >= 200) {
				setState(c, CONFIRMED, status);
				c.connected = System.currentTimeMillis();
				setMedia(c, MEDIA_ACTIVE);
				stateEvent(c, response(c.dialog, status, true), false);
			} else {
				setState(c, EARLY, status);
				stateEvent(c, response(c.dialog, status, withSdp), false);
			}
		}
		flush();
		return true;
	}

	/**
	 * The remote user hangs up: BYE for an answered call, CANCEL for an unanswered call that it
	 * placed. False when there is no such call.
	 */
	public static boolean remoteHangup(String user) {
		synchronized (LOCK) {
			Call c = remote(user, -1);
			if (c == null || !c.answered() && c.role == ROLE_UAC) {
				return false;
			}
			if (c.answered()) {
				end(c, c.lastStatus, bye(c), null);
			} else {
				c.remote.cancelling = true;
				cancel(null, c);
			}
		}
		flush();
		return true;
	}
}
