/*
 * Checks outgoing calls from one registered account, sam, to users that Sip answers with chosen
 * statuses; every call reports to one shared Recorder. Whether the progress tone plays is read by
 * disconnecting the ringback slot from slot 0. A zero status means the link existed (and the tone
 * is now stopped), while non-zero means it was never connected. Each call is ended before the next
 * one starts, so the recorder's events belong to one call at a time.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.valtatix.phone.Softphone.HangupCause;
import se.valtatix.phone.Softphone.SoftphoneAccount;
import se.valtatix.phone.Softphone.SoftphoneCall;
import se.valtatix.phone.utils.LocalDns;
import se.valtatix.pjsua.pjsua;
import standin.Sip;

/** Calls to remote parties; its own phone, so that no busy tone of another test stops the progress tone. */
class SoftphoneOutgoingTest {

	/** setup() adds the ringback tone port first, after the sound device in slot 0 */
	private static final int RINGBACK_SLOT = 1;
	private static LocalDns dns;
	private static Softphone phone;
	/**
	 * Registered once in start() and shared by both tests.
	 */
	private static SoftphoneAccount sam;
	private static final Recorder r = new Recorder();

	@BeforeAll static void start() throws Exception {
		dns = new LocalDns().use();
		phone = new Softphone();
		assertTrue(phone.setup(5060, "ua", true, null));
		sam = phone.createAccount("pbx.test", "realm", "sam", "pw");
		sam.addListener(r);
		assertTrue(sam.setRegister(true));
		r.expect("registered true");
	}

	@AfterAll static void stop() {
		phone.stop();
		dns.close();
	}

	/**
	 * The listener is added only after makeCall returns, so the call's later events (ringing,
	 * connected, hangup) all reach r.
	 */
	private static SoftphoneCall call(String user) throws Exception {
		SoftphoneCall call = sam.makeCall(user);
		call.addListener(r);
		return call;
	}

	/** Job 7: a 183 with SDP is early media, and the 180 after it plays no progress tone; a 183 without a body is not. */
	@Test void playsEarlyMedia() throws Exception {
		SoftphoneCall early = call("tom");
		// The true with this 183 is what gives early media here, which hasEarlyMedia then reports.
		assertTrue(Sip.remoteAnswer("tom", 183, true));
		Recorder.await(early::hasEarlyMedia);
		assertTrue(Sip.remoteAnswer("tom", 180, false));
		r.expect("ringing");
		// The disconnect fails because early media kept the tone from ever being connected.
		assertNotEquals(0, pjsua.pjsua_conf_disconnect(RINGBACK_SLOT, 0), "no progress tone");
		assertTrue(early.hangup());
		r.expect("hangup");

		SoftphoneCall plain = call("uma");
		assertTrue(Sip.remoteAnswer("uma", 183, false));
		assertTrue(Sip.remoteAnswer("uma", 180, false));
		r.expect("ringing");
		assertFalse(plain.hasEarlyMedia());
		// Here the disconnect succeeds, which also stops the tone before the hangup.
		assertEquals(0, pjsua.pjsua_conf_disconnect(RINGBACK_SLOT, 0), "the progress tone plays");
		assertTrue(plain.hangup());
		r.expect("hangup");
	}

	/** The final status of an outgoing call: an error is an invite error, a decline is not, nor a remote BYE. */
	@Test void judgesFinalStatuses() throws Exception {
		SoftphoneCall failed = call("vic");
		assertTrue(Sip.remoteAnswer("vic", 404, false));
		r.expect("hangup");
		// A 404 counts as an invite error but not as busy, while a 603 decline counts as neither.
		assertTrue(failed.inviteError());
		assertFalse(failed.gotBusy());

		SoftphoneCall declined = call("wes");
		assertTrue(Sip.remoteAnswer("wes", 603, false));
		r.expect("hangup");
		assertFalse(declined.inviteError());

		SoftphoneCall answered = call("xia");
		assertTrue(Sip.remoteAnswer("xia", 200, true));
		r.expect("connected");
		assertTrue(Sip.remoteHangup("xia"));
		r.expect("hangup");
		assertFalse(answered.inviteError());
		// A BYE from the remote side after a 200 is no invite error, and its cause is REMOTE.
		assertEquals(HangupCause.REMOTE, answered.getHangupCause());
	}
}
