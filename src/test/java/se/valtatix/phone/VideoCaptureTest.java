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
import se.valtatix.pjsua.pjmedia_vid_dev_param;
import se.valtatix.pjsua.pjsua;

/** Camera devices and capture through the video capturer manager. */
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
		assertEquals("[320x240, 640x480, 1280x720]", camera.listFormatDescriptions().toString());
		assertEquals(pjsua.FOUR_CC("RGBA"), camera.listFormatDescriptions().get(0).pixelformat);
		assertEquals(camera.getUniqueId(), manager.getDefaultCameraDevice(null).getUniqueId());
		assertEquals(camera.getUniqueId(), manager.getDefaultCameraDevice(camera.getUniqueId()).getUniqueId());
		assertEquals(camera.getUniqueId(), manager.getDefaultCameraDevice("gone").getUniqueId());

		manager.registerScreenCaptureArea("left", 0, 0, 640, 480);
		List<CaptureDevice> all = manager.listDevices();
		assertEquals(2, all.size());
		assertEquals(CaptureDevice.CaptureType.SCREEN, all.get(0).getType());
		assertEquals(CaptureDevice.CaptureType.CAMERA, all.get(1).getType());
		manager.clearScreenCaptureAreas();
		assertTrue(manager.listScreenDevices().isEmpty());
	}

	/** A frame sink that keeps the frames it gets, as bytes. */
	static class Sink implements VideoConsumerCallback {
		final List<byte[]> frames = new CopyOnWriteArrayList<byte[]>();
		final List<String> formats = new CopyOnWriteArrayList<String>();
		final CountDownLatch got;

		Sink(int count) {
			got = new CountDownLatch(count);
		}

		@Override
		public void onPutFrame(pjmedia_frame frame) {
			frames.add(frame.buf.getByteArray(0, frame.size.intValue()));
			got.countDown();
		}

		@Override
		public boolean onFormat(pjmedia_format format) {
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
			assertFalse(manager.getDefaultCameraDevice(null).open(320, 240, 15));
			assertTrue(camera.addFrameSink(sink));
			long t0 = System.nanoTime();
			assertTrue(sink.got.await(10, TimeUnit.SECONDS));
			double fps = 29 / ((System.nanoTime() - t0) / 1e9);
			assertTrue(fps > 7 && fps < 25, "fps " + fps);
			byte[] frame = sink.frames.get(0);
			assertEquals(320 * 240 * 4, frame.length);
			for (int bar = 0; bar < 4; bar++) {
				int i = (60 * 320 + 40 + bar * 80) * 4;
				for (int c = 0; c < 3; c++) {
					assertEquals(BARS[bar][c], frame[i + c] & 0xff);
				}
			}
			int bottom = 320 * 240 * 2;
			// the bottom half moves
			assertNotEquals(Arrays.hashCode(Arrays.copyOfRange(frame, bottom, frame.length)),
					Arrays.hashCode(Arrays.copyOfRange(sink.frames.get(1), bottom, frame.length)));
			assertTrue(sink.formats.isEmpty());
		} finally {
			assertTrue(camera.close());
		}
		assertFalse(camera.isOpen());
		Thread.sleep(200);
		int n = sink.frames.size();
		Thread.sleep(400);
		assertEquals(n, sink.frames.size());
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
			assertFalse(camera.addFrameSink(new Sink(1)));
			for (Sink sink : sinks) {
				assertTrue(sink.got.await(5, TimeUnit.SECONDS));
			}
		} finally {
			assertTrue(camera.close());
		}
		Thread.sleep(200);
		int n = sinks[3].frames.size();
		Thread.sleep(400);
		assertEquals(n, sinks[3].frames.size());
	}
}
