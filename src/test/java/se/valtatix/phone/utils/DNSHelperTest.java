/*
 * Checks DNSHelper.resolveSRV against a fresh LocalDns per test that holds one SRV record whose
 * target has two A records. It expects one socket address per A record, each with the SRV port.
 */
package se.valtatix.phone.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.valtatix.phone.utils.LocalDns.name;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.SRVRecord;

import se.valtatix.phone.utils.DNSHelper.Protocol;

class DNSHelperTest {

	private LocalDns dns;

	@BeforeEach
	void startDns() throws Exception {
		dns = new LocalDns().use();
		// SRV priority 10, weight 10, port 5070. LocalDns answers the A records in the order they
		// are added here, and the first assertion relies on that order.
		dns.add(new SRVRecord(name("_sip._udp.example.test"), DClass.IN, 60, 10, 10, 5070, name("sip.example.test")))
				.add(new ARecord(name("sip.example.test"), DClass.IN, 60, InetAddress.getByName("127.0.0.2")))
				.add(new ARecord(name("sip.example.test"), DClass.IN, 60, InetAddress.getByName("127.0.0.3")));
	}

	@AfterEach
	void stopDns() {
		dns.close();
	}

	@Test
	void eachTargetAddressGetsTheSrvPortUnlessBlacklisted() {
		assertEquals(List.of(address("127.0.0.2"), address("127.0.0.3")),
				DNSHelper.resolveSRV("example.test", Protocol.SIP_D2U));
		assertEquals(List.of(address("127.0.0.3")), DNSHelper.resolveSRV("example.test", Protocol.SIP_D2U, "127.0.0.2"));
	}

	@Test
	void missingServiceGivesEmptyListAndNullDomainThrows() {
		// The only SRV record is the one that SIP_D2U finds, and the test expects SIP_D2T not to
		// find it. other.test has no records, so LocalDns answers NXDOMAIN.
		assertTrue(DNSHelper.resolveSRV("example.test", Protocol.SIP_D2T).isEmpty());
		assertTrue(DNSHelper.resolveSRV("other.test", Protocol.SIP_D2U).isEmpty());
		assertThrows(IllegalArgumentException.class, () -> DNSHelper.resolveSRV(null, Protocol.SIP_D2U));
	}

	private static InetSocketAddress address(String ip) {
		try {
			// Port 5070 matches the SRV record. getByName on an IP literal only parses it, so no
			// lookup happens here.
			return new InetSocketAddress(InetAddress.getByName(ip), 5070);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
