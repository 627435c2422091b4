/*
 * Keeps in Java the state that pjsua's audio functions would keep natively, and moves no audio.
 * Devices are a fixed table, ports are handles, and whether a tone generator or player is sounding
 * is judged by the wall clock. Signal levels are computed by walking the bridge from fixed source
 * levels, with rxLevel and txLevel calling each other and COMPUTING breaking loops. Call
 * statistics come from the ACTIVE time that Sip reports through mediaTime. Shared state is held
 * under LOCK and cleared by the task added to RESETS.
 */
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import com.sun.jna.CallbackReference;
import com.sun.jna.Pointer;

import se.valtatix.pjsua.pjmedia_aud_dev_cap;
import se.valtatix.pjsua.pjmedia_aud_dev_info;
import se.valtatix.pjsua.pjmedia_port;
import se.valtatix.pjsua.pjmedia_rtcp_stream_stat;
import se.valtatix.pjsua.pjmedia_tone_desc;
import se.valtatix.pjsua.pjsua_stream_stat;
import se.valtatix.pjsua.pjsua_wav_player_on_eof_callback;

/**
 * Stand-in for the native pjsua library, audio part (see {@link Base}): three stand-in sound
 * devices, sound ports and the splitter/combiner, tone generators, WAV players, the signal levels
 * of the conference bridge (computed from what the callers set, no samples flow) and call
 * statistics.
 */
public class Audio extends Sip {

	// ------------------------------------------------------------------ sound devices

	/** A stand-in sound device. */
	static final class Device {
		final String name;
		final int inputs;
		final int outputs;
		final int caps;

		Device(String name, int inputs, int outputs, int caps) {
			this.name = name;
			this.inputs = inputs;
			this.outputs = outputs;
			this.caps = caps;
		}
	}

	static final Device[] DEVICES = {
			new Device("Stand-in microphone", 1, 0,
					pjmedia_aud_dev_cap.EXT_FORMAT | pjmedia_aud_dev_cap.INPUT_LATENCY | pjmedia_aud_dev_cap.INPUT_VOLUME_SETTING),
			new Device("Stand-in speaker", 0, 2, pjmedia_aud_dev_cap.OUTPUT_LATENCY | pjmedia_aud_dev_cap.OUTPUT_VOLUME_SETTING),
			new Device("Stand-in headset", 1, 1,
					pjmedia_aud_dev_cap.INPUT_LATENCY | pjmedia_aud_dev_cap.OUTPUT_LATENCY | pjmedia_aud_dev_cap.EC) };

	static final String DRIVER = "stand-in";
	/** The default capture and playback devices (ids -1 and -2): the microphone and the speaker. */
	static final int DEFAULT_CAPTURE = 0;
	static final int DEFAULT_PLAYBACK = 1;

	static int captureDev = -1;
	static int playbackDev = -2;

	/** The device that an id means (-1 and -2 the defaults), or null. */
	static Device device(int id) {
		if (id == -1) {
			return DEVICES[DEFAULT_CAPTURE];
		}
		if (id == -2) {
			return DEVICES[DEFAULT_PLAYBACK];
		}
		return id >= 0 && id < DEVICES.length ? DEVICES[id] : null;
	}

	static boolean isCapture(int id) {
		Device d = device(id);
		return d != null && d.inputs > 0;
	}

	static boolean isPlayback(int id) {
		Device d = device(id);
		return d != null && d.outputs > 0;
	}

	static void fill(pjmedia_aud_dev_info info, Device d) {
		info.name = new byte[info.name.length];
		info.driver = new byte[info.driver.length];
		byte[] name = d.name.getBytes(StandardCharsets.UTF_8);
		byte[] driver = DRIVER.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(name, 0, info.name, 0, name.length);
		System.arraycopy(driver, 0, info.driver, 0, driver.length);
		info.input_count = d.inputs;
		info.output_count = d.outputs;
		// Every device reports 16000 Hz, no routes and no extended formats, whereas pjmedia reads
		// these values from the driver.
		info.default_samples_per_sec = 16000;
		info.caps = d.caps;
		info.routes = 0;
		info.ext_fmt_cnt = 0;
		info.write();
	}

