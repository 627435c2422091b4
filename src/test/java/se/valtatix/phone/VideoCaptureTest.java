/*
 * Sets up one Softphone and exercises its VideoCapturerManager: listing the single camera and the
 * screen areas, collecting camera frames in Sink callbacks, fanning frames out to several sinks,
 * and sending H264 between two streaming sessions on loopback. Sinks copy each frame and count
 * down a latch, so tests wait on the latch. They prove that frames have stopped by sampling the
 * frame count twice across a sleep. The camera is shared and cannot be opened twice, so every test
 * closes it and shuts its sessions down in finally.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.valtatix.pjsua.custom.VideoConsumerCallback;
import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_frame;
import se.valtatix.pjsua.pjmedia_rtcp_stat;
import se.valtatix.pjsua.pjmedia_vid_dev_param;
import se.valtatix.pjsua.pjsua;

/** Camera devices, capture and streaming sessions through the video capturer manager. */
class VideoCaptureTest {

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

	@Test
	void listsTheCameraAndScreenAreas() {
		List<CaptureDevice> cameras = manager.listCameraDevices();
		assertEquals(1, cameras.size());
		CaptureDevice camera = cameras.get(0);
		assertEquals(CaptureDevice.CaptureType.CAMERA, camera.getType());
		assertEquals("Stand-in camera", camera.getDescription());
		assertEquals("0-stand-in-Stand-in camera-CAMERA", camera.getUniqueId());
		// Formats are listed smallest first, and the first of them is RGBA.
		assertEquals("[320x240, 640x480, 1280x720]", camera.listFormatDescriptions().toString());
		assertEquals(pjsua.FOUR_CC("RGBA"), camera.listFormatDescriptions().get(0).pixelformat);
		// The same camera comes back for null, for its own id, and for an id that no device has.
		assertEquals(camera.getUniqueId(), manager.getDefaultCameraDevice(null).getUniqueId());
		assertEquals(camera.getUniqueId(), manager.getDefaultCameraDevice(camera.getUniqueId()).getUniqueId());
		assertEquals(camera.getUniqueId(), manager.getDefaultCameraDevice("gone").getUniqueId());

		manager.registerScreenCaptureArea("left", 0, 0, 640, 480);
		List<CaptureDevice> all = manager.listDevices();
		assertEquals(2, all.size());
		// listDevices puts the screen areas before the cameras.
		assertEquals(CaptureDevice.CaptureType.SCREEN, all.get(0).getType());
		assertEquals(CaptureDevice.CaptureType.CAMERA, all.get(1).getType());
		manager.clearScreenCaptureAreas();
		assertTrue(manager.listScreenDevices().isEmpty());
	}

	/** A frame sink that keeps the frames it gets, as bytes. */
	static class Sink implements VideoConsumerCallback {
		/**
		 * Copy-on-write lists, since frames are added from the callback while the test thread
		 * reads them.
		 */
		final List<byte[]> frames = new CopyOnWriteArrayList<byte[]>();
		final List<String> formats = new CopyOnWriteArrayList<String>();
		/**
		 * Counts down once per frame; await succeeds once count frames have arrived.
		 */
		final CountDownLatch got;

		Sink(int count) {
			got = new CountDownLatch(count);
		}

		@Override
		public void onPutFrame(pjmedia_frame frame) {
			// Copies exactly frame.size bytes out of the native buffer into a Java array.
			frames.add(frame.buf.getByteArray(0, frame.size.intValue()));
			got.countDown();
		}

		@Override
		public boolean onFormat(pjmedia_format format) {
			// Records each format as "FOURCC WxH", which the streaming test compares with "[I420
			// 320x240]".
			formats.add(pjsua.FOUR_CC(format.id) + " " + format.det.vid.size.w + "x" + format.det.vid.size.h);
			return true;
		}

		@Override
		public boolean getParam(pjmedia_vid_dev_param param) {
			return false;
		}
	}

	/** The colour bars of the camera's pattern across the top half: red, green, blue, white. */
	static final int[][] BARS = { { 255, 0, 0 }, { 0, 255, 0 }, { 0, 0, 255 }, { 255, 255, 255 } };

