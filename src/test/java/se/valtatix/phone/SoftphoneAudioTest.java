package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.valtatix.phone.Softphone.MediaStatistics;
import se.valtatix.phone.Softphone.Ringtone;
import se.valtatix.phone.Softphone.SoftphoneAccount;
import se.valtatix.phone.Softphone.SoftphoneCall;
import se.valtatix.phone.Softphone.SoftphonePlayer;
import se.valtatix.phone.Softphone.SoftphonePlayerListener;
import se.valtatix.pjsua.pjsua;

/** The audio jobs through Softphone against the pjsua stand-in. */
class SoftphoneAudioTest {

	static Softphone phone;
	static SoftphoneAccount alice;
	static SoftphoneAccount bob;
	/**
	 * Account-level recorders kept for the whole class; BOB's incoming queue hands each new call
	 * to the call helper.
	 */
	static final Recorder ALICE = new Recorder(), BOB = new Recorder();
	/** The slots of the ring and the ring sample generators. */
	static String ringSlot;
	static String sampleSlot;
	/**
	 * Slot of the busy tone generator, found the same way as the ring slot.
	 */
	static String busySlot;

	@BeforeAll static void setUp() throws InterruptedException {
		System.setProperty("dns.server", "127.0.0.1");
		// Taken before setup, so the port lines logged while the phone starts are searched.
		int mark = PhoneLog.mark();
		phone = new Softphone();
		assertTrue(phone.setup(5060, "ua", true, null));
		ringSlot = PhoneLog.await(mark, "conf: added port (\\d+) \\(ring\\)");
		// The search starts one line after the first ring port's line, so the next "(ring)" port
		// found is the sample generator's.
		sampleSlot = PhoneLog.await(PhoneLog.LINES.indexOf(PhoneLog.LINES.stream().filter(l -> l.contains("added port " + ringSlot + " (ring)")).findFirst().get()) + 1,
				"conf: added port (\\d+) \\(ring\\)");
		busySlot = PhoneLog.await(mark, "conf: added port (\\d+) \\(busy\\)");
		alice = account("alice", ALICE);
		bob = account("bob", BOB);
	}

	static SoftphoneAccount account(String user, Recorder r) throws InterruptedException {
		SoftphoneAccount account = phone.createAccount("127.0.0.1", "*", user, "pw");
		account.addListener(r);
		register(account, r, true);
		return account;
	}

	static void register(SoftphoneAccount account, Recorder r, boolean register) throws InterruptedException {
		assertTrue(account.setRegister(register));
		r.expect("registered " + register);
	}

	/** Alice calls bob: [alice's call, bob's call], each with its events, once bob has the call. */
	static SoftphoneCall[] call(Recorder[] events) throws Exception {
		SoftphoneCall a = alice.makeCall("bob");
		events[0] = Recorder.of(a);
		// BOB already listens to this call. A second recorder gives this leg's events on their
		// own, from the moment it is added.
		SoftphoneCall b = BOB.incoming();
		events[1] = Recorder.of(b);
		return new SoftphoneCall[] { a, b };
	}

	/** Bob answers; both are connected. */
	static void answer(SoftphoneCall[] calls, Recorder[] events) throws InterruptedException {
		assertTrue(calls[1].answer());
		events[0].expect("connected");
		events[1].expect("connected");
	}

	static void hangup(SoftphoneCall[] calls, Recorder[] events) throws InterruptedException {
		assertTrue(calls[0].hangup());
		events[0].expect("hangup");
		events[1].expect("hangup");
	}

	@AfterAll static void tearDown() {
		phone.stop();
	}

