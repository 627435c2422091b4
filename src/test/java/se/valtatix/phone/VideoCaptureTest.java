package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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

		manager.registerScreenCaptureArea("left", 0, 0, 640, 480);
		List<CaptureDevice> all = manager.listDevices();
		assertEquals(2, all.size());
		assertEquals(CaptureDevice.CaptureType.SCREEN, all.get(0).getType());
		assertEquals(CaptureDevice.CaptureType.CAMERA, all.get(1).getType());
		manager.clearScreenCaptureAreas();
		assertTrue(manager.listScreenDevices().isEmpty());
	}
}