	@Test
	void camerasFramesReachAFrameSink() throws Exception {
		CaptureDevice camera = manager.getDefaultCameraDevice(null);
		assertTrue(camera.open(320, 240, 15));
		Sink sink = new Sink(30);
		try {
			assertTrue(camera.isOpen());
			// A second handle on the same camera cannot open it while it is open.
			assertFalse(manager.getDefaultCameraDevice(null).open(320, 240, 15));
			assertTrue(camera.addFrameSink(sink));
			long t0 = System.nanoTime();
			assertTrue(sink.got.await(10, TimeUnit.SECONDS));
			// Thirty frames span 29 intervals, so 29 over the elapsed seconds estimates the rate.
			// At the 15 fps asked for, this takes about 2 s.
			double fps = 29 / ((System.nanoTime() - t0) / 1e9);
			assertTrue(fps > 7 && fps < 25, "fps " + fps);
			byte[] frame = sink.frames.get(0);
			assertEquals(320 * 240 * 4, frame.length);
			for (int bar = 0; bar < 4; bar++) {
				// Byte offset of the pixel at row 60, column 40 + 80*bar, with 4 bytes per RGBA
				// pixel; for bar 1 this is (19200 + 120) * 4 = 77280.
				int i = (60 * 320 + 40 + bar * 80) * 4;
				for (int c = 0; c < 3; c++) {
					assertEquals(BARS[bar][c], frame[i + c] & 0xff);
				}
			}
			// Start of row 120, the bottom half: 120 rows * 320 * 4 = 153600 bytes.
			int bottom = 320 * 240 * 2;
			// the bottom half moves
			assertNotEquals(Arrays.hashCode(Arrays.copyOfRange(frame, bottom, frame.length)),
					Arrays.hashCode(Arrays.copyOfRange(sink.frames.get(1), bottom, frame.length)));
			// A frame sink on the camera gets no format callback.
			assertTrue(sink.formats.isEmpty());
		} finally {
			assertTrue(camera.close());
		}
		// A closed camera refuses a second close.
		assertFalse(camera.isOpen());
		assertFalse(camera.close());
		// Frames already in flight get 200 ms to arrive. After that, the count must not grow over
		// 400 ms more, which shows close stopped delivery.
		Thread.sleep(200);
		int n = sink.frames.size();
		Thread.sleep(400);
		assertEquals(n, sink.frames.size());
		// A new handle can open the camera again after close.
		CaptureDevice again = manager.getDefaultCameraDevice(null);
		assertTrue(again.open(320, 240, 15));
		assertTrue(again.close());
	}

	@Test
	void theTeeTakesFourSinksAndCloseRemovesThem() throws Exception {
		CaptureDevice camera = manager.getDefaultCameraDevice(null);
		assertTrue(camera.open(320, 240, 15));
		Sink[] sinks = new Sink[4];
		try {
			assertFalse(camera.open(320, 240, 15));
			for (int i = 0; i < sinks.length; i++) {
				sinks[i] = new Sink(1);
				assertTrue(camera.addFrameSink(sinks[i]));
			}
			// The tee holds four sinks, so a fifth is refused.
			assertFalse(camera.addFrameSink(new Sink(1)));
			for (Sink sink : sinks) {
				assertTrue(sink.got.await(5, TimeUnit.SECONDS));
			}
		} finally {
			assertTrue(camera.close());
		}
		// The last sink added also stops getting frames, which shows close detached it too.
		Thread.sleep(200);
		int n = sinks[3].frames.size();
		Thread.sleep(400);
		assertEquals(n, sinks[3].frames.size());
	}