	public static int pjmedia_aud_dev_count() {
		return DEVICES.length;
	}

	public static int pjmedia_aud_dev_refresh() {
		// Only logs, because the device table never changes. pjmedia enumerates the system's
		// devices again here.
		log("audio devices refreshed: " + DEVICES.length);
		return PJ_SUCCESS;
	}

	public static int pjsua_enum_aud_devs(long info, long count) {
		int n = Math.min(new Pointer(count).getInt(0), DEVICES.length);
		int size = new pjmedia_aud_dev_info().size();
		for (int i = 0; i < n; i++) {
			fill(read(pjmedia_aud_dev_info.class, info + (long) i * size), DEVICES[i]);
		}
		setInt(count, n);
		return PJ_SUCCESS;
	}

	public static int pjmedia_aud_dev_get_info(int dev_id, long info) {
		Device d = device(dev_id);
		if (d == null || info == 0) {
			return PJ_EINVAL;
		}
		fill(read(pjmedia_aud_dev_info.class, info), d);
		return PJ_SUCCESS;
	}

	public static int pjsua_get_snd_dev(long capture_dev, long playback_dev) {
		synchronized (LOCK) {
			setInt(capture_dev, captureDev);
			setInt(playback_dev, playbackDev);
		}
		return PJ_SUCCESS;
	}

	public static int pjsua_set_snd_dev(int capture_dev, int playback_dev) {
		if (!isCapture(capture_dev) || !isPlayback(playback_dev)) {
			log(1, "set sound devices: " + capture_dev + "/" + playback_dev + " refused (no such capture/playback device)");
			return PJ_EINVAL;
		}
		synchronized (LOCK) {
			captureDev = capture_dev;
			playbackDev = playback_dev;
		}
		log("set sound devices: capture " + capture_dev + ", playback " + playback_dev);
		return PJ_SUCCESS;
	}

	// ------------------------------------------------------------------ sound ports, splitcomb

	/** A sound port on a device: a handle, not a bridge port. */
	static final class SndPort {
		final int capture;
		final int playback;
		MediaPort connected;

		SndPort(int capture, int playback) {
			this.capture = capture;
			this.playback = playback;
		}
	}

	/** The splitter/combiner that a sound port plays; its reverse channels are bridge ports. */
	static final class Splitcomb extends MediaPort {
		Splitcomb() {
			super("splitcomb");
		}
	}

	static final class RevChannel extends MediaPort {
		final Splitcomb splitcomb;

		RevChannel(Splitcomb splitcomb, int channel) {
			super("splitcomb-rev" + channel);
			this.splitcomb = splitcomb;
		}
	}

	/**
	 * Ignores pool and all audio parameters and opens no device. pjmedia opens and starts the
	 * devices here.
	 */
	public static int pjmedia_snd_port_create(long pool, int rec_id, int play_id, int clock_rate, int channel_count, int samples_per_frame, int bits_per_sample, int options, long pp_snd) {
		if (!isCapture(rec_id) || !isPlayback(play_id)) {
			return PJ_EINVAL;
		}
		setPointer(pp_snd, handle(new SndPort(rec_id, play_id), 64));
		log("sound port created: capture " + rec_id + ", playback " + play_id);
		return PJ_SUCCESS;
	}

	public static int pjmedia_snd_port_create_player(long pool, int index, int clock_rate, int channel_count, int samples_per_frame, int bits_per_sample, int options, long p_port) {
		if (!isPlayback(index)) {
			log(1, "sound port: device " + index + " has no outputs");
			return PJ_EINVAL;
		}
		setPointer(p_port, handle(new SndPort(-3, index), 64));
		log("sound port created: player on device " + index);
		return PJ_SUCCESS;
	}

	public static int pjmedia_snd_port_connect(long snd_port, long port) {
		SndPort s = object(snd_port, SndPort.class);
		MediaPort p = object(port, MediaPort.class);
		if (s == null || p == null) {
			return PJ_EINVAL;
		}
		s.connected = p;
		log("sound port on device " + s.playback + ": connected " + p.name);
		return PJ_SUCCESS;
	}

