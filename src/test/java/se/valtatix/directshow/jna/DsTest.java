/*
 * Checks that ds_find_format picks the YUY2 entry of the asked size. It must pass over a YUY2
 * entry of another size and an RGB3 entry of the same size.
 */
package se.valtatix.directshow.jna;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import se.valtatix.pjsua.pjsua;

/** The capture mode that a DirectShow camera is opened with. */
class DsTest {

	@Test
	void findsThePacked422ModeAtTheRequestedSize() {
		ds_capture_device device = new ds_capture_device();
		device.formats[0] = new ds_format(1280, 720, pjsua.FOUR_CC("YUY2"));
		device.formats[1] = new ds_format(640, 480, pjsua.FOUR_CC("RGB3"));
		device.formats[2] = new ds_format(640, 480, pjsua.FOUR_CC("YUY2"));
		// num_formats limits the search to the three entries filled in.
		device.num_formats = 3;
		assertSame(device.formats[2], ds.ds_find_format(device, 640, 480));
	}
}