	/** A PCM WAV file of 8 kHz, 16 bit, mono silence of the given length. */
	static File wav(Path dir, String name, int ms, short format) throws IOException {
		// 8000 samples a second at 2 bytes each: 400 ms gives 6400 data bytes and 10000 ms gives
		// 160,000.
		int data = 8000 * 2 * ms / 1000;
		ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes());
		// A 16-byte fmt chunk: format tag (1 is PCM, 3 is IEEE float), 1 channel, 8000 Hz, 16000
		// bytes a second, 2-byte blocks and 16 bits. The RIFF size, 36 + data, is the file length
		// less 8. The data bytes stay zero, which is silence.
		b.put("fmt ".getBytes()).putInt(16).putShort(format).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(data);
		return Files.write(dir.resolve(name), b.array()).toFile();
	}

	@Test void audioDevices() {
		List<AudioDevice> devices = phone.listAudioDevices();
		assertEquals(3, devices.size());
		assertEquals("0 - stand-in/Stand-in microphone (Input: 1, Output: 0, Caps: [ext-fmt, latency-in, vol-in])", devices.get(0).toString());
		assertEquals("1 - stand-in/Stand-in speaker (Input: 0, Output: 2, Caps: [latency-out, vol-out])", devices.get(1).toString());
		assertEquals("2 - stand-in/Stand-in headset (Input: 1, Output: 1, Caps: [latency-in, latency-out, aec])", devices.get(2).toString());
		assertEquals("Stand-in microphone", phone.getCaptureDevice().getName());
		assertEquals("Stand-in speaker", phone.getPlaybackDevice().getName());
		AudioDevice headset = devices.get(2);
		try {
			assertTrue(phone.setAudioDevices(headset, headset));
			assertEquals(headset, phone.getCaptureDevice());
			assertEquals(headset, phone.getPlaybackDevice());
			// Each refused pair uses a device with no channels in the needed direction: device 0
			// has no output and device 1 has no input. A refused call leaves the headset in place.
			assertFalse(phone.setAudioDevices(headset, devices.get(0)));
			assertFalse(phone.setAudioDevices(devices.get(1), headset));
			assertEquals(headset, phone.getPlaybackDevice());
			// Reloading keeps the same three devices in the same order.
			phone.reloadAudioDeviceList(true);
			assertEquals(3, phone.listAudioDevices().size());
			assertEquals(headset.toString(), phone.listAudioDevices().get(2).toString());
		} finally {
			assertTrue(phone.setAudioDevices(null, null));
		}
	}

	/** The secondary ringtone device is refused when it is the playback device already set. */
	@Test void secondaryRingtoneDeviceIsNotThePrimary() {
		List<AudioDevice> devices = phone.listAudioDevices();
		try {
			assertTrue(phone.setAudioDevices(devices.get(0), devices.get(2)));
			// The playback device is the headset, so the headset is refused as secondary and the
			// speaker is taken.
			assertFalse(phone.setSecondaryRingtoneDevice(devices.get(2)));
			assertTrue(phone.setSecondaryRingtoneDevice(devices.get(1)));
		} finally {
			phone.setSecondaryRingtoneDevice(null);
			assertTrue(phone.setAudioDevices(null, null));
		}
	}

	@Test void levels() throws Exception {
		Recorder[] events = new Recorder[2];
		SoftphoneCall[] calls = call(events);
		answer(calls, events);
		int[] a = calls[0].getSignalLevels();
		int[] b = calls[1].getSignalLevels();
		assertTrue(a[0] > 0 && a[1] > 0 && b[0] > 0 && b[1] > 0);

		// Muting alice's leg zeroes index 0 of her levels and index 1 of bob's.
		assertTrue(calls[0].mute());
		assertEquals(0, calls[0].getSignalLevels()[0]);
		assertEquals(0, calls[1].getSignalLevels()[1]);
		assertTrue(calls[0].unmute());
		assertArrayEquals(a, calls[0].getSignalLevels());
		assertArrayEquals(b, calls[1].getSignalLevels());

		// The TX level takes effect only through applyAudioLevels. At 0.5, alice's index 0 becomes
		// a[0] / 2 in integer division.
		phone.setTXLevel(0.5f);
		try {
			assertTrue(phone.applyAudioLevels());
			assertEquals(a[0] / 2, calls[0].getSignalLevels()[0]);
		} finally {
			phone.setTXLevel(1.0f);
			phone.applyAudioLevels();
		}
		hangup(calls, events);

		int mark = PhoneLog.mark();
		phone.setRingtoneLevel(0.5f);
		assertTrue(phone.applyRingtoneLevel());
		// One setting reaches both the ring and the sample generator slots; $ ties each match to
		// the end of the line.
		PhoneLog.await(mark, "conf: port " + ringSlot + " rx level 0.5$");
		PhoneLog.await(mark, "conf: port " + sampleSlot + " rx level 0.5$");
		phone.setRingtoneLevel(1.0f);
		phone.applyRingtoneLevel();
	}

	@Test void ringtones() throws Exception {
		int mark = PhoneLog.mark();
		assertTrue(phone.setIncomingRingtone(Ringtone.DOVE));
		// The line lists DOVE's ten tones as frequencies and on/off times, ending in 1500 ms of
		// silence, played in a loop.
		PhoneLog.await(mark, "tonegen ring \\(slot " + ringSlot + "\\): play 10 tones, loop: 440/0 240/10, 494/0 240/10, 440/0 240/10, 392/0 240/10, "
				+ "440/0 240/10, 494/0 240/10, 523/0 240/10, 587/523 240/10, 494/0 490/10, 0/0 0/1500$");

		Recorder[] events = new Recorder[2];
		SoftphoneCall[] calls = call(events);
		assertTrue(calls[1].sendRinging());
		events[1].expect("ringing");
		// Ringing connects the ring generator to the speaker. Answering disconnects it and rewinds
		// it, so the next ring starts at its first tone.
		PhoneLog.await(mark, "conf: connect " + ringSlot + " -> 0$");
		answer(calls, events);
		PhoneLog.await(mark, "conf: disconnect " + ringSlot + " -> 0$");
		PhoneLog.await(mark, "tonegen ring \\(slot " + ringSlot + "\\): rewind");
		hangup(calls, events);

		// The sample uses its own generator slot; it is connected on play and disconnected and
		// rewound on stop.
		phone.playIncomingRingtoneSample(Ringtone.SCALE);
		PhoneLog.await(mark, "tonegen ring \\(slot " + sampleSlot + "\\): play 9 tones, loop: 261/0 100/10");
		PhoneLog.await(mark, "conf: connect " + sampleSlot + " -> 0$");
		phone.stopIncomingRingtoneSample();
		PhoneLog.await(mark, "conf: disconnect " + sampleSlot + " -> 0$");
		PhoneLog.await(mark, "tonegen ring \\(slot " + sampleSlot + "\\): rewind");
	}

	/** Muted ringing, ringing on a second device, hangup while ringing, busy and reorder tones. */
	@Test void ringtoneBranches() throws Exception {
		Recorder[] events = new Recorder[2];
		int mark = PhoneLog.mark();
		// With the ringtone muted, ringing still reaches bob's recorder, but the ring slot is
		// never connected.
		phone.muteIncomingRingtone(true);
		try {
			SoftphoneCall[] calls = call(events);
			assertTrue(calls[1].sendRinging());
			events[1].expect("ringing");
			// Bob ends the ringing call with status 486, after which alice's call reports gotBusy.
			assertTrue(calls[1].hangup(486));
			events[0].expect("hangup");
			assertTrue(calls[0].gotBusy());
			assertFalse(PhoneLog.logged(mark, "conf: connect " + ringSlot + " -> 0"));
		} finally {
			phone.muteIncomingRingtone(false);
		}
		// The busy tone goes to the speaker and is still connected after 3.5 s; the await then
		// allows up to 5 s more for its disconnect.
		PhoneLog.await(mark, "conf: connect " + busySlot + " -> 0$");
		Thread.sleep(3500);
		assertFalse(PhoneLog.logged(mark, "conf: disconnect " + busySlot + " -> 0"));
		PhoneLog.await(mark, "conf: disconnect " + busySlot + " -> 0$");

		AudioDevice headset = phone.listAudioDevices().get(2);
		// With the headset as second ringtone device, ringing opens a sound port on device 2 and
		// adds a splitcomb-rev0 port to the bridge. The ring generator then feeds both slot 0 and
		// that port's slot, read from its log line. Alice's hangup while ringing undoes every
		// step, ending with the sound port destroyed.
		assertTrue(phone.setSecondaryRingtoneDevice(headset));
		try {
			mark = PhoneLog.mark();
			SoftphoneCall[] calls = call(events);
			assertTrue(calls[1].sendRinging());
			events[1].expect("ringing");
			PhoneLog.await(mark, "sound port created: player on device 2");
			String rev = PhoneLog.await(mark, "conf: added port (\\d+) \\(splitcomb-rev0\\)");
			PhoneLog.await(mark, "conf: connect " + ringSlot + " -> " + rev + "$");
			PhoneLog.await(mark, "sound port on device 2: connected splitcomb");
			assertTrue(calls[0].hangup());
			events[1].expect("hangup");
			PhoneLog.await(mark, "conf: disconnect " + ringSlot + " -> 0$");
			PhoneLog.await(mark, "conf: disconnect " + ringSlot + " -> " + rev + "$");
			PhoneLog.await(mark, "conf: removed port " + rev + "$");
			PhoneLog.await(mark, "sound port on device 2: destroyed");
		} finally {
			phone.setSecondaryRingtoneDevice(null);
		}

		mark = PhoneLog.mark();
		// With bob unregistered, alice's call fails: it hangs up and inviteError is true. The
		// reorder tone's slot comes from its rewind line, and its connect and disconnect lines
		// must start with the [pjsua-registered] tag.
		register(bob, BOB, false);
		SoftphoneCall call = alice.makeCall("bob");
		Recorder.of(call).expect("hangup");
		assertTrue(call.inviteError());
		String reorder = PhoneLog.await(mark, "tonegen reorder \\(slot (\\d+)\\): rewind");
		PhoneLog.await(mark, "^\\[pjsua-registered\\] .*conf: connect " + reorder + " -> 0$");
		PhoneLog.await(mark, "^\\[pjsua-registered\\] .*conf: disconnect " + reorder + " -> 0$");
		register(bob, BOB, true);
	}

	@Test void statistics() throws Exception {
		Recorder[] events = new Recorder[2];
		SoftphoneCall[] calls = call(events);
		answer(calls, events);
		String status = phone.getStatus();
		// The status is matched against fixed fragments. Bob's credentials show the realm '*' set
		// by account, with the password masked.
		assertTrue(status.contains("ports:8/32, devices:3 }"), status);
		assertTrue(status.contains("uri:sip:alice@127.0.0.1, hasRegistration:true, default:"), status);
		assertTrue(status.contains("cred_count: 1, method: 'Digest', realm: '*'/'bob'/'*****'/0"), status);
		assertTrue(status.matches(".* CALLS \\{.*=> \\(media:true, active:true, account:\\d, slot:[1-9]\\d*, state:5, laststatus:200\\).*"), status);

		// Statistics arrive on alice's call recorder; the first may take up to 10 s.
		MediaStatistics sample = events[0].stats.poll(10, TimeUnit.SECONDS);
		assertNotNull(sample);
		assertTrue(sample.getMediaActive());
		long tx = sample.getTxStreamStatistics(0).getPackets();
		long rx = sample.getRxStreamStatistics(0).getPackets();
		assertTrue(tx > 0 && rx > 0);
		// Every sent packet counts 160 bytes.
		assertEquals(160 * tx, sample.getTxStreamStatistics(0).getBytes());
		// 100 ms more of media flows before hangup; the next queued sample must count more packets
		// both ways than the first.
		Thread.sleep(100);
		hangup(calls, events);
		MediaStatistics last = events[0].stats.poll();
		assertTrue(last.getTxStreamStatistics(0).getPackets() > tx && last.getRxStreamStatistics(0).getPackets() > rx);
	}

	@Test void statisticsStandStillOnHold() throws Exception {
		Recorder[] events = new Recorder[2];
		SoftphoneCall[] calls = call(events);
		int mark = PhoneLog.mark();
		long start = System.currentTimeMillis();
		answer(calls, events);
		assertTrue(calls[0].hold());
		PhoneLog.await(mark, "call \\d+: media REMOTE_HOLD");
		long held = System.currentTimeMillis() - start;
		Thread.sleep(1200);
		hangup(calls, events);
		MediaStatistics last = events[1].stats.poll();
		// At 20 ms a packet, media that kept flowing through the 1200 ms hold would push the
		// counts past the time until hold. For example, held = 300 ms allows at most 15 packets
		// each way.
		assertTrue(last.getTxStreamStatistics(0).getPackets() * 20 <= held);
		assertTrue(last.getRxStreamStatistics(0).getPackets() * 20 <= held);
	}

	@Test void playFile(@TempDir Path dir) throws Exception {
		BlockingQueue<Boolean> stops = new LinkedBlockingQueue<Boolean>();
		SoftphonePlayerListener listener = (player, finished) -> stops.add(finished);
		File file = wav(dir, "a.wav", 400, (short) 1);

		long start = System.currentTimeMillis();
		int mark = PhoneLog.mark();
		assertNotNull(phone.playFile(file, listener, 1.0f));
		// The returned player is not kept, and a collection is requested while it plays. Its end
		// must still arrive as finished = true, no sooner than the file's 400 ms.
		System.gc();
		assertEquals(Boolean.TRUE, stops.poll(5, TimeUnit.SECONDS));
		assertTrue(System.currentTimeMillis() - start >= 400);
		assertFalse(PhoneLog.logged(mark, "Player that is stopping was not registered"));

		SoftphonePlayer player = phone.playFile(file, listener, 1.0f);
		// Stopping by hand reports finished = false at once, with no wait.
		player.stopPlayback();
		assertEquals(Boolean.FALSE, stops.poll());
		// the next player gets the same id; the first one's end of file must not stop it
		assertNotNull(phone.playFile(wav(dir, "long.wav", 10000, (short) 1), listener, 1.0f));
		// The stopped 400 ms file would have ended within 800 ms, so no event here means its end
		// did not stop the new player.
		assertNull(stops.poll(800, TimeUnit.MILLISECONDS));

		Recorder[] events = new Recorder[2];
		SoftphoneCall[] calls = call(events);
		answer(calls, events);
		// Connecting the call stops the long player, which is reported as finished = false.
		assertEquals(Boolean.FALSE, stops.poll());
		hangup(calls, events);

		// A missing file and a float-format file (tag 3) both give null.
		assertNull(phone.playFile(new File(dir.toFile(), "missing.wav"), listener, 1.0f));
		assertNull(phone.playFile(wav(dir, "float.wav", 400, (short) 3), listener, 1.0f));
	}

	/** What the speaker (slot 0) gets from the bridge. */
	static int speaker() {
		IntBuffer tx = IntBuffer.allocate(1), rx = IntBuffer.allocate(1);
		// The call returns 0 on success; only the tx value is kept.
		assertEquals(0, pjsua.pjsua_conf_get_signal_level(0, tx, rx));
		return tx.get(0);
	}

	@Test void playFileAtALevel(@TempDir Path dir) throws Exception {
		File file = wav(dir, "long.wav", 10000, (short) 1);
		int silence = speaker();
		int[] added = new int[2];
		float[] levels = { 1.0f, 0.5f };
		for (int i = 0; i < 2; i++) {
			SoftphonePlayer player = phone.playFile(file, (p, finished) -> { }, levels[i]);
			// The level gained over silence. Each player is stopped before the next reading so the
			// levels do not add up; 0.5 must give half of 1.0, within 1.
			added[i] = speaker() - silence;
			player.stopPlayback();
		}
		assertTrue(added[0] > 0);
		assertEquals(added[0] / 2.0, added[1], 1);
	}
}
