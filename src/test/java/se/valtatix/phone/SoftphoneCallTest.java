/*
 * Drives one shared Softphone on port 5060, with a LocalDns put in use before it, through whole
 * calls between accounts it registers on pbx.test, and through calls offered from outside by Sip.
 * Every test follows the same order: create accounts through account() with a Recorder attached,
 * start or receive a call, wait for the recorded event, assert on the call, then remove its
 * accounts. The phone outlives every test, so each test must leave no account behind.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.valtatix.phone.Softphone.CallFailureException;
import se.valtatix.phone.Softphone.HangupCause;
import se.valtatix.phone.Softphone.SoftphoneAccount;
import se.valtatix.phone.Softphone.SoftphoneCall;
import se.valtatix.phone.Softphone.SoftphoneCallDirection;
import se.valtatix.phone.utils.LocalDns;
import standin.Sip;

class SoftphoneCallTest {

	private static final String REGISTRAR = "pbx.test";
	private static LocalDns dns;
	private static Softphone phone;

	/**
	 * The DNS goes into use before the phone exists, and stop() undoes this in reverse order:
	 * first the phone, then the DNS.
	 */
	@BeforeAll static void start() throws Exception {
		dns = new LocalDns().use();
		phone = new Softphone();
		assertTrue(phone.setup(5060, "ua", true, null));
	}

	@AfterAll static void stop() {
		phone.stop();
		dns.close();
	}

	/**
	 * The recorder is attached before registering so that the "registered true" event cannot be
	 * missed. With register false, the account exists but is never registered, which
	 * endsCallsEarly uses for a callee that cannot be reached.
	 */
	private static SoftphoneAccount account(String user, Recorder r, boolean register) throws InterruptedException {
		SoftphoneAccount account = phone.createAccount(REGISTRAR, "realm", user, "pw");
		account.addListener(r);
		if (register) {
			assertTrue(account.setRegister(true));
			r.expect("registered true");
		}
		return account;
	}

	/** from calls to, to answers: both connected; gives { outgoing, incoming }. */
	private static SoftphoneCall[] connect(SoftphoneAccount from, Recorder fr, String to, Recorder tr) throws Exception {
		// The caller's recorder is added only after makeCall returns, so it records nothing that
		// fired before that point. Both sides must then report "connected" before the pair is
		// returned.
		SoftphoneCall out = from.makeCall(to);
		out.addListener(fr);
		SoftphoneCall in = tr.incoming();
		assertTrue(in.answer());
		fr.expect("connected");
		tr.expect("connected");
		return new SoftphoneCall[] { out, in };
	}

	/**
	 * Each account must be removed successfully, or the test fails; this keeps the shared phone
	 * free of accounts between tests.
	 */
	private static void remove(SoftphoneAccount... accounts) {
		for (SoftphoneAccount a : accounts) {
			assertTrue(phone.removeAccount(a));
		}
	}

	/** Job 4: a call between two accounts of the phone, from ringing to hangup. */
	@Test void callsBetweenAccounts() throws Exception {
		Recorder ar = new Recorder(), br = new Recorder();
		SoftphoneAccount alice = account("alice", ar, true), bob = account("bob", br, true);
		SoftphoneCall out = alice.makeCall("bob");
		out.addListener(ar);
		SoftphoneCall in = br.incoming();
		// On the incoming side, the caller's user name is the remote number.
		assertEquals("alice", in.getRemoteNumber());
		assertEquals(SoftphoneCallDirection.INCOMING, in.getDirection());
		// Ringing sent before answer gives the caller the events ringing, connected, hangup in
		// that order.
		assertTrue(in.sendRinging());
		ar.expect("ringing");
		assertTrue(in.answer());
		ar.expect("connected");
		br.expect("connected");
		// Waiting 1100 ms lets both legs last over one second, so each getDuration can reach the 1
		// checked below.
		Thread.sleep(1100);
		assertTrue(out.hangup());
		ar.expect("hangup");
		br.expect("hangup");
		// The side that calls hangup gets LOCAL, and its peer gets REMOTE.
		assertEquals(HangupCause.LOCAL, out.getHangupCause());
		assertEquals(HangupCause.REMOTE, in.getHangupCause());
		assertTrue(out.getDuration() >= 1 && in.getDuration() >= 1);
		remove(alice, bob);
	}

	/** Job 5: busy, a second caller, an unregistered callee, a caller that cancels. */
	@Test void endsCallsEarly() throws Exception {
		Recorder hr = new Recorder(), ir = new Recorder(), jr = new Recorder();
		SoftphoneAccount hal = account("hal", hr, true), ida = account("ida", ir, true), jay = account("jay", jr, true);
		SoftphoneAccount kim = account("kim", new Recorder(), false);

		// Ida's side ends the first call with 486. No listener is added, so the test polls gotBusy
		// with Recorder.await.
		SoftphoneCall busy = hal.makeCall("ida");
		assertTrue(ir.incoming().hangup(486));
		Recorder.await(busy::gotBusy);

		SoftphoneCall[] call = connect(hal, hr, "ida", ir);
		// While ida is in the connected call, a second caller to her gets busy without her doing
		// anything.
		SoftphoneCall second = jay.makeCall("ida");
		Recorder.await(second::gotBusy);
		assertTrue(call[0].hangup());
		ir.expect("hangup");

		// Kim was never registered, so this call ends as an invite error.
		SoftphoneCall unregistered = hal.makeCall("kim");
		Recorder.await(unregistered::inviteError);

		SoftphoneCall cancelled = hal.makeCall("ida");
		cancelled.addListener(hr);
		SoftphoneCall ringing = ir.incoming();
		// Hanging up before ida answers ends both sides, yet it counts as neither invite error nor
		// busy.
		assertTrue(cancelled.hangup());
		ir.expect("hangup");
		hr.expect("hangup");
		assertFalse(cancelled.inviteError() || cancelled.gotBusy());
		assertEquals(HangupCause.LOCAL, ringing.getHangupCause(), "hung up by the CANCEL handler");
		remove(hal, ida, jay, kim);
	}

	/** Job 6: calls from a remote party: auto-answer, a second call without media, a stranger's user. */
	@Test void offersRemoteCalls() throws Exception {
		Recorder lr = new Recorder();
		SoftphoneAccount lea = account("lea", lr, true);
		// first is kept so that its final status can be read after lea hangs it up.
		Sip.Remote first = Sip.remoteCall("sip:max@far.test", "sip:lea@" + REGISTRAR);
		SoftphoneCall plain = lr.incoming();
		assertFalse(plain.getAutoAnswer());
		// The Alert-Info: AA header makes the call auto-answer, and the quoted display name
		// becomes the remote name.
		Sip.remoteCall("\"Ned\" <sip:ned@far.test>", "sip:lea@" + REGISTRAR, "Alert-Info: AA");
		SoftphoneCall auto = lr.incoming();
		assertTrue(auto.getAutoAnswer());
		assertEquals("Ned", auto.getRemoteName());
		// With two offered calls already open for lea, a third caller gets 486. An unknown user
		// gets 404, and so does a URI with no user. None of these three reaches the recorder, as
		// the empty poll shows.
		assertEquals(486, Sip.remoteCall("sip:oli@far.test", "sip:lea@" + REGISTRAR).awaitEnd(Recorder.TIMEOUT_MS));
		assertEquals(404, Sip.remoteCall("sip:pat@far.test", "sip:nobody@" + REGISTRAR).awaitEnd(Recorder.TIMEOUT_MS));
		assertEquals(404, Sip.remoteCall("sip:pat@far.test", "sip:" + REGISTRAR).awaitEnd(Recorder.TIMEOUT_MS), "no user part");
		assertNull(lr.incoming.poll());
		// Hanging up a call that was never answered ends it at the remote side with 603.
		assertTrue(plain.hangup());
		assertEquals(603, first.awaitEnd(Recorder.TIMEOUT_MS));
		// Ned's call is ended from the remote side, and lea's recorder sees it as a hangup.
		assertTrue(Sip.remoteHangup("ned"));
		lr.expect("hangup");
		remove(lea);
	}

	/** Job 8: DTMF, hold, mute and the call counts of a call in progress. */
	@Test void controlsACall() throws Exception {
		Recorder qr = new Recorder(), rr = new Recorder();
		SoftphoneAccount quin = account("quin", qr, true), rob = account("rob", rr, true);
		SoftphoneCall[] call = connect(quin, qr, "rob", rr);
		// late is created from the incoming call after it connected, and it is expected to see the
		// "connected" that follows unhold.
		Recorder late = Recorder.of(call[1]);
		// 'x' is not a DTMF digit, so it is refused. The count below proves that only the '5'
		// reached the callee.
		assertFalse(call[0].sendDTMF('x'));
		assertTrue(call[0].sendDTMF('5'));
		rr.expect("dtmf 5");
		assertEquals(1, rr.all.stream().filter(e -> e.startsWith("dtmf")).count());

		assertTrue(call[0].hold());
		// While on hold, the callee's signal levels are null; unhold brings them back together
		// with a fresh "connected".
		Recorder.await(() -> call[1].getSignalLevels() == null);
		assertTrue(call[0].unhold());
		rr.expect("connected");
		late.expect("connected");
		assertNotNull(call[1].getSignalLevels());
		assertTrue(call[1].isActive());

		assertTrue(call[0].mute());
		assertTrue(call[0].isMuted());
		assertFalse(call[0].mute(), "already disconnected from the sound device");
		assertTrue(call[0].unmute());
		assertFalse(call[0].isMuted());

		// Both legs of the one call belong to the same phone, so it counts two calls, both with
		// media.
		assertEquals(2, phone.getCallCount());
		assertEquals(2, phone.getCallCountWithMedia());
		assertEquals(2, phone.getCalls().size());
		// hangupAllCalls ends both legs, after which the count is zero.
		assertTrue(phone.hangupAllCalls());
		qr.expect("hangup");
		rr.expect("hangup");
		assertEquals(0, phone.getCallCount());
		remove(quin, rob);
	}

	/** Error paths: no call from a removed account, no second answer, no hold before answer. */
	@Test void refusesWhatItCannotDo() throws Exception {
		Recorder sr = new Recorder(), tr = new Recorder();
		SoftphoneAccount sue = account("sue", sr, true), ted = account("ted", tr, true);
		SoftphoneCall out = sue.makeCall("ted");
		SoftphoneCall in = tr.incoming();
		// hold is refused before the call is answered, and so is a second answer after it.
		assertFalse(in.hold());
		assertTrue(in.answer());
		tr.expect("connected");
		assertFalse(in.answer());
		assertTrue(in.hangup());
		tr.expect("hangup");
		// Hanging up the incoming leg ends the outgoing one too.
		assertFalse(out.isActive());
		remove(sue);
		// Once its account is removed, makeCall throws CallFailureException instead of returning a
		// call.
		assertThrows(CallFailureException.class, () -> sue.makeCall("ted"));
		remove(ted);
	}
}