	public static int pjmedia_snd_port_disconnect(long snd_port) {
		SndPort s = object(snd_port, SndPort.class);
		if (s == null) {
			return PJ_EINVAL;
		}
		s.connected = null;
		log("sound port on device " + s.playback + ": disconnected");
		return PJ_SUCCESS;
	}

	public static int pjmedia_snd_port_destroy(long port) {
		SndPort s = object(port, SndPort.class);
		if (s == null) {
			return PJ_EINVAL;
		}
		free(port);
		log("sound port on device " + s.playback + ": destroyed");
		return PJ_SUCCESS;
	}

	public static int pjmedia_splitcomb_create(long pool, int clock_rate, int channel_count, int samples_per_frame, int bits_per_sample, int options, long p_splitcomb) {
		setPointer(p_splitcomb, new Splitcomb().address);
		return PJ_SUCCESS;
	}

	public static int pjmedia_splitcomb_create_rev_channel(long pool, long splitcomb, int ch_num, int options, long p_port) {
		Splitcomb s = object(splitcomb, Splitcomb.class);
		if (s == null) {
			return PJ_EINVAL;
		}
		setPointer(p_port, new RevChannel(s, ch_num).address);
		return PJ_SUCCESS;
	}

	// ------------------------------------------------------------------ levels

	/** What the microphone, a tone generator and a player put into the bridge. */
	static final int MIC_LEVEL = 100;
	static final int TONE_LEVEL = 120;
	static final int PLAYER_LEVEL = 90;
	/** What a party outside this process transmits in a call. */
	static final int REMOTE_LEVEL = 80;

	/** The sound device's port, slot 0: the microphone while a capture device is set. */
	static final class SoundDevice extends MediaPort {
		SoundDevice() {
			super("sound device");
		}

		@Override int sourceLevel() {
			return isCapture(captureDev) ? MIC_LEVEL : 0;
		}
	}

	/** The slots whose levels are being computed on this thread, so that a loop ends. */
	private static final ThreadLocal<Set<Integer>> COMPUTING = ThreadLocal.withInitial(HashSet::new);

	static int clip(float level) {
		return Math.max(0, Math.min(255, Math.round(level)));
	}

	/** What the slot delivers into the bridge: its source level times its rx adjustment. */
	static int rxLevel(int slot) {
		MediaPort p = SLOTS.get(slot);
		if (p == null || !COMPUTING.get().add(slot)) {
			return 0;
		}
		try {
			return clip(p.sourceLevel() * p.rxLevel);
		} finally {
			COMPUTING.get().remove(slot);
		}
	}

	/** What the bridge transmits to the slot: the sum of what its sources deliver, times its tx adjustment. */
	static int txLevel(int slot) {
		MediaPort p = SLOTS.get(slot);
		if (p == null || !COMPUTING.get().add(-1 - slot)) {
			return 0;
		}
		try {
			float sum = 0;
			for (int source : sourcesOf(slot)) {
				sum += rxLevel(source);
			}
			return clip(sum * p.txLevel);
		} finally {
			COMPUTING.get().remove(-1 - slot);
		}
	}

	/**
	 * Levels come from rxLevel and txLevel, not from measured frames as in pjsua. For example, the
	 * sound device's slot with the default capture device and an rx adjustment of 1.0 reports rx
	 * 100.
	 */
	public static int pjsua_conf_get_signal_level(int slot, long tx_level, long rx_level) {
		if (!SLOTS.containsKey(slot)) {
			return PJ_EINVAL;
		}
		setInt(tx_level, txLevel(slot));
		setInt(rx_level, rxLevel(slot));
		return PJ_SUCCESS;
	}

	// ------------------------------------------------------------------ tone generators

	/** A tone generator: its tone list (freq1, freq2, on, off) and whether it loops. */
	static final class ToneGen extends MediaPort {
		final List<short[]> tones = new ArrayList<short[]>();
		boolean loop;
		long started;

