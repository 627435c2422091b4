package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.valtatix.phone.VideoCaptureTest.Sink;
import se.valtatix.pjsua.pjmedia_rtcp_stat;

/** Video streaming sessions of one manager, over UDP on 127.0.0.1. */
class VideoStreamingTest {

	static Softphone phone;
	static VideoCapturerManager manager;

	@BeforeAll
	static void setUp() {
		phone = new Softphone();
		assertTrue(phone.setup(5060, "ua", false, null));
		manager = phone.getVideoCaptureManager();
	}

	@AfterAll
	static void tearDown() {
		phone.stop();
	}

	static void awaitMore(Sink sink, int n) throws InterruptedException {
		for (int i = 0; i < 100 && sink.frames.size() <= n; i++) {
			Thread.sleep(50);
		}
		assertTrue(sink.frames.size() > n, "no new frames");
	}

	@Test
	void streamsTheCameraFromOneSessionToAnother() throws Exception {
		CaptureDevice camera = manager.getDefaultCameraDevice(null);
		assertTrue(camera.open(320, 240, 15));
		// the sender binds 8000, the receiver the next even port
		VideoStreamingSession sender = manager.createStreamingSession("127.0.0.1", 8002);
		VideoStreamingSession receiver = manager.createStreamingSession("127.0.0.1", 8000);
		Sink sink = new Sink(3);
		try {
			assertTrue(sender.start(camera, null));
			assertTrue(receiver.start(null, sink));
			assertTrue(sink.got.await(10, TimeUnit.SECONDS));
			assertEquals("[I420 320x240]", sink.formats.toString());
			byte[] frame = sink.frames.get(0);
			assertEquals(320 * 240 * 3 / 2, frame.length);
			int[] barY = { 81, 145, 41, 235 }; // red, green, blue, white
			for (int bar = 0; bar < 4; bar++) {
				assertEquals(barY[bar], frame[60 * 320 + 40 + bar * 80] & 0xff, 12);
			}

			assertTrue(sender.isRunning());
			assertTrue(receiver.isRunning());
			assertTrue(sender.sendKeyframe());
			VideoStream.VideoStreamInfo info = sender.getStreamInfo();
			assertTrue(info.dumpToString().contains("encoding_name = 'H264'"), info.dumpToString());
			assertTrue(info.dumpToString().contains("size: 320x240"));
			assertEquals("320x240", info.getEncSize().toString());
			assertEquals("320x240", receiver.getStreamInfo().getDecSize().toString());
			assertTrue(sender.statistics.containsKey("Stream info"));
			assertEquals(2, manager.getStreamCount());
			pjmedia_rtcp_stat tx = sender.getRtcpStat();
			pjmedia_rtcp_stat rx = receiver.getRtcpStat();
			assertTrue(tx.tx.pkt > 0 && tx.tx.bytes > 0);
			assertTrue(rx.rx.pkt > 0 && rx.rx.bytes > 0);

			// pause keeps the camera open; the frames stop, and resume starts them again
			assertTrue(sender.pause());
			assertTrue(camera.isOpen());
			assertFalse(sender.isRunning());
			Thread.sleep(300);
			int n = sink.frames.size();
			Thread.sleep(500);
			assertEquals(n, sink.frames.size());
			assertTrue(sender.resume(camera));
			awaitMore(sink, n);

			assertTrue(sender.shutdown());
			assertFalse(sender.shutdown());
			assertFalse(receiver.start(null, null));
		} finally {
			receiver.shutdown();
			camera.close();
		}
		assertEquals(0, manager.getStreamCount());
	}

	@Test
	void refusesStreamsThatCannotStart() {
		CaptureDevice camera = manager.getDefaultCameraDevice(null);
		VideoStreamingSession session = manager.createStreamingSession("127.0.0.1", 8002);
		try {
			assertFalse(session.pause());
			assertFalse(session.start(camera, null)); // not open
			assertTrue(session.start(null, new Sink(1)));
			assertFalse(session.start(null, new Sink(1)));
			assertEquals(1, manager.getStreamCount());
		} finally {
			session.shutdown();
		}
		assertEquals(0, manager.getStreamCount());
	}
}
