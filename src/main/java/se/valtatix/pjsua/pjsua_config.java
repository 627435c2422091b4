package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * pjsua_config.
 */
public class pjsua_config extends Structure
{
    /**
     * Maximum number of concurrent calls.
     */
    public int max_calls;

    /**
     * Number of worker threads
     */
    public int thread_cnt;

    /**
     * Number of DNS nameservers.
     */
    public int nameserver_count;

    /**
     * DNS nameservers.
     */
    public pj_str_t[] nameserver = new pj_str_t[4];

    /**
     * Force loose-route mode.
     */
    public int force_lr;

    /**
     * Number of outbound proxies
     */
    public int outbound_proxy_cnt;

    /**
     * Optional URL of outbound proxies.
     */
    public pj_str_t[] outbound_proxy = new pj_str_t[4];

    /**
     * Optional domain of STUN server. Either domain or hostname may be
     * specified, but not both.
     */
    public pj_str_t stun_domain;

    /**
     * Optional hostname of STUN server (and optionally port). If this
     * option is specified, DNS lookups will not be performed. Either
     * hostname or domain may be specified, but not both.
     */
    public pj_str_t stun_host;

    /**
     * Optional number of STUN servers
     */
    public int stun_srv_cnt;

    /**
     * Optional STUN servers in "hostname:port" format.
     */
    public pj_str_t[] stun_srv = new pj_str_t[8];

    /**
     * Ignore any failures during STUN resolution.
     */
    public int stun_ignore_failure;

    /**
     * Whether to use STUN2 for mapped address resolution.
     */
    public int stun_map_use_stun2;

    /**
     * Whether NAT type information is included in SDP.
     */
    public int nat_type_in_sdp;

    /**
     * Require 100rel support from peer or otherwise Invite will fail.
     */
    public int require_100rel;

    /**
     * Enable/disable SIP session timers.
     */
    public int use_timer;

    /**
     * Enable unsolicited NOTIFY for message summary.
     */
    public int enable_unsolicited_mwi;

    /**
     * Session timers setting (only used when use_timers is enabled).
     */
    public pjsip_timer_setting timer_setting;

    /**
     * Number of shared authentication credentials.
     */
    public int cred_count;

    /**
     * The shared authentication credentials.
     */
    public pjsip_cred_info[] cred_info = new pjsip_cred_info[8];

    /**
     * Optional callbacks to receive various event notifications from
     * pjsua.
     */
    public pjsua_callback cb;

    /**
     * Optional custom user-agent string.
     */
    public pj_str_t user_agent;

    /**
     * Select SRTP mode. See #pjmedia_srtp_use.
     */
    public int use_srtp;

    /**
     * Specify whether SRTP requires secure SIP. Only used when \a use_srtp
     * option is non-zero.
     */
    public int srtp_secure_signaling;

    /**
     * SRTP optional mode for duplicated offer, when the SRTP media transport
     * is enabled and the SDP offer from remote doesn't contain the crypto
     * attribute. If the value is false, the SDP answer will contain single
     * (RTP/AVP) media transport; if the value is true, the SDP answer will
     * contain dual (RTP/AVP and RTP/SAVP) media transports.
     */
    public int srtp_optional_dup_offer;

    /**
     * Whether forked calls are hung up.
     */
    public int hangup_forked_call;

    protected List<String> getFieldOrder()
    {
        // nameserver and outbound_proxy hold 4 inline entries each, and stun_srv and cred_info
        // hold 8. The *_cnt fields say how many leading entries are used. cb is a plain Structure,
        // so the whole callback table is laid inline rather than referenced through a pointer.
        return Arrays.asList("max_calls", "thread_cnt", "nameserver_count", "nameserver", "force_lr", "outbound_proxy_cnt", "outbound_proxy", "stun_domain", "stun_host", "stun_srv_cnt", "stun_srv", "stun_ignore_failure", "stun_map_use_stun2", "nat_type_in_sdp", "require_100rel", "use_timer", "enable_unsolicited_mwi", "timer_setting", "cred_count", "cred_info", "cb", "user_agent", "use_srtp", "srtp_secure_signaling", "srtp_optional_dup_offer", "hangup_forked_call");
    }

    // begin: interface definitions

    public static class pjsip_cred_cb extends PointerType
    {

        /**
         * Opaque native pointer wrapper; the no-argument form holds a null pointer.
         */
        public pjsip_cred_cb(Pointer address)
        {
            super(address);
        }

        public pjsip_cred_cb()
        {
            super();
        }
    };
    // end: interface definitions

    public static class ByReference extends pjsua_config implements Structure.ByReference
    {
    }

    /**
     * Inline-copy variant of the configuration.
     */
    public static class ByValue extends pjsua_config implements Structure.ByValue
    {
    }

    // begin: Enum - pjmedia_srtp_use
    public interface pjmedia_srtp_use
    {
        /**
         * Disable SRTP.
         */
        int PJMEDIA_SRTP_DISABLED = 0;

        /**
         * The media transport will use SRTP to encrypt media if the
         * remote has SRTP enabled. This will create RTP/AVP offer, but
         * will accept both RTP/AVP or RTP/SAVP offer.
         */
        int PJMEDIA_SRTP_OPTIONAL = 1;

        /**
         * The media transport will use SRTP to encrypt media. This will
         * create RTP/SAVP offer, and will reject any non-RTP/SAVP offer.
         */
        int PJMEDIA_SRTP_MANDATORY = 2;
    }
    // end: Enum - pjmedia_srtp_use
}
