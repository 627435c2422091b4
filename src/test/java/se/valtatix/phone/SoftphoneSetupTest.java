package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import se.valtatix.phone.Softphone.Ringtone;

class SoftphoneSetupTest {

	private static boolean free(int port) {
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static Object field(Softphone phone, String name) throws ReflectiveOperationException {
		Field f = Softphone.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(phone);
	}

	/** Job 1: start on the next free port, tones by country, stop and reset, start again. */
	@Test void startsStopsAndStartsAgain() throws Exception {
		DatagramSocket taken = null;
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
			assertTrue(phone.setup(port, "test", true, "GB"));
			assertFalse(free(port + 1), "the phone holds the next port");
			assertEquals(Ringtone.RINGBACK_UK, field(phone, "mRingbackTone"));
			assertEquals(Ringtone.BUSY_UK, field(phone, "mBusyTone"));
			phone.stop();
			assertTrue(free(port + 1));

			assertTrue(phone.setup(port, "test", true, "SE"));
			assertEquals(Ringtone.RINGBACK_DEFAULT, field(phone, "mRingbackTone"));
			assertEquals(Ringtone.BUSY_DEFAULT, field(phone, "mBusyTone"));
			phone.reset();
			assertFalse(free(port + 1), "reset starts the phone again");
			assertNotNull(phone.createAccount("pbx.test", "realm", "setup", "pw"));
			phone.stop();
			assertTrue(free(port + 1));
		} finally {
			taken.close();
		}
	}
}
