/*
 * Tests account handling on one shared phone, with a local DNS that holds an SRV record for
 * srv.test. Its target, pbx.srv.test, resolves to 127.0.0.1. The status text is checked for URIs
 * and masked credentials, registration for its listener events, and the account table for its
 * limit of eight. Every test removes the accounts it makes, since all of them count against that
 * limit.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.SRVRecord;

import se.valtatix.phone.Softphone.SoftphoneAccount;
import se.valtatix.phone.utils.LocalDns;

class SoftphoneAccountTest {

	private static LocalDns dns;
	private static Softphone phone;

	@BeforeAll static void start() throws Exception {
		dns = new LocalDns().use();
		// TTL 60, priority 0, weight 0 and port 5060, pointing at pbx.srv.test.
		dns.add(new SRVRecord(LocalDns.name("_sip._udp.srv.test"), DClass.IN, 60, 0, 0, 5060, LocalDns.name("pbx.srv.test")));
		dns.add(new ARecord(LocalDns.name("pbx.srv.test"), DClass.IN, 60, InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 })));
		phone = new Softphone();
		assertTrue(phone.setup(5060, "ua", true, null));
	}

	@AfterAll static void stop() {
		phone.stop();
		dns.close();
	}

	/** Job 2: accounts show their URI and credentials; an SRV target replaces the registrar; removal. */
	@Test void createsAndRemovesAccounts() {
		SoftphoneAccount plain = phone.createAccount("pbx.test", "realm", "erin", "secret");
		SoftphoneAccount srv = phone.createAccount("srv.test", "realm", "fay", "secret");
		String status = phone.getStatus();
		// The comma right after the host shows that pbx.test was kept exactly as given.
		assertTrue(status.contains("uri:sip:erin@pbx.test,"), status);
		// Realm, user and a password shown as five stars; the next line confirms the password
		// itself never appears.
		assertTrue(status.contains("realm: 'realm'/'erin'/'*****'"), status);
		assertFalse(status.contains("secret"), status);
		// The account made for srv.test shows the SRV target's host in its URI.
		assertTrue(status.contains("uri:sip:fay@pbx.srv.test"), status);
		assertTrue(phone.removeAccount(plain));
		// A second removal of the same account returns false.
		assertFalse(phone.removeAccount(plain));
		assertTrue(phone.removeAccount(srv));
		assertFalse(phone.getStatus().contains("erin"));
	}

	/** Job 3: registering and unregistering each reach the account listener. */
	@Test void registersAndUnregisters() throws Exception {
		Recorder r = new Recorder();
		SoftphoneAccount account = phone.createAccount("pbx.test", "realm", "gus", "pw");
		account.addListener(r);
		assertTrue(account.setRegister(true));
		// Unlike Recorder.expect, this takes the very next event, so nothing may come before it. A
		// timeout gives null and fails the comparison.
		assertEquals("registered true", r.events.poll(Recorder.TIMEOUT_MS, java.util.concurrent.TimeUnit.MILLISECONDS));
		assertTrue(account.setRegister(false));
		assertEquals("registered false", r.events.poll(Recorder.TIMEOUT_MS, java.util.concurrent.TimeUnit.MILLISECONDS));
		assertTrue(phone.removeAccount(account));
	}

	/** pjsua keeps at most 8 accounts: createAccount gives null for a ninth. */
	@Test void refusesANinthAccount() {
		List<SoftphoneAccount> accounts = new ArrayList<SoftphoneAccount>();
		// Needs all eight places free, which holds only while the other tests remove their
		// accounts.
		for (int i = 0; i < 8; i++) {
			accounts.add(phone.createAccount("pbx.test", "realm", "user" + i, "pw"));
			assertNotNull(accounts.get(i));
		}
		assertNull(phone.createAccount("pbx.test", "realm", "user8", "pw"));
		for (SoftphoneAccount a : accounts) {
			assertTrue(phone.removeAccount(a));
		}
	}
}
