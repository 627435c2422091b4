/*
 * Checks that Ringtone.REORDER expands its repeated part into separate tone descriptors, in order,
 * and counts every on and off time in its duration.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import se.valtatix.phone.Softphone.Ringtone;
import se.valtatix.pjsua.pjmedia_tone_desc;

class RingtoneTest {

	@Test
	void expandsRepeatsInOrder() {
		// Three repeats of 250 ms on and 250 ms off, then 500 ms of silence: 1500 + 500 = 2000 ms.
		assertEquals(3 * (250 + 250) + 500, Ringtone.REORDER.getDuration());
		pjmedia_tone_desc[] desc = Ringtone.REORDER.toArray();
		assertEquals(4, desc.length);
		for (int i = 0; i < 3; i++) {
			assertEquals("480/620 250/250", describe(desc[i]));
		}
		assertEquals("0/0 500/0", describe(desc[3]));
	}

	private static String describe(pjmedia_tone_desc d) {
		return d.freq1 + "/" + d.freq2 + " " + d.on_msec + "/" + d.off_msec;
	}
}
