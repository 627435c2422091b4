/*
 * Paints the X root window in two colours and reads it back through screen areas registered with
 * the phone's VideoCapturerManager. Each test registers areas, opens one as a CaptureDevice and
 * collects its RGBA frames in a Sink. The tests check pixels against the painted colours and the
 * drawn mouse cursor. They also check the capture thread's CPU time and a streaming session fed
 * from the screen. The phone, manager and display are shared by all tests; after each test every
 * open screen device is closed, the mouse is reset and the areas are cleared.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.lang.management.ManagementFactory;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import se.valtatix.pjsua.custom.VideoConsumerCallback;
import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_frame;
import se.valtatix.pjsua.pjmedia_vid_dev_param;

/**
 * Screen capture through the manager. Needs an X display of at least 1280x720 in DISPLAY (e.g.
 * Xvfb) and skips without one: the test paints the root window with colour A left of x=320 and
 * colour B elsewhere, and keeps its connection open so that the server keeps the picture.
 */
public class ScreenCaptureTest {

	/** The few Xlib functions that paint the root window. */
	public interface Xlib extends com.sun.jna.Library {
		Pointer XOpenDisplay(String name);
		NativeLong XDefaultRootWindow(Pointer dpy);
		Pointer XCreateGC(Pointer dpy, NativeLong d, NativeLong mask, Pointer values);
		int XSetForeground(Pointer dpy, Pointer gc, NativeLong pixel);
		int XFillRectangle(Pointer dpy, NativeLong d, Pointer gc, int x, int y, int w, int h);
		int XSync(Pointer dpy, int discard);
		int XFreeGC(Pointer dpy, Pointer gc);
		int XCloseDisplay(Pointer dpy);
	}

	/**
	 * Handed to XSetForeground as pixel values and compared with the 0xRRGGBB that rgb reads from
	 * frames, so the display's pixel value must equal that RGB.
	 */
	private static final int A = 0x203040;
	private static final int B = 0xc0a080;

	private static Xlib x11;
	private static Pointer display;
	private static Softphone phone;
	private static VideoCapturerManager manager;

	/** Keeps a copy of the newest frame. */
	private static class Sink implements VideoConsumerCallback {
		/**
		 * Written by onPutFrame on the thread that delivers frames and read by await on the test
		 * thread.
		 */
		volatile byte[] last;
		volatile pjmedia_format format;

		@Override public void onPutFrame(pjmedia_frame frame) {
			// The frame's bytes are copied into a Java array, so the array stays valid after the
			// native buffer is reused.
			last = frame.buf.getByteArray(0, frame.size.intValue());
		}

		@Override public boolean onFormat(pjmedia_format f) {
			format = f;
			return true;
		}

		@Override public boolean getParam(pjmedia_vid_dev_param param) {
			return true;
		}

		/** Waits up to 5 s for a frame that matches. */
		byte[] await(Predicate<byte[]> match) throws InterruptedException {
			// 100 tries 50 ms apart give 5 s. Only the newest frame is looked at, so frames
			// arriving between two looks are never tested.
			for (int i = 0; i < 100; i++) {
				byte[] f = last;
				if (f != null && match.test(f)) {
					return f;
				}
				Thread.sleep(50);
			}
			fail("No matching frame arrived");
			return null;
		}
	}

	@BeforeAll
	static void setUp() {
		// Without DISPLAY the whole class is skipped rather than failed.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no X display in DISPLAY");
		x11 = Native.load("X11", Xlib.class);
		display = x11.XOpenDisplay(null);
		assertNotNull(display, "cannot open the display in DISPLAY");
		NativeLong root = x11.XDefaultRootWindow(display);
		Pointer gc = x11.XCreateGC(display, root, new NativeLong(0), null);
		x11.XSetForeground(display, gc, new NativeLong(B));
		x11.XFillRectangle(display, root, gc, 0, 0, 1280, 720);
		x11.XSetForeground(display, gc, new NativeLong(A));
		// Painted after B, so A covers x 0 to 319 and B the rest of the 1280x720 area.
		x11.XFillRectangle(display, root, gc, 0, 0, 320, 720);
		x11.XFreeGC(display, gc);
		// Waits until the server has done the drawing, before any capture starts.
		x11.XSync(display, 0);
		phone = new Softphone();
		assertTrue(phone.setup(5060, "ua", false, null));
		manager = phone.getVideoCaptureManager();
	}

	@AfterEach
	void closeAndClearAreas() {
		// Undoes the cursor position that mouseCursor sets, using (-1, -1) with no button down.
		MouseSampler.update(-1, -1, false);
		for (CaptureDevice d : manager.listScreenDevices()) {
			if (d.isOpen()) {
				d.close();
			}
		}
		// Cleared only after the devices are closed, so the next test's first area is again at
		// index 0.
		manager.clearScreenCaptureAreas();
	}

	@AfterAll
	static void tearDown() {
		if (phone != null) {
			phone.stop();
		}
		if (display != null) {
			x11.XCloseDisplay(display);
		}
	}

	/** The colour 0xRRGGBB of pixel (x, y) in an RGBA frame of the given width. */
	private static int rgb(byte[] frame, int width, int x, int y) {
		// RGBA frames hold 4 bytes per pixel in row order; the alpha byte is ignored.
		int o = 4 * (y * width + x);
		return (frame[o] & 0xff) << 16 | (frame[o + 1] & 0xff) << 8 | (frame[o + 2] & 0xff);
	}