		ToneGen(String name) {
			super(name);
		}

		long durationMs() {
			long d = 0;
			for (short[] t : tones) {
				d += t[2] + t[3];
			}
			return d;
		}

		@Override int sourceLevel() {
			synchronized (LOCK) {
				boolean playing = !tones.isEmpty() && (loop || System.currentTimeMillis() - started < durationMs());
				return playing ? TONE_LEVEL : 0;
			}
		}

		@Override public String toString() {
			return "tonegen " + name + " (slot " + slot + ")";
		}
	}

	public static int pjmedia_tonegen_create2(long pool, long name, int clock_rate, int channel_count, int samples_per_frame, int bits_per_sample, int options, long p_port) {
		setPointer(p_port, new ToneGen(str(name)).address);
		return PJ_SUCCESS;
	}

	public static int pjmedia_tonegen_play(long port, int count, long tones, int flags) {
		ToneGen g = object(port, ToneGen.class);
		if (g == null || count <= 0 || tones == 0) {
			return PJ_EINVAL;
		}
		int size = new pjmedia_tone_desc().size();
		StringBuilder list = new StringBuilder();
		synchronized (LOCK) {
			if (g.tones.isEmpty()) {
				g.started = System.currentTimeMillis();
			}
			// Queues any number of tones, whereas pjmedia refuses with PJ_ETOOMANY once the queue
			// would pass its maximum.
			for (int i = 0; i < count; i++) {
				pjmedia_tone_desc t = read(pjmedia_tone_desc.class, tones + (long) i * size);
				g.tones.add(new short[] { t.freq1, t.freq2, t.on_msec, t.off_msec });
				list.append(i == 0 ? "" : ", ").append(t.freq1).append('/').append(t.freq2).append(' ').append(t.on_msec).append('/')
						.append(t.off_msec);
			}
			g.loop = (flags & 1) != 0;
		}
		log(g + ": play " + count + " tones" + (g.loop ? ", loop" : "") + ": " + list);
		return PJ_SUCCESS;
	}

	public static int pjmedia_tonegen_stop(long port) {
		ToneGen g = object(port, ToneGen.class);
		if (g == null) {
			return PJ_EINVAL;
		}
		synchronized (LOCK) {
			g.tones.clear();
		}
		log(g + ": stop");
		return PJ_SUCCESS;
	}

	public static int pjmedia_tonegen_rewind(long port) {
		ToneGen g = object(port, ToneGen.class);
		if (g == null) {
			return PJ_EINVAL;
		}
		synchronized (LOCK) {
			g.started = System.currentTimeMillis();
		}
		log(g + ": rewind");
		return PJ_SUCCESS;
	}

	// ------------------------------------------------------------------ WAV players

	static final int MAX_PLAYERS = 32;

	/** A WAV file player: a bridge port that plays while the file's duration has not passed. */
	static final class Player extends MediaPort {
		final int id;
		final long created = System.currentTimeMillis();
		final long durationMs;
		boolean destroyed;
		boolean eofScheduled;

		Player(int id, String file, long durationMs) {
			super(file);
			this.id = id;
			this.durationMs = durationMs;
		}

		@Override int sourceLevel() {
			// Stops sounding after one pass of the file, and the EOF callback is scheduled only
			// once, for that moment. pjmedia's WAV player loops by default and reaches EOF on each
			// pass.
			return !destroyed && System.currentTimeMillis() - created < durationMs ? PLAYER_LEVEL : 0;
		}
	}

	static final Map<Integer, Player> PLAYERS = new TreeMap<Integer, Player>();

