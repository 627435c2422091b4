package standin;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import se.valtatix.pjsua.pj_str_t;
import se.valtatix.pjsua.pjmedia_port_info;
import se.valtatix.pjsua.pjsua_logging_config;

/**
 * Stand-in for the native pjsua library, shared part: memory and handles, the log, the event
 * thread and the conference bridge. The native stand-in (bridge.c) forwards every function to
 * the static method of the same name on {@link Pjsua}, which inherits them from this class and
 * its subclasses; pointers arrive as long addresses.
 */
public class Base {

	public static final int PJ_SUCCESS = 0;
	public static final int PJ_EUNKNOWN = 70001;
	public static final int PJ_EINVAL = 70004;
	public static final int PJ_ENOTFOUND = 70006;
	public static final int PJ_ETOOMANY = 70010;
	public static final int PJ_EBUSY = 70011;
	public static final int PJ_EINVALIDOP = 70013;
	public static final int PJ_EEXISTS = 70015;

	static final Object LOCK = new Object();

	/** Each class's reset, run by pjsua_destroy. */
	static final List<Runnable> RESETS = new ArrayList<Runnable>();

	// ------------------------------------------------------------------ memory

	/** Memory handed out as handles, kept reachable until released. */
	private static final Map<Long, Memory> MEMORY = new ConcurrentHashMap<Long, Memory>();
	/** The Java object behind each handle. */
	private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<Long, Object>();

	/** Zeroed native memory that stays allocated until {@link #free(long)}. */
	static long alloc(long size) {
		Memory m = new Memory(Math.max(size, 8));
		m.clear();
		MEMORY.put(Pointer.nativeValue(m), m);
		return Pointer.nativeValue(m);
	}

	static void free(long address) {
		MEMORY.remove(address);
		HANDLES.remove(address);
	}

	/** A new handle of the given size for the object. */
	static long handle(Object o, long size) {
		long address = alloc(size);
		HANDLES.put(address, o);
		return address;
	}

	@SuppressWarnings("unchecked")
	static <T> T object(long address, Class<T> type) {
		Object o = HANDLES.get(address);
		return type.isInstance(o) ? (T) o : null;
	}

	static Pointer ptr(long address) {
		return address == 0 ? null : new Pointer(address);
	}

	/** The structure at the address, read. */
	static <T extends Structure> T read(Class<T> type, long address) {
		T s = Structure.newInstance(type, new Pointer(address));
		s.read();
		return s;
	}

	/** A zero-terminated string at the address. */
	static String cstr(long address) {
		return address == 0 ? null : new Pointer(address).getString(0);
	}

	/** The text of the pj_str_t at the address. */
	static String str(long address) {
		return address == 0 ? null : read(pj_str_t.class, address).getString();
	}

	/** A pj_str_t value whose text stays allocated; for fields that the stand-in fills. */
	static pj_str_t pjstr(String s) {
		return pj_str_t.alloc(s == null ? "" : s, true);
	}

	static void setInt(long address, int value) {
		if (address != 0) {
			new Pointer(address).setInt(0, value);
		}
	}

	static void setPointer(long address, long value) {
		if (address != 0) {
			new Pointer(address).setLong(0, value);
		}
	}

	// ------------------------------------------------------------------ log and events

	static volatile pjsua_logging_config.cb_callback logCallback;

	/**
	 * Writes one line through the logging callback that pjsua_init received (level 4: info), or
	 * without one to the console, as pjsua's default writer does.
	 */
	static void log(String message) {
		log(4, message);
	}

	static void log(int level, String message) {
		pjsua_logging_config.cb_callback cb = logCallback;
		if (cb != null) {
			byte[] bytes = ("stand-in: " + message).getBytes();
			Memory m = new Memory(bytes.length + 1);
			m.write(0, bytes, 0, bytes.length);
			m.setByte(bytes.length, (byte) 0);
			cb.apply(level, m, bytes.length);
		} else {
			System.err.println("stand-in: " + message);
		}
	}

