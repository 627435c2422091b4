/*
 * Starts a Softphone on a chosen port and checks, through the log and through the UDP port one
 * above it, that it starts, stops, resets and starts again. A port is usable for the test only if
 * port+1 is free too, because the phone holds that next port while running.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

class SoftphoneSetupTest {

	/**
	 * Binds and closes at once on loopback; any IOException means the port is held by someone
	 * else.
	 */
	private static boolean free(int port) {
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Job 1: start on the next free port, tones by country, stop and reset, start again. */
	@Test void startsStopsAndStartsAgain() throws Exception {
		DatagramSocket taken = null;
		// Makes up to 20 tries for an ephemeral port whose successor is free. The socket stays
		// open, so the phone must move to the next port, and it is closed in finally.
		for (int i = 0; i < 20 && taken == null; i++) {
			DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			if (free(s.getLocalPort() + 1)) {
				taken = s;
			} else {
				s.close();
			}
		}
		assertNotNull(taken);
		int port = taken.getLocalPort();
		try {
			Softphone phone = new Softphone();
			int mark = PhoneLog.mark();
			assertTrue(phone.setup(port, "test", true, "GB"));
			assertFalse(free(port + 1), "the phone holds the next port");
			// The tone patterns logged for GB; the trailing $ anchors each to the end of its line.
			PhoneLog.await(mark, "tonegen ringback .*: play 2 tones, loop: 400/450 400/200, 400/450 400/2000$");
			PhoneLog.await(mark, "tonegen busy .*: play 1 tones, loop: 400/0 375/375$");
			phone.stop();
			assertTrue(free(port + 1));

			mark = PhoneLog.mark();
			assertTrue(phone.setup(port, "test", true, "SE"));
			PhoneLog.await(mark, "tonegen ringback .*: play 1 tones, loop: 425/0 1000/4000$");
			PhoneLog.await(mark, "tonegen busy .*: play 5 tones, loop: 425/0 500/500, (425/0 500/500, ){3}0/0 0/500$");
			mark = PhoneLog.mark();
			phone.reset();
			// reset must destroy the library exactly once and then set it up again, as the port
			// check that follows shows.
			assertEquals(1, PhoneLog.LINES.subList(mark, PhoneLog.LINES.size()).stream().filter(l -> l.contains("stand-in: pjsua_destroy")).count());
			assertFalse(free(port + 1), "reset starts the phone again");
			assertNotNull(phone.createAccount("pbx.test", "realm", "setup", "pw"));
			phone.stop();
			assertTrue(free(port + 1));
		} finally {
			taken.close();
		}
	}
}