	/** The duration in ms of a PCM WAV file from its RIFF/WAVE header; -1 when it is none. */
	static long wavDuration(File file) {
		try (InputStream in = new FileInputStream(file)) {
			DataInputStream data = new DataInputStream(in);
			byte[] id = new byte[4];
			data.readFully(id);
			if (!"RIFF".equals(new String(id, StandardCharsets.US_ASCII))) {
				return -1;
			}
			readLE(data, 4);
			data.readFully(id);
			if (!"WAVE".equals(new String(id, StandardCharsets.US_ASCII))) {
				return -1;
			}
			long byteRate = -1;
			while (true) {
				data.readFully(id);
				String chunk = new String(id, StandardCharsets.US_ASCII);
				long size = readLE(data, 4);
				if ("fmt ".equals(chunk)) {
					int format = (int) readLE(data, 2);
					readLE(data, 2); // channels
					readLE(data, 4); // sample rate
					byteRate = readLE(data, 4);
					readLE(data, 2); // block align
					readLE(data, 2); // bits per sample
					if (format != 1 || byteRate <= 0) {
						return -1;
					}
					data.skipBytes((int) (size - 16 + (size & 1)));
				} else if ("data".equals(chunk)) {
					return byteRate <= 0 ? -1 : size * 1000 / byteRate;
				} else {
					data.skipBytes((int) (size + (size & 1)));
				}
			}
		} catch (IOException e) {
			return -1;
		}
	}

	private static long readLE(DataInputStream in, int bytes) throws IOException {
		long v = 0;
		for (int i = 0; i < bytes; i++) {
			v |= (long) in.readUnsignedByte() << (8 * i);
		}
		return v;
	}

	public static int pjsua_player_create(long name, int options, long p_id) {
		String file = str(name);
		File f = new File(file);
		if (!f.isFile()) {
			log(1, "player: " + file + " not found");
			return PJ_ENOTFOUND;
		}
		long duration = wavDuration(f);
		if (duration < 0) {
			log(1, "player: " + file + " is not a PCM WAV file");
			return PJ_EINVAL;
		}
		Player p;
		synchronized (LOCK) {
			int id = 0;
			while (PLAYERS.containsKey(id)) {
				id++;
			}
			if (id >= MAX_PLAYERS) {
				return PJ_ETOOMANY;
			}
			p = new Player(id, file, duration);
			if (addToBridge(p) < 0) {
				free(p.address);
				return PJ_ETOOMANY;
			}
			PLAYERS.put(id, p);
		}
		setInt(p_id, p.id);
		log("player " + p.id + " (slot " + p.slot + "): " + file + ", " + duration + " ms");
		return PJ_SUCCESS;
	}

	public static int pjsua_player_get_conf_port(int player_id) {
		synchronized (LOCK) {
			Player p = PLAYERS.get(player_id);
			return p == null ? -1 : p.slot;
		}
	}

	public static int pjsua_player_get_port(int player_id, long p_port) {
		synchronized (LOCK) {
			Player p = PLAYERS.get(player_id);
			if (p == null) {
				return PJ_EINVAL;
			}
			setPointer(p_port, p.address);
		}
		return PJ_SUCCESS;
	}

	public static int pjmedia_wav_player_set_eof_cb(long port, long user_data, long cb) {
		Player p = object(port, Player.class);
		if (p == null) {
			return PJ_EINVAL;
		}
		synchronized (LOCK) {
			if (cb == 0 || p.eofScheduled) {
				return PJ_SUCCESS;
			}
			p.eofScheduled = true;
		}
		long delay = Math.max(0, p.created + p.durationMs - System.currentTimeMillis());
		post(() -> {
			synchronized (LOCK) {
				if (p.destroyed) {
					return;
				}
			}
			log("player " + p.id + ": end of file");
			// As in native code, only the function pointer is kept: JNA gives a native proxy for it
			// once Java has released the callback, whose code is then gone.
			pjsua_wav_player_on_eof_callback callback = (pjsua_wav_player_on_eof_callback) CallbackReference
					.getCallback(pjsua_wav_player_on_eof_callback.class, new Pointer(cb));
			if (Proxy.isProxyClass(callback.getClass())) {
				log(1, "player " + p.id + ": the end-of-file callback was released");
				return;
			}
			pjmedia_port mp = new pjmedia_port();
			mp.setPointer(new Pointer(port));
			callback.callback(mp, ptr(user_data));
		}, delay);
		return PJ_SUCCESS;
	}

