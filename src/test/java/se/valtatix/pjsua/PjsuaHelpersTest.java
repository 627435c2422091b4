package se.valtatix.pjsua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PjsuaHelpersTest {

	@Test
	void fourCcFormsRoundTrip() {
		assertEquals(0x44434241, pjsua.FOUR_CC('A', 'B', 'C', 'D'));
		assertEquals(0x44434241, pjsua.FOUR_CC("ABCD"));
		assertEquals("ABCD", pjsua.FOUR_CC(0x44434241));
		assertEquals("I42\u00e9", pjsua.FOUR_CC(pjsua.FOUR_CC("I42\u00e9")));
		assertThrows(IllegalArgumentException.class, () -> pjsua.FOUR_CC((String) null));
		assertThrows(IllegalArgumentException.class, () -> pjsua.FOUR_CC("ABC"));
	}

	@Test
	void lookupMediaStatusNamesEveryStatus() {
		assertEquals("NONE", pjsua.lookupMediaStatus(pjsua.PJSUA_CALL_MEDIA_NONE));
		assertEquals("ACTIVE", pjsua.lookupMediaStatus(pjsua.PJSUA_CALL_MEDIA_ACTIVE));
		assertEquals("LOCAL_HOLD", pjsua.lookupMediaStatus(pjsua.PJSUA_CALL_MEDIA_LOCAL_HOLD));
		assertEquals("REMOTE_HOLD", pjsua.lookupMediaStatus(pjsua.PJSUA_CALL_MEDIA_REMOTE_HOLD));
		assertEquals("ERROR", pjsua.lookupMediaStatus(pjsua.PJSUA_CALL_MEDIA_ERROR));
		assertEquals("<unknown: 9>", pjsua.lookupMediaStatus(9));
	}

	@Test
	void soundDeviceOpenFailuresAreRecognised() {
		assertTrue(pjsua.hasFailedToOpenSoundDevice(pjsua.PJMEDIA_EAUD_OPENDEV_PA));
		assertTrue(pjsua.hasFailedToOpenSoundDevice(pjsua.PJMEDIA_EAUD_OPENDEV_WMME));
		assertFalse(pjsua.hasFailedToOpenSoundDevice(pjsua.PJMEDIA_EAUD_DRIVER));
		assertFalse(pjsua.hasFailedToOpenSoundDevice(0));
	}
}