	@Test
	void screenIntoFrameSink() throws Exception {
		manager.registerScreenCaptureArea("Screen", 0, 0, 640, 480);
		manager.registerScreenCaptureArea("Wide", 0, 0, 1280, 720);
		List<CaptureDevice> devices = manager.listScreenDevices();
		assertEquals(2, devices.size());
		CaptureDevice screen = devices.get(0);
		assertEquals(CaptureDevice.CaptureType.SCREEN, screen.getType());
		assertEquals("Screen", screen.getDescription());
		assertEquals("Screen, 0+0-640x480", screen.getUniqueId());
		assertEquals("[640x480, 320x240, 212x160, 160x120]", screen.listFormatDescriptions().toString());
		int rgba = se.valtatix.pjsua.pjsua.FOUR_CC("RGBA");
		assertTrue(screen.listFormatDescriptions().stream().allMatch(f -> f.pixelformat == rgba));

		// A second round shows that the device opens and delivers again after close.
		for (int round = 0; round < 2; round++) {
			assertTrue(screen.open(640, 480, 10));
			assertEquals(640, screen.getWidth());
			assertEquals(480, screen.getHeight());
			Sink sink = new Sink();
			assertTrue(screen.addFrameSink(sink));
			// (100, 240) lies left of x = 320 and must be A; (540, 240), right of it, is then
			// checked for B.
			byte[] frame = sink.await(f -> f.length == 640 * 480 * 4 && rgb(f, 640, 100, 240) == A);
			assertEquals(B, rgb(frame, 640, 540, 240));
			assertEquals(0xff, frame[3] & 0xff);
			assertTrue(screen.close());
			// The first 200 ms lets frames already under way arrive; an empty sink after 400 ms
			// more shows that no frames come after close.
			Thread.sleep(200);
			sink.last = null;
			Thread.sleep(400);
			assertEquals(null, sink.last);
		}

		CaptureDevice wide = devices.get(1);
		assertTrue(wide.open(1280, 720, 10));
		Sink sink = new Sink();
		assertTrue(wide.addFrameSink(sink));
		byte[] frame = sink.await(f -> f.length == 1280 * 720 * 4 && rgb(f, 1280, 100, 100) == A);
		assertEquals(B, rgb(frame, 1280, 1000, 600));
		assertTrue(wide.close());
	}

	@Test
	void mouseCursor() throws Exception {
		manager.registerScreenCaptureArea("Screen", 0, 0, 640, 480);
		CaptureDevice screen = manager.listScreenDevices().get(0);
		assertTrue(screen.open(640, 480, 10));
		Sink sink = new Sink();
		assertTrue(screen.addFrameSink(sink));
		// Row 16 of the wedge covers columns 2..7 from the cursor.
		MouseSampler.update(200, 100, false);
		// Cursor at (200, 100): (205, 116) is column 5 of row 16, inside the wedge, and shows A
		// with every colour bit inverted. (201, 116), at column 1, keeps A.
		byte[] frame = sink.await(f -> rgb(f, 640, 205, 116) == (0xffffff ^ A));
		assertEquals(A, rgb(frame, 640, 201, 116));
		MouseSampler.update(200, 100, true);
		sink.await(f -> rgb(f, 640, 205, 116) == 0x00ffff);
		// Left of the area: were it drawn, its row 16 would cover columns -2..3.
		MouseSampler.update(-4, 100, false);
		// Once the old wedge is gone (205, 116) is A again. (2, 116) also stays A, so nothing is
		// drawn for a cursor left of the area.
		frame = sink.await(f -> rgb(f, 640, 205, 116) == A);
		assertEquals(A, rgb(frame, 640, 2, 116));
	}

	@Test
	void theCaptureThreadGrabsAtTheFramerate() throws Exception {
		manager.registerScreenCaptureArea("Screen", 0, 0, 320, 240);
		assertTrue(manager.listScreenDevices().get(0).open(320, 240, 5));
		// Taking the highest id picks the thread this open started over any older thread of the
		// same name.
		long id = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ScreenCapturer"))
				.max(Comparator.comparingLong(Thread::getId)).get().getId();
		Thread.sleep(300);
		// getThreadCpuTime counts nanoseconds. After 300 ms of settling, the thread's CPU time
		// over one second at 5 frames a second must stay below 200,000,000 ns, which is 200 ms.
		long cpu = ManagementFactory.getThreadMXBean().getThreadCpuTime(id);
		Thread.sleep(1000);
		cpu = ManagementFactory.getThreadMXBean().getThreadCpuTime(id) - cpu;
		assertTrue(cpu < 200_000_000L, "the capture thread ran " + cpu / 1000000 + " ms in a second");
	}

	@Test
	void screenAsTheSourceOfAStreamingSession() throws Exception {
		manager.registerScreenCaptureArea("Screen", 0, 0, 640, 480);
		CaptureDevice screen = manager.listScreenDevices().get(0);
		// Opened at half the area's size, so the receiver gets 320x240 frames.
		assertTrue(screen.open(320, 240, 10));
		// the sender binds 8000, the receiver the next even port
		VideoStreamingSession sender = manager.createStreamingSession("127.0.0.1", 8002);
		VideoStreamingSession receiver = manager.createStreamingSession("127.0.0.1", 8000);
		Sink sink = new Sink();
		try {
			// The sender takes the screen device and no sink; the receiver takes no device and the
			// sink.
			assertTrue(sender.start(screen, null));
			assertTrue(receiver.start(null, sink));
			// I420 luma of A and B left and right of x=160 of the half-size picture
			byte[] frame = sink.await(f -> f.length == 320 * 240 * 3 / 2
					&& Math.abs((f[120 * 320 + 50] & 0xff) - 55) < 12);
			assertEquals(158, frame[120 * 320 + 270] & 0xff, 12);
			assertEquals(320, sink.format.det.vid.size.w);
			assertEquals(240, sink.format.det.vid.size.h);
		}
		finally {
			sender.shutdown();
			receiver.shutdown();
		}
	}
}
