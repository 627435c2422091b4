/*
 * Tests pure-Java helpers of the pjsua class and two pieces of JNA glue. The first is a credential
 * struct written to native memory and read back through a second instance. The second is a set of
 * callback interfaces invoked through their native function pointers, the way the library calls
 * them. callNative presets a shared four-byte buffer, passes it where a handler's out parameter
 * goes, and returns what the handler left there.
 */
package se.valtatix.pjsua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.sun.jna.Callback;
import com.sun.jna.CallbackReference;
import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Structure;

class PjsuaHelpersTest {

	@Test
	void fourCcFormsRoundTrip() {
		// The expected int holds the first character in its low byte. The String and int forms
		// must agree with the char form.
		assertEquals(0x44434241, pjsua.FOUR_CC('A', 'B', 'C', 'D'));
		assertEquals(0x44434241, pjsua.FOUR_CC("ABCD"));
		assertEquals("ABCD", pjsua.FOUR_CC(0x44434241));
		// The round trip must keep é, a character outside ASCII.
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

	@Test
	void akaCredentialIsReadFromNativeMemory() {
		pjsip_cred_info written = new pjsip_cred_info();
		written.data_type = 16;
		written.ext.setType(pjsip_cred_info.ext_union.aka_struct.class);
		written.ext.aka.k = pj_str_t.alloc("secret-k", false);
		written.write();
		// A new instance on written's pointer shares no Java fields with it, and ext gets no
		// setType before read(). So the string must come back from native memory through the
		// struct's own read.
		pjsip_cred_info read = Structure.newInstance(pjsip_cred_info.class, written.getPointer());
		read.read();
		assertEquals("secret-k", read.ext.aka.k.getString());
	}

	@Test
	void callbackHandlersAnswerThroughTheirOutParameters() {
		Memory out = new Memory(4);
		// Arguments follow the handler's parameters in order, with out in the place of the
		// parameter the handler writes. Here cont is out, and the expected 0 differs from the
		// preset -1.
		assertEquals(0, callNative((pjsua_callback.on_call_transfer_status_callback) (call, st, text, fin, cont) -> cont.setValue(0), out, 0, 180, null, 0, out));
		assertEquals(488, callNative((pjsua_callback.on_call_rx_offer_callback) (call, offer, reserved, code, opt) -> code.setValue(488), out, 0, null, null, out, null));
		assertEquals(603, callNative((pjsua_callback.on_call_transfer_request_callback) (call, dst, code) -> code.setValue(603), out, 0, null, out));
		assertEquals(202, callNative((pjsua_callback.on_call_transfer_request2_callback) (call, dst, code, opt) -> code.setValue(202), out, 0, null, out, null));
		assertEquals(403, callNative((pjsua_callback.on_incoming_subscribe_callback) (acc, pres, buddy, from, rdata, code, reason, msg) -> code.setValue(403), out, 0, null, null, null, null, out, null, null));
		assertEquals(1, callNative((pjsua_callback.on_acc_find_for_incoming_callback) (rdata, acc) -> acc.setValue(1), out, null, out));
	}

	/** Calls cb the way the native library does, through its function pointer; returns what it left in out. */
	private static int callNative(Callback cb, Memory out, Object... args) {
		// A handler that never writes leaves -1, so a missed write cannot pass by reusing the
		// value left by the previous call.
		out.setInt(0, -1);
		Function.getFunction(CallbackReference.getFunctionPointer(cb)).invokeVoid(args);
		return out.getInt(0);
	}
}
