package se.valtatix.phone;

import com.sun.jna.Callback;
import com.sun.jna.CallbackThreadInitializer;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.phone.utils.DNSHelper;
import se.valtatix.pjsua.pj_pool_t;
import se.valtatix.pjsua.pj_qos_type;
import se.valtatix.pjsua.pj_qos_wmm_prio;
import se.valtatix.pjsua.pj_str_t;
import se.valtatix.pjsua.pjmedia_aud_dev_info;
import se.valtatix.pjsua.pjmedia_codec_param;
import se.valtatix.pjsua.pjmedia_codec_priority;
import se.valtatix.pjsua.pjmedia_dir;
import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_port;
import se.valtatix.pjsua.pjmedia_rtcp_stream_stat;
import se.valtatix.pjsua.pjmedia_snd_port;
import se.valtatix.pjsua.pjmedia_tone_desc;
import se.valtatix.pjsua.pjmedia_vid_dev_info;
import se.valtatix.pjsua.pjsip_cred_info;
import se.valtatix.pjsua.pjsip_event;
import se.valtatix.pjsua.pjsip_inv_state;
import se.valtatix.pjsua.pjsip_method_e;
import se.valtatix.pjsua.pjsip_role_e;
import se.valtatix.pjsua.pjsip_rx_data;
import se.valtatix.pjsua.pjsip_transaction;
import se.valtatix.pjsua.pjsua;
import se.valtatix.pjsua.pjsua_acc_config;
import se.valtatix.pjsua.pjsua_acc_info;
import se.valtatix.pjsua.pjsua_call_info;
import se.valtatix.pjsua.pjsua_call_setting;
import se.valtatix.pjsua.pjsua_callback;
import se.valtatix.pjsua.pjsua_codec_info;
import se.valtatix.pjsua.pjsua_config;
import se.valtatix.pjsua.pjsua_logging_config;
import se.valtatix.pjsua.pjsua_media_config;
import se.valtatix.pjsua.pjsua_stream_stat;
import se.valtatix.pjsua.pjsua_transport_config;
import se.valtatix.pjsua.pjsua_wav_player_on_eof_callback;

/**
 * Final, so it cannot be subclassed; the non-static nested classes (accounts, calls, players)
 * reach the maps, tone helpers and registered-thread helpers of the instance that created them.
 */
public final class Softphone {

	/**
	 * Handed to pjsua as console_level and msg_logging in setup. The log callback maps native
	 * levels 0 to 4 to error, warn and info and sends anything higher, including 5, to debug.
	 */
	protected static final int LOG_CONSOLE_LEVEL = 5;
	protected static final int LOG_MSG_LOGGING = 5;
	/**
	 * A factor of 1.0 leaves the bridge level unchanged. It seeds the RX, TX and ringtone levels
	 * and is applied to the sound device slot when setup finishes init.
	 */
	private static final float DEFAULT_SOUND_LEVEL = 1.0f;

	/**
	 * Record and playback latency in milliseconds. They are written into the media config before
	 * init and set again through pjmedia_snd_set_latency once the tone generators exist.
	 */
	private static final int DEFAULT_REC_LATENCY = 100;
	private static final int DEFAULT_PLAY_LATENCY = 100;
	/**
	 * Used when setup is given port 0. If the port is taken, setup keeps trying the next higher
	 * port.
	 */
	private static final int DEFAULT_SIP_TRANSPORT_PORT = 5060;
	private static final int DEFAULT_RTP_TRANSPORT_PORT = 10000;
	/**
	 * How long startBusyTone leaves the busy generator connected before a daemon thread runs
	 * stopRingtones.
	 */
	private static final long BUSY_TONE_DURATION_MS = 4000;
	/**
	 * The watchdog samples RTP packet counters every WATCHDOG_TIMEOUT_MS. WATCHDOG_TRIES unchanged
	 * samples in a row in either direction (6 x 5000 ms = 30 s) force a hang-up, which is the 30 s
	 * quoted in its log line.
	 */
	private static final int WATCHDOG_TRIES = 6;
	private static final int WATCHDOG_TIMEOUT_MS = 5000;

	/** Maintain strong reference to prevent GC */
	private static pjsua_callback CALLBACK;
	/** Maintain strong reference to prevent GC */
	private static pjsua_logging_config.cb_callback LOG_CALLBACK;

	/**
	 * Pitch frequencies in whole hertz used by the SCALE and DOVE cadences. Each fits easily in
	 * the short fields of DualTone.
	 */
	private static final int TONE_FREQUENCY_G_5 = 830;
	private static final int TONE_FREQUENCY_G5 = 784;
	private static final int TONE_FREQUENCY_F_5 = 740;
	private static final int TONE_FREQUENCY_F5 = 698;
	private static final int TONE_FREQUENCY_E5 = 659;
	private static final int TONE_FREQUENCY_D_5 = 622;
	private static final int TONE_FREQUENCY_D5 = 587;
	private static final int TONE_FREQUENCY_C_5 = 554;
	private static final int TONE_FREQUENCY_C5 = 523;
	private static final int TONE_FREQUENCY_B4 = 494;
	private static final int TONE_FREQUENCY_A_4 = 466;
	private static final int TONE_FREQUENCY_A4 = 440;
	private static final int TONE_FREQUENCY_G_4 = 415;
	private static final int TONE_FREQUENCY_G4 = 392;
	private static final int TONE_FREQUENCY_F_4 = 370;
	private static final int TONE_FREQUENCY_F4 = 349;
	private static final int TONE_FREQUENCY_E4 = 330;
	private static final int TONE_FREQUENCY_D_4 = 311;
	private static final int TONE_FREQUENCY_D4 = 294;
	private static final int TONE_FREQUENCY_C_4 = 277;
	private static final int TONE_FREQUENCY_C4 = 261;
	private static final int TONE_FREQUENCY_B3 = 247;
	private static final int TONE_FREQUENCY_A_3 = 233;
	private static final int TONE_FREQUENCY_A3 = 220;

	/**
	 * One step of a tone cadence: two frequencies mixed together (0 for no second tone), on and
	 * off times in milliseconds and a repeat count. Stored as short to match the fields of
	 * pjmedia_tone_desc that toArray fills.
	 */
	private static class DualTone { // Corresponds to pjmedia_tone_desc
		final short freq1;
		final short freq2;
		final short on;
		final short off;
		final short repeat;

		/**
		 * The narrowing casts keep only the low 16 bits, so every argument must stay at or below
		 * 32767. The largest value used in this file is 3700 ms.
		 */
		public DualTone(int freq1, int freq2, int on, int off, int repeat) {
			this.freq1 = (short) freq1;
			this.freq2 = (short) freq2;
			this.on = (short) on;
			this.off = (short) off;
			this.repeat = (short) repeat;
		}
	}

	/**
	 * Building blocks for MORSE: a 60 ms or 120 ms beep at 400 Hz, each followed by 50 ms off, or
	 * a pure 50 ms gap (on is 0).
	 */
	private static final DualTone TONE_SHORT = new DualTone(400, 0, 60, 50, 1);
	private static final DualTone TONE_LONG = new DualTone(400, 0, 120, 50, 1);
	private static final DualTone TONE_PAUSE = new DualTone(400, 0, 0, 50, 1);

	/**
	 * Named cadences for the pjmedia tone generators. Every play in this file uses loop mode, so
	 * the final silent step of each cadence sets the pause before the pattern repeats.
	 */
	public static enum Ringtone {
		/**
		 * Sixteen 25 ms bursts mixing 925 Hz and 1225 Hz with 25 ms gaps, then 3700 ms of silence.
		 * getDuration gives 16 x 50 + 3700 = 4500 ms per cycle; the slow variant gives 16 x 70 +
		 * 3700 = 4820 ms.
		 */
		STANDARD(new DualTone(925, 1225, 25, 25, 16), new DualTone(400, 0, 0, 3700, 1)),
		STANDARD_SLOW(new DualTone(925, 1225, 35, 35, 16), new DualTone(400, 0, 0, 3700, 1)),
		/**
		 * Two trains of 15 bursts separated by 250 ms of silence, then a 2000 ms pause: 750 + 250
		 * + 750 + 2000 = 3750 ms per cycle.
		 */
		RING(new DualTone(1050, 1400, 25, 25, 15), new DualTone(0, 0, 0, 250, 1), new DualTone(1050, 1400, 25, 25, 15), new DualTone(0, 0, 0,
				2000, 1)),
		/**
		 * Alternating trains of 1225 Hz with 640 Hz and a one-second pause: 5 x 160 + 4 x 90 + 5 x
		 * 160 + 1000 = 2960 ms per cycle.
		 */
		DEE_DUU(new DualTone(1225, 640, 60, 100, 5), new DualTone(1225, 640, 40, 50, 4), new DualTone(1225, 640, 60, 100, 5), new DualTone(0, 0, 0, 1000, 1)),
		/**
		 * Eight rising notes, each 100 ms on and 10 ms off, then 1500 ms of silence: 8 x 110 +
		 * 1500 = 2380 ms per cycle.
		 */
		SCALE(new DualTone(TONE_FREQUENCY_C4, 0, 100, 10, 1), new DualTone(TONE_FREQUENCY_D4, 0, 100, 10, 1), new DualTone(TONE_FREQUENCY_E4, 0, 100, 10, 1),
				new DualTone(TONE_FREQUENCY_F4, 0, 100, 10, 1), new DualTone(TONE_FREQUENCY_G4, 0, 100, 10, 1), new DualTone(TONE_FREQUENCY_A4, 0, 100, 10, 1),
				new DualTone(TONE_FREQUENCY_B4, 0, 100, 10, 1), new DualTone(TONE_FREQUENCY_C5, 0, 100, 10, 1), new DualTone(0, 0, 0, 1500, 1)),
		/**
		 * Three 250 ms notes and one 500 ms note, each with a 10 ms gap, then 1500 ms of silence:
		 * 3 x 260 + 510 + 1500 = 2790 ms.
		 */
		FANCY(new DualTone(880, 0, 250, 10, 1), new DualTone(784, 0, 250, 10, 1), new DualTone(988, 0, 250, 10, 1), new DualTone(880, 0, 500, 10, 1),
				new DualTone(0, 0, 0, 1500, 1)),
		/**
		 * A 240 ms melody with one two-frequency step and a final 490 ms note before the 1500 ms
		 * pause.
		 */
		DOVE(new DualTone(TONE_FREQUENCY_A4, 0, 240, 10, 1), new DualTone(TONE_FREQUENCY_B4, 0, 240, 10, 1), new DualTone(TONE_FREQUENCY_A4, 0, 240, 10, 1), new DualTone(TONE_FREQUENCY_G4, 0, 240, 10, 1),
				new DualTone(TONE_FREQUENCY_A4, 0, 240, 10, 1), new DualTone(TONE_FREQUENCY_B4, 0, 240, 10, 1), new DualTone(TONE_FREQUENCY_C5, 0, 240, 10, 1), new DualTone(TONE_FREQUENCY_D5, TONE_FREQUENCY_C5, 240, 10, 1),
				new DualTone(TONE_FREQUENCY_B4, 0, 490, 10, 1), new DualTone(0, 0, 0, 1500, 1)),
		/**
		 * Mixes the long, short and pause blocks above and ends with one second of silence before
		 * the loop starts again.
		 */
		MORSE(TONE_LONG, TONE_PAUSE, TONE_SHORT, TONE_SHORT, TONE_SHORT, TONE_LONG, TONE_PAUSE, TONE_LONG, TONE_SHORT, TONE_SHORT, TONE_LONG,
				new DualTone(0, 0, 0, 1000, 1)),

		/**
		 * Three 250 ms bursts of 480 Hz with 620 Hz, then a silent 500 ms step. getDuration gives
		 * 3 x 500 + 500 = 2000 ms, which is exactly how long playReorderTone keeps it connected.
		 */
		REORDER(new DualTone(480, 620, 250, 250, 3), new DualTone(0, 0, 500, 0, 1)),

		/**
		 * The ringback used for any country code other than GB: 1000 ms of 425 Hz and then 4000 ms
		 * off, so one cycle lasts 5000 ms.
		 */
		RINGBACK_DEFAULT(new DualTone(425, 0, 1000, 4000, 1)),
		/**
		 * Two 400 ms bursts of 400 Hz with 450 Hz, separated by 200 ms and followed by a 2000 ms
		 * pause: 600 + 2400 = 3000 ms per cycle.
		 */
		RINGBACK_UK(new DualTone(400, 450, 400, 200, 1), new DualTone(400, 450, 400, 2000, 1)),
		/**
		 * Four 500 ms beeps with 500 ms gaps plus a 500 ms pause, 4500 ms per cycle. startBusyTone
		 * cuts it off after 4000 ms.
		 */
		BUSY_DEFAULT(new DualTone(425, 0, 500, 500, 4), new DualTone(0, 0, 0, 500, 1)),
		BUSY_UK(new DualTone(400, 0, 375, 375, 1)); // Slightly different duration cadence than the default

		/**
		 * The steps of the cadence, in play order. The array is shared by every play of this
		 * constant and is never modified.
		 */
		private final DualTone[] tones;

		Ringtone(DualTone... tones) {
			this.tones = tones;
		}

		/**
		 * Sums (on + off) x repeat over all steps to give the length of one loop in milliseconds.
		 * The short fields are promoted to int before multiplying, so no step can overflow.
		 */
		int getDuration() {
			int duration = 0;
			for (DualTone dt : tones) {
				duration += (dt.on + dt.off) * dt.repeat;
			}
			return duration;
		}

		/**
		 * Expands repeats into one descriptor per repetition, because this file never sets a
		 * repeat count on the descriptors. STANDARD becomes 16 + 1 = 17 entries and REORDER
		 * becomes 3 + 1 = 4.
		 */
		pjmedia_tone_desc[] toArray() {
			int ringcount = 0;
			for (int i = 0; i < tones.length; i++) {
				ringcount += tones[i].repeat;
			}

			// JNA's Structure.toArray lays the descriptors out as one contiguous native block.
			// pjmedia_tonegen_play is then given that array with desc.length as its count.
			pjmedia_tone_desc[] desc = (pjmedia_tone_desc[]) new pjmedia_tone_desc().toArray(ringcount);
			int index = 0;
			for (int i = 0; i < tones.length; i++) {
				for (int j = 0; j < tones[i].repeat; j++) {
					desc[index].freq1 = tones[i].freq1;
					desc[index].freq2 = tones[i].freq2;
					desc[index].on_msec = tones[i].on;
					desc[index].off_msec = tones[i].off;
					index++;
				}
			}

			return desc;
		}
	}

	/**
	 * Native strings allocated once when this class is first used and then kept, so the codec
	 * names and tone generator names handed to pjsua stay allocated.
	 */
	private static class PjStrings {
		private static final pj_str_t GSM_CODEC = pj_str_t.alloc("GSM", true);
		private static final pj_str_t G7221_CODEC = pj_str_t.alloc("G7221", true);
		private static final pj_str_t SPEEX_CODEC = pj_str_t.alloc("speex", true);
		private static final pj_str_t ILBC_CODEC = pj_str_t.alloc("iLBC", true);
		private static final pj_str_t G722_CODEC = pj_str_t.alloc("G722", true);
		/**
		 * A separate allocation of the G722 name. setup uses it to raise that codec to the highest
		 * priority.
		 */
		private static final pj_str_t PREFERRED_CODEC = pj_str_t.alloc(G722_CODEC.getString(), true);
		private static final pj_str_t REORDER = pj_str_t.alloc("reorder", true);
		private static final pj_str_t RINGBACK = pj_str_t.alloc("ringback", true);
		private static final pj_str_t RING = pj_str_t.alloc("ring", true);
		private static final pj_str_t BUSY = pj_str_t.alloc("busy", true);
		private static final pj_str_t EMPTY = pj_str_t.alloc("", true);
	}

	/** Members should only be accessed from the dedicated PJSUA_THREAD */
	private static final class ApplicationConfig {
		/**
		 * Native config structs. The constructor fills them with pjsua defaults, and setup adjusts
		 * individual fields before pjsua_init reads them.
		 */
		private pjsua_config mConfig;
		private pjsua_media_config mMediaConfig;
		private pjsua_logging_config mLogConfig;
		private pjsua_transport_config mTransportUdpConfig;
		/**
		 * Device ids. setAudioDevices records the primary one; setSecondaryRingtoneDevice records
		 * the secondary one, and -1 there means no extra ring output. The primary id is used only
		 * to refuse a duplicate secondary.
		 */
		private int mPrimaryPlaybackDevice;
		private int mSecondaryPlaybackDevice;
		/**
		 * Bridge slot of each tone generator port. -1 means the port was never added, and every
		 * start, stop, level and destroy step checks the slot before touching it.
		 */
		private int mRingbackSlot;
		/**
		 * These counters are raised each time a tone starts. stopRingtones disconnects a tone only
		 * while its counter is above zero and then zeroes it, so a stop without a start changes
		 * nothing.
		 */
		private int mRingbackCount;
		private pjmedia_port mRingbackPort;
		private int mRingSlot;
		private int mRingCount = 0;
		private pjmedia_port mRingPort;
		private int mRingSampleSlot;
		private pjmedia_port mRingSamplePort;
		private int mBusySlot;
		private int mBusyCount = 0;
		private pjmedia_port mBusyPort;
		/**
		 * Starts at -1, unlike the other slots which the constructor resets, so playReorderTone
		 * and shutdownReorderToneGenerator skip a generator that setupReorderToneGenerator never
		 * stored.
		 */
		private int mReorderSlot = -1;
		private pjmedia_port mReorderPort;
		/**
		 * Bridge slot of the reverse splitcomb channel that feeds the secondary device while the
		 * ring plays. attachSecondaryPlayback sets it and detachSecondaryPlayback checks it.
		 */
		private int mSecondarySlot;
		private pjmedia_snd_port mSecondaryOutputPort;
		/**
		 * When false, the media-state and call-state callbacks never start or stop local tones.
		 * Calls then rely only on audio from the network.
		 */
		private boolean mUseRingtones;

		/**
		 * The port objects made here are only placeholders. setupToneGenerators and
		 * attachSecondaryPlayback replace each one with the port pjmedia actually creates.
		 */
		private ApplicationConfig(final int sipPort, final boolean useRingtones) {
			mConfig = new pjsua_config();
			mMediaConfig = new pjsua_media_config();
			mLogConfig = new pjsua_logging_config();
			mTransportUdpConfig = new pjsua_transport_config();
			mRingbackPort = new pjmedia_port();
			mRingPort = new pjmedia_port();
			mRingSamplePort = new pjmedia_port();
			mBusyPort = new pjmedia_port();
			mSecondaryOutputPort = new pjmedia_snd_port();
			mPrimaryPlaybackDevice = -1;
			mSecondaryPlaybackDevice = -1;
			mRingbackSlot = -1;
			mRingSlot = -1;
			mRingSampleSlot = -1;
			mBusySlot = -1;
			mSecondarySlot = -1;

			// The defaults are loaded into every struct before any field is overridden. This is
			// why the transport port is assigned only after pjsua_transport_config_default.
			pjsua.pjsua_config_default(mConfig);
			pjsua.pjsua_media_config_default(mMediaConfig);
			pjsua.pjsua_logging_config_default(mLogConfig);
			pjsua.pjsua_transport_config_default(mTransportUdpConfig);
			// A port of 0 falls back to 5060. setup may later move the value upward if binding
			// fails.
			mTransportUdpConfig.port = (sipPort != 0) ? sipPort : DEFAULT_SIP_TRANSPORT_PORT;
			mUseRingtones = useRingtones;
		}
	}

	/** Logger for this class */
	private static final Logger LOG = LoggerFactory.getLogger(Softphone.class);

