/*
 * Resolves a SIP domain into socket addresses through DNS. It queries the SRV records under the
 * protocol's prefix, looks up the A records of each SRV target, drops addresses that match any
 * blacklist entry, and pairs each remaining IPv4 address with that SRV record's port. Failures
 * give an empty list, and the returned list is always unmodifiable.
 */
package se.valtatix.phone.utils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Type;

public final class DNSHelper {
	private final static Logger LOG = LoggerFactory.getLogger(DNSHelper.class);

	/**
	 * Milliseconds. A resolution slower than this has its duration logged from the finally block,
	 * even when it failed.
	 */
	private static final long WARN_DNS_DURATION = 50;

	public enum Protocol {
		/**
		 * Each constant carries the label that is prepended to the domain, so SIP_D2U turns a
		 * domain d into _sip._udp.d.
		 */
		SIP_D2U("_sip._udp."), SIP_D2T("_sip._tcp.");

		private final String mPrefix;

		Protocol(String prefix) {
			this.mPrefix = prefix;
		}
	}

	public static List<InetSocketAddress> resolveSRV(String domain, Protocol protocol, String... blacklists) {
		if (domain == null)
			throw new IllegalArgumentException("Domain must not be null");

		if (protocol == null)
			throw new IllegalArgumentException("Protocol must not be null");

		final String lookupDomain = protocol.mPrefix + domain;

		LOG.info("Attempting to lookup SRV for '" + lookupDomain + "'");

		List<InetSocketAddress> res = new ArrayList<InetSocketAddress>();

		long start = System.currentTimeMillis();

		try {
			Lookup lookup = new Lookup(lookupDomain, Type.SRV);
			Record[] records = lookup.run();

			// run returns null when the lookup fails, so the records are iterated only after the
			// result code reports success.
			if (lookup.getResult() == Lookup.SUCCESSFUL) {
				for (Record record : records) {
					SRVRecord srv = (SRVRecord) record;

					Lookup a_lookup = new Lookup(srv.getAdditionalName(), Type.A);
					Record[] aRecords = a_lookup.run();

					if (aRecords != null) {
						for (Record aRec : aRecords) {
							ARecord aRecord = (ARecord) aRec;

							boolean blacklisted = false;
							// Stops at the first match. An entry matches either the dotted address
							// text or the host name of the A record's address.
							for (int i = 0; !blacklisted && i < blacklists.length; i++) {
								String blacklist = blacklists[i];
								if (blacklist.equals(aRecord.getAddress().getHostAddress())
										|| blacklist.equals(aRecord.getAddress().getHostName())) {
									blacklisted = true;
								}
							}

							if (!blacklisted) {
								res.add(new InetSocketAddress(aRecord.getAddress(), srv.getPort()));
							} else {
								LOG.info("Found IP " + aRecord.getAddress().getHostAddress() + " but it was blacklisted");
							}
						}
					}
				}
			}
			else {
				LOG.warn("Error occurred looking up SRV host address (" + lookup.getResult() + " => "
					+ lookup.getErrorString() + ")");
			}
		}
		catch (Exception e) {
			// Discards addresses collected before the exception, so the caller never gets a
			// partial list.
			res.clear();
			LOG.info("When trying to find SIP service of " + protocol + " for '" + lookupDomain + "': " + e, e);
		}
		finally {
			long stop = System.currentTimeMillis();
			if (stop - start > WARN_DNS_DURATION) {
				LOG.info("It took " + (stop - start) + " ms to resolve SRV records on '" + lookupDomain + "'");
			}
		}

		return Collections.unmodifiableList(res);
	}

}
