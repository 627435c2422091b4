package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.valtatix.phone.Softphone.Ringtone;
import se.valtatix.phone.Softphone.SoftphonePlayer;
import se.valtatix.phone.Softphone.SoftphonePlayerListener;

/** The audio jobs through Softphone against the pjsua stand-in. */
class SoftphoneAudioTest {

	/** The lines that the phone logs (the stand-in's come through its logging callback). */
	static final List<String> LOG = new CopyOnWriteArrayList<String>();
	static PrintStream stderr;
	static Softphone phone;

	@BeforeAll static void setUp() {
		stderr = System.err;
		System.setErr(new PrintStream(stderr, true) {
			@Override public void println(String line) {
				LOG.add(line);
				super.println(line);
			}
		});
		System.setProperty("dns.server", "127.0.0.1");
		phone = new Softphone();
		assertTrue(phone.setup(5060, "ua", true, null));
	}

	@AfterAll static void tearDown() {
		phone.stop();
		System.setErr(stderr);
	}

	/** The first group of the pattern in a line logged from index on, waiting up to 5 s. */
	static String awaitLog(int from, String regex) throws InterruptedException {
		Pattern p = Pattern.compile(regex);
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (int i = from; i < LOG.size(); i++) {
				Matcher m = p.matcher(LOG.get(i));
				if (m.find()) {
					return m.groupCount() > 0 ? m.group(1) : m.group();
				}
			}
		}
		throw new AssertionError("not logged: " + regex);
	}

	static boolean logged(int from, String fragment) {
		return LOG.subList(from, LOG.size()).stream().anyMatch(l -> l.contains(fragment));
	}

	/** A PCM WAV file of 8 kHz, 16 bit, mono silence of the given length. */
	static File wav(Path dir, String name, int ms, short format) throws IOException {
		int data = 8000 * 2 * ms / 1000;
		ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes());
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
			assertFalse(phone.setAudioDevices(headset, devices.get(0)));
			assertFalse(phone.setAudioDevices(devices.get(1), headset));
			assertEquals(headset, phone.getPlaybackDevice());
			phone.reloadAudioDeviceList(true);
			assertEquals(3, phone.listAudioDevices().size());
			assertEquals(headset.toString(), phone.listAudioDevices().get(2).toString());
		} finally {
			assertTrue(phone.setAudioDevices(null, null));
		}
	}

	@Test void ringtoneSample() throws InterruptedException {
		int mark = LOG.size();
		assertTrue(phone.setIncomingRingtone(Ringtone.DOVE));
		awaitLog(mark, "tonegen ring \\(slot \\d+\\): play 10 tones, loop: 440/0 240/10, 494/0 240/10, 440/0 240/10, 392/0 240/10, "
				+ "440/0 240/10, 494/0 240/10, 523/0 240/10, 587/523 240/10, 494/0 490/10, 0/0 0/1500$");
		phone.playIncomingRingtoneSample(Ringtone.SCALE);
		String slot = awaitLog(mark, "tonegen ring \\(slot (\\d+)\\): play 9 tones, loop: 261/0 100/10");
		awaitLog(mark, "conf: connect " + slot + " -> 0$");
		phone.stopIncomingRingtoneSample();
		awaitLog(mark, "conf: disconnect " + slot + " -> 0$");
		awaitLog(mark, "tonegen ring \\(slot " + slot + "\\): rewind");
	}

	@Test void playFile(@TempDir Path dir) throws Exception {
		BlockingQueue<Boolean> stops = new LinkedBlockingQueue<Boolean>();
		SoftphonePlayerListener listener = (player, finished) -> stops.add(finished);
		File file = wav(dir, "a.wav", 400, (short) 1);

		long start = System.currentTimeMillis();
		assertNotNull(phone.playFile(file, listener, 1.0f));
		assertEquals(Boolean.TRUE, stops.poll(5, TimeUnit.SECONDS));
		assertTrue(System.currentTimeMillis() - start >= 400);

		SoftphonePlayer player = phone.playFile(file, listener, 1.0f);
		player.stopPlayback();
		assertEquals(Boolean.FALSE, stops.poll());
		assertNull(stops.poll(800, TimeUnit.MILLISECONDS));

		assertNull(phone.playFile(new File(dir.toFile(), "missing.wav"), listener, 1.0f));
		assertNull(phone.playFile(wav(dir, "float.wav", 400, (short) 3), listener, 1.0f));
	}
}