	/** Mapping between pjsua account IDs and softphone accounts */
	private final ConcurrentHashMap<Integer, SoftphoneAccount> mAccounts;

	/** Mapping between pjsua call IDs and softphone calls */
	private final ConcurrentHashMap<Integer, SoftphoneCall> mCalls;

	/** Mapping between pjsua player IDs and softphone players */
	private final ConcurrentHashMap<Integer, SoftphonePlayer> mPlayers;

	/** State of RX audio level (level in) */
	private final AtomicReference<Float> mRxLevel = new AtomicReference<Float>(DEFAULT_SOUND_LEVEL);

	/** State of TX audio level (level out) */
	private final AtomicReference<Float> mTxLevel = new AtomicReference<Float>(DEFAULT_SOUND_LEVEL);

	/** State of incoming ringtone audio level */
	private final AtomicReference<Float> mRingtoneLevel = new AtomicReference<Float>(DEFAULT_SOUND_LEVEL);

	/** List of all available audio devices. Access should be synchronized */
	private final CopyOnWriteArrayList<AudioDevice> mAudioDevices = new CopyOnWriteArrayList<AudioDevice>();

	/** Video capturer manager is created on demand. May be created from any thread */
	private final AtomicReference<VideoCapturerManager> mVideoCapturerManager = new AtomicReference<VideoCapturerManager>();

	/** Current application config. This should only be accessed from the dedicated PJSUA_THREAD */
	private ApplicationConfig mAppConfig;

	/** Pool used for allocations. Access should be done from the dedicated PJSUA_THREAD */
	private pj_pool_t mPool;

	/** Volatile because set on arbitrary threads and read on PJSUA_THREAD */
	private volatile boolean mMuteIncomingRingtone;
	/**
	 * Arguments of the public setup, kept so that reset can rebuild the stack with the same values
	 * through the private setup().
	 */
	private int mLocalSipPort;
	private String mUserAgent;
	private boolean mUseRingtones;
	/**
	 * Cadences chosen from the country code in the public setup and read by setupToneGenerators
	 * when it builds the ringback and busy ports.
	 */
	private Ringtone mRingbackTone;
	private Ringtone mBusyTone;

	/**
	 * Only creates the lookup maps. Nothing native happens until setup is called.
	 */
	public Softphone() {
		mAccounts = new ConcurrentHashMap<Integer, SoftphoneAccount>();
		mCalls = new ConcurrentHashMap<Integer, SoftphoneCall>();
		mPlayers = new ConcurrentHashMap<Integer, SoftphonePlayer>();
	}

	/**
	 * Mutes or unmutes the ring tone played for incoming calls.
	 * 
	 * @param mute True to mute and false to unmute
	 */
	public void muteIncomingRingtone(final boolean mute) {
		// Only affects rings that start later: startIncomingRingtone checks the flag when a 180
		// arrives, and a ring that is already playing is not disconnected.
		LOG.info("Incoming ring tone mute state set to: " + mute);
		mMuteIncomingRingtone = mute;
	}

	/**
	 * Get video capturer manager for this phone. Instances of this class can be used to create video capturers used to retrieve video data from
	 * devices.
	 * 
	 * @return Video capturer manager instance
	 */
	public VideoCapturerManager getVideoCaptureManager() {
		// Locking on the reference makes the check and the creation one step. Concurrent callers
		// therefore get the same manager, and only one manager is built on a registered thread.
		synchronized (mVideoCapturerManager) {
			if (mVideoCapturerManager.get() == null) {
				mVideoCapturerManager.set(pjsua.syncOnRegistered(new Callable<VideoCapturerManager>() {
					@Override public VideoCapturerManager call() throws Exception {
						return new VideoCapturerManager();
					}
				}));
			}

			// Return current manager instance
			return mVideoCapturerManager.get();
		}
	}

	/**
	 * Runs the callable on a registered pjsua thread.
	 * 
	 * @param callable Task to run
	 * @return Future of the task
	 */
	protected <T> Future<T> asyncOnRegistered(final Callable<T> callable) {
		// The returned future completes once a pjsua-registered thread has run the callable.
		// Nothing here waits for it.
		return pjsua.asyncOnRegistered(callable);
	}

	/**
	 * Blocks until the task has run on a registered thread. If a failure arrives as a
	 * RuntimeException whose cause is an InterruptedException or ExecutionException, that cause is
	 * rethrown so callers can catch the checked types. Any other RuntimeException passes through
	 * unchanged.
	 */
	protected <T> T syncOnRegistered(final Callable<T> callable) throws InterruptedException, ExecutionException {
		try {
			return asyncOnRegistered(callable).get();
		} catch (RuntimeException e) {
			if (e.getCause() instanceof InterruptedException) {
				throw (InterruptedException) e.getCause();
			}
			if (e.getCause() instanceof ExecutionException) {
				throw (ExecutionException) e.getCause();
			}
			throw e;
		}
	}

