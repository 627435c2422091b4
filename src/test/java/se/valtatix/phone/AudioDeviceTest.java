/*
 * Builds an AudioDevice from a filled device info. It checks that only named capability bits are
 * listed, lowest bit first. It also checks how toString joins index, driver, name, channel counts
 * and caps.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import se.valtatix.pjsua.pjmedia_aud_dev_cap;
import se.valtatix.pjsua.pjmedia_aud_dev_info;

class AudioDeviceTest {

	@Test
	void listsNamedCapabilitiesFromBitZero() {
		pjmedia_aud_dev_info info = new pjmedia_aud_dev_info();
		System.arraycopy("Mic".getBytes(), 0, info.name, 0, 3);
		System.arraycopy("ALSA".getBytes(), 0, info.driver, 0, 4);
		info.input_count = 1;
		info.output_count = 2;
		// MAX and 1 << 31 are set as well; having no name, they are left out of the list.
		info.caps = pjmedia_aud_dev_cap.EXT_FORMAT | pjmedia_aud_dev_cap.EC | pjmedia_aud_dev_cap.PLC
				| pjmedia_aud_dev_cap.MAX | 1 << 31;
		AudioDevice device = new AudioDevice(3, info);

		assertEquals(List.of("ext-fmt", "aec", "plc"), device.listCapabilities());
		assertEquals("3 - ALSA/Mic (Input: 1, Output: 2, Caps: [ext-fmt, aec, plc])", device.toString());
	}
}