	private static final long EVENT_DELAY_MS = 20;
	private static final ScheduledThreadPoolExecutor EVENTS = new ScheduledThreadPoolExecutor(1, r -> {
		Thread t = new Thread(r, "pjsua-stand-in-events");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Runs an event (a callback into the project) on the stand-in's own thread, shortly after the
	 * call that caused it; events run in the order they were posted. Call it without holding LOCK.
	 */
	static void post(Runnable event) {
		post(event, 0);
	}

	static void post(Runnable event, long delayMs) {
		// Callbacks run on this one daemon thread at least 20 ms after they are posted, unlike
		// pjsua, which calls them from its own threads as the event happens. A callback that
		// throws is logged at level 1, and later events still run.
		EVENTS.schedule(() -> {
			try {
				event.run();
			} catch (Throwable t) {
				log(1, "callback failed: " + t);
				t.printStackTrace();
			}
		}, EVENT_DELAY_MS + delayMs, TimeUnit.MILLISECONDS);
	}

	// ------------------------------------------------------------------ conference bridge

	/** A media port; its handle's memory starts with a pjmedia_port_info. */
	static class MediaPort {
		final String name;
		final long address;
		int slot = -1;
		float rxLevel = 1.0f;
		float txLevel = 1.0f;

		MediaPort(String name) {
			this(name, null);
		}

		/** A port whose info is written from the given one (name and format are the caller's). */
		MediaPort(String name, pjmedia_port_info info) {
			this.name = name;
			this.address = handle(this, Math.max(256, new pjmedia_port_info().size()));
			pjmedia_port_info pi = new pjmedia_port_info(new Pointer(address));
			if (info != null) {
				pi.signature = info.signature;
				pi.dir = info.dir;
				pi.fmt = info.fmt;
			}
			pi.name = pjstr(name);
			pi.write();
		}

		/** The level (0..255) that this port puts into the bridge before its rx adjustment. */
		int sourceLevel() {
			return 0;
		}

		void destroy() {
		}
	}

	static int maxPorts = 254;
	static final Map<Integer, MediaPort> SLOTS = new ConcurrentHashMap<Integer, MediaPort>();
	/** source slot -> sink slots */
	static final Map<Integer, Set<Integer>> CONNECTIONS = new ConcurrentHashMap<Integer, Set<Integer>>();

	/** Puts the port in the lowest free slot; -1 when the bridge is full. */
	static int addToBridge(MediaPort port) {
		synchronized (LOCK) {
			for (int slot = 0; slot < maxPorts; slot++) {
				if (!SLOTS.containsKey(slot)) {
					SLOTS.put(slot, port);
					port.slot = slot;
					log("conf: added port " + slot + " (" + port.name + ")");
					return slot;
				}
			}
			return -1;
		}
	}

	static void removeFromBridge(int slot) {
		synchronized (LOCK) {
			MediaPort port = SLOTS.remove(slot);
			if (port != null) {
				port.slot = -1;
			}
			CONNECTIONS.remove(slot);
			for (Set<Integer> sinks : CONNECTIONS.values()) {
				sinks.remove(slot);
			}
			log("conf: removed port " + slot);
		}
	}

	/** The sinks that the slot transmits to. */
	static Set<Integer> sinksOf(int slot) {
		synchronized (LOCK) {
			Set<Integer> sinks = CONNECTIONS.get(slot);
			return sinks == null ? new TreeSet<Integer>() : new TreeSet<Integer>(sinks);
		}
	}

	/** The sources connected into the slot. */
	static Set<Integer> sourcesOf(int slot) {
		synchronized (LOCK) {
			Set<Integer> sources = new TreeSet<Integer>();
			for (Map.Entry<Integer, Set<Integer>> e : CONNECTIONS.entrySet()) {
				if (e.getValue().contains(slot)) {
					sources.add(e.getKey());
				}
			}
			return sources;
		}
	}

	static {
		RESETS.add(() -> {
			SLOTS.clear();
			CONNECTIONS.clear();
			maxPorts = 254;
		});
	}

	public static int pjsua_conf_add_port(long pool, long port, long p_id) {
		MediaPort p = object(port, MediaPort.class);
		if (p == null) {
			return PJ_EINVAL;
		}
		int slot = addToBridge(p);
		if (slot < 0) {
			return PJ_ETOOMANY;
		}
		setInt(p_id, slot);
		return PJ_SUCCESS;
	}

	public static int pjsua_conf_remove_port(int port_id) {
		if (!SLOTS.containsKey(port_id)) {
			return PJ_EINVAL;
		}
		removeFromBridge(port_id);
		return PJ_SUCCESS;
	}

	public static int pjsua_conf_connect(int source_slot, int sink_slot) {
		synchronized (LOCK) {
			if (!SLOTS.containsKey(source_slot) || !SLOTS.containsKey(sink_slot)) {
				return PJ_EINVAL;
			}
			CONNECTIONS.computeIfAbsent(source_slot, k -> new TreeSet<Integer>()).add(sink_slot);
		}
		log("conf: connect " + source_slot + " -> " + sink_slot);
		return PJ_SUCCESS;
	}

	public static int pjsua_conf_disconnect(int source_slot, int sink_slot) {
		synchronized (LOCK) {
			Set<Integer> sinks = CONNECTIONS.get(source_slot);
			if (sinks == null || !sinks.remove(sink_slot)) {
				return PJ_ENOTFOUND;
			}
		}
		log("conf: disconnect " + source_slot + " -> " + sink_slot);
		return PJ_SUCCESS;
	}

	public static int pjsua_conf_adjust_tx_level(int slot, float level) {
		MediaPort p = SLOTS.get(slot);
		if (p == null) {
			return PJ_EINVAL;
		}
		p.txLevel = level;
		log("conf: port " + slot + " tx level " + level);
		return PJ_SUCCESS;
	}

	public static int pjsua_conf_adjust_rx_level(int slot, float level) {
		MediaPort p = SLOTS.get(slot);
		if (p == null) {
			return PJ_EINVAL;
		}
		p.rxLevel = level;
		log("conf: port " + slot + " rx level " + level);
		return PJ_SUCCESS;
	}

	public static int pjsua_conf_get_active_ports() {
		return SLOTS.size();
	}

	public static int pjsua_conf_get_max_ports() {
		return maxPorts;
	}

	public static int pjmedia_port_destroy(long port) {
		MediaPort p = object(port, MediaPort.class);
		if (p == null) {
			return PJ_EINVAL;
		}
		if (p.slot >= 0) {
			removeFromBridge(p.slot);
		}
		p.destroy();
		free(port);
		log("port destroyed: " + p.name);
		return PJ_SUCCESS;
	}
}