	/**
	 * Shuts down the phone on a registered thread, hanging up calls and releasing accounts, tone generators and the memory pool.
	 */
	private void destroy() {

		// Destroy phone
		if (pjsua.isSupported()) {

			try {

				// All teardown runs as one task on a registered thread, in dependency order. Calls
				// are hung up and accounts unregistered before the maps are cleared, each tone
				// port leaves the bridge before the port is destroyed, and the pool and the
				// library go last.
				syncOnRegistered(new Callable<Void>() {
					@Override public Void call() throws Exception {

						LOG.debug("Destroying soft phone");
						// Each hangup uses 603 and goes through SoftphoneCall.hangup, which itself
						// waits on a registered thread.
						for (SoftphoneCall call : mCalls.values()) {
							call.hangup();
						}
						for (SoftphoneAccount account : mAccounts.values()) {
							account.setRegister(false);
						}

						// Cleared without waiting for the disconnect callbacks. Later
						// on_call_state or on_reg_state events for these ids find nothing and only
						// log a warning.
						mAccounts.clear();
						mCalls.clear();

						// Each tone port is guarded by both its object and its slot, and both are
						// reset afterwards, so a second destroy skips the port.
						if (mAppConfig.mBusyPort != null && mAppConfig.mBusySlot != -1) {
							if (0 != pjsua.pjsua_conf_remove_port(mAppConfig.mBusySlot)) {
								LOG.error("Unable to remove busy slot");
							}
							if (0 != pjsua.pjmedia_port_destroy(mAppConfig.mBusyPort)) {
								LOG.error("Unable to destroy busy port");
							}
							mAppConfig.mBusyPort = null;
							mAppConfig.mBusySlot = -1;
						}

						if (mAppConfig.mRingbackPort != null && mAppConfig.mRingbackSlot != -1) {
							if (0 != pjsua.pjsua_conf_remove_port(mAppConfig.mRingbackSlot)) {
								LOG.error("Unable to remove ringback slot");
							}
							if (0 != pjsua.pjmedia_port_destroy(mAppConfig.mRingbackPort)) {
								LOG.error("Unable to destroy ringback port");
							}
							mAppConfig.mRingbackPort = null;
							mAppConfig.mRingbackSlot = -1;
						}

						if (mAppConfig.mRingPort != null && mAppConfig.mRingSlot != -1) {
							if (0 != pjsua.pjsua_conf_remove_port(mAppConfig.mRingSlot)) {
								LOG.error("Unable to remove ring slot");
							}
							if (0 != pjsua.pjmedia_port_destroy(mAppConfig.mRingPort)) {
								LOG.error("Unable to destroy ring port");
							}
							mAppConfig.mRingPort = null;
							mAppConfig.mRingSlot = -1;
						}

						if (mAppConfig.mRingSamplePort != null && mAppConfig.mRingSampleSlot != -1) {
							if (0 != pjsua.pjsua_conf_remove_port(mAppConfig.mRingSampleSlot)) {
								LOG.error("Unable to remove ring sample slot");
							}
							if (0 != pjsua.pjmedia_port_destroy(mAppConfig.mRingSamplePort)) {
								LOG.error("Unable to destroy ring sample port");
							}
							mAppConfig.mRingSamplePort = null;
							mAppConfig.mRingSampleSlot = -1;
						}

						// The reorder generator has its own teardown, which also stops the tone
						// generator and always clears its fields.
						shutdownReorderToneGenerator();

						// The pool backs the tone ports and bridge entries created in setup, so it
						// is released only after they have been removed and destroyed.
						if (mPool != null) {
							LOG.debug("Releasing Softphone memory pool");
							pjsua.pj_pool_release(mPool);
							mPool = null;
						}

						if (0 != pjsua.pjsua_destroy()) {
							LOG.error("Failed to destroy soft phone");
						}

						// The user agent string was given to pjsua_init through the config, so it
						// is freed only after pjsua_destroy.
						if (mAppConfig.mConfig.user_agent != null) {
							mAppConfig.mConfig.user_agent.free();
						}

						return null;
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Interrupted while destroying softphone", e);
			} catch (ExecutionException e) {
				LOG.error("An error occurred while destroying softphone", e);
			}
		}
	}

	/**
	 * Tries to restore the phone to a pristine state, killing off all accounts/players/timers/ringtones etc.
	 */
	public void reset() {
		// Uses destroy and then the private setup(), which reuses the port, user agent, ringtone
		// flag and cadences stored by the last public setup call.
		destroy();

		// Restore all state
		setup();
	}

	/**
	 * Stops the phone from running, killing all network, ringing & other listeners.
	 */
	public void stop() {

		// Destroy phone
		if (pjsua.isSupported()) {

			try {

				// Runs destroy from a registered task. The private setup also calls stop when
				// initialisation fails, so a half-built stack is taken down again.
				syncOnRegistered(new Callable<Void>() {
					@Override public Void call() throws Exception {

						destroy();
						return null;
					}
				});

			} catch (InterruptedException e) {
				LOG.error("Interrupted when stopping phone registered thread", e);
			} catch (ExecutionException e) {
				LOG.error("Execution failed when stopping phone registered thread", e);
			}
		}
	}

	/**
	 * Drops the listeners on current accounts and calls only. This also removes the watchdog's own
	 * adapter from each call, so a running watchdog is no longer interrupted on hang-up and
	 * instead ends when its next isActive check fails.
	 */
	public void clearListeners() {
		for (SoftphoneAccount account : mAccounts.values()) {
			account.mAccountListeners.clear();
		}
		for (SoftphoneCall call : mCalls.values()) {
			call.mCallListeners.clear();
		}
	}

	/**
	 * Read-only live views of the map values. They change as calls and accounts come and go, and
	 * they cannot be used to modify the maps.
	 */
	public Collection<SoftphoneAccount> getAccounts() {
		return Collections.unmodifiableCollection(mAccounts.values());
	}

	public Collection<SoftphoneCall> getCalls() {
		return Collections.unmodifiableCollection(mCalls.values());
	}

	/**
	 * Counted by pjsua itself, which can differ from mCalls.size(); getStatus prints both numbers
	 * side by side.
	 */
	public int getCallCount() {
		return pjsua.syncOnRegistered(new Callable<Integer>() {
			@Override public Integer call() throws Exception {
				return pjsua.pjsua_call_get_count();
			}
		});
	}

	/**
	 * Counts only the calls that pjsua reports as having media. hasMedia(false) is used because
	 * the task already runs on a registered thread.
	 */
	public int getCallCountWithMedia() {
		return pjsua.syncOnRegistered(new Callable<Integer>() {
			@Override public Integer call() throws Exception {

				int count = 0;
				for (SoftphoneCall call : mCalls.values()) {
					if (call.hasMedia(false)) {
						count++;
					}
				}
				return count;
			}
		});
	}

	/**
	 * Builds a one-line diagnostic snapshot: the Java map sizes, pjsua usage against its limits,
	 * and then per-id account and call details. These come from probing every id up to the pjsua
	 * maximum and skipping ids whose info lookup fails.
	 */
	public String getStatus() {
		return pjsua.syncOnRegistered(new Callable<String>() {
			@Override public String call() throws Exception {

				final long accountCount = pjsua.pjsua_acc_get_count();
				final long callCount = pjsua.pjsua_call_get_count();

				StringBuilder sb = new StringBuilder();
				sb.append(" #accounts = ").append(mAccounts.size()).append(", #calls = ").append(mCalls.size());
				sb.append(" COUNT {");
				sb.append(" accounts:").append(accountCount).append("/").append(pjsua.PJSUA_MAX_ACC);
				sb.append(", calls:").append(callCount).append("/").append(pjsua.pjsua_call_get_max_count());
				sb.append(", ports:").append(pjsua.pjsua_conf_get_active_ports()).append("/").append(pjsua.pjsua_conf_get_max_ports());
				sb.append(", devices:").append(pjsua.pjmedia_aud_dev_count());
				sb.append(" } ACCOUNTS {");

				for (int i = 0; i < pjsua.PJSUA_MAX_ACC; i++) {
					pjsua_acc_info info = new pjsua_acc_info();
					if (0 == pjsua.pjsua_acc_get_info(i, info)) {
						sb.append(" uri:").append(info.acc_uri.getString());
						sb.append(", hasRegistration:").append(info.has_registration == 1);
						sb.append(", default:").append(info.is_default == 1);
						sb.append(", expires:").append(info.expires);
						sb.append(", status:");
						// Each native field is appended inside its own try, so a value that cannot
						// be rendered prints "error" without losing the rest of the report.
						try {
							sb.append(info.status);
						} catch (IllegalArgumentException e) {
							sb.append("error");
						}
						sb.append(", lasterror:");
						try {
							sb.append(info.reg_last_err);
						} catch (IllegalArgumentException e) {
							sb.append("error");
						}
						pjsua_acc_config cfg = new pjsua_acc_config();
						if (0 == pjsua.pjsua_acc_get_config(i, cfg)) {
							// Only the first credential is printed, and the password is replaced
							// by asterisks.
							sb.append(", cred_count: " + cfg.cred_count + ", method: '" + cfg.cred_info[0].scheme.getString() + "', realm: '"
									+ cfg.cred_info[0].realm.getString() + "'/'" + cfg.cred_info[0].username.getString() + "'/'"
									+ "*****'/" + cfg.cred_info[0].data_type);
						}
					}
				}

				sb.append(" } CALLS {");

				// Call ids are probed the same way as accounts. Media and active state are queried
				// separately for each id that returned info.
				for (int i = 0; i < pjsua.PJSUA_MAX_CALLS; i++) {
					pjsua_call_info info = new pjsua_call_info();
					if (0 == pjsua.pjsua_call_get_info(i, info)) {
						boolean hasMedia = (1 == pjsua.pjsua_call_has_media(i));
						boolean isActive = (1 == pjsua.pjsua_call_is_active(i));

						sb.append(i).append(" =>");
						sb.append(" (media:").append(hasMedia);
						sb.append(", active:").append(isActive);
						sb.append(", account:").append(info.acc_id);
						sb.append(", slot:").append(info.conf_slot);
						sb.append(", state:");
						try {
							sb.append(info.state);
						} catch (IllegalArgumentException e) {
							sb.append("error");
						}
						sb.append(", laststatus:");
						try {
							sb.append(info.last_status);
						} catch (IllegalArgumentException e) {
							sb.append("error");
						}
						sb.append(")");
					}
				}

				sb.append(" }");
				return sb.toString();
			}
		});
	}

	/**
	 * Setup/Initialize the phone
	 * 
	 * @param localPort local port to be used for SIP messages
	 * @param userAgent user agent string for client
	 */
	public synchronized boolean setup(final int localPort, final String userAgent, final boolean useRingtones, String countryCode) {

		// Stored so that the private setup() and reset can reuse them. The method is synchronized,
		// so two setups cannot interleave these writes.
		mLocalSipPort = localPort;
		mUserAgent = userAgent;
		mUseRingtones = useRingtones;

		// A null code is treated as "DEFAULT". Only "GB" selects the UK ringback and busy
		// cadences; every other value gets the defaults.
		if (countryCode == null) {
			countryCode = "DEFAULT";
		}
		switch (countryCode) {
		case "GB":
			mRingbackTone = Ringtone.RINGBACK_UK;
			mBusyTone = Ringtone.BUSY_UK;
			break;
		default:
			mRingbackTone = Ringtone.RINGBACK_DEFAULT;
			mBusyTone = Ringtone.BUSY_DEFAULT;
			break;
		}
		LOG.info("Ringback and busy tone based on country code: " + countryCode);

		return setup();
	}

	/**
	 * Setup/Initialize the phone using locally stored information.
	 */
	private boolean setup() {

		// Load library to prepare registered threads etc.
		pjsua.loadLibrary();

		try {
			return syncOnRegistered(new Callable<Boolean>() {
				@Override public Boolean call() throws Exception {

					// success becomes true only at the very end, after start, codec setup and the
					// diagnostic dumps. Any earlier failure leaves it false and triggers stop().
					boolean success = false;
					if (pjsua.isSupported()) {

						if (0 != pjsua.pjsua_create()) {
							LOG.error("Failed to create soft phone");
						} else {

							// A fresh ApplicationConfig on each setup, so a reset starts again
							// from pjsua defaults with every slot at -1.
							mAppConfig = new ApplicationConfig(mLocalSipPort, mUseRingtones);
							// Pool with a 1000-byte initial size and a 1000-byte increment. The
							// tone ports, their bridge entries and the secondary playback ports
							// are all allocated from it.
							mPool = pjsua.pjsua_pool_create("tvx-softphone-pool", new NativeLong(1000), new NativeLong(1000));

							// Maintain strong references to callbacks
							CALLBACK = createCallback();
							LOG_CALLBACK = createLogCallback();

							// The callbacks and the user agent must be placed in the config before
							// pjsua_init, which receives the config below.
							mAppConfig.mConfig.cb = CALLBACK;
							mAppConfig.mConfig.user_agent = pj_str_t.alloc(mUserAgent, true);
							mAppConfig.mConfig.nat_type_in_sdp = 0;

							// Media settings: VAD off, an 8000 Hz bridge clock, a 256 ms echo
							// canceller tail and room for 32 bridge ports. The frame size used by
							// every tone and sound port is derived from this config.
							mAppConfig.mMediaConfig.no_vad = 1;
							mAppConfig.mMediaConfig.clock_rate = 8000;
							mAppConfig.mMediaConfig.ec_tail_len = 256;
							mAppConfig.mMediaConfig.max_media_ports = 32;
							mAppConfig.mMediaConfig.snd_rec_latency = DEFAULT_REC_LATENCY;
							mAppConfig.mMediaConfig.snd_play_latency = DEFAULT_PLAY_LATENCY;

							mAppConfig.mLogConfig.console_level = LOG_CONSOLE_LEVEL;
							mAppConfig.mLogConfig.msg_logging = LOG_MSG_LOGGING;
							mAppConfig.mLogConfig.cb = LOG_CALLBACK;

							// All three configs must be complete at this point. Fields changed
							// after init are not passed to pjsua again here.
							if (0 != pjsua.pjsua_init(mAppConfig.mConfig, mAppConfig.mLogConfig, mAppConfig.mMediaConfig)) {
								LOG.error("Soft phone init failed");
							} else {

								// Retrieve available audio devices
								reloadAudioDeviceList();

								// Set default levels on the sound device slot
								if (0 != pjsua.pjsua_conf_adjust_rx_level(0, DEFAULT_SOUND_LEVEL)) {
									LOG.warn("Failed to adjust RX level");
								}
								if (0 != pjsua.pjsua_conf_adjust_tx_level(0, DEFAULT_SOUND_LEVEL)) {
									LOG.warn("Failed to adjust TX level");
								}
								// The tone generators need the initialised media config and the
								// pool. If any of them fails to build, the transport and
								// pjsua_start are never attempted.
								if (setupToneGenerators()) {

									pjsua.pjmedia_snd_set_latency(DEFAULT_REC_LATENCY, DEFAULT_PLAY_LATENCY);

									boolean udpTransportSuccess = false;

									/**
									 * DSCP: Differentiated Services Code Point, QOS: Quality of Service, WMM: Wi-Fi Multimedia
									 */
									LOG.info("Setting up SIP QoS. DSCP=26");
									// QoS for the SIP transport: flags 1, WMM voice priority and
									// DSCP 0x1A, which is the 26 shown in the log line above.
									mAppConfig.mTransportUdpConfig.qos_params.flags = 1;
									mAppConfig.mTransportUdpConfig.qos_params.so_prio = 0;
									mAppConfig.mTransportUdpConfig.qos_params.wmm_prio = pj_qos_wmm_prio.PJ_QOS_WMM_PRIO_VOICE;
									mAppConfig.mTransportUdpConfig.qos_params.dscp_val = 0x1A;
									// Tries up to 1000 consecutive ports. If 5060 is taken, 5061
									// is tried next, and so on; the port that worked stays in the
									// config and is logged.
									int tries = 0;
									while (tries < 1000) {

										if (0 == pjsua.pjsua_transport_create(1, mAppConfig.mTransportUdpConfig, null)) {
											udpTransportSuccess = true;
											break;
										}
										mAppConfig.mTransportUdpConfig.port++;
										tries++;
									}

									// After 1000 failures the port is raised once more and startup
									// goes on without a UDP transport; pjsua_start is still
									// called.
									if (udpTransportSuccess) {
										LOG.info("SIP source port " + mAppConfig.mTransportUdpConfig.port);
									} else {
										mAppConfig.mTransportUdpConfig.port++;
									}

									if (0 != pjsua.pjsua_start()) {
										LOG.error("Soft phone start failed");
									} else {

										LOG.info("Available audio devices:");
										for (pjmedia_aud_dev_info info : getAvailableAudioDevices()) {
											LOG.info(info.getDriver() + " - " + info.getName() + ": inputs=" + info.getInput_count() + ", outputs="
													+ info.getOutput_count());
										}

										pjsua.assertValtatixDevicesSetup();

										// Logged only. The capture and playback devices chosen by
										// pjsua are not changed here.
										AudioDevice capture = getCaptureDevice();
										AudioDevice playback = getPlaybackDevice();
										if (capture != null) {
											LOG.info("Capture-device on start: " + capture.getDriver() + " - " + capture.getName());
										}
										if (playback != null) {
											LOG.info("Playback-device on start: " + playback.getDriver() + " - " + playback.getName());
										}

										// Set the priority of the G722 codec to the maximum amount
										int status = pjsua.pjsua_codec_set_priority(PjStrings.PREFERRED_CODEC, pjmedia_codec_priority.PJMEDIA_CODEC_PRIO_HIGHEST.getPriority());
										if(status == 0) {
											LOG.info("Successfully set " + PjStrings.PREFERRED_CODEC.getString() + " as the preferred codec");
										} else {
											LOG.error(String.format("Failed to set priority for preferred codec %s (status = %d)", PjStrings.PREFERRED_CODEC.getString(), status));
										}

										// Disable the codecs we do not want to use
										pjsua.pjsua_codec_set_priority(PjStrings.GSM_CODEC, pjmedia_codec_priority.PJMEDIA_CODEC_PRIO_DISABLED.getPriority());
										pjsua.pjsua_codec_set_priority(PjStrings.G7221_CODEC, pjmedia_codec_priority.PJMEDIA_CODEC_PRIO_DISABLED.getPriority());
										pjsua.pjsua_codec_set_priority(PjStrings.SPEEX_CODEC, pjmedia_codec_priority.PJMEDIA_CODEC_PRIO_DISABLED.getPriority());
										pjsua.pjsua_codec_set_priority(PjStrings.ILBC_CODEC, pjmedia_codec_priority.PJMEDIA_CODEC_PRIO_DISABLED.getPriority());
										
										//Disable modification of bandwidth for SDP
										pjsua.disableSdpBandwidthModifier();
										
										/**
										 * Logging of codecs and video devices
										 */
										IntByReference count = new IntByReference(20);
										// The buffer holds 20 entries. pjsua writes back into
										// count how many it filled, and only that many are logged.
										pjsua_codec_info[] codecs = new pjsua_codec_info[count.getValue()];
										int res = pjsua.I.INSTANCE.pjsua_enum_codecs(codecs, count);
										LOG.info("We have " + count.getValue() + " audio codecs, res=" + res);
										for (int i = 0; i < count.getValue(); i++) {

											pjsua_codec_info codec = codecs[i];
											LOG.info("\tAudio codec " + i + ": " + codec.codec_id.getString() + ", priority: " + codec.priority + ", desc: "
													+ codec.desc.getString());
											pjmedia_codec_param param = new pjmedia_codec_param();
											status = pjsua.pjsua_codec_get_param(codec.codec_id, param);
											if (status == 0) {
												LOG.info("\t\t" + pjsua.dumpCodecParam(param));
											}
										}
										// count is reset to the buffer size because the audio
										// enumeration overwrote it. The same array is reused for
										// the video codecs.
										count = new IntByReference(20);
										res = pjsua.I.INSTANCE.pjsua_vid_enum_codecs(codecs, count);
										LOG.info("We have " + count.getValue() + " video codecs, res=" + res);
										for (int i = 0; i < count.getValue(); i++) {
											pjsua_codec_info codec = codecs[i];
											LOG.info("\tVideo codec " + i + ": " + codec.codec_id.getString()
													+ ((codec.desc != null && codec.desc.getString() != null) ? " (" + codec.desc.getString() + ")" : ""));
										}
										int video_dev_count = pjsua.pjsua_vid_dev_count();
										LOG.info("We have " + video_dev_count + " video devices");
										IntByReference dev_count = new IntByReference(video_dev_count);
										// Sized from pjsua_vid_dev_count. dev_count carries the
										// capacity in and the number filled out, and the loop uses
										// the latter.
										pjmedia_vid_dev_info[] video_devices = new pjmedia_vid_dev_info[video_dev_count];
										pjsua.I.INSTANCE.pjsua_vid_enum_devs(video_devices, dev_count);
										for (int i = 0; i < dev_count.getValue(); i++) {
											pjmedia_vid_dev_info dev_info = video_devices[i];
											LOG.info("\tVideo device " + i + ": " + dev_info.getName().trim());
											LOG.info("\t\tCapabilities: capture=" + (((dev_info.dir & pjmedia_dir.PJMEDIA_DIR_CAPTURE) == pjmedia_dir.PJMEDIA_DIR_CAPTURE) ? "true" : "false") + ", render="
													+ (((dev_info.dir & pjmedia_dir.PJMEDIA_DIR_RENDER) == pjmedia_dir.PJMEDIA_DIR_RENDER) ? "true" : "false"));
											// Formats with zero width are skipped, so only sized
											// video formats are logged.
											for (pjmedia_format fmt : dev_info.fmt) {
												if (fmt.det.vid.size.w != 0) {
													LOG.info("\t\tFormat type:" + fmt.type + " size:" + fmt.det.vid.size.w + "x" + fmt.det.vid.size.h);
												}
											}
										}
										// Dumps the media endpoint state into the native log. The
										// log callback forwards that text to this class's logger.
										status = pjsua.pjmedia_endpt_dump(pjsua.pjsua_get_pjmedia_endpt());
										if (status != 0) {
											LOG.error("Failed to dump endpt");
										}
										/***********************************************************
										 * End of codec and video device logging
										 */
										success = true;
									}
								} else {
									LOG.error("Unable to set up tone generators");
								}
							}
						}
					}

					if (!success) { // Make sure that everything is stopped when returning false
						stop();
					}

					return success;
				}
			});
		} catch (ExecutionException e) {
			LOG.warn("Execution failed during setup", e);
		} catch (InterruptedException e) {
			LOG.warn("Interrupted during setup", e);
		}

		// Reached only when the registered task itself failed or was interrupted, not when it
		// returned false.
		return false;
	}

	/**
	 * Places an outgoing call from the account. On success the new call is added to mCalls under
	 * its pjsua id. On failure the status is mapped to a device, driver or generic
	 * CallFailureException thrown inside the task, and unwrapped from the ExecutionException below
	 * so callers see the specific subclass.
	 */
	private SoftphoneCall makeCall(final SoftphoneAccount account, final String number) throws CallFailureException {
		try {
			return syncOnRegistered(new Callable<SoftphoneCall>() {
				@Override public SoftphoneCall call() throws Exception {
					IntByReference callId = new IntByReference(-1);
					SoftphoneCall softphoneCall = null;
					// The number and the registrar host stored on the account form the target:
					// number 1001 with registrar host h gives sip:1001@h.
					String uri = "sip:" + number + "@" + account.mRegistrar;
					pjsua_call_setting setting = new pjsua_call_setting(0, 0, 1, 0);
					int status = pjsua.pjsua_call_make_call(account.mAccountId, pj_str_t.alloc(uri, false), setting, null, null, callId);
					if (status == 0) {
						// Added right away so the on_call_state callback for this id can find the
						// call. With null info, the constructor looks the info up itself.
						softphoneCall = addCall(new SoftphoneCall(account, SoftphoneCallDirection.OUTGOING, false, callId.getValue(), null));
					} else {
						LOG.warn("Unable to make call to '" + uri + "'");
						String msg = pjsua.lookup_error(status);
						// A failure to open the sound device is checked before the driver status,
						// so a device failure is reported as CallFailureDeviceException.
						if (pjsua.hasFailedToOpenSoundDevice(status)) {
							// Driver or device problem
							throw new CallFailureDeviceException(msg);
						} else if (status == pjsua.PJMEDIA_EAUD_DRIVER) {
							throw new CallFailureDriverException(msg);
						} else {
							throw new CallFailureException(msg);
						}
					}
					return softphoneCall;
				}
			});
		} catch (ExecutionException e) {
			// Special handling if cause is provided
			if (e.getCause() != null && e.getCause() instanceof CallFailureException) {
				throw (CallFailureException) e.getCause();
			}
			LOG.error("Execution failed when making call", e);
		} catch (InterruptedException e) {
			LOG.error("Interrupted when making call", e);
		}
		// Returned when the task failed or was interrupted for a reason other than a
		// CallFailureException.
		return null;
	}

	/**
	 * Keyed by pjsua call id. A duplicate id overwrites the earlier entry after a warning, so the
	 * old object is no longer reachable through the map.
	 */
	private SoftphoneCall addCall(final SoftphoneCall call) {

		if (mCalls.containsKey(call.mCallId)) {
			LOG.warn("Call with id " + call.mCallId + " already exists. Replacing previous call.");
		}

		mCalls.put(call.mCallId, call);
		return call;
	}

	/**
	 * Removes by id only, so it returns whichever call currently holds that id, or null with a
	 * warning.
	 */
	private SoftphoneCall removeCall(final SoftphoneCall call) {

		SoftphoneCall removedCall = mCalls.remove(call.mCallId);
		if (removedCall == null) {
			LOG.warn("Failed to remove call " + call.mCallId);
		}
		return removedCall;
	}

	/**
	 * Samples in one frame: ptime in ms x clock rate / (channels x 1000). For example, a 20 ms
	 * frame at 8000 Hz mono gives 20 x 8000 / 1000 = 160. Every tone and sound port uses this
	 * value so its frames match the bridge.
	 */
	private int calculateSamplesPerFrame(pjsua_media_config mediaConfig) {
		return mediaConfig.audio_frame_ptime * mediaConfig.clock_rate / (mediaConfig.channel_count * 1000);
	}

	/**
	 * Setup the ringback, ring, ring sample, busy and reorder tone generators and add them to the conference bridge.
	 */
	private boolean setupToneGenerators() {

		// Builds the ports in a fixed order, adding each to the bridge before creating the next:
		// ringback, ring, ring sample, busy, then reorder. Any failure returns false at once and
		// leaves the earlier ports on the bridge for destroy to remove.
		pjsua_media_config mediaConfig = mAppConfig.mMediaConfig;
		// A one-element buffer reused for every pjsua_conf_add_port result. Each slot is copied
		// out right after its own add.
		IntBuffer slotId = IntBuffer.allocate(1);
		int samplesPerFrame = calculateSamplesPerFrame(mediaConfig);

		pjmedia_port[] ringbackPortHolder = new pjmedia_port[1];
		if (0 != pjsua.I.INSTANCE.pjmedia_tonegen_create2(mPool, PjStrings.RINGBACK, mediaConfig.clock_rate,
				mediaConfig.channel_count, samplesPerFrame, 16, 1, ringbackPortHolder)) {
			LOG.error("Failed to create ringback port");
			return false;
		}
		mAppConfig.mRingbackPort = ringbackPortHolder[0];
		pjmedia_tone_desc[] descs = mRingbackTone.toArray();
		// Ringback starts looping at once but stays silent until startProgressRingtone connects
		// its slot to slot 0. stopRingtones rewinds it so the next ring starts at the beginning of
		// the cadence.
		int play_res = pjsua.I.INSTANCE.pjmedia_tonegen_play(mAppConfig.mRingbackPort, descs.length, descs, pjsua.PJMEDIA_TONEGEN_LOOP);
		if (0 != play_res) {
			LOG.error("Unable to play ringback tones, result: " + pjsua.lookup_error(play_res) + ", mRingbackPort: " + mAppConfig.mRingbackPort.getPointer());
			return false;
		}

		if (0 == pjsua.pjsua_conf_add_port(mPool, mAppConfig.mRingbackPort, slotId)) {

			mAppConfig.mRingbackSlot = slotId.get(0);

			pjmedia_port[] ringPortHolder = new pjmedia_port[1];
			if (0 != pjsua.I.INSTANCE.pjmedia_tonegen_create2(mPool, PjStrings.RING, mediaConfig.clock_rate, mediaConfig.channel_count,
					samplesPerFrame, 16, 1, ringPortHolder)) {
				LOG.error("Failed to create ring port");
				return false;
			}
			// The ring port gets its cadence through setIncomingRingtone, which stops the
			// generator and loads the chosen cadence; STANDARD is used until another is picked.
			mAppConfig.mRingPort = ringPortHolder[0];

			// Set default ring-tone
			setIncomingRingtone(Ringtone.STANDARD);

			if (0 == pjsua.pjsua_conf_add_port(mPool, mAppConfig.mRingPort, slotId)) {

				mAppConfig.mRingSlot = slotId.get(0);

				pjmedia_port[] ringSamplePortHolder = new pjmedia_port[1];
				// A separate generator for previews. A sample can then play while the real ring
				// port keeps its own cadence and position.
				if (0 != pjsua.I.INSTANCE.pjmedia_tonegen_create2(mPool, PjStrings.RING, mediaConfig.clock_rate, mediaConfig.channel_count,
						samplesPerFrame, 16, 1, ringSamplePortHolder)) {
					LOG.error("Failed to create ring sample port");
					return false;
				}
				mAppConfig.mRingSamplePort = ringSamplePortHolder[0];

				if (0 == pjsua.pjsua_conf_add_port(mPool, mAppConfig.mRingSamplePort, slotId)) {

					mAppConfig.mRingSampleSlot = slotId.get(0);

					pjmedia_port[] busyPortHolder = new pjmedia_port[1];
					if (0 != pjsua.I.INSTANCE.pjmedia_tonegen_create2(mPool, PjStrings.BUSY, mediaConfig.clock_rate, mediaConfig.channel_count,
							samplesPerFrame, 16, 1, busyPortHolder)) {
						LOG.error("Failed to create ring port");
						return false;
					}
					mAppConfig.mBusyPort = busyPortHolder[0];
					// The busy cadence loops like ringback and is heard only while startBusyTone
					// keeps its slot connected.
					pjmedia_tone_desc[] busyDescs = mBusyTone.toArray();

					if (0 != pjsua.I.INSTANCE.pjmedia_tonegen_play(mAppConfig.mBusyPort, busyDescs.length, busyDescs, pjsua.PJMEDIA_TONEGEN_LOOP)) {
						LOG.error("Unable to play busy tones");
						return false;
					}

					if (0 == pjsua.pjsua_conf_add_port(mPool, mAppConfig.mBusyPort, slotId)) {

						mAppConfig.mBusySlot = slotId.get(0);
						// The result of the reorder setup is ignored. If it fails, mReorderSlot
						// stays -1 and playReorderTone plays nothing.
						setupReorderToneGenerator();
						return true;
					} else {
						LOG.error("Unable to add busy port");
						return false;
					}

				} else {
					LOG.error("Unable to add ring sample port");
					return false;
				}

			} else {
				LOG.error("Unable to add ring port");
				return false;
			}
		} else {
			LOG.error("Unable to add ringback port");
			return false;
		}
	}

	/**
	 * Plays the reorder tone once for its cadence length without blocking the callback thread. A
	 * daemon thread attaches the generator on a registered thread, sleeps for the returned
	 * duration (2000 ms for REORDER, or 0 if attaching failed), and then always detaches in
	 * finally.
	 */
	private void playReorderTone() {

		LOG.info("Playing reorder tone");
		Thread waiter = new Thread() {
			{
				setName("reorder-tonegen-waiter");
				setDaemon(true);
			}

			@Override public void run() {

				// The tone generator and the bridge are used on a registered thread
				int duration = pjsua.syncOnRegistered(new Callable<Integer>() {
					@Override public Integer call() throws Exception {
						return attachReorderToneGenerator();
					}
				});

				try {
					LOG.info("Reorder playback duration: " + duration + "ms");
					Thread.sleep(duration);
				} catch (InterruptedException e) {
					LOG.warn("Interrupted while awaiting reorder playback", e);
				} finally {
					pjsua.syncOnRegistered(new Callable<Boolean>() {
						@Override public Boolean call() throws Exception {
							return detachReorderToneGenerator();
						}
					});
				}
			}
		};

		waiter.start();
	}

	/**
	 * Rewinds first so every play starts at the first burst, then connects the reorder slot to
	 * slot 0. Returns the cadence length in ms, or 0 when the generator is missing or either step
	 * fails, which makes the waiter sleep for no time.
	 */
	private int attachReorderToneGenerator() {

		// Load reorder information from live variables
		int slot = mAppConfig.mReorderSlot;
		pjmedia_port port = mAppConfig.mReorderPort;

		if (slot != -1) {

			// Rewind tonegen
			int status = pjsua.pjmedia_tonegen_rewind(port);
			if (status != 0) {
				LOG.warn("Failed to rewind reorder port: " + pjsua.lookup_error(status));
				return 0;
			}

			// Connect to bridge
			status = pjsua.pjsua_conf_connect(slot, 0);
			if (status != 0) {
				LOG.warn("Failed to connect reorder slot to bridge: " + pjsua.lookup_error(status));
				return 0;
			}

			return Ringtone.REORDER.getDuration();
		}

		return 0;
	}

	/**
	 * Disconnects the reorder slot from slot 0. Returns false when there is no generator or the
	 * disconnect fails; the waiter ignores the result.
	 */
	private boolean detachReorderToneGenerator() {

		// Load reorder information from live variables
		int slot = mAppConfig.mReorderSlot;

		if (slot != -1) {

			// Disconnect from bridge
			int status = pjsua.pjsua_conf_disconnect(slot, 0);
			if (status != 0) {
				LOG.warn("Failed to disconnect reorder slot from bridge: " + pjsua.lookup_error(status));
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Unlike the other generators, this port is added to the bridge before its tones are played.
	 * The port and slot are stored only after all three steps succeed, so a partial failure leaves
	 * mReorderSlot at -1.
	 */
	private boolean setupReorderToneGenerator() {

		Ringtone ringtone = Ringtone.REORDER;
		pjsua_media_config mediaConfig = mAppConfig.mMediaConfig;

		pjmedia_port[] port = new pjmedia_port[1];
		IntBuffer slotId = IntBuffer.allocate(1);
		int samplesPerFrame = calculateSamplesPerFrame(mediaConfig);

		pjmedia_tone_desc[] tones = ringtone.toArray();

		int status = pjsua.I.INSTANCE.pjmedia_tonegen_create2(mPool, PjStrings.REORDER, mediaConfig.clock_rate, mediaConfig.channel_count, samplesPerFrame,
				16, 1, port);

		if (status != 0) {
			LOG.warn("Failed to create reorder port: " + pjsua.lookup_error(status));
			return false;
		}

		/**
		 * Add port to the conference-bridge but don't connect it to anything.
		 */
		status = pjsua.pjsua_conf_add_port(mPool, port[0], slotId);
		if (status != 0) {
			LOG.warn("Unable to add reorder port to bridge: " + pjsua.lookup_error(status));
			return false;
		}

		// Play the specified ring tones
		status = pjsua.I.INSTANCE.pjmedia_tonegen_play(port[0], tones.length, tones, pjsua.PJMEDIA_TONEGEN_LOOP);
		if (status != 0) {
			LOG.warn("Unable to play reorder tones: " + pjsua.lookup_error(status));
			return false;
		}

		// Store port information for later use
		mAppConfig.mReorderPort = port[0];
		mAppConfig.mReorderSlot = slotId.get(0);

		return true;
	}

	/**
	 * Clear the reorder tonegen resources
	 */
	private void shutdownReorderToneGenerator() {

		// Removes the port from the bridge before stopping and destroying it. Each failure is only
		// logged, so the later steps still run.
		try {
			int slot = mAppConfig.mReorderSlot;
			pjmedia_port port = mAppConfig.mReorderPort;

			if (slot != -1) {

				int status = pjsua.pjsua_conf_remove_port(slot);
				if (status != 0) {
					LOG.warn("Failed to remove reorder port from conference bridge: " + pjsua.lookup_error(status));
				}

				status = pjsua.pjmedia_tonegen_stop(port);
				if (status != 0) {
					LOG.warn("Failed to stop reorder tonegen: " + pjsua.lookup_error(status));
				}

				status = pjsua.pjmedia_port_destroy(port);
				if (status != 0) {
					LOG.warn("Failed to destroy reorder port: " + pjsua.lookup_error(status));
				}
			}

		} finally {
			/**
			 * We always reset the values to indicate that the port has been destroyed even if the destruction itself failed
			 */
			mAppConfig.mReorderSlot = -1;
			mAppConfig.mReorderPort = null;
		}
	}

	/**
	 * Raises the counter first, so stopRingtones will disconnect the tone, then connects the
	 * looping busy generator to slot 0. A daemon thread queues stopRingtones on a registered
	 * thread after BUSY_TONE_DURATION_MS. That call stops every tone that is running, not only
	 * busy.
	 */
	private void startBusyTone() {

		mAppConfig.mBusyCount++;
		if (mAppConfig.mBusySlot != -1) {

			if (0 == pjsua.pjsua_conf_connect(mAppConfig.mBusySlot, 0)) {

				Thread stopperThread = new Thread() {
					@Override public void run() {
						try {
							Thread.sleep(BUSY_TONE_DURATION_MS);
						} catch (InterruptedException e) {
							LOG.warn("Busy tone delayed termination was interrupted", e);
						} finally {
							// Scheduled in finally, so the tone is also stopped when the sleep is
							// interrupted.
							asyncOnRegistered(new Callable<Void>() {
								@Override public Void call() throws Exception {
									stopRingtones();
									return null;
								}
							});
						}
					}
				};
				stopperThread.setName("busy-tone-stopper-thread");
				stopperThread.setDaemon(true);
				stopperThread.start();

			} else {
				LOG.error("Unable to start busy tone");
			}
		} else {
			LOG.warn("Not starting ring tone");
		}
	}

	/**
	 * Connects the ringback generator to slot 0 so the caller hears ringback. The counter tells
	 * stopRingtones to disconnect it later.
	 */
	private void startProgressRingtone() {

		mAppConfig.mRingbackCount++;
		if (mAppConfig.mRingbackSlot != -1) {
			if (0 != pjsua.pjsua_conf_connect(mAppConfig.mRingbackSlot, 0)) {
				LOG.error("Unable to start outgoing ringtone");
			}
		} else {
			LOG.warn("Not starting ring tone");
		}
	}

	/**
	 * Queued without waiting for a result. It stops the sample generator, loads the requested
	 * cadence and connects the sample slot to slot 0, so the sample loops until
	 * stopIncomingRingtoneSample. A play failure is logged, but the slot is still connected.
	 */
	public void playIncomingRingtoneSample(final Ringtone ringtone) {

		asyncOnRegistered(new Callable<Void>() {
			@Override public Void call() {

				if (0 != pjsua.pjmedia_tonegen_stop(mAppConfig.mRingSamplePort)) {
					LOG.error("Failed to stop tonegen");
				}
				pjmedia_tone_desc[] descs = ringtone.toArray();
				int status = pjsua.I.INSTANCE.pjmedia_tonegen_play(mAppConfig.mRingSamplePort, descs.length, descs, pjsua.PJMEDIA_TONEGEN_LOOP);
				if (0 != status) {
					LOG.error("Unable to play ring tones: " + pjsua.lookup_error(status));
				}

				if (mAppConfig.mRingSampleSlot != -1) {
					if (0 != pjsua.pjsua_conf_connect(mAppConfig.mRingSampleSlot, 0)) {
						LOG.warn("Unable to connect to incoming ringtone");
					}
				} else {
					LOG.warn("Not starting ring tone");
				}
				return null;
			}
		});
	}

	/**
	 * Disconnects the sample slot from slot 0 and rewinds it. The loaded cadence stays until the
	 * next sample call replaces it.
	 */
	public void stopIncomingRingtoneSample() {

		asyncOnRegistered(new Callable<Void>() {
			@Override public Void call() {

				if (mAppConfig.mRingSampleSlot != -1) {

					if (0 != pjsua.pjsua_conf_disconnect(mAppConfig.mRingSampleSlot, 0)) {
						LOG.error("Unable to disconnect from ringback tone");
					}

					if (0 != pjsua.pjmedia_tonegen_rewind(mAppConfig.mRingSamplePort)) {
						LOG.error("Unable to rewind ringback tone");
					}
				}
				return null;
			}
		});
	}

	/**
	 * When muted, the counter is not raised, so stopRingtones leaves the ring slot alone.
	 * Otherwise the ring slot is connected to slot 0 and, if a secondary device is configured, the
	 * ring is also sent to that device.
	 */
	private void startIncomingRingtone() {

		if (mMuteIncomingRingtone) {

			LOG.info("Not playing ring tones on incoming call (muted)");
		} else {

			mAppConfig.mRingCount++;
			if (mAppConfig.mRingSlot != -1) {
				if (0 != pjsua.pjsua_conf_connect(mAppConfig.mRingSlot, 0)) {
					LOG.warn("Unable to connect to incoming ringtone");
				}

				// Attach secondary playback if available
				if (mAppConfig.mSecondaryPlaybackDevice != -1) {
					attachSecondaryPlayback();
				}
			} else {
				LOG.warn("Not starting ring tone");
			}
		}
	}

	/**
	 * Stops each of ringback, ring and busy that was started (counter above zero) and is on the
	 * bridge. Each is disconnected from slot 0, its counter is zeroed and its generator is rewound
	 * so the next start begins at the top of the cadence. The reorder tone is handled separately
	 * by its waiter thread.
	 */
	private void stopRingtones() {

		if (mAppConfig.mRingbackCount > 0 && mAppConfig.mRingbackSlot != -1) {

			mAppConfig.mRingbackCount = 0;
			if (0 != pjsua.pjsua_conf_disconnect(mAppConfig.mRingbackSlot, 0)) {
				LOG.error("Unable to disconnect from ringback tone");
			}

			if (0 != pjsua.pjmedia_tonegen_rewind(mAppConfig.mRingbackPort)) {
				LOG.error("Unable to rewind ringback tone");
			}
		}

		if (mAppConfig.mRingCount > 0 && mAppConfig.mRingSlot != -1) {

			mAppConfig.mRingCount = 0;
			if (0 != pjsua.pjsua_conf_disconnect(mAppConfig.mRingSlot, 0)) {
				LOG.error("Unable to disconnect from ring tone");
			}

			// Stop secondary playback if available
			if (mAppConfig.mSecondaryPlaybackDevice != -1) {
				detachSecondaryPlayback();
			}

			if (0 != pjsua.pjmedia_tonegen_rewind(mAppConfig.mRingPort)) {
				LOG.error("Unable to rewind ring tone");
			}
		}

		if (mAppConfig.mBusyCount > 0 && mAppConfig.mBusySlot != -1) {

			mAppConfig.mBusyCount = 0;
			if (0 != pjsua.pjsua_conf_disconnect(mAppConfig.mBusySlot, 0)) {
				LOG.error("Unable to disconnect from busy tone");
			}

			if (0 != pjsua.pjmedia_tonegen_rewind(mAppConfig.mBusyPort)) {
				LOG.error("Unable to rewind busy tone");
			}
		}
	}

	public SoftphoneAccount createAccount(final String registrar, final String realm, final String username, final String password) {

		// Resolve SRV records for the registrar before running on the registered thread
		List<InetSocketAddress> srvAddresses = DNSHelper.resolveSRV(registrar, DNSHelper.Protocol.SIP_D2U);
		if (!srvAddresses.isEmpty()) {

			// Log resolved addresses
			for (InetSocketAddress inetSocketAddress : srvAddresses) {

				LOG.info("Resolved address: " + inetSocketAddress.toString());
			}
		} else {
			LOG.info("Failed to resolve SRV for: " + registrar);
		}

		try {

			return syncOnRegistered(new Callable<SoftphoneAccount>() {
				@Override public SoftphoneAccount call() throws Exception {
					SoftphoneAccount account = new SoftphoneAccount();
					// Only the host name of the first SRV record is used, not its port. With no
					// records, the registrar string is used as given.
					String reg = (srvAddresses.size() > 0) ? srvAddresses.get(0).getHostName() : registrar;
					if (account.create(reg, realm, username, password)) {
						// Stored under the id pjsua assigned, so the registration and
						// incoming-call callbacks can find the account.
						mAccounts.put(account.getAccountId(), account);
						return account;
					}
					LOG.warn("Failed to create account " + reg + ", " + realm + ", " + username);
					return null;
				}
			});

		} catch (ExecutionException e) {
			LOG.error("Execution failed when creating account", e);
		} catch (InterruptedException e) {
			LOG.error("Interrupted when creating account", e);
		}
		return null;
	}

	/**
	 * Returns true whenever the account was in the map, even if pjsua_acc_del failed. Its native
	 * strings are freed only after a successful delete.
	 */
	public boolean removeAccount(final SoftphoneAccount account) {
		try {

			return syncOnRegistered(new Callable<Boolean>() {
				@Override public Boolean call() throws Exception {
					SoftphoneAccount removedAccount = mAccounts.remove(account.getAccountId());

					if (removedAccount != null) {

						if (0 != pjsua.pjsua_acc_del(removedAccount.mAccountId)) {
							LOG.error("Error removing account " + removedAccount.mAccountId);
						} else {

							// Cleanup pj allocations
							removedAccount.cleanUp();
						}

						return true;
					}

					LOG.warn("Account " + account.mAccountId + " was not found");
					return false;
				}
			});
		} catch (InterruptedException e) {
			LOG.error("Interrupted when removing account", e);
		} catch (ExecutionException e) {
			LOG.error("Failed to remove account", e);
		}
		return false;
	}

	/**
	 * Builds a second audio path for the ring. It creates a player sound port on the secondary
	 * device, a splitcomb port connected to it, and a reverse channel of that splitcomb added to
	 * the bridge; connecting the ring slot to that channel sends the ring to both devices. Each
	 * step only logs a failure and the method carries on.
	 */
	private boolean attachSecondaryPlayback() {

		if (mAppConfig.mSecondaryPlaybackDevice != -1) {

			LOG.info("Attaching secondary playback device: " + mAppConfig.mSecondaryPlaybackDevice);

			pjsua_media_config mediaConfig = mAppConfig.mMediaConfig;
			int samplesPerFrame = calculateSamplesPerFrame(mediaConfig);

			mAppConfig.mSecondaryOutputPort = new pjmedia_snd_port();
			pjmedia_port splitcomb = new pjmedia_port();
			pjmedia_port rev = new pjmedia_port();
			IntBuffer portId = IntBuffer.allocate(1);

			pjmedia_snd_port[] sndPortHolder = new pjmedia_snd_port[1];

			// Clock rate, channel count and frame size match the bridge's media config. The sound
			// port is allocated from the shared pool.
			int status = pjsua.I.INSTANCE.pjmedia_snd_port_create_player(mPool, mAppConfig.mSecondaryPlaybackDevice, mediaConfig.clock_rate,
					mediaConfig.channel_count, samplesPerFrame, 16, 0, sndPortHolder);
			if (0 == status) {
				mAppConfig.mSecondaryOutputPort = sndPortHolder[0];
				LOG.info("Created secondary pjmedia_snd_port");
			} else {
				LOG.warn("Failed to create secondary pjmedia_snd_port: " + pjsua.lookup_error(status));
			}

			pjmedia_port[] sc_pointer = new pjmedia_port[1];

			status = pjsua.I.INSTANCE.pjmedia_splitcomb_create(mPool, mediaConfig.clock_rate, mediaConfig.channel_count, samplesPerFrame, 16, 0,
					sc_pointer);
			if (0 == status) {
				splitcomb = sc_pointer[0];
				LOG.info("Created splitcomb pjmedia_port");
			} else {
				LOG.error("Failed to create splitcomb pjmedia_port: " + pjsua.lookup_error(status));
			}

			pjmedia_port[] rev_pointer = new pjmedia_port[1];

			status = pjsua.I.INSTANCE.pjmedia_splitcomb_create_rev_channel(mPool, splitcomb, 0, 0, rev_pointer);
			if (0 == status) {
				rev = rev_pointer[0];
				LOG.info("Created reverse splitcomb pjmedia_port");
			} else {
				LOG.warn("Failed to create reverse splitcomb pjmedia_port: " + pjsua.lookup_error(status));
			}
			status = pjsua.pjsua_conf_add_port(mPool, rev, portId);
			if (0 == status) {
				LOG.info("Added reverse splitcomb pjmedia_port");
			} else {
				LOG.warn("Failed to add reverse port: " + pjsua.lookup_error(status));
			}

			status = pjsua.pjmedia_snd_port_connect(mAppConfig.mSecondaryOutputPort, splitcomb);
			if (0 == status) {
				LOG.info("Connected reverse splitcomb pjmedia_port");
			} else {
				LOG.warn("Failed to connect reverse splitcomb pjmedia_port: " + pjsua.lookup_error(status));
			}

			status = pjsua.pjsua_conf_connect(mAppConfig.mRingSlot, portId.get(0));
			if (0 == status) {
				LOG.info("Connected port " + portId.get(0) + " to ring port");
			} else {
				LOG.warn("Failed to connect " + portId.get(0) + " to ring port: " + pjsua.lookup_error(status));
			}

			// Recorded so detachSecondaryPlayback, run when the ring stops, can undo this routing.
			mAppConfig.mSecondarySlot = portId.get(0);
			LOG.info("Attached secondary ringtone playback device " + mAppConfig.mSecondarySlot);
			return true;
		}
		return false;
	}

	/**
	 * Detach secondary playback.
	 */
	private boolean detachSecondaryPlayback() {

		if (mAppConfig.mSecondarySlot != -1) {

			LOG.info("Detaching secondary ringtone playback device " + mAppConfig.mSecondarySlot);

			if (0 != pjsua.pjsua_conf_disconnect(mAppConfig.mRingSlot, mAppConfig.mSecondarySlot)) {
				LOG.warn("Unable to disconnect from ring port");
				return false;
			}

			if (0 != pjsua.pjmedia_snd_port_disconnect(mAppConfig.mSecondaryOutputPort)) {
				LOG.warn("Unable to disconnect sound port");
				return false;
			}

			if (0 != pjsua.pjsua_conf_remove_port(mAppConfig.mSecondarySlot)) {
				LOG.warn("Unable to remove secondary port");
				return false;
			}

			if (0 != pjsua.pjmedia_snd_port_destroy(mAppConfig.mSecondaryOutputPort)) {
				LOG.warn("Unable to destroy sound port");
				return false;
			}
		}
		return true;
	}

	/**
	 * Registers a watch dog on an active call. Note that this method and the resulting thread it spawns is NOT REGISTERED.
	 * 
	 * @param call
	 */
	private void registerWatchDog(final SoftphoneCall call) {

		LOG.info("Registering watchdog for call " + call.mCallId);
		// Shared stop flag. onHangup clears it and interrupts the thread, and the thread clears it
		// itself when it exits for any reason.
		final AtomicBoolean isRunning = new AtomicBoolean(true);
		Thread watchDogThread = new Thread() {

			// Packet totals from the previous sample, and how many samples in a row each direction
			// has not moved. They start at 0, so the first sample with traffic only sets the
			// baseline.
			private long mRxPackets = 0;
			private long mTxPackets = 0;
			private int mRxSameCount = 0;
			private int mTxSameCount = 0;
			{
				setName("call-" + call.mCallId + "-watchdog");
				setDaemon(true);
			}

			@Override public void run() {
				try {
					LOG.info("Starting watchdog for call " + call.mCallId);
					// Each loop sleeps 5000 ms before sampling, so the first check comes five
					// seconds after the thread starts.
					do {
						Thread.sleep(WATCHDOG_TIMEOUT_MS);

						// isActive waits on a registered thread, so this daemon thread never calls
						// pjsua directly.
						if (!call.isActive()) {
							LOG.warn("Call is not active, stopping watchdog.");
							return;
						}

						// Stat call
						boolean updated = syncOnRegistered(new Callable<Boolean>() {
							@Override public Boolean call() throws Exception {
								return call.updateStatistics();
							}
						});
						if (!updated) {
							LOG.error("Failed to stat call. Cancelling watchdog.");
							return;
						}

						// Samples with no streams, or with a media status other than active, are
						// skipped without touching the counters. Time spent in those states
						// therefore does not count toward the timeout.
						int numStreams = call.mSummary.getNum_streams();
						int mediaStatus = call.mSummary.getMediaStatus();
						if (numStreams <= 0) {
							LOG.info("RTP watchdog sample skipped because call has no streams.");
						} else if (mediaStatus != pjsua.PJSUA_CALL_MEDIA_ACTIVE) {
							LOG.info("RTP watchdog sample skipped because of call media status: " + pjsua.lookupMediaStatus(mediaStatus));
						} else {
							// Enhanced RTP tests
							MediaStatistics stat = new MediaStatistics(call);
							// Listeners get a statistics snapshot on every sample that is counted,
							// roughly every five seconds while media is active.
							for (SoftphoneCallListener listener : call.mCallListeners) {
								listener.onCallStatistics(call, stat);
							}

							if (numStreams > 1) {
								LOG.warn("Multiple streams available, using first");
							}

							// Only the first stream is examined. Example: rx totals of 120 on
							// seven samples in a row; the first sets the baseline, the next six
							// raise mRxSameCount to 6, which equals WATCHDOG_TRIES, and the call
							// is hung up about 35 s after the thread started.
							long rxPackets = call.mSummary.rxStreams.get(0).getPackets();
							long txPackets = call.mSummary.txStreams.get(0).getPackets();

							if (mRxPackets == rxPackets) {
								mRxSameCount++;
								LOG.warn("No incoming media detected for " + mRxSameCount * WATCHDOG_TIMEOUT_MS / 1000 + "s");
							} else {
								mRxPackets = rxPackets;
								mRxSameCount = 0;
							}
							if (mTxPackets == txPackets) {
								mTxSameCount++;
								LOG.warn("No outgoing media detected for " + mTxSameCount * WATCHDOG_TIMEOUT_MS / 1000 + "s");
							} else {
								mTxPackets = txPackets;
								mTxSameCount = 0;
							}

							// Hang up once either direction has been without packets for the allowed number of samples
							boolean rx = (mRxSameCount >= WATCHDOG_TRIES);
							boolean tx = (mTxSameCount >= WATCHDOG_TRIES);
							if (rx || tx) {
								LOG.warn("No RTP registered during 30s (RX:" + mRxSameCount + " | TX:" + mTxSameCount + "), forcing call hangup");

								// The media error is set before hanging up, so getHangupCause
								// reports TIMEOUT instead of LOCAL for this call.
								call.setMediaError();
								if (call.hangup()) {
									LOG.info("Watchdog hung up call " + call.mCallId + " successfully");
									return;
								}

								LOG.warn("Failed to force hangup of call " + call.mCallId + ". No network?");
								return;
							}
						}
					} while (isRunning.get());
				} catch (IllegalStateException e) {
					LOG.warn("Illegal state during watchdog poke", e);
				} catch (InterruptedException e) {
					// An interrupt from onHangup clears isRunning first, so only unexpected
					// interrupts are logged.
					if (isRunning.get()) {
						LOG.warn("Interrupted during watchdog execution", e);
					}
				} catch (ExecutionException e) {
					LOG.warn("Failed during watchdog execution", e);
				} finally {
					LOG.info("Stopping watchdog for call " + call.mCallId);
					isRunning.set(false);
				}
			}
		};

		// The thread starts from onCallConnected rather than here. When media becomes active
		// again, on_call_media_state registers a new watchdog before notifying listeners. This
		// older listener then finds its thread already started, stops it and removes itself,
		// leaving the new one in charge.
		call.addListener(new SoftphoneCallAdapter() {

			@Override public void onCallConnected(SoftphoneCall call) {
				if (watchDogThread.getState() == Thread.State.NEW) {
					watchDogThread.start();
				} else {
					// Media is active again and a new watchdog was registered for it: hand over to that one
					onHangup(call);
					call.removeListener(this);
				}
			}

			// Interrupting wakes the thread from its sleep, so it exits right away instead of
			// after the next sample.
			@Override public void onHangup(SoftphoneCall call) {
				isRunning.set(false);
				watchDogThread.interrupt();
			}
		});
	}

	/**
	 * Each handler goes through wrap, so it runs with its native thread registered. setup stores
	 * the result in the static CALLBACK so it stays reachable while pjsua holds it.
	 */
	private pjsua_callback createCallback() {

		/**
		 * Set up the pjsua callbacks, each wrapped so that it runs on a registered thread
		 */
		pjsua_callback callback = new pjsua_callback();

		/** Callback for call media state: active, hold etc. */
		callback.on_call_media_state = wrap(new pjsua_callback.on_call_media_state_callback() {
			@Override public void apply(final int call_id) {

				// Only the change to active media is handled here. Other media states reach no
				// listener and leave tones untouched.
				SoftphoneCall call = mCalls.get(call_id);
				if (call != null) {

					pjsua_call_info call_info = new pjsua_call_info();
					int callInfoStatus = pjsua.pjsua_call_get_info(call_id, call_info);
					if (callInfoStatus == 0) {

						SoftphoneCallInfo info = new SoftphoneCallInfo(call_info);
						if (info.mMediaStatus == pjsua.PJSUA_CALL_MEDIA_ACTIVE) {

							// Stop local tones
							if (mAppConfig.mUseRingtones) {
								// Any ringback, ring or busy tone stops once real media flows.
								stopRingtones();
							}

							if (!applyCallLevels(call)) {
								// We were unable to apply data, at least notify
								LOG.warn("Failed to apply call " + call.mCallId + " levels");
							}

							// Since we now have media, add a "watchdog" who tests the RTP data
							registerWatchDog(call);

							// Connects the call's slot to the sound device and the device to the
							// call. Listeners get onCallConnected only when both connections
							// succeed; otherwise the new watchdog never starts.
							int callToDevice = pjsua.pjsua_conf_connect(info.mConfSlot, 0);
							int deviceToCall = pjsua.pjsua_conf_connect(0, info.mConfSlot);
							if (0 == callToDevice && 0 == deviceToCall) {
								for (SoftphoneCallListener listener : call.mCallListeners) {
									listener.onCallConnected(call);
								}
							} else {
								if (callToDevice != 0) {
									LOG.warn("Error connecting bidirectional sound - " + info.mConfSlot + " to 0");
								} else if (deviceToCall != 0) {
									LOG.warn("Error connecting bidirectional sound - 0 to " + info.mConfSlot);
								}
							}
						}
					} else {
						LOG.error("Failed to get call info during on_call_media_state callback: " + pjsua.lookup_error(callInfoStatus));
					}
				} else {
					LOG.warn("Call " + call_id + " was not found when updating media state");
				}
			}
		});

		/** Callback for call state changes */
		callback.on_call_state = wrap(new pjsua_callback.on_call_state_callback() {
			@Override public void apply(final int call_id, pjsip_event evt) {

				SoftphoneCall call = mCalls.get(call_id);
				if (call != null) {

					pjsua_call_info call_info = new pjsua_call_info();
					int callInfoStatus = pjsua.pjsua_call_get_info(call_id, call_info);
					if (callInfoStatus == 0) {

						final SoftphoneCallInfo info = new SoftphoneCallInfo(call_info);
						int state = info.mState;

						/**
						 * Call disconnected: remove it, play local tones and notify listeners
						 */
						if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED || state == pjsip_inv_state.PJSIP_INV_STATE_NULL) {

							SoftphoneCall removedCall = removeCall(call);
							if (removedCall != null) {

								// connect_duration is 0 for calls that never connected. The
								// invite-error test and the statistics check below depend on that.
								int duration = call_info.connect_duration.sec.intValue();
								removedCall.setDuration(duration);
								// 486 (Busy Here) marks the call busy. An outgoing call that never
								// connected and ended with a final status of 300 or more, other
								// than 487 (Request Terminated) or 603 (Decline), counts as an
								// invite error. For example, a 404 with duration 0 qualifies,
								// while a 487 after our own cancel does not.
								if (info.mLastStatus == 486) {
									removedCall.setWasBusy(true);
								} else if (removedCall.getDirection() == SoftphoneCallDirection.OUTGOING && info.mLastStatus != 487 && info.mLastStatus != 603
										&& info.mLastStatus > 299 && duration == 0) {
									// Some kind of error occurred that's not just a regular cancel on our part
									removedCall.setInviteError(true);
								}

								// Skips incoming calls that ended with 486. on_incoming_call
								// refuses surplus calls with hangup(486) after adding them and
								// never announces them, so no tones or onHangup are produced for
								// them.
								if (removedCall.getDirection() != SoftphoneCallDirection.INCOMING || info.mLastStatus != 486) {

									// Stop the early media and generate reorder tone
									if (mAppConfig.mUseRingtones) {
										stopRingtones();
										// Play reorder tone
										if (removedCall.getDirection() == SoftphoneCallDirection.OUTGOING) {
											// An outgoing busy plays the busy tone. Other invite
											// errors play the reorder tone once.
											if (info.mLastStatus == 486) {
												startBusyTone();
											} else if (removedCall.inviteError()) {
												playReorderTone();
											}
										}
									}

									MediaStatistics stat;
									// Statistics are gathered only for calls that connected and
									// whose stats can still be read. Each listener then receives
									// them just before its onHangup.
									if (duration > 0 && removedCall.updateStatistics()) {
										stat = new MediaStatistics(removedCall);
									} else {
										stat = null;
									}

									for (SoftphoneCallListener listener : removedCall.mCallListeners) {
										if (stat != null) {
											listener.onCallStatistics(removedCall, stat);
										}
										listener.onHangup(removedCall);
									}
								} else {
									LOG.info("Declined incoming call " + call_id);
								}
							} else {
								LOG.warn("Unable to locate call " + call_id + " for removal");
							}

							// 180 Ringing
						} else if (state == pjsip_inv_state.PJSIP_INV_STATE_EARLY && info.mLastStatus == 180) {

							// A 180 starts a local tone: the ring for incoming calls, and ringback
							// for outgoing calls unless an earlier 183 carried a body, in which
							// case the far end's early media is heard instead.
							if (mAppConfig.mUseRingtones) {
								if (call.getDirection() == SoftphoneCallDirection.INCOMING) {
									startIncomingRingtone();
								} else { // Start ring tone only in the absence of "early-media"
									if (!call.mEarlyMedia) {
										startProgressRingtone();
									}
								}
							}

							for (SoftphoneCallListener listener : call.mCallListeners) {
								listener.onRinging(call);
							}
							//183 Session Progress
						} else if(state == pjsip_inv_state.PJSIP_INV_STATE_EARLY && info.mLastStatus == 183){
							// A 183 whose Content-Length is a non-zero number is taken to carry
							// SDP and flags early media, so a later 180 does not start ringback.
							// "0" leaves the flag alone, and a missing or non-numeric value is
							// only logged.
							String length = null;
							pjsip_rx_data rxdata = pjsua.get_rx_data(evt);
							if (rxdata != null) {
								length = getSIPHeader(rxdata.msg_info.msg_buf, "Content-Length");
							}
							if (length != null && length.matches("^[0-9]+$")) {
								if (!"0".equals(length)) {
									LOG.info("Session progress has SDP Content-Length: " + length + ". Assuming early media");
									call.setEarlyMedia(true);
								} else {
									LOG.info("Session progress has SDP Content-Length: 0. Assuming no early media");
								}
							} else {
								LOG.warn("Failed to read 'Content-Length' from Session Progress");
							}
						}
					} else {
						LOG.error("Failed to get call info during on_call_state callback: " + pjsua.lookup_error(callInfoStatus));
					}
				} else {
					LOG.warn("Call " + call_id + " was not found when updating call state (" + evt + ")");
				}
			}
		});

		/** On registration state change */
		callback.on_reg_state = wrap(new pjsua_callback.on_reg_state_callback() {
			// Reads fresh account info from pjsua and passes its has_registration flag to every
			// account listener.
			@Override public void apply(final int acc_id) {

				SoftphoneAccount account = mAccounts.get(acc_id);
				if (account != null) {

					SoftphoneAccountInfo info = account.getInfo();
					for (SoftphoneAccountListener listener : account.mAccountListeners) {
						listener.onRegistrationChange(account, info.isRegistered());
					}
				} else {
					LOG.warn("Account " + acc_id + " was not found");
				}
			}
		});

		/** Hangs up media-less incoming calls when a CANCEL they received changes transaction state */
		callback.on_call_tsx_state = wrap(new pjsua_callback.on_call_tsx_state_callback() {
			@Override public void apply(int call_id, pjsip_transaction tsx, pjsip_event e) {

				// Matches transactions where this side is the server of a CANCEL, meaning the
				// remote cancelled its INVITE. Calls that already have media are left alone.
				if (tsx.method.id == pjsip_method_e.PJSIP_CANCEL_METHOD && tsx.role == pjsip_role_e.PJSIP_ROLE_UAS) {

					SoftphoneCall call = mCalls.get(call_id);
					if (call != null && !call.hasMedia(false)) {
						LOG.info("Hanging up (media-less) call with call id " + call_id + " since call was cancelled (event type: " + e.type + ")");
						call.hangup();
					}
				}
			}
		});

		/** What to do on incoming call */
		callback.on_incoming_call = wrap(new pjsua_callback.on_incoming_call_callback() {
			@Override public void apply(final int acc_id, final int call_id, pjsip_rx_data rdata) {

				// Auto-answer is requested by an Alert-Info header that is exactly AA, with or
				// without surrounding quotes.
				boolean autoAnswer;
				if (rdata != null && rdata.msg_info != null && rdata.msg_info.msg_buf != null) {

					String alertInfo = getSIPHeader(rdata.msg_info.msg_buf, "Alert-Info");
					autoAnswer = "AA".equals(alertInfo) || "\"AA\"".equals(alertInfo);
				} else {
					autoAnswer = false;
				}

				SoftphoneAccount account = mAccounts.get(acc_id);
				if (account != null) {

					pjsua_call_info call_info = new pjsua_call_info();
					int callInfoStatus = pjsua.pjsua_call_get_info(call_id, call_info);
					if (callInfoStatus == 0) {

						SoftphoneAccountInfo accountInfo = account.getInfo();
						SoftphoneCall call = new SoftphoneCall(account, SoftphoneCallDirection.INCOMING, autoAnswer, call_id, call_info);
						if (accountInfo != null) {

							SoftphoneCallInfo callInfo = new SoftphoneCallInfo(call_info);
							String localInfo = callInfo.mLocalInfo;
							String accountURI = accountInfo.getURI();
							// Extracts the user part of the called URI. For local info
							// <sip:1001@host>, the text after "sip:" is "1001@host>", and cutting
							// at "@" gives "1001". With no "@", max() keeps the cut at 0, which
							// gives an empty user part that will not match.
							String userPartOnIncomingCall = localInfo.substring(localInfo.indexOf("sip:") + 4);
							userPartOnIncomingCall = userPartOnIncomingCall.substring(0, Math.max(0, userPartOnIncomingCall.indexOf("@")));
							String accountUser = accountURI.substring(accountURI.indexOf("sip:") + 4);
							accountUser = accountUser.substring(0, accountUser.indexOf("@"));
							if (LOG.isDebugEnabled()) LOG.debug("User specified on incoming call: '" + userPartOnIncomingCall + "', the account is '" + accountUser + "'");
							// Deny the incoming call if it specifies a user who belongs to another account
							if (!userPartOnIncomingCall.equals(accountUser)) {

								LOG.warn("Denying incoming call to local-party '" + userPartOnIncomingCall + "'");
								// SIP 404 -> Not-found
								call.hangup(404, false);
							} else {

								// Added before counting, so this call is included in callCount.
								addCall(call);

								// Counts calls on this account only. Calls on other accounts are
								// logged and left out of the count.
								long callCount = 0;
								long totalCount = pjsua.pjsua_call_get_count();
								for (SoftphoneCall sc : mCalls.values()) {

									if (sc.getAccount() == account) {

										callCount++;
									} else {

										if (sc.getAccount() == null) {
											LOG.warn("Found call with NULL account");
										} else {
											LOG.warn("Found call on other account " + sc.getAccount() + ", id = " + sc.getAccount().mAccountId);
										}
									}
								}

								LOG.debug("callCount = " + callCount + ", totalCount = " + totalCount + ", calls.size = " + mCalls.size());
								// One call means this is the only call on the account, so
								// listeners hear about it at once. Example: an idle phone gets
								// callCount 1; with one call already up, callCount is 2 and the
								// else branch decides.
								if (callCount == 1) {

									LOG.debug("We have " + account.mAccountListeners.size() + " registered account listeners");
									for (SoftphoneAccountListener listener : account.mAccountListeners) {
										listener.onIncomingCall(call);
									}
								} else {
									// An auto-answer call is only accepted if no other call has media or early media
									boolean haveMedia = false;
									// Any other call with media or early media blocks even an
									// auto-answer call. The new call's own entry is skipped by id.
									for(SoftphoneCall c : mCalls.values()) {
										if(c.mCallId == call.mCallId) {
											continue;
										}
										haveMedia |= c.hasEarlyMedia() || c.hasMedia(false);
									}
									if (!haveMedia && call.mAutoAnswer) {

										LOG.info("We now have " + callCount + " calls but no media and the incoming call is an autoanswer call, accepting it");
										for (SoftphoneAccountListener listener : account.mAccountListeners) {
											listener.onIncomingCall(call);
										}
									} else {

										LOG.debug("Hanging up incoming call " + call_id + " because of already existing calls (" + callCount + ")");
										// 486 refuses the surplus call without a registered-thread
										// hop, since this already runs on one. The call stays in
										// mCalls until its disconnect callback removes it without
										// telling listeners.
										if (call.hangup(486, false)) {
											LOG.debug("Call " + call_id + " was hung up successfully");
										} else {
											LOG.warn("Call " + call_id + " hang up failed");
										}

										if (callCount == 0) {
											LOG.error("------------------------------------------------------------------ BUG DETECTED!");
											LOG.error("------------------------------------------------------------------ BUG DETECTED!");
											LOG.error("BUG DETECTED! > total count = " + totalCount + " ==> " + callCount + " != " + mCalls.size());
											LOG.error("------------------------------------------------------------------ BUG DETECTED!");
											LOG.error("------------------------------------------------------------------ BUG DETECTED!");
										}
									}
								}
							}
						} else {
							LOG.warn("Account " + acc_id + " info was not found on incoming call");
						}
					} else {
						LOG.error("Failed to get call info during on_incoming_call callback: " + pjsua.lookup_error(callInfoStatus));
					}
				} else {
					LOG.error("Account " + acc_id + " was not found");
				}
			}
		});

		/** What to do on incoming DTMF */
		callback.on_dtmf_digit = wrap(new pjsua_callback.on_dtmf_digit_callback() {
			@Override public void apply(int call_id, int digit) {

				SoftphoneCall call = mCalls.get(call_id);
				if (call != null) {

					// The digit value is cast straight to char before the listeners get it.
					char dtmf = (char) digit;
					for (SoftphoneCallListener listener : call.mCallListeners) {
						listener.onDTMFDigit(call, dtmf);
					}
				} else {
					LOG.error("Call " + call_id + " was not found when receiving DTMF");
				}
			}
		});

		return callback;
	}

	/**
	 * Extracts the first occurrence of a header from a SIP message
	 * 
	 * @param sipMessage SIP message containing header
	 * @param header Which header is being requested
	 * @return The value of the requested header or null if not found
	 */
	private static String getSIPHeader(String sipMessage, String header) {

		// Example: for header "Content-Length" the key is "content-length:". The line
		// "Content-Length:  142" matches after trimming, and the text after the key is trimmed to
		// "142". Matching uses lowercase, but the returned value keeps its original case.
		String result = null;
		if (sipMessage != null && header != null) {

			// SIP headers are case-insensitive
			String key = header.toLowerCase() + ":";
			// Splitting on \n and trimming each line also removes the trailing \r of CRLF line
			// endings.
			for (String line : sipMessage.split("\n")) {

				String trimmed = line.trim().toLowerCase();

				// If the line is empty, we have reached the end of the headers
				// I.e. we are not interested in the SDP data
				if (trimmed.equals("")) {
					break;
				}

				if (trimmed.startsWith(key)) {

					result = line.trim().substring(key.length()).trim();
					// Only the first matching line is returned. Later duplicates of the header are
					// ignored.
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Adds the current native callback thread to pjsua's registered set so pjsua calls can be made
	 * from it. Throws if pjsua refuses.
	 */
	private static void registerThread() {
		Thread thread = Thread.currentThread();
		if (!pjsua.addRegisteredThread(thread)) {
			throw new RuntimeException("Failed to add registered thread: " + thread);
		}
	}

	/**
	 * The counterpart to registerThread, run in each wrapper's finally block. Throws if pjsua does
	 * not know the thread.
	 */
	private static void unregisterThread() {
		if (!pjsua.removeRegisteredThread(Thread.currentThread())) {
			throw new RuntimeException("Failed to remove registered thread: " + Thread.currentThread());
		}
	}

	/**
	 * Static, so each Softphone's initializer gets its own number in the callback thread names.
	 */
	private static final AtomicInteger INITIALIZER_COUNT = new AtomicInteger(0);
	// Runs native callbacks on named daemon threads
	private final CallbackThreadInitializer mCallbackInitializer = new CallbackThreadInitializer() {

		// Threads are named from this prefix plus the callback's identity hash in hex, for example
		// pjsua-callback-0-0x1b6d3586.
		private final String mName = "pjsua-callback-" + INITIALIZER_COUNT.getAndIncrement();
		{
			LOG.info("pjsua-callback-thread initialized: " + mName + " (on " + Thread.currentThread() + ")");
		}

		// Returning false keeps the native thread attached to the JVM after each callback returns,
		// instead of detaching it every time.
		@Override public boolean detach(Callback cb) {
			return false;
		}

		@Override public String getName(Callback cb) {

			return String.format("%s-0x%x", mName, System.identityHashCode(cb));
		}

		@Override public ThreadGroup getThreadGroup(Callback cb) {
			return super.getThreadGroup(cb);
		}

		// Daemon, so threads attached for callbacks never keep the JVM alive on their own.
		@Override public boolean isDaemon(Callback cb) {
			return true;
		}
	};

	/**
	 * Every wrap overload follows the same pattern: register the native thread, run the handler,
	 * and unregister in finally even if the handler throws. It also sets mCallbackInitializer so
	 * JNA names the thread and makes it a daemon.
	 */
	private pjsua_callback.on_call_state_callback wrap(final pjsua_callback.on_call_state_callback on_call_state_callback) {

		pjsua_callback.on_call_state_callback cb = new pjsua_callback.on_call_state_callback() {
			@Override public void apply(int call_id, pjsip_event e) {
				try {
					registerThread();
					on_call_state_callback.apply(call_id, e);
				} finally {
					unregisterThread();
				}
			}
		};
		Native.setCallbackThreadInitializer(cb, mCallbackInitializer);
		return cb;
	}

	/**
	 * Same register, run and unregister wrapper, for transaction state callbacks.
	 */
	private pjsua_callback.on_call_tsx_state_callback wrap(final pjsua_callback.on_call_tsx_state_callback on_call_tsx_state_callback) {

		pjsua_callback.on_call_tsx_state_callback cb = new pjsua_callback.on_call_tsx_state_callback() {
			@Override public void apply(int call_id, pjsip_transaction tsx, pjsip_event e) {
				try {
					registerThread();
					on_call_tsx_state_callback.apply(call_id, tsx, e);
				} finally {
					unregisterThread();
				}
			}
		};
		Native.setCallbackThreadInitializer(cb, mCallbackInitializer);
		return cb;
	}

	/**
	 * Same wrapper for media state callbacks, which connect calls to the bridge and start
	 * watchdogs.
	 */
	private pjsua_callback.on_call_media_state_callback wrap(final pjsua_callback.on_call_media_state_callback on_call_media_state) {

		pjsua_callback.on_call_media_state_callback cb = new pjsua_callback.on_call_media_state_callback() {
			@Override public void apply(int call_id) {
				try {
					registerThread();
					on_call_media_state.apply(call_id);
				} finally {
					unregisterThread();
				}
			}
		};
		Native.setCallbackThreadInitializer(cb, mCallbackInitializer);
		return cb;
	}

	/**
	 * Same wrapper for registration state callbacks.
	 */
	private pjsua_callback.on_reg_state_callback wrap(final pjsua_callback.on_reg_state_callback on_reg_state_callback) {

		pjsua_callback.on_reg_state_callback cb = new pjsua_callback.on_reg_state_callback() {
			@Override public void apply(int acc_id) {
				try {
					registerThread();
					on_reg_state_callback.apply(acc_id);
				} finally {
					unregisterThread();
				}
			}
		};
		Native.setCallbackThreadInitializer(cb, mCallbackInitializer);
		return cb;
	}

	/**
	 * Same wrapper for incoming call callbacks, which can hang up calls directly because the
	 * thread is registered.
	 */
	private pjsua_callback.on_incoming_call_callback wrap(final pjsua_callback.on_incoming_call_callback on_incoming_call_callback) {

		pjsua_callback.on_incoming_call_callback cb = new pjsua_callback.on_incoming_call_callback() {
			@Override public void apply(int acc_id, int call_id, pjsip_rx_data rdata) {
				try {
					registerThread();
					on_incoming_call_callback.apply(acc_id, call_id, rdata);
				} finally {
					unregisterThread();
				}
			}
		};
		Native.setCallbackThreadInitializer(cb, mCallbackInitializer);
		return cb;
	}

	/**
	 * Same wrapper for DTMF digit callbacks.
	 */
	private pjsua_callback.on_dtmf_digit_callback wrap(final pjsua_callback.on_dtmf_digit_callback on_dtmf_digit_callback) {

		pjsua_callback.on_dtmf_digit_callback cb = new pjsua_callback.on_dtmf_digit_callback() {
			@Override public void apply(int call_id, int digit) {
				try {
					registerThread();
					on_dtmf_digit_callback.apply(call_id, digit);
				} finally {
					unregisterThread();
				}
			}
		};
		Native.setCallbackThreadInitializer(cb, mCallbackInitializer);
		return cb;
	}

	/**
	 * Copies len bytes out of the native buffer and decodes them with the platform default
	 * charset. trim removes surrounding whitespace such as a trailing newline.
	 */
	private pjsua_logging_config.cb_callback createLogCallback() {
		return new pjsua_logging_config.cb_callback() {

			@Override public void apply(int level, Pointer data, int len) {

				byte[] msg = new byte[len];
				data.read(0, msg, 0, len);
				String m = new String(msg).trim();
				// Native levels 0, 1 and 2 to 4 map to error, warn and info with an |N| prefix.
				// Anything higher goes to debug with its level number as the prefix.
				switch (level) {
				case 0:
					LOG.error("|N| " + m);
					break;
				case 1:
					LOG.warn("|N| " + m);
					break;
				case 2:
				case 3:
				case 4:
					LOG.info("|N| " + m);
					break;
				default:
					LOG.debug("|" + level + "| " + m);
				}
			}
		};
	}

	/**
	 * Pass true when calling from an arbitrary thread, so the refresh runs on a registered thread.
	 * Pass false only when already on one.
	 */
	public void reloadAudioDeviceList(boolean runOnRegistered) {
		if (runOnRegistered) {
			try {
				syncOnRegistered(new Callable<Void>() {
					@Override public Void call() throws Exception {
						reloadAudioDeviceList();
						return null;
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Interrupted while reloading the audio device list", e);
			} catch (ExecutionException e) {
				LOG.error("Failed to reload the audio device list", e);
			}
		} else {
			reloadAudioDeviceList();
		}
	}

	/**
	 * Fetches devices from pjsua
	 */
	private void reloadAudioDeviceList() {

		// A refresh failure is only logged. Enumeration below still runs on whatever device list
		// pjmedia already has.
		int status = pjsua.pjmedia_aud_dev_refresh();
		if (status != 0) {
			LOG.warn("Failed to refresh audio devices: " + pjsua.lookup_error(status));
		}

		// This wrapping exercise creates the AudioDevice list and also guarantees that the
		// response we have (from the native code) will not be wiped away by a later
		// refresh (which in turn refreshes the actual pjmedia_aud_dev_info array).

		// Retrieve fresh array of device info
		pjmedia_aud_dev_info[] devices = getAvailableAudioDevices();
		synchronized (mAudioDevices) {

			// Empty list
			mAudioDevices.clear();

			// Fill with snapshot of info
			if (devices != null) {
				for (int i = 0; i < devices.length; i++) {
					// The id is the enumeration index. It is the same number setAudioDevices
					// passes to pjsua_set_snd_dev and the device getters compare with
					// pjsua_get_snd_dev.
					mAudioDevices.add(new AudioDevice(i, devices[i]));
				}
			}
		}
	}

	/**
	 * List audio devices that have been retrieved by calling pjsua.
	 * 
	 * This is a pure java operation; it does not use native code.
	 * 
	 * @return List of devices
	 */
	public List<AudioDevice> listAudioDevices() {
		// Read-only view of the cached list. It reflects the last reloadAudioDeviceList and does
		// not call pjsua.
		return Collections.unmodifiableList(mAudioDevices);
	}

	/**
	 * Asks for up to pjmedia_aud_dev_count entries and returns only as many as pjsua filled. A
	 * failure or zero devices gives an empty array, never null.
	 */
	private pjmedia_aud_dev_info[] getAvailableAudioDevices() {
		int devcount = pjsua.pjmedia_aud_dev_count();
		if (devcount > 0) {
			pjmedia_aud_dev_info[] infos = new pjmedia_aud_dev_info[devcount];
			IntByReference count = new IntByReference(infos.length);
			int status = pjsua.I.INSTANCE.pjsua_enum_aud_devs(infos, count);
			if (0 == status) {
				pjmedia_aud_dev_info[] res = new pjmedia_aud_dev_info[count.getValue()];
				for (int i = 0; i < res.length; i++) {
					res[i] = infos[i];
				}
				return res;
			}
			LOG.warn("Failed to enumerate audio devices: " + pjsua.lookup_error(status));
		} else {
			LOG.warn("No audio devices found");
		}
		return new pjmedia_aud_dev_info[0];
	}

	/**
	 * Retrieve capture device currently in use.
	 * 
	 * This can only be done by asking native code and thus might be a little bit slower. Always retrieve this value if you need "the very latest"
	 * value.
	 * 
	 * @return Current capture device or null if the operation was not successful or the capture device could not be determined
	 */
	public AudioDevice getCaptureDevice() {
		// Asks pjsua which capture device is in use and looks its id up in the cached list. When
		// the lookup fails or the id is not cached, it falls back to the default capture device
		// matched by name and driver, which can still be null.
		try {
			return syncOnRegistered(new Callable<AudioDevice>() {
				@Override public AudioDevice call() throws Exception {

					IntBuffer capture_dev = IntBuffer.allocate(1);
					IntBuffer playback_dev = IntBuffer.allocate(1);
					int status = pjsua.pjsua_get_snd_dev(capture_dev, playback_dev);

					// The buffer is read even when the status is non-zero. The value is used only
					// on success.
					int captureId = capture_dev.get();
					if (status == 0) {
						for (AudioDevice device : mAudioDevices) {
							if (device.getId() == captureId) {
								return device;
							}
						}
					} else {
						LOG.error("Failed to retrieve current capture device: " + pjsua.lookup_error(status));
					}
					return getDefaultCaptureDevice();
				}
			});
		} catch (InterruptedException e) {
			LOG.error("Interrupted while retrieving capture device", e);
		} catch (ExecutionException e) {
			LOG.error("Failed to retrieve capture device", e);
		}
		return null;
	}

	/**
	 * Resolves the default device by name and driver against the cached list. It returns null if
	 * no cached device with inputs matches.
	 */
	public AudioDevice getDefaultCaptureDevice() {
		pjmedia_aud_dev_info info = new pjmedia_aud_dev_info();
		pjsua.pjmedia_aud_dev_get_info(pjsua.PJMEDIA_AUD_DEFAULT_CAPTURE_DEV, info);
		return findDevice(info, true);
	}

	/**
	 * Retrieve playback device currently in use.
	 * 
	 * This can only be done by asking native code and thus might be a little bit slower. Always retrieve this value if you need "the very latest"
	 * value.
	 * 
	 * @return Current playback device or null if the operation was not successful or the playback device could not be determined
	 */
	public AudioDevice getPlaybackDevice() {

		try {
			return syncOnRegistered(new Callable<AudioDevice>() {
				@Override public AudioDevice call() throws Exception {

					IntBuffer capture_dev = IntBuffer.allocate(1);
					IntBuffer playback_dev = IntBuffer.allocate(1);
					int status = pjsua.pjsua_get_snd_dev(capture_dev, playback_dev);

					int playbackId = playback_dev.get();
					if (status == 0) {
						for (AudioDevice device : mAudioDevices) {
							if (device.getId() == playbackId) {
								return device;
							}
						}
					} else {
						LOG.error("Failed to retrieve current playback device: " + pjsua.lookup_error(status));
					}
					return getDefaultPlaybackDevice();

				}
			});
		} catch (InterruptedException e) {
			LOG.error("Interrupted while retrieving playback device", e);
		} catch (ExecutionException e) {
			LOG.error("Failed to retrieve playback device", e);
		}

		return null;
	}

	/**
	 * Returns the first cached device that has the requested direction (at least one input or
	 * output) and whose name and driver equal those in info.
	 */
	private AudioDevice findDevice(pjmedia_aud_dev_info info, boolean capture) {

		for (AudioDevice device : mAudioDevices) {

			boolean hasDirection;
			if (capture) {
				hasDirection = device.getInputCount() > 0;
			} else {
				hasDirection = device.getOutputCount() > 0;
			}

			if (hasDirection && device.getName().equals(info.getName()) && device.getDriver().equals(info.getDriver())) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Same as the capture lookup, but requires at least one output channel.
	 */
	public AudioDevice getDefaultPlaybackDevice() {

		pjmedia_aud_dev_info info = new pjmedia_aud_dev_info();
		pjsua.pjmedia_aud_dev_get_info(pjsua.PJMEDIA_AUD_DEFAULT_PLAYBACK_DEV, info);
		return findDevice(info, false);
	}

	/**
	 * Set audio devices used by the phone. Either may be null, which selects the default device.
	 * 
	 * @param captureDevice
	 * @param playbackDevice
	 * @return True if the devices were set successfully and false otherwise
	 */
	public boolean setAudioDevices(final AudioDevice captureDevice, final AudioDevice playbackDevice) {

		// A null device selects pjsua's default-device constant. The playback id is stored as
		// primary only after pjsua accepts the pair, so setSecondaryRingtoneDevice can refuse the
		// same device.
		final int capId = (captureDevice != null) ? captureDevice.getId() : pjsua.PJMEDIA_AUD_DEFAULT_CAPTURE_DEV;
		final int playId = (playbackDevice != null) ? playbackDevice.getId() : pjsua.PJMEDIA_AUD_DEFAULT_PLAYBACK_DEV;
		try {
			return syncOnRegistered(new Callable<Boolean>() {
				@Override public Boolean call() throws Exception {

					int status = pjsua.pjsua_set_snd_dev(capId, playId);
					if (status == 0) {
						mAppConfig.mPrimaryPlaybackDevice = playId;
						return true;
					} else {
						LOG.warn("Failed to set audio devices: " + pjsua.lookup_error(status));
						return false;
					}
				}
			});
		} catch (InterruptedException e) {
			LOG.error("Unable to set audio devices", e);
		} catch (ExecutionException e) {
			LOG.error("Unable to set audio devices", e);
		}

		return false;
	}

	/**
	 * Attempt to a secondary audio output that will only be physical when in ring-mode. The added output has the benefit of having it's own sound
	 * port and thus it's own timings.
	 * 
	 * @param device
	 * @return True if it was possible to set the secondary device
	 */
	public boolean setSecondaryRingtoneDevice(final AudioDevice device) {

		// If this is not the first call, detach the old device
		if (mAppConfig.mSecondaryPlaybackDevice != -1) {

			// Any previous secondary routing is torn down on a registered thread before the id is
			// cleared.
			try {
				syncOnRegistered(new Callable<Void>() {
					@Override public Void call() {
						detachSecondaryPlayback();
						return null;
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Unable to detach secondary ringtone device", e);
			} catch (ExecutionException e) {
				LOG.error("Failed to detach secondary ringtone device", e);
			}
		}
		// Cleared on the calling thread, so even a failed detach leaves no secondary device
		// configured.
		mAppConfig.mSecondaryPlaybackDevice = -1;

		// Returning true even if the operation failed for now
		if (device != null) {

			try {
				return syncOnRegistered(new Callable<Boolean>() {
					@Override public Boolean call() throws Exception {

						// Refused, returning false, when equal to the primary id from
						// setAudioDevices. Only the id is recorded here; the routing itself is
						// built when an incoming ring starts.
						if (device.getId() == mAppConfig.mPrimaryPlaybackDevice) {
							LOG.info("Not setting secondary output device because it is the same as the primary");
							return false;
						}

						mAppConfig.mSecondaryPlaybackDevice = device.getId();
						return true;
					}
				});

			} catch (InterruptedException e) {
				LOG.error("Interrupted when setting the secondary playback device", e);
				return true;
			} catch (ExecutionException e) {
				LOG.error("Failed to set the secondary playback device", e);
				return true;
			}
		} else {
			LOG.info("No secondary ringtone device");
		}

		return true;
	}

	/**
	 * Calls this method to apply RX & TX level to a call.
	 * 
	 * @param call
	 * @return True if the levels were applied and false otherwise
	 */
	private boolean applyCallLevels(final SoftphoneCall call) {

		// Reads the call's current slot and applies the stored TX then RX level. Returns false
		// when the info lookup fails or the call has no slot, and also when either adjustment
		// fails.
		SoftphoneCallInfo info = call.getInfo();

		if (info != null && info.mConfSlot != -1) {

			boolean success = true;

			/**
			 * tx - Adjust the signal level to be transmitted from the bridge to the specified port by making it louder or quieter. level is in 1.0 scale.
			 */
			if (0 != pjsua.pjsua_conf_adjust_tx_level(info.mConfSlot, mTxLevel.get())) {
				LOG.warn("Unable to adjust TX level on slot " + info.mConfSlot);
				success = false;
			}

			/**
			 * rx - Adjust the signal level to be received from the specified port (to the bridge) by making it louder or quieter. level is from 0 to
			 * infinity, where 0 means to mute, 1.0 means no level change, and 2.0 means double the volume.
			 */
			if (0 != pjsua.pjsua_conf_adjust_rx_level(info.mConfSlot, mRxLevel.get())) {
				LOG.warn("Unable to adjust RX level on slot " + info.mConfSlot);
				success = false;
			}

			return success;
		}

		return false;
	}

	/**
	 * Apply audio levels from this class
	 */
	public boolean applyAudioLevels() {

		// Pushes the stored RX and TX levels to every call with media, then applies the RX level
		// to the ringback and busy slots. Per-call failures are logged but do not change the
		// result; only the two tone slots can make it false.
		try {
			return syncOnRegistered(new Callable<Boolean>() {
				@Override public Boolean call() throws Exception {

					boolean success = true;
					for (SoftphoneCall call : mCalls.values()) {
						if (call.hasMedia(false)) {

							if (!applyCallLevels(call)) {
								LOG.warn("Unable to apply levels to call " + call.mCallId);
							}
						}
					}

					if (0 != pjsua.pjsua_conf_adjust_rx_level(mAppConfig.mRingbackSlot, mRxLevel.get())) {
						LOG.warn("Unable to adjust level for ringback");
						success = false;
					}

					if (0 != pjsua.pjsua_conf_adjust_rx_level(mAppConfig.mBusySlot, mRxLevel.get())) {
						LOG.warn("Unable to adjust level for busy");
						success = false;
					}

					return success;
				}
			});
		} catch (InterruptedException e) {
			LOG.error("Interrupted when applying call levels", e);
		} catch (ExecutionException e) {
			LOG.error("Failed to apply call levels", e);
		}
		return false;
	}

	/**
	 * Applies mRingtoneLevel to the ring and ring-sample slots. The level is set on the signal
	 * entering the bridge from the ring slot, so it also reaches the secondary device path.
	 */
	public boolean applyRingtoneLevel() {

		try {
			return syncOnRegistered(new Callable<Boolean>() {
				@Override public Boolean call() throws Exception {

					boolean success = true;

					// Apply level to ringtones
					if (0 != pjsua.pjsua_conf_adjust_rx_level(mAppConfig.mRingSlot, mRingtoneLevel.get())) {
						LOG.warn("Unable to adjust ringtone level");
						success = false;
					}
					if (0 != pjsua.pjsua_conf_adjust_rx_level(mAppConfig.mRingSampleSlot, mRingtoneLevel.get())) {
						LOG.warn("Unable to adjust ringtone level for ringtone samples");
						success = false;
					}
					return success;
				}
			});
		} catch (InterruptedException e) {
			LOG.error("Interrupted when applying player levels", e);
		} catch (ExecutionException e) {
			LOG.error("Failed to apply player levels", e);
		}
		return false;
	}

	/**
	 * Asks pjsua to hang up everything. The mCalls entries are removed later by the disconnect
	 * callbacks, and the result is true unless the task itself fails.
	 */
	public boolean hangupAllCalls() {

		try {
			return syncOnRegistered(new Callable<Boolean>() {
				@Override public Boolean call() throws Exception {
					pjsua.pjsua_call_hangup_all();
					return true;
				}
			});
		} catch (InterruptedException e) {
			LOG.error("Interrupted when hanging up all calls", e);
		} catch (ExecutionException e) {
			LOG.error("Failed to hang up all calls", e);
		}
		return false;
	}

	/**
	 * Stops the ring generator and loads the new cadence in loop mode. The ring slot's bridge
	 * connection is not touched, so a ring that is already connected continues with the new
	 * pattern.
	 */
	public boolean setIncomingRingtone(final Ringtone ringtone) {

		try {
			return syncOnRegistered(new Callable<Boolean>() {
				@Override public Boolean call() throws Exception {

					if (0 != pjsua.pjmedia_tonegen_stop(mAppConfig.mRingPort)) {
						LOG.error("Failed to stop tonegen");
						return false;
					}
					pjmedia_tone_desc[] descs = ringtone.toArray();
					int status;
					if (0 != (status = pjsua.I.INSTANCE.pjmedia_tonegen_play(mAppConfig.mRingPort, descs.length, descs, pjsua.PJMEDIA_TONEGEN_LOOP))) {
						LOG.error("Unable to play ring tones: " + pjsua.lookup_error(status));
						return false;
					}

					return true;
				}
			});
		} catch (InterruptedException e) {
			LOG.error("Interrupted while setting incoming ringtone", e);
		} catch (ExecutionException e) {
			LOG.error("Failed to set incoming ringtone", e);
		}
		return false;
	}

	/**
	 * These setters only store the level. RX and TX take effect on the next applyAudioLevels or
	 * when a call's media becomes active; the ringtone level takes effect on applyRingtoneLevel.
	 */
	public void setRXLevel(float level) {
		mRxLevel.set(level);
	}

	public void setTXLevel(float level) {
		mTxLevel.set(level);
	}

	public void setRingtoneLevel(float level) {
		mRingtoneLevel.set(level);
	}

	/**
	 * Checks the file on the calling thread, then creates and connects the player on a registered
	 * thread. The player goes into mPlayers right after startPlayback, which the EOF callback
	 * relies on to find it. level becomes the RX level of the player's bridge slot.
	 */
	public SoftphonePlayer playFile(final File file, final SoftphonePlayerListener listener, final float level) throws IOException {
		if (file != null && file.exists() && file.canRead()) {
			try {
				return syncOnRegistered(new Callable<SoftphonePlayer>() {
					@Override public SoftphonePlayer call() throws Exception {
						SoftphonePlayer player = new SoftphonePlayer(file, listener);
						if (player.startPlayback()) {
							mPlayers.put(player.mPlayerId, player);
							if (0 != pjsua.pjsua_conf_adjust_rx_level(player.mConfPort, level)) {
								LOG.warn("Unable to adjust player level");
							}
							return player;
						}
						LOG.warn("Unable to start sound playback");
						return null;
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Interrupted when playing audio", e);
			} catch (ExecutionException e) {
				LOG.error("Failed to play audio", e);
			}
		} else {
			LOG.error("Unable to locate file");
		}
		return null;
	}

	/** Class used to represent a PJSUA player */
	public final class SoftphonePlayer {

		private static final int PJMEDIA_FILE_NO_LOOP = 1;

		private final File mFile;
		private final SoftphonePlayerListener mListener;
		/**
		 * Guards start and stop. getAndSet turns a second start or a second stop into a no-op,
		 * whichever thread gets there first.
		 */
		private final AtomicBoolean mPlayerIsRunning = new AtomicBoolean(false);

		private int mPlayerId;
		/**
		 * Bridge slot fed by the player. It is connected to slot 0 while playing and disconnected
		 * in onStop.
		 */
		private int mConfPort;
		// Native code holds only a pointer to the end-of-file callback, so the player keeps it reachable
		private pjsua_wav_player_on_eof_callback mOnEof;

		protected SoftphonePlayer(File file, SoftphonePlayerListener listener) {
			mFile = file;
			mListener = listener;
		}

		/** @return true if the player started successfully */
		protected boolean startPlayback() {

			if (!mPlayerIsRunning.getAndSet(true)) {
				try {
					return syncOnRegistered(new Callable<Boolean>() {
						@Override public Boolean call() throws Exception {

							IntByReference playerId = new IntByReference(-1);
							if (0 == pjsua.pjsua_player_create(pj_str_t.alloc(mFile.getAbsolutePath(), false), PJMEDIA_FILE_NO_LOOP, playerId)) {

								final int pid = playerId.getValue();
								mPlayerId = pid;
								mConfPort = pjsua.pjsua_player_get_conf_port(pid);

								pjmedia_port[] playerPortHolder = new pjmedia_port[1];
								if (0 == pjsua.I.INSTANCE.pjsua_player_get_port(pid, playerPortHolder)) {

									if (0 == pjsua.pjsua_conf_connect(mConfPort, 0)) {

										// Runs on a native thread, looks the player up by id in
										// mPlayers and stops it with eof set to true. Exceptions
										// are caught so they never propagate back into native
										// code.
										pjsua_wav_player_on_eof_callback on_eof = new pjsua_wav_player_on_eof_callback() {
											@Override public void callback(pjmedia_port port, Pointer user_data) {
												LOG.debug("Wav file EOF callback: " + this + " (looking for player: " + pid + ")");
												try {
													SoftphonePlayer player = mPlayers.get(Integer.valueOf(pid));
													if (player != null) {
														player.onStop(true);
													} else {
														LOG.warn("Failed to locate player: " + pid + " in " + mPlayers.keySet());
													}
												} catch (Exception e) {
													LOG.error("Failed to stop WAV player", e);
												}
											}
										};
										Native.setCallbackThreadInitializer(on_eof, mCallbackInitializer);
										mOnEof = on_eof;
										pjsua.pjmedia_wav_player_set_eof_cb(playerPortHolder[0], null, on_eof);
										return true;
									} else {
										LOG.warn("Player " + pid + " was unable to connect to conf");
									}
								} else {
									LOG.warn("Player " + pid + " unable to get port");
								}
								// Any failure after creation destroys the native player, so no
								// player stays allocated without a Java owner.
								pjsua.pjsua_player_destroy(pid);
							} else {
								LOG.warn("Unable to create player");
							}
							return false;
						}
					});

				} catch (InterruptedException e) {
					LOG.error("Interrupted when starting player", e);
				} catch (ExecutionException e) {
					LOG.error("Execution failed when starting player", e);
				}
				return false;
			}

			LOG.info("Player is already running");
			return false;
		}

		/**
		 * Called when the WAV player either stops by it self or manually
		 * 
		 * @param eof True if the player reached the end and false otherwise
		 */
		protected final void onStop(boolean eof) {

			// Only the first stop does any work: it unregisters the player, disconnects it from
			// slot 0, destroys the native player, and then tells the listener whether it ended by
			// reaching EOF.
			if (mPlayerIsRunning.getAndSet(false)) {
				if (mPlayers.remove(mPlayerId) == null) {
					LOG.warn("Player that is stopping was not registered");
				}
				if (0 != pjsua.pjsua_conf_disconnect(mConfPort, 0)) {
					LOG.warn("Unable to disconnect player from conf");
				}
				if (0 != pjsua.pjsua_player_destroy(mPlayerId)) {
					LOG.warn("Unable to destroy player " + mPlayerId);
				}
				mListener.onStop(this, eof);
			} else {
				LOG.info("Player is already stopped");
			}
		}

		/** Stop the player */
		public void stopPlayback() {

			// Runs onStop(false) on a registered thread. After an EOF stop, onStop only logs that
			// the player is already stopped.
			try {
				syncOnRegistered(new Callable<Void>() {
					@Override public Void call() throws Exception {
						onStop(false);
						return null;
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Interrupted when stopping playback", e);
			} catch (ExecutionException e) {
				LOG.error("Failed to stop playback", e);
			}
		}
	}

	/** Basic implementation of account listener that does nothing */
	public static class SoftphoneAccountAdapter implements SoftphoneAccountListener {

		/** {@inheritDoc} */
		@Override public void onRegistrationChange(SoftphoneAccount account, boolean isRegistered) {
		}

		/** {@inheritDoc} */
		@Override public void onIncomingCall(SoftphoneCall call) {
		}
	}

	/** Basic implementation of a call listener that does nothing */
	public static class SoftphoneCallAdapter implements SoftphoneCallListener {

		/** {@inheritDoc} */
		@Override public void onDTMFDigit(SoftphoneCall call, char digit) {
		}

		/** {@inheritDoc} */
		@Override public void onRinging(SoftphoneCall call) {
		}

		/** {@inheritDoc} */
		@Override public void onCallConnected(SoftphoneCall call) {
		}

		/** {@inheritDoc} */
		@Override public void onHangup(SoftphoneCall call) {
		}

		/**
		 * Empty default, so subclasses override only the events they need.
		 */
		@Override
		public void onCallStatistics(SoftphoneCall call, MediaStatistics mediaStatistics) {
		}
	}

	/**
	 * A couple of exceptions can be thrown when placing an outgoing call. This is a base exception class that encompasses all failures when making a
	 * call.
	 */
	public static class CallFailureException extends Exception {
		/**
		 * The message comes from pjsua.lookup_error for the status that failed.
		 */
		public CallFailureException(String msg) {
			super(msg);
		}
	}

	/**
	 * Thrown by makeCall when pjsua reports that it failed to open the sound device.
	 */
	public static class CallFailureDeviceException extends CallFailureException {
		public CallFailureDeviceException(String msg) {
			super(msg);
		}
	}

	/**
	 * Thrown by makeCall when the status equals PJMEDIA_EAUD_DRIVER.
	 */
	public static class CallFailureDriverException extends CallFailureException {
		public CallFailureDriverException(String msg) {
			super(msg);
		}
	}

	/** Listener interface that receives information about calls' status */
	public interface SoftphoneCallListener {

		/**
		 * Called from the on_dtmf_digit callback on a native callback thread.
		 */
		void onDTMFDigit(SoftphoneCall call, char digit);

		/**
		 * Called on a 180 from on_call_state, after any local ring or ringback has started.
		 */
		void onRinging(SoftphoneCall call);

		/**
		 * Called from on_call_media_state only when both directions of the bridge connection
		 * succeed.
		 */
		void onCallConnected(SoftphoneCall call);

		/**
		 * Called once when the call is removed on disconnect, except for incoming calls that ended
		 * with 486.
		 */
		void onHangup(SoftphoneCall call);

		/**
		 * Delivered on {@link #onHangup(SoftphoneCall call)} and when a call is in call and a statistic sample can be generated.
		 */
		void onCallStatistics(SoftphoneCall call, MediaStatistics mediaStatistics);
	}

	/** Listener interface that receives information about the accounts' status */
	public interface SoftphoneAccountListener {

		/** Called when an account's registration status changes */
		void onRegistrationChange(SoftphoneAccount account, boolean isRegistered);

		/** Called when an account has an incoming call */
		void onIncomingCall(SoftphoneCall call);
	}

	/** Listener interface that is called on player events */
	public interface SoftphonePlayerListener {

		/** Called when a player stops (automatically or manually) */
		void onStop(SoftphonePlayer player, boolean finished);
	}

	/**
	 * Simple container of stat information
	 */
	public static class CallStatSummary {
		/**
		 * Filled by SoftphoneCall.updateStatistics: one rx and one tx RTCP entry per media index,
		 * with num_streams counting them, so index s of both lists is the same stream.
		 */
		private int num_streams = 0;
		private int media_status = 0;
		private final ArrayList<pjmedia_rtcp_stream_stat> rxStreams = new ArrayList<pjmedia_rtcp_stream_stat>();
		private final ArrayList<pjmedia_rtcp_stream_stat> txStreams = new ArrayList<pjmedia_rtcp_stream_stat>();

		public int getNum_streams() {
			return num_streams;
		}

		public int getMediaStatus() {
			return media_status;
		}
	}

	/**
	 * Class used to represent the statistics of a complete media session. Note that each session can have more than 1 stream. For more RTCP specific
	 * information please look into {@link StreamStatistics}.
	 */
	public final static class MediaStatistics {

		private final long mSampleTime;
		private final int mNumStreams;
		private final int mMediaStatus;
		private final ArrayList<StreamStatistics> mRxStreams;
		private final ArrayList<StreamStatistics> mTxStreams;

		/**
		 * Reads the call's current summary. updateStatistics always replaces mSummary with a new
		 * object, so this summary is not changed by later samples.
		 */
		private MediaStatistics(SoftphoneCall call) {

			CallStatSummary summary = call.mSummary;
			// Wall-clock milliseconds at construction, not the time pjsua gathered the stats.
			mSampleTime = System.currentTimeMillis();
			mMediaStatus = summary.getMediaStatus();
			mNumStreams = summary.num_streams;
			mRxStreams = new ArrayList<StreamStatistics>(mNumStreams);
			mTxStreams = new ArrayList<StreamStatistics>(mNumStreams);
			for (int s = 0; s < mNumStreams; s++) {
				mRxStreams.add(new StreamStatistics(summary.rxStreams.get(s)));
				mTxStreams.add(new StreamStatistics(summary.txStreams.get(s)));
			}
		}

		/** @return UNIX time in milliseconds of when this sample was retrieved */
		public long getSampleTime() {
			return mSampleTime;
		}

		/** Call media status */
		public int getMediaStatus() {
			return mMediaStatus;
		}

		/** True if media state is active and false otherwise */
		public boolean getMediaActive() {
			return (mMediaStatus == pjsua.PJSUA_CALL_MEDIA_ACTIVE);
		}

		/** @return Number of media streams */
		public int getNumStreams() {
			return mNumStreams;
		}

		/** @return Receiving stream statistics */
		public StreamStatistics getRxStreamStatistics(int i) {
			return mRxStreams.get(i);
		}

		/** @return Transmitting stream statistics */
		public StreamStatistics getTxStreamStatistics(int i) {
			return mTxStreams.get(i);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for (int s = 0; s < mNumStreams; s++) {
				sb.append(String.format("Stream %d:\nRX: %s,\nTX: %s\n\n", s, getRxStreamStatistics(s), getTxStreamStatistics(s)));
			}
			return sb.toString();
		}
	}

	public final class SoftphoneAccount {

		/**
		 * -1 until pjsua_acc_add succeeds in create.
		 */
		private int mAccountId;
		private pjsua_acc_config mAccountConfig;
		private String mRegistrar;
		private String mUri;
		/**
		 * Copy-on-write, so callbacks can iterate while listeners are added or removed from other
		 * threads.
		 */
		private final List<SoftphoneAccountListener> mAccountListeners;

		private SoftphoneAccount() {
			mAccountId = -1;
			mAccountListeners = new CopyOnWriteArrayList<SoftphoneAccountListener>();
		}

		public void addListener(SoftphoneAccountListener listener) {
			mAccountListeners.add(listener);
		}

		public boolean removeListener(SoftphoneAccountListener listener) {
			return mAccountListeners.remove(listener);
		}

		protected int getAccountId() {
			return mAccountId;
		}

		/**
		 * Can run only once per object. A second call throws because mAccountConfig is already
		 * set, even if the first add failed. Returns true only when pjsua assigned an id.
		 */
		protected boolean create(String registrar, final String realm, String username, final String password) {

			if (mAccountConfig != null) {
				throw new IllegalStateException("Account has already been created");
			} else {

				LOG.info("Creating softphone account for " + username + " (" + registrar + "/" + realm + ")");
				mRegistrar = registrar;
				// The URI is sip:username@registrar. It is used both as the account id and as the
				// registration URI.
				mUri = "sip:" + username + "@" + registrar;
				mAccountConfig = new pjsua_acc_config();

				pjsua.pjsua_acc_config_default(mAccountConfig);

				mAccountConfig.id = pj_str_t.alloc(mUri, true);
				// The same native string as id, so cleanUp frees it once through id.
				mAccountConfig.reg_uri = mAccountConfig.id;

				// No REGISTER is sent when the account is added, so setRegister(true) must be
				// called. reg_timeout is the registration expiry in seconds.
				mAccountConfig.register_on_acc_add = 0;
				mAccountConfig.cred_count = 1;
				mAccountConfig.reg_timeout = 120;
				mAccountConfig.allow_contact_rewrite = 0;
				mAccountConfig.lock_codec = 0;

				// Always set up the 'cred_info'
				pjsip_cred_info cred = mAccountConfig.cred_info[0];
				cred.realm = pj_str_t.alloc(realm, true);
				cred.username = pj_str_t.alloc(username, true);
				cred.data_type = 0;
				cred.scheme = pj_str_t.alloc("Digest", true);
				// data_type 0 with the password in data, under the Digest scheme, matching the
				// realm and username set above.
				cred.data = pj_str_t.alloc(password, true);

				// DSCP: Differentiated Services Code Point
				// QOS: Quality of Service
				// WMM: Wi-Fi Multimedia
				mAccountConfig.rtp_cfg.qos_params.flags = 1;
				// RTP QoS follows the SIP transport settings but uses DSCP 0x2E, the 46 logged
				// below.
				mAccountConfig.rtp_cfg.qos_params.dscp_val = 0x2E;
				mAccountConfig.rtp_cfg.qos_params.so_prio = 0;
				mAccountConfig.rtp_cfg.qos_params.wmm_prio = pj_qos_wmm_prio.PJ_QOS_WMM_PRIO_VOICE;
				mAccountConfig.rtp_cfg.qos_type = pj_qos_type.PJ_QOS_TYPE_VOICE;
				LOG.info("Setting up RTP QoS. DSCP=46");

				IntByReference accountId = new IntByReference(-1);
				int status = pjsua.pjsua_acc_add(mAccountConfig, 1, accountId);
				if (status == 0) {
					mAccountId = accountId.getValue();
				} else {
					// The password is left out of this debug text.
					String debugMsg = "{\n" + "uri: " + mUri + "\n" + "realm = " + cred.realm.getString() + "\n" + "username " + cred.username.getString()
							+ "\n" + "}";
					LOG.error("Error adding account '" + username + "': " + pjsua.lookup_error(status) + debugMsg);
				}

				return mAccountId != -1;
			}
		}

		/** Called to clean up pjsua/pj allocated resources */
		protected void cleanUp() {

			// Frees the native strings allocated in create. removeAccount calls it only after
			// pjsua_acc_del succeeds.
			LOG.info("Cleaning up account resources");

			if (mAccountConfig.id != null) {
				mAccountConfig.id.free();
			}
			if (mAccountConfig.cred_info[0].realm != null) {
				mAccountConfig.cred_info[0].realm.free();
			}
			if (mAccountConfig.cred_info[0].username != null) {
				mAccountConfig.cred_info[0].username.free();
			}
			if (mAccountConfig.cred_info[0].scheme != null) {
				mAccountConfig.cred_info[0].scheme.free();
			}
			if (mAccountConfig.cred_info[0].data != null) {
				mAccountConfig.cred_info[0].data.free();
			}
		}

		/**
		 * Sends a REGISTER (true) or an un-REGISTER (false). The outcome arrives later through
		 * on_reg_state; the return value only says whether pjsua accepted the request.
		 */
		public boolean setRegister(final boolean register) {

			try {
				return syncOnRegistered(new Callable<Boolean>() {
					@Override public Boolean call() throws Exception {

						int status = pjsua.pjsua_acc_set_registration(mAccountId, register ? 1 : 0);
						if (status != 0) {
							LOG.error(String.format("Failed to set %s for account #%d", register ? "registration" : "un-registration", mAccountId));
						}

						return status == 0;
					}
				});

			} catch (ExecutionException e) {
				LOG.error("Execution failed when " + (register ? "registering" : "unregistering") + " account", e);
			} catch (InterruptedException e) {
				LOG.error("Interruted when " + (register ? "registering" : "unregistering") + " account", e);
			}
			return false;
		}

		public Softphone getSoftphone() {
			return Softphone.this;
		}

		/**
		 * Delegates to the outer makeCall with this account. Can return null when the task fails
		 * without a CallFailureException.
		 */
		public SoftphoneCall makeCall(String number) throws CallFailureException {
			return Softphone.this.makeCall(this, number);
		}

		/**
		 * Must run on a registered thread. Returns null when pjsua has no info for this id.
		 */
		private SoftphoneAccountInfo getInfo() {

			pjsua_acc_info info = new pjsua_acc_info();
			if (0 == pjsua.pjsua_acc_get_info(mAccountId, info)) {
				return new SoftphoneAccountInfo(info);
			}
			return null;
		}
	}

	public enum SoftphoneCallState {
		MEDIA_UNKNOWN, MEDIA_ACTIVE
	};

	public enum SoftphoneCallDirection {
		UNKNOWN, INCOMING, OUTGOING
	};

	/** Container class for account info */
	public static final class SoftphoneAccountInfo {

		private final String mURI;
		private final boolean mIsRegistered;

		/**
		 * Snapshot of the URI and has_registration taken at construction; it is not updated
		 * afterwards.
		 */
		private SoftphoneAccountInfo(pjsua_acc_info info) {

			if (info.acc_uri != null && info.acc_uri.getString() != null) {
				mURI = new String(info.acc_uri.getString());
			} else {
				mURI = null;
			}
			mIsRegistered = (1 == info.has_registration);
		}

		public boolean isRegistered() {
			return mIsRegistered;
		}

		public String getURI() {
			return mURI;
		}
	}

	/** Container class for call info */
	private static final class SoftphoneCallInfo {

		private final String mLocalInfo;
		private final String mRemoteInfo;
		private final String mRemoteContact;
		private final int mMediaStatus;
		private final int mState;
		private final int mConfSlot;
		private final int mProvMediaCount;
		private final int mLastStatus;

		/**
		 * Immutable snapshot of the pjsua_call_info fields this class reads. Text fields are null
		 * when pjsua gave no string.
		 */
		public SoftphoneCallInfo(pjsua_call_info info) {

			mState = info.state;
			mConfSlot = info.conf_slot;
			mMediaStatus = info.media_status;
			if (info.local_info != null && info.local_info.getString() != null) {
				mLocalInfo = new String(info.local_info.getString());
			} else {
				mLocalInfo = null;
			}
			if (info.remote_info != null && info.remote_info.getString() != null) {
				mRemoteInfo = new String(info.remote_info.getString());
			} else {
				mRemoteInfo = null;
			}
			if (info.remote_contact != null && info.remote_contact.getString() != null) {
				mRemoteContact = new String(info.remote_contact.getString());
			} else {
				mRemoteContact = null;
			}
			mProvMediaCount = info.prov_media_cnt;
			mLastStatus = info.last_status;
		}
	}

	public enum HangupCause {
		/**
		 * getHangupCause derives these from the local-hangup and media-error flags.
		 */
		LOCAL, TIMEOUT, REMOTE;
	};

	/**
	 * Class that represents a call
	 */
	public final class SoftphoneCall {

		/**
		 * pjsua call id, also the key in mCalls.
		 */
		private int mCallId;
		/**
		 * Flags written by callbacks and the watchdog and read from other threads, hence volatile.
		 */
		private volatile boolean mEarlyMedia;
		private volatile boolean mWasBusy;
		private volatile boolean mInviteError;
		private volatile boolean mMediaError;
		private final SoftphoneAccount mAccount;
		private final SoftphoneCallDirection mDirection;
		private final boolean mAutoAnswer;
		private String mRemoteName;
		private String mRemoteNumber;
		private final List<SoftphoneCallListener> mCallListeners;
		/**
		 * Set by any local hangup attempt, so a call the remote ends after a failed local hangup
		 * still reports LOCAL.
		 */
		private volatile boolean mLocalHangup = false;
		private int mDuration;
		private volatile boolean mIsMuted = false;

		/** Field used to contain the current non-temporary stat summary */
		private CallStatSummary mSummary;

		/**
		 * When no call info is passed, as for outgoing calls, it is fetched here. If that lookup
		 * fails, the remote name and number stay empty.
		 */
		private SoftphoneCall(SoftphoneAccount account, SoftphoneCallDirection direction, boolean autoAnswer, int callId, pjsua_call_info call_info) {

			mCallId = -1;
			mAccount = account;
			mDirection = direction;
			mAutoAnswer = autoAnswer;
			mCallId = callId;
			mEarlyMedia = false;
			mWasBusy = false;
			mCallListeners = new CopyOnWriteArrayList<SoftphoneCallListener>();
			mRemoteName = new String();
			mRemoteNumber = new String();
			mSummary = new CallStatSummary();

			// Set info if it is available
			if (call_info != null) {

				updateFromInfo(new SoftphoneCallInfo(call_info));
			} else {

				// Get call info
				call_info = new pjsua_call_info();
				if (0 == pjsua.pjsua_call_get_info(callId, call_info)) {

					updateFromInfo(new SoftphoneCallInfo(call_info));
				}
			}
		}

		/**
		 * Builds a new summary with one stats lookup per media index and swaps it in only if the
		 * call info lookup succeeded, so a failed refresh keeps the previous summary.
		 */
		private boolean updateStatistics() {
			CallStatSummary css = new CallStatSummary();
			pjsua_call_info info = new pjsua_call_info();
			int res = pjsua.pjsua_call_get_info(mCallId, info);
			if (res == 0) {

				for (int m_ix = 0; m_ix < info.media_cnt; m_ix++) {

					pjsua_stream_stat stat = new pjsua_stream_stat();
					pjsua.pjsua_call_get_stream_stat(mCallId, m_ix, stat);
					css.rxStreams.add(stat.rtcp.rx);
					css.txStreams.add(stat.rtcp.tx);
					css.num_streams++;
				}
				css.media_status = info.media_status;
				mSummary = css;
			}
			return res == 0;
		}

		/**
		 * The number is the text between "sip:" and the first "@". It comes from the remote
		 * contact, or from the remote info when the contact lacks either marker; for example,
		 * <sip:1001@host> gives 1001. Otherwise it is empty.
		 */
		private void updateFromInfo(SoftphoneCallInfo info) {

			// Parse remote number from the remote contact or, failing that, from the remote info
			if (info.mRemoteContact != null && info.mRemoteContact.contains("sip:") && info.mRemoteContact.contains("@")) {
				mRemoteNumber = info.mRemoteContact.substring(info.mRemoteContact.indexOf("sip:") + 4, info.mRemoteContact.indexOf("@"));
			} else {

				if (info.mRemoteInfo != null && info.mRemoteInfo.indexOf("sip:") > -1 && info.mRemoteInfo.contains("@")) {
					mRemoteNumber = info.mRemoteInfo.substring(info.mRemoteInfo.indexOf("sip:") + 4, info.mRemoteInfo.indexOf("@"));
				} else {
					mRemoteNumber = "";
				}
			}

			// Extract caller name
			if (info.mRemoteInfo != null && info.mRemoteInfo.trim().startsWith("\"")) {

				// A quoted display name is used unless it contains "nknown", which covers Unknown
				// and unknown; then, as when there are no quotes, the number is used as the name.
				// Example: "Reception" <sip:1001@host> gives the name Reception.
				int index = info.mRemoteInfo.indexOf('\"') + 1;
				String name = info.mRemoteInfo.substring(index, info.mRemoteInfo.indexOf('\"', index));
				if (!name.toLowerCase().contains("nknown")) {

					mRemoteName = name;
				} else {
					mRemoteName = mRemoteNumber;
				}
			} else {
				mRemoteName = mRemoteNumber;
			}
		}

		private void setDuration(int sec) {
			mDuration = sec;
		}

		public int getDuration() {
			return mDuration;
		}

		public void addListener(SoftphoneCallListener listener) {
			mCallListeners.add(listener);
		}

		public boolean removeListener(SoftphoneCallListener listener) {
			return mCallListeners.remove(listener);
		}

		private void setWasBusy(boolean wasBusy) {
			mWasBusy = wasBusy;
		}

		private void setInviteError(boolean inviteError) {
			mInviteError = inviteError;
		}

		private void setEarlyMedia(boolean earlyMedia) {
			mEarlyMedia = earlyMedia;
		}

		public boolean getAutoAnswer() {
			return mAutoAnswer;
		}

		public boolean hasEarlyMedia() {
			return mEarlyMedia;
		}

		public boolean gotBusy() {
			return mWasBusy;
		}

		public boolean inviteError() {
			return mInviteError;
		}

		private void setMediaError() {
			mMediaError = true;
		}

		public boolean getMediaError() {
			return mMediaError;
		}

		public SoftphoneAccount getAccount() {
			return mAccount;
		}

		public SoftphoneCallDirection getDirection() {
			return mDirection;
		}

		public String getRemoteName() {
			return mRemoteName;
		}

		public String getRemoteNumber() {
			return mRemoteNumber;
		}

		public boolean isMuted() {
			return mIsMuted;
		}

		/**
		 * Disconnects the sound device (slot 0) from the call's slot, so the far end stops hearing
		 * the microphone while the call's audio still plays. mIsMuted changes only on success.
		 */
		public boolean mute() {

			boolean success = false;
			try {

				success = syncOnRegistered(new Callable<Boolean>() {
					@Override public Boolean call() throws Exception {

						SoftphoneCallInfo info = getInfo();
						return 0 == pjsua.pjsua_conf_disconnect(0, info.mConfSlot);
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Interrupted while muting call " + mCallId, e);
			} catch (ExecutionException e) {
				LOG.error("Failed to mute call " + mCallId, e);
			}

			if (success) {
				mIsMuted = true;
			}

			return success;
		}

		/**
		 * Reconnects slot 0 to the call's slot, undoing mute. mIsMuted is cleared only on success.
		 */
		public boolean unmute() {

			boolean success = false;
			try {

				success = syncOnRegistered(new Callable<Boolean>() {
					@Override public Boolean call() throws Exception {

						SoftphoneCallInfo info = getInfo();
						return 0 == pjsua.pjsua_conf_connect(0, info.mConfSlot);
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Interrupted while unmuting call " + mCallId, e);
			} catch (ExecutionException e) {
				LOG.error("Failed to unmute call " + mCallId, e);
			}

			if (success) {
				mIsMuted = false;
			}

			return success;
		}

		/** @return True if the DTMF digit was sent and false otherwise */
		public boolean sendDTMF(final char digit) {

			// Check input
			if ((digit >= '0' && digit <= '9') || (digit == '*' || digit == '#') || (digit == 'A' || digit == 'B' || digit == 'C' || digit == 'D')) {
				// Only 0 to 9, *, # and A to D are accepted. Anything else is rejected without
				// contacting pjsua.
				try {
					return syncOnRegistered(new Callable<Boolean>() {
						@Override public Boolean call() throws Exception {
							return 0 == pjsua.pjsua_call_dial_dtmf(mCallId, pj_str_t.alloc(String.valueOf(digit), false));
						}
					});

				} catch (InterruptedException e) {
					LOG.error("Interrupted when sending DTMF digit '" + digit + "'", e);
				} catch (ExecutionException e) {
					LOG.error("Failed to send DTMF digit '" + digit + "'", e);
				}
			} else {
				LOG.warn("Invalid DTMF digit '" + digit + "'");
			}

			return false;
		}

		/**
		 * Pass false only when already on a registered thread, as the callbacks and registered
		 * tasks do. The public hasMedia() always runs the check on a registered thread.
		 */
		private boolean hasMedia(boolean runOnRegistered) {

			if (runOnRegistered) {
				try {
					return syncOnRegistered(new Callable<Boolean>() {
						@Override public Boolean call() throws Exception {
							return 1 == pjsua.pjsua_call_has_media(mCallId);
						}
					});
				} catch (InterruptedException e) {
					LOG.error("Interrupted when checking for active media", e);
				} catch (ExecutionException e) {
					LOG.error("Failed to check for active media", e);
				}
			} else {
				return 1 == pjsua.pjsua_call_has_media(mCallId);
			}
			return false;
		}

		public boolean hasMedia() {
			return hasMedia(true);
		}

		/**
		 * Runs the check on a registered thread. The watchdog calls it before each sample and
		 * stops when it returns false.
		 */
		public boolean isActive() {

			try {
				return syncOnRegistered(new Callable<Boolean>() {
					@Override public Boolean call() {
						return pjsua.pjsua_call_is_active(mCallId) == 1;
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Interrupted when checking call status", e);
			} catch (ExecutionException e) {
				LOG.error("Execution failed when checking call status", e);
			}
			return false;
		}

		/**
		 * Method that hangs up a call with the specified response code.
		 * 
		 * @param runOnRegistered True to run the hang up on a registered thread
		 */
		protected boolean hangup(final int responseCode, boolean runOnRegistered) {

			// Marked before the attempt, so getHangupCause reports a local hangup even if pjsua
			// rejects it.
			mLocalHangup = true;
			if (runOnRegistered) {
				try {
					return syncOnRegistered(new Callable<Boolean>() {
						@Override public Boolean call() {
							// On the registered path, the microphone is first disconnected from
							// the call's slot when the call has media. The direct path, used from
							// callbacks, skips this step.
							int confSlot = pjsua.pjsua_call_get_conf_port(mCallId);
							if (confSlot != -1 && 1 == pjsua.pjsua_call_has_media(mCallId)) {
								if (0 != pjsua.pjsua_conf_disconnect(0, confSlot)) {
									LOG.warn("Unable to disconnect call from bridge");
								}
							} else {
								LOG.warn("Could not get the conference port identification associated with the call with id: " + mCallId);
							}
							return 0 == pjsua.pjsua_call_hangup(mCallId, responseCode, null, null);
						}
					});
				} catch (InterruptedException e) {
					LOG.error("Interrupted when hanging up call", e);
				} catch (ExecutionException e) {
					LOG.error("Execution failed when hanging up call", e);
				}
				return false;
			} else {
				return 0 == pjsua.pjsua_call_hangup(mCallId, responseCode, null, null);
			}
		}

		public boolean hangup(final int responseCode) {
			return hangup(responseCode, true);
		}

		/**
		 * 603 (Decline) is the default response code.
		 */
		public boolean hangup() {
			return hangup(603);
		}

		/**
		 * Stops every WAV player first, then answers with 200 only if the call has no media yet. A
		 * repeated answer therefore does nothing and returns false.
		 */
		public boolean answer() {

			try {
				return syncOnRegistered(new Callable<Boolean>() {
					@Override public Boolean call() {

						// Stop wave file playbacks
						if (mPlayers.size() > 0) {
							LOG.info(String.format("Stopping %d players before answering call", mPlayers.size()));
							Iterator<SoftphonePlayer> players = mPlayers.values().iterator();
							while (players.hasNext()) {

								SoftphonePlayer player = players.next();
								player.stopPlayback();
								LOG.info("Stopped player " + player.mPlayerId);
							}
						}

						// Make sure that we do not answer a call that has already been answered
						if (!hasMedia(false)) {
							LOG.info("Answering call " + mCallId);
							return 0 == pjsua.pjsua_call_answer(mCallId, 200, null, null);
						} else {
							LOG.warn("Not answering call which already has active media");
						}
						return false;
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Interrupted when answering call", e);
			} catch (ExecutionException e) {
				LOG.error("Execution failed when answering call", e);
			}

			return false;
		}

		/**
		 * Sends a provisional 180 response on the incoming call without answering it.
		 */
		public boolean sendRinging() {

			try {
				return syncOnRegistered(new Callable<Boolean>() {
					@Override public Boolean call() {
						return 0 == pjsua.pjsua_call_answer(mCallId, 180, null, null);
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Interrupted when sending 'ringing'", e);
			} catch (ExecutionException e) {
				LOG.error("Execution failed when sending 'ringing'", e);
			}

			return false;
		}

		/**
		 * Puts the call on hold through pjsua. The media state callback then sees a non-active
		 * status, and the watchdog skips those samples.
		 */
		public boolean hold() {

			try {
				return syncOnRegistered(new Callable<Boolean>() {

					@Override public Boolean call() throws Exception {
						return 0 == pjsua.pjsua_call_set_hold(mCallId, null);
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Error holding call " + mCallId);
			} catch (ExecutionException e) {
				LOG.error("Failed to call " + mCallId);
			}
			return false;
		}

		/**
		 * A re-INVITE with the unhold flag set resumes the held call.
		 */
		public boolean unhold() {

			try {
				return syncOnRegistered(new Callable<Boolean>() {
					@Override public Boolean call() throws Exception {
						return 0 == pjsua.pjsua_call_reinvite(mCallId, 1, null);
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Error unholding call " + mCallId);
			} catch (ExecutionException e) {
				LOG.error("Failed to unhold call " + mCallId);
			}
			return false;
		}

		/**
		 * Returns {tx, rx} signal levels of the call's bridge slot while media is active. Returns
		 * null otherwise or when the lookup fails.
		 */
		public int[] getSignalLevels() {

			try {
				return syncOnRegistered(new Callable<int[]>() {
					@Override public int[] call() throws Exception {

						SoftphoneCallInfo info = getInfo();
						if (info.mMediaStatus == pjsua.PJSUA_CALL_MEDIA_ACTIVE) {

							IntBuffer tx_level = IntBuffer.allocate(1);
							IntBuffer rx_level = IntBuffer.allocate(1);
							if (0 == pjsua.pjsua_conf_get_signal_level(info.mConfSlot, tx_level, rx_level)) {
								return new int[] { tx_level.get(0), rx_level.get(0) };
							}
						}
						return null;
					}
				});
			} catch (InterruptedException e) {
				LOG.error("Interrupted while reading signal levels of call " + mCallId);
			} catch (ExecutionException e) {
				LOG.error("Failed to read signal levels of call " + mCallId, e);
			}
			return null;
		}

		/**
		 * Method that always should be called synchronously
		 * 
		 * @return The current call info
		 */
		private SoftphoneCallInfo getInfo() {

			pjsua_call_info pjInfo = new pjsua_call_info();
			if (0 == pjsua.pjsua_call_get_info(mCallId, pjInfo)) {
				return new SoftphoneCallInfo(pjInfo);
			}
			LOG.warn("Failed to look up call info for call " + mCallId);
			return null;
		}

		/**
		 * Get hangup cause
		 */
		public HangupCause getHangupCause() {

			// The media error is set only by the watchdog right before its own hangup, so TIMEOUT
			// means the RTP watchdog ended the call. Any other local hangup is LOCAL, and a call
			// never hung up locally is REMOTE.
			if (mLocalHangup) {
				if (mMediaError) {
					return HangupCause.TIMEOUT;
				}
				return HangupCause.LOCAL;
			}
			return HangupCause.REMOTE;
		}
	}
}