	/**
	 * Polls every 50 ms for up to 100 rounds, about 5 s, until the sink holds more than n frames,
	 * and fails if it never does.
	 */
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
			// The sender takes the camera and no sink; the receiver takes a sink and no camera.
			assertTrue(sender.start(camera, null));
			assertTrue(receiver.start(null, sink));
			assertTrue(sink.got.await(10, TimeUnit.SECONDS));
			assertEquals("[I420 320x240]", sink.formats.toString());
			byte[] frame = sink.frames.get(0);
			// I420 has a full-size luma plane plus two quarter-size chroma planes: 320*240*3/2 =
			// 115200 bytes.
			assertEquals(320 * 240 * 3 / 2, frame.length);
			int[] barY = { 81, 145, 41, 235 }; // red, green, blue, white
			for (int bar = 0; bar < 4; bar++) {
				// The luma byte at the same pixel as in the RGBA test sits at row*320+col, one
				// byte per pixel. It is compared within 12 of the BT.601 video-range Y of each bar
				// colour, since H264 alters the values.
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
			// Both sessions count as streams of the manager.
			assertEquals(2, manager.getStreamCount());
			pjmedia_rtcp_stat tx = sender.getRtcpStat();
			pjmedia_rtcp_stat rx = receiver.getRtcpStat();
			// The sender's RTCP stats show packets sent, and the receiver's show packets received.
			assertTrue(tx.tx.pkt > 0 && tx.tx.bytes > 0);
			assertTrue(rx.rx.pkt > 0 && rx.rx.bytes > 0);

			// pause keeps the camera open; the frames stop, and resume starts them again
			assertTrue(sender.pause());
			assertTrue(camera.isOpen());
			assertFalse(sender.isRunning());
			// The same two-sample check as after close: no frames arrive while the sender is
			// paused.
			Thread.sleep(300);
			int n = sink.frames.size();
			Thread.sleep(500);
			assertEquals(n, sink.frames.size());
			assertTrue(sender.resume(camera));
			awaitMore(sink, n);
			// resume leaves the stream count at two.
			assertEquals(2, manager.getStreamCount());

			assertTrue(sender.shutdown());
			// A second shutdown returns false, and the receiver refuses another start, here with
			// neither camera nor sink.
			assertFalse(sender.shutdown());
			assertFalse(receiver.start(null, null));
		} finally {
			receiver.shutdown();
			camera.close();
		}
		// With both sessions shut down, the manager has no streams left.
		assertEquals(0, manager.getStreamCount());
	}

	@Test
	void aReceiveOnlySessionPausesResumesAndShutsDown() throws Exception {
		CaptureDevice camera = manager.getDefaultCameraDevice(null);
		assertTrue(camera.open(320, 240, 15));
		VideoStreamingSession sender = manager.createStreamingSession("127.0.0.1", 8002);
		VideoStreamingSession receiver = manager.createStreamingSession("127.0.0.1", 8000);
		Sink sink = new Sink(1);
		try {
			assertTrue(sender.start(camera, null));
			assertTrue(receiver.start(null, sink));
			assertTrue(sink.got.await(10, TimeUnit.SECONDS));
			// The receiver-only side pauses, and resume(null) needs no camera to start frames
			// again.
			assertTrue(receiver.pause());
			Thread.sleep(300);
			int n = sink.frames.size();
			assertTrue(receiver.resume(null));
			awaitMore(sink, n);
			assertTrue(receiver.pause());
			assertTrue(receiver.shutdown());
		} finally {
			sender.shutdown();
			camera.close();
		}
	}

	@Test
	void aTransportKeepsPortsAbove32767() {
		// Transport is created and closed inside pjsua.syncOnRegistered. Both ports are above
		// 32767 and must come back unchanged.
		Transport transport = pjsua.syncOnRegistered(() -> new Transport("127.0.0.1", 40000, "127.0.0.1", 40002));
		assertEquals(40000, transport.getLocalPort());
		assertEquals(40002, transport.getRemotePort());
		assertTrue(pjsua.syncOnRegistered(transport::close));
	}

	@Test
	void aForwarderStoppedTwiceLeavesItsFreedPortAlone() {
		VideoForwarder fwd = new VideoForwarder(manager.getDefaultCameraDevice(null).getPool());
		// The forwarder takes its pool from the camera and starts an RGBA 320x240 port feeding one
		// sink.
		assertTrue(fwd.start(new Sink(1), pjsua.FOUR_CC("RGBA"), 320, 240, false));
		assertTrue(fwd.stop());
		int mark = PhoneLog.mark();
		// The second stop still returns true but logs nothing about the forwarder video port, so
		// the port freed by the first stop is left alone.
		assertTrue(fwd.stop());
		assertFalse(PhoneLog.logged(mark, "forwarder video port"), PhoneLog.LINES.subList(mark, PhoneLog.LINES.size()).toString());
	}

	@Test
	void refusesStreamsThatCannotStart() {
		CaptureDevice camera = manager.getDefaultCameraDevice(null);
		VideoStreamingSession session = manager.createStreamingSession("127.0.0.1", 8002);
		try {
			// A session that never started cannot pause, and it cannot start with a camera that is
			// not open.
			assertFalse(session.pause());
			assertFalse(session.start(camera, null)); // not open
			// A receive-only start needs no open camera, but a second start on the running session
			// is refused.
			assertTrue(session.start(null, new Sink(1)));
			assertFalse(session.start(null, new Sink(1)));
			assertEquals(1, manager.getStreamCount());
		} finally {
			session.shutdown();
		}
		// Shutting the session down removes it from the manager's stream count.
		assertEquals(0, manager.getStreamCount());
	}
}
