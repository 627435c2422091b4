/*
 * Runs one complete call between two accounts of a single phone and prints every listener event.
 * Four latches gate the stages in order: registration, connection, DTMF and hangup. Each stage
 * must finish before the next call is made. await exits with status 1 when a latch is not released
 * within TIMEOUT_S seconds. Both legs share one call listener, and who names a leg by its
 * direction.
 */
package example;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import se.valtatix.phone.Softphone;
import se.valtatix.phone.Softphone.SoftphoneAccount;
import se.valtatix.phone.Softphone.SoftphoneCall;

/**
 * A short example of the library: sets a phone up, creates and registers two accounts, calls
 * from one to the other, answers, sends a DTMF digit, hangs up and stops, printing each listener
 * event. Against the pjsua stand-in (see README) both accounts live in this process.
 */
public final class SoftphoneExample {

	private static final long TIMEOUT_S = 10;

	public static void main(String[] args) throws Exception {
		Softphone phone = new Softphone();
		if (!phone.setup(5060, "softphone-example", true, null)) {
			System.out.println("Setup failed");
			System.exit(1);
		}

		SoftphoneAccount alice = phone.createAccount("127.0.0.1", "example", "alice", "secret");
		SoftphoneAccount bob = phone.createAccount("127.0.0.1", "example", "bob", "secret");
		// Both accounts report a registration change, so two counts are needed before alice may
		// call.
		CountDownLatch registered = new CountDownLatch(2);
		// Two counts: the caller's leg and bob's answered leg each carry the shared listener and
		// each report connected.
		CountDownLatch connected = new CountDownLatch(2);
		// One count: the stage ends at the first digit event from either leg.
		CountDownLatch digit = new CountDownLatch(1);
		CountDownLatch hungUp = new CountDownLatch(2);

		Softphone.SoftphoneCallListener printer = new Softphone.SoftphoneCallListener() {
			@Override public void onDTMFDigit(SoftphoneCall call, char d) {
				System.out.println(who(call) + ": DTMF digit '" + d + "'");
				digit.countDown();
			}

			@Override public void onRinging(SoftphoneCall call) {
				System.out.println(who(call) + ": ringing");
			}

			@Override public void onCallConnected(SoftphoneCall call) {
				System.out.println(who(call) + ": connected");
				connected.countDown();
			}

			@Override public void onHangup(SoftphoneCall call) {
				System.out.println(who(call) + ": hung up (" + call.getHangupCause() + ", " + call.getDuration() + " s)");
				hungUp.countDown();
			}

			@Override public void onCallStatistics(SoftphoneCall call, Softphone.MediaStatistics stat) {
				System.out.println(who(call) + ": statistics of " + stat.getNumStreams() + " stream(s)");
			}
		};

		for (SoftphoneAccount account : new SoftphoneAccount[] { alice, bob }) {
			account.addListener(new Softphone.SoftphoneAccountListener() {
				@Override public void onRegistrationChange(SoftphoneAccount a, boolean isRegistered) {
					System.out.println((a == alice ? "alice" : "bob") + ": registered " + isRegistered);
					registered.countDown();
				}

				// The listener goes on bob's leg before answer, so that leg's connected and hangup
				// events reach the latches.
				@Override public void onIncomingCall(SoftphoneCall call) {
					System.out.println(who(call) + ": incoming call from " + call.getRemoteNumber());
					call.addListener(printer);
					call.sendRinging();
					call.answer();
				}
			});
			// Registration starts only after the listener is attached, so the change that releases
			// the latch cannot be missed.
			account.setRegister(true);
		}
		await(registered, "registration");

		SoftphoneCall call = alice.makeCall("bob");
		call.addListener(printer);
		await(connected, "connection");

		call.sendDTMF('5');
		await(digit, "DTMF digit");

		// Hanging up alice's leg must end both legs, since hungUp waits for two counts.
		call.hangup();
		await(hungUp, "hangup");

		phone.stop();
		System.out.println("Stopped");
		System.exit(0);
	}

	/**
	 * Only alice places calls here, so an outgoing leg is hers and an incoming one is bob's.
	 */
	private static String who(SoftphoneCall call) {
		return call.getDirection() == Softphone.SoftphoneCallDirection.OUTGOING ? "alice" : "bob";
	}

	private static void await(CountDownLatch latch, String what) throws InterruptedException {
		if (!latch.await(TIMEOUT_S, TimeUnit.SECONDS)) {
			System.out.println("No " + what + " within " + TIMEOUT_S + " s");
			System.exit(1);
		}
	}
}
