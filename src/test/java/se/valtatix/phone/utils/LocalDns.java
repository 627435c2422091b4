/*
 * Serves DNS answers over UDP for tests. The constructor binds a free loopback port and starts a
 * daemon thread running serve, which reads the record list anew for every query, so records may be
 * added before or after use(). use() changes dnsjava's process-wide defaults, and close() leaves
 * them pointing at the closed port; it only ends the serve loop.
 */
package se.valtatix.phone.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xbill.DNS.Cache;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;

/**
 * A DNS responder on 127.0.0.1 for the tests: it answers each query with the records added here
 * for that name and type, or NXDOMAIN. use() points dnsjava's lookups at it.
 */
public final class LocalDns implements AutoCloseable {

	private final DatagramSocket socket;
	/**
	 * The test thread adds to this list while serve iterates over it on its own thread. The
	 * copy-on-write list gives serve a snapshot, so the two never conflict.
	 */
	private final List<Record> records = new CopyOnWriteArrayList<Record>();

	public LocalDns() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		Thread thread = new Thread(this::serve, "local-dns");
		thread.setDaemon(true);
		thread.start();
	}

	public LocalDns add(Record record) {
		records.add(record);
		return this;
	}

	public static Name name(String name) {
		try {
			// The trailing dot makes the name absolute. dnsjava records require absolute names and
			// names read from a query are absolute, so without the dot the equals test in serve
			// could not match.
			return Name.fromString(name.endsWith(".") ? name : name + ".");
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Makes dnsjava's default lookups ask this responder, with an empty cache. */
	public LocalDns use() {
		SimpleResolver resolver = new SimpleResolver(new InetSocketAddress(InetAddress.getLoopbackAddress(), socket.getLocalPort()));
		Lookup.setDefaultResolver(resolver);
		Lookup.setDefaultSearchPath(new Name[0]);
		// A fresh cache stops answers cached while an earlier responder was serving, NXDOMAIN
		// included, from being returned without asking this one.
		Lookup.setDefaultCache(new Cache(), DClass.IN);
		return this;
	}

	private void serve() {
		byte[] buffer = new byte[512];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				Message query = new Message(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
				Record question = query.getQuestion();
				Message response = new Message(query.getHeader().getID());
				response.getHeader().setFlag(Flags.QR);
				response.getHeader().setFlag(Flags.AA);
				response.addRecord(question, Section.QUESTION);
				for (Record r : records) {
					// Name and type must match exactly, with no class check and no CNAME
					// following. For example, an A query for sip.example.test gets both A records,
					// in the order they were added.
					if (r.getName().equals(question.getName()) && r.getType() == question.getType()) {
						response.addRecord(r, Section.ANSWER);
					}
				}
				// A name that holds only records of other types also gets NXDOMAIN, e.g. an AAAA
				// query for sip.example.test.
				if (response.getSection(Section.ANSWER).isEmpty()) {
					response.getHeader().setRcode(Rcode.NXDOMAIN);
				}
				byte[] wire = response.toWire();
				socket.send(new DatagramPacket(wire, wire.length, packet.getSocketAddress()));
			} catch (IOException e) {
				// closed, or a packet that is not a DNS query
			}
		}
	}

	@Override
	public void close() {
		socket.close();
	}
}
