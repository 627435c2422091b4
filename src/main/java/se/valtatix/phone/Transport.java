/*
 * Opens a UDP media transport bound to a local address and port through the pjmedia endpoint, and
 * prepares the remote socket address the media will target. The constructor does all the native
 * setup and throws RuntimeException if either step fails. The getters then report the port
 * actually bound, which may be higher than the one asked for. close releases the native transport,
 * and finalization frees the two native address strings.
 */
package se.valtatix.phone;

import com.sun.jna.ptr.PointerByReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.pjsua.pj_sockaddr;
import se.valtatix.pjsua.pj_str_t;
import se.valtatix.pjsua.pjmedia_transport;
import se.valtatix.pjsua.pjsua;

/**
 * Wrapper for creating and managing PJSIP media transport
 */
public class Transport {

    private static final Logger LOG = LoggerFactory.getLogger(Transport.class);
	private static final int PORT_INCREMENT_ATTEMPTS = 50;

	/**
	 * Set only once UDP creation succeeds; close and getTransport hand this handle to their
	 * callers and native code.
	 */
	private pjmedia_transport transport;
    private int mLocalPort, mRemotePort;
    private final pj_str_t mLocalAddr, mRemoteAddr;
    /**
     * The remote address, filled in by createTransport; getSockAddr returns this same object.
     */
    private final pj_sockaddr mSockaddr;

    public Transport(String local_ip, int local_port, String remote_ip, int remote_port) {
        mLocalAddr = pj_str_t.alloc(local_ip, true);
        mRemoteAddr = pj_str_t.alloc(remote_ip, true);
        mSockaddr = new pj_sockaddr();
        createTransport(mLocalAddr, local_port, mRemoteAddr, remote_port);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mLocalAddr.free();
        mRemoteAddr.free();
    }

    boolean close() {
        int status = pjsua.pjmedia_transport_close_intern(transport);
        if (status != 0) {
            LOG.error("Failed to close transport: " + pjsua.lookup_error(status));
        }
        return (status == 0);
    }

    pj_sockaddr getSockAddr() {
        return mSockaddr;
    }

    pjmedia_transport getTransport() {
        return transport;
    }

    private void createTransport(pj_str_t local_addr, int local_port, pj_str_t remote_addr, int remote_port) {
        PointerByReference p_tp = new PointerByReference();
        LOG.debug("Creating transport between " + local_addr.getString() + ":" + local_port + " <-> " + remote_addr.getString() + ":" + remote_port);
		int status = 0;
		int attempt = 0;
		int use_local_port = local_port;
		// On failure, retries with the local port raised by two each time, which keeps its parity.
		// attempt is incremented after the check, so there are 51 tries in total, for example
		// 8000, 8002, ... up to 8100.
		do {
			use_local_port = local_port + attempt * 2;
			status = pjsua.I.INSTANCE.pjmedia_transport_udp_create2(pjsua.pjsua_get_pjmedia_endpt(), "tvx-vid-stream", local_addr, use_local_port, 0, p_tp);
		} while (status != 0 && attempt++ < PORT_INCREMENT_ATTEMPTS);
        if (status == 0) {
            transport = new pjmedia_transport();
            transport.setPointer(p_tp.getValue());
            // The port is cast to short to fit the native signature. The ports are recorded only
            // once this step succeeds.
            status = pjsua.pj_sockaddr_init(pjsua.get_PJ_AF_INET(), mSockaddr, remote_addr, (short)remote_port);
            if (status != 0) {
                LOG.error("Failed to initialize socket address (" + remote_addr + ":" + remote_port + "): " + pjsua.lookup_error(status));
                throw new RuntimeException("Failed to initialize socket address: " + pjsua.lookup_error(status));
            }
            mRemotePort = remote_port;
            mLocalPort = use_local_port;
        }
        else {
            throw new RuntimeException("Failed to create UDP transport (" + status + "): " + pjsua.lookup_error(status));
        }
    }

    public String getRemoteAddress() {
        return mRemoteAddr.getString();
    }

    public int getRemotePort() {
        return mRemotePort;
    }

    public String getLocalAddress() {
        return mLocalAddr.getString();
    }

    public int getLocalPort() {
        return mLocalPort;
    }
}