	public static int pjsua_player_destroy(int player_id) {
		Player p;
		synchronized (LOCK) {
			p = PLAYERS.remove(player_id);
			if (p == null) {
				return PJ_EINVAL;
			}
			p.destroyed = true;
			if (p.slot >= 0) {
				removeFromBridge(p.slot);
			}
			free(p.address);
		}
		log("player " + player_id + " destroyed");
		return PJ_SUCCESS;
	}

	// ------------------------------------------------------------------ statistics

	public static int pjmedia_session_get_info(long session, long info) {
		// Returns success without writing info, whereas pjmedia fills the session info here.
		return PJ_SUCCESS;
	}

	public static int pjmedia_session_get_stream_stat(long session, int stream_idx, long stat) {
		// Likewise leaves stat as it was, whereas pjmedia fills the stream's statistics.
		return PJ_SUCCESS;
	}

	/** The media config's audio_frame_ptime: one packet each way per frame while the media is ACTIVE. */
	static int framePtime = 20;
	/** Payload bytes per ms of a packet (64 kbit/s). */
	static final int BYTES_PER_MS = 8;

	/** The time that a call's media has been ACTIVE. */
	static final class MediaTime {
		long activeMs;
		long activeSince = -1;

		long activeMs(long now) {
			return activeMs + (activeSince < 0 ? 0 : now - activeSince);
		}
	}

	/** The ACTIVE time of each call (weakly: a call id is used again by a new call). */
	static final Map<Call, MediaTime> MEDIA_TIME = new WeakHashMap<Call, MediaTime>();

	/** Sip tells each change of a call's media status; only the time in ACTIVE counts. */
	static void mediaTime(Call c) {
		long now = System.currentTimeMillis();
		synchronized (LOCK) {
			MediaTime t = MEDIA_TIME.computeIfAbsent(c, k -> new MediaTime());
			t.activeMs = t.activeMs(now);
			t.activeSince = c.mediaStatus == MEDIA_ACTIVE ? now : -1;
		}
	}

	/** What a call's slot puts into the bridge: what the other side transmits while the media is ACTIVE. */
	static int callSourceLevel(Call c) {
		if (c.mediaStatus != MEDIA_ACTIVE) {
			return 0;
		}
		if (c.peer == null) {
			return REMOTE_LEVEL;
		}
		CallPort p = c.peer.port;
		return c.peer.mediaStatus == MEDIA_ACTIVE && p != null && p.slot >= 0 ? txLevel(p.slot) : 0;
	}

	static void fillStream(pjmedia_rtcp_stream_stat s, long packets) {
		s.pkt = (int) packets;
		s.bytes = (int) (packets * framePtime * BYTES_PER_MS);
	}

	public static int pjsua_call_get_stream_stat(int call_id, int med_idx, long ss) {
		long now = System.currentTimeMillis();
		pjsua_stream_stat stat = read(pjsua_stream_stat.class, ss);
		synchronized (LOCK) {
			Call c = call_id >= 0 && call_id < MAX_CALLS ? CALLS[call_id] : null;
			MediaTime t = c == null || c.port == null ? null : MEDIA_TIME.get(c);
			if (t == null || med_idx != 0) {
				return PJ_EINVAL;
			}
			MediaTime other = c.peer == null ? t : MEDIA_TIME.get(c.peer);
			// Packet and byte counts are derived from ACTIVE time, not from RTCP. For example,
			// 1000 ms ACTIVE at 20 ms frames gives 50 packets and 50 × 20 × 8 = 8000 bytes. rx
			// uses the peer's ACTIVE time, or the call's own when there is no peer.
			fillStream(stat.rtcp.tx, t.activeMs(now) / framePtime);
			fillStream(stat.rtcp.rx, other == null ? 0 : other.activeMs(now) / framePtime);
		}
		stat.write();
		return PJ_SUCCESS;
	}

	static {
		RESETS.add(() -> {
			captureDev = -1;
			playbackDev = -2;
			for (Player p : PLAYERS.values()) {
				p.destroyed = true;
			}
			PLAYERS.clear();
			MEDIA_TIME.clear();
		});
	}
}
