/*
 * Turns account and call listener events into short strings that a test can wait for. Each event
 * goes to a queue that expect consumes and to a list kept whole for failure messages. Offered
 * calls and media statistics have queues of their own. One recorder serves an account and, once
 * onIncomingCall has added it, that account's incoming calls too.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import se.valtatix.phone.Softphone.MediaStatistics;
import se.valtatix.phone.Softphone.SoftphoneAccount;
import se.valtatix.phone.Softphone.SoftphoneAccountListener;
import se.valtatix.phone.Softphone.SoftphoneCall;
import se.valtatix.phone.Softphone.SoftphoneCallListener;

/** Test helper: records one party's account and call events ("registered true", "ringing", "dtmf 5", ...). */
final class Recorder implements SoftphoneAccountListener, SoftphoneCallListener {

	static final long TIMEOUT_MS = 5000;

	/**
	 * Consumed by expect: events skipped while looking for one are gone for later expects.
	 */
	final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/**
	 * Never consumed, so a failed expect can show every event seen.
	 */
	final List<String> all = new CopyOnWriteArrayList<String>();
	final BlockingQueue<SoftphoneCall> incoming = new LinkedBlockingQueue<SoftphoneCall>();
	final BlockingQueue<MediaStatistics> stats = new LinkedBlockingQueue<MediaStatistics>();

	/** A recorder of the call's events. */
	static Recorder of(SoftphoneCall call) {
		Recorder r = new Recorder();
		call.addListener(r);
		return r;
	}

	private void add(String event) {
		all.add(event);
		events.add(event);
	}

	/** Waits for the event, skipping others. */
	void expect(String event) throws InterruptedException {
		long until = System.currentTimeMillis() + TIMEOUT_MS;
		// Each wait is bounded by the time left before the deadline. Once the deadline has passed
		// each wait is 1 ms, so events still queued are checked and the loop ends at the first
		// empty poll.
		for (String e; (e = events.poll(Math.max(1, until - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null;) {
			if (e.equals(event)) {
				return;
			}
		}
		fail("no '" + event + "' in " + all);
	}

	/** The next call offered to the account (its events are recorded too). */
	SoftphoneCall incoming() throws InterruptedException {
		SoftphoneCall call = incoming.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
		assertNotNull(call, "no incoming call");
		return call;
	}

	/**
	 * Polls every 20 ms, and the asserted result is a fresh check made after the loop.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long until = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean(), "condition not met in time");
	}

	@Override public void onRegistrationChange(SoftphoneAccount account, boolean isRegistered) {
		add("registered " + isRegistered);
	}

	@Override public void onIncomingCall(SoftphoneCall call) {
		// Added before the call is queued, so the call's later events are recorded by the time a
		// test takes it from incoming.
		call.addListener(this);
		add("incoming");
		incoming.add(call);
	}

	@Override public void onDTMFDigit(SoftphoneCall call, char digit) {
		add("dtmf " + digit);
	}

	@Override public void onRinging(SoftphoneCall call) {
		add("ringing");
	}

	@Override public void onCallConnected(SoftphoneCall call) {
		add("connected");
	}

	@Override public void onHangup(SoftphoneCall call) {
		add("hangup");
	}

	@Override public void onCallStatistics(SoftphoneCall call, MediaStatistics mediaStatistics) {
		stats.add(mediaStatistics);
	}
}
