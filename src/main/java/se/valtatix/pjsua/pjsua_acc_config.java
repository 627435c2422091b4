package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Account configuration.
 */
public class pjsua_acc_config extends Structure {
	
    /**
     * Associate arbitrary data with this pjsua_acc object. Application may
     * put anything here.
     */
    public Pointer user_data;
	
    /**
     * The priority of the account. Please see the note on account
     * priorities.
     */
    public int priority;
	
    /**
     * Optional URI to be put in the From header field for outgoing request
     * using this account. The URI can be in name-addr or addr-spec format,
     * but must not contain any URI parameters.
     */
    public pj_str_t id;	
	
    /**
     * Optional URI to register to. This URI can be in name-addr or
     * addr-spec format, but must not contain any URI parameters. Also
     * this URI must point to domain name or IP address (not hostname)
     * to be resolveable. If this value is not specified, then this
     * account will not register. Default value is empty (PJSIP_AOR_EMPTY).
     */
    public pj_str_t reg_uri;

    /**
     * Custom header list to be added to REGISTER requests.
     */
    public pjsip_hdr reg_hdr_list;

    /**
     * Custom header list to be added to SUBSCRIBE requests.
     */
    public pjsip_hdr sub_hdr_list;

    /**
     * Subscribe to message summary (RFC 3842)? Note that subscription
     * will only be activated once the registration is also active (provided
     * that \a id and \a reg_uri are not empty, of course)
     *
     */

    public int mwi_enabled;
	
    /**
     * This value will control the Expires header to be set in the
     * message subscription request.
     *
     */

    public int mwi_expires;
	
    /**
     * Send presence PUBLISH for this account? Note that if this option
     * is enabled, an automatic PUBLISH will be sent once upon client 
     * registration completes.
     */
     public int publish_enabled;
    
    /**
     * Specify options that will control how PUBLISH requests are sent. Please
     * see documentation of pjsip_publishc_opt for more info.
     */
    public pjsip_publishc_opt publish_opt;
    
    /**
     * Maximum time to wait for unpublication to complete, in milliseconds.
     */
    public int unpublish_max_wait_time_msec;

    /**
     * Authentication preference. 
     */
    public pjsip_auth_clt_pref auth_pref;
	
    /**
     * Specify the ID to use in Tuple ID during PUBLISH. If empty, a
     * random string ID will be used.
     */
    public pj_str_t pidf_tuple_id;

    /**
     * Optional Contact URI to be used instead of the one generated
     * by the library.
     */
    public pj_str_t force_contact;
	
    /**
     * Optional parameters that will be added to the Contact header field
     * for outgoing calls and out-of-dialog requests (such as REGISTER).
     * If the registrar specifies the "+sip.instance" parameter (see below),
     * these parameters will be added after the "+sip.instance" parameter.
     */    
    public pj_str_t contact_params;
    
    /**
     * Optional URI parameters to be added to the Contact URI.
     */
    public pj_str_t contact_uri_params;

    /**
     * Control the use of outgoing and incoming 100rel support for the account:
     *  - 0 (PJSUA_100REL_MANDATORY): supports and requires 100rel for incoming
     *    and outgoing calls.
     *  - 1 (PJSUA_100REL_OPTIONAL): just supports 100rel for incoming and
     *    outgoing calls as per UAC and UAS behavior described in RFC 3262.
     *  - 2 (PJSUA_100REL_NOT_USED) (default): do not support 100rel for
     *    incoming and outgoing calls (neither using Supported nor Require
     *    headers)
     */
    public int require_100rel;
	
    /**
     * Control the use of SIP session timers for the account:
     *  - 0 (PJSUA_SIP_TIMER_INACTIVE): do not use session timers for incoming
     *    and outgoing calls.
     *  - 1 (PJSUA_SIP_TIMER_OPTIONAL) (default): supports session timers
     *    for incoming and outgoing calls if peer supports it.
     *  - 2 (PJSUA_SIP_TIMER_ALWAYS): always use session timer for all the
     *    incoming and outgoing calls regardless of remote support.
     *  - 3 (PJSUA_SIP_TIMER_REQUIRED): always use session timer for all the
     *    incoming and outgoing calls, and fail if peer does not support
     *    the sesion timer feature
     *.
     */
    public int use_timer;

    /**
     * Session timer settings (Min-SE and Session-Expires values).
     */
    public pjsip_timer_setting timer_setting;	
	
    /**
     * Number of proxies to be put in Route header. 
     * Note that proxies put in this field MUST have ";lr" parameter.
     */
    public int proxy_cnt;

    /**
     * Optional URL of proxies to visit for all outgoing requests using
     * this account. These proxies will be used
     * as Route headers to guide outgoing requests from this account to
     * their destinations. Normally you would need to set this field
     * if your network uses a SIP proxy. If the proxy requires
     * authentication, we will automatically authenticate against that
     * proxy if we've set the authentication data in cred_info field
     * (see below).
     */
    public pj_str_t[] proxy = new pj_str_t[pjsua.PJSUA_ACC_MAX_PROXIES];
	
    /**
     * Specify whether the codec should be locked after the offer/answer
     * negotiation.
     */ 
    public int lock_codec;

	// Registration settings
    //

    /**
     * Registration timeout, in seconds. When registration is successful,
     * the registration will be automatically updated in the background,
     * so that the application doesn't need to do anything.
     *
     * Specifying zero will disable registration.
     */
    public int reg_timeout;
      
    /**
     * If this value is non-zero, then the account will defer the 
     * registration refresh until this much seconds before the SIP 
     * registration expires. If the value is specified, then it MUST
     * be less than \a reg_timeout.
     * If outbound proxy is used and registration keep alive is enabled,
     * then the registration refresh will be performed immediately and
     * the (outbound) keep-alive will be started right after the
     * successful response.
     *
     * Default value for this setting is zero.
     *
     * @see pjsip_regc_set_delay_before_refresh()
     * @see pjsua_transport_config.keepalive_interval.
     */
    public int reg_delay_before_refresh;

    /**
     * Timeout for the unregistration.
     */
    public int unreg_timeout;
    
    /**
     * Number of credentials in the credential array.
     */
    public int cred_count;
   
    /**
     * Array of credential to be used to authenticate us for all outgoing
     * requests whose realm match with one of the credentials. Please see
     * "Authentication" section for more information about request
     * authentication.
     */
    public pjsip_cred_info[] cred_info = new pjsip_cred_info[8];
    
    /**
     * ID of the transport to be used to send REGISTER and all outgoing
     * dialog requests using this account. The transport MUST be compatible
     * with the transport type specified in the proxy (if any), otherwise
     * the request will fail. If the value is PJSUA_INVALID_ID (which is
     * the default), then the account will automatically use any available
     * compatible transports.
     */
    public int transport_id;

    /**
     * Specify whether the Contact URI of this account may be rewritten
     * with the address seen by the registrar.
     */
    public int allow_contact_rewrite;
	
    /**
     * Specify how the Contact URI should be rewritten if allow_contact_rewrite
     * is non-zero. Right now the value can be:
     * -1 = not specified, use global config from pjsip_cfg().endpt.disable_rport.
     * PJSIP_REGC_REWRITE_NO_ACTION = 0.
     * PJSIP_REGC_REWRITE_ALWAYS_UPDATE = 1.
     */
    public int contact_rewrite_method;
	
    /**
     * Specify whether the Contact header should use the source IP address of
     * the request. Enabling this option forces the "rport" parameter to be
     * included, regardless of the "rport" option (see below).
     *
     * Default is -1 (follow global setting).
     */
    public int contact_use_src_port;

    /**
     * Specify whether the Via header of outgoing requests may be rewritten
     * with the address seen by the server, using the rport mechanism of
     * RFC 3581.
     */
    public int allow_via_rewrite;

    /**
     * Specify whether the address in the SDP may be rewritten with the
     * address seen by the server.
     */
    public int allow_sdp_nat_rewrite;

    /**
     * Enables support for RFC5626 on this account. By default this setting
     * is initialized from \a use_rfc5626 field in pjsua_config.
     *
     * Default: PJ_FALSE
     */
    public int use_rfc5626;

    /**
     * RFC 5626 instance ID to be used for this UA. SIP instance ID is
     * a URN which uniquely identify this UA and stays the same even
     * when the device has rebooted or the application has restarted.
     * This is usually in "urn:uuid" format.
     *
     * Note that this setting will override the same setting in
     * pjsua_config.ua_config
     *
     * Default: empty (library will automatically generate an instance ID
     *                 "<urn:pjsip:uuid-xyz...>"
     */
    public pj_str_t rfc5626_instance_id;

    /**
     * RFC5626 reg-id to be used for this account. Reg-id is used to
     * differentiate one contact registration from the other for the
     * same SIP instance ID.
     *
     * Note that when 'rfc5626_reg_id' is specified or reg_id in
     * Contact header parameter is specified, it overrides RFC 5626
     * extension from being used in this account.
     *
     * Default: 1
     */
    public pj_str_t rfc5626_reg_id;

    /**
     * NAT keep alive interval (in seconds).
     * This setting will override the global setting in
     * \a pjsua_transport_config.keepalive_interval
     * Default value is 15. Set to zero to disable.
     */
    public int ka_interval;

    /**
     * NAT keep-alive packet data. This setting will override the global
     * setting in \a pjsua_transport_config.keepalive_interval
     * Default value is CRLFCRLF. Set to blank to disable.
     */
    public pj_str_t ka_data;

    /**
     * Should call be automatically displayed to the user when the incoming
     * call has video? Once a video window is shown, it will be kept on 
     * showing until the call ends.
     *
     * Default: PJ_TRUE.
     */
    public int vid_in_auto_show;
    
    /**
     * Should outgoing video be automatically be transmitted to remote when
     * a video call is initiated by local?
     *
     * Default: PJ_TRUE.
     */
    public int vid_out_auto_transmit;

    /**
     * Window flags of the video renderer.
     */
    public int vid_wnd_flags;

    /**
     * Specify capture device ID to be used by this account.
     *
     * Default: PJMEDIA_VID_DEFAULT_CAPTURE_DEV
     */
    public int vid_cap_dev;

    /**
     * Specify rendering device ID to be used by this account.
     *
     * Default: PJMEDIA_VID_DEFAULT_RENDER_DEV
     */
    public int vid_rend_dev;

    /**
     * Specify video stream bitrate control method for video and screen
     * streams.
     *
     * Default: PJMEDIA_VID_STREAM_RC_SIMPLE_BLOCKING
     */
    public pjmedia_vid_stream_rc_config vid_stream_rc_cfg;

    /**
     * RTP transport for this account. Please be careful with this setting
     * as some settings will be overriden by the media stack.
     *
     * For now, this will only be applied if SRTP is enabled and optional
     * or mandatory, with the rtp_cfg.multiplex_rtcp field will be set to
     * PJ_TRUE, or when RTCP mux is enabled.
     */
    public pjsua_transport_config rtp_cfg;

    /**
     * Enable using IPv6 in media for this account. This will override the
     * pjsua_media_config's ipv6_media_use setting.
     */
    public int ipv6_media_use;

    /**
     * Enable use of STUN and TURN for the SIP component of the
     * account. Some configuration must also be performed in the
     * pjsua_transport_config for this to work.
     */
    public int sip_stun_use;

    /**
     * Enable use of STUN and TURN for the media component of the
     * account. Some configuration must also be performed in the
     * pjsua_media_config for this to work.
     */
    public int media_stun_use;

    /**
     * Enable or disable ICE. If the local account has ICE enabled,
     * then it will always offer ICE in SDP. However, whether ICE
     * will be actually used depends on the remote's offer. Note that
     * STUN must also be enabled for ICE to work, see the
     * \a stun_use_mode field.
     *
     * This will override the global ICE setting in pjsua_config.
     */
    public int ice_cfg_use;
	
    /**
     * ICE configuration.
     */
    public pjsua_ice_config ice_cfg;


    /**
     * Enable or disable TURN. Note that TURN can only be used
     * with ICE, so if ICE is disabled, TURN will also be
     * disabled.
     *
     * This field works with turn field in pjsua_media_config
     * to enable/disable TURN transport for this account.
     * You can also override the TURN server if you want
     * to use different TURN server for different account.
     *
     * This will override the global TURN setting in
     * pjsua_config.
     */
    public int turn_cfg_use;

    /**
     * TURN configuration.
     */
    public pjsua_turn_config turn_cfg;




	/**
	 * Control the use of SRTP.
	 * By default SRTP is set to PJMEDIA_SRTP_DISABLED(0) to mandate
	 * no use of SRTP, but some applications may want to make this
	 * optional. The complete specification is as follows:
	 *  - 0 (PJMEDIA_SRTP_DISABLED): do not use SRTP at all
	 *  - 1 (PJMEDIA_SRTP_OPTIONAL): offer SRTP in the SDP
	 *  - 2 (PJMEDIA_SRTP_MANDATORY): require SRTP usage
	 *  - 3 (PJMEDIA_SRTP_MANDATORY_LEGACY): require SRTP usage,
     *                                       but not standard compliant
     *  - 4 (PJMEDIA_SRTP_OPTIONAL_DUP_OFFER): Advertise two m= lines
     *                                         in offer one with RTP/AVP
     *                                         and another with RTP/SAVP
	 *.
	 */
    public int use_srtp;


    /**
     * Specify whether SRTP requires secure signaling (e.g. TLS).
     */
    public int srtp_secure_signaling;

    /** 
     * Internal: check if SRTP optional duplicated offer is enabled
     */
    public int srtp_optional_dup_offer;
    
    /**
     * If registration has failed with status code that has "retriable" class,
     * e.g: it's 5xx, wait wait before next retry. The default value is
     * PJSUA_REG_RETRY_INTERVAL.
     */
    public int reg_retry_interval;

    /**
     * When registration initially fails, retry will be done with this
     * interval the first time before switching to normal interval.
     * See also \a reg_retry_interval.
     */
    public int reg_first_retry_interval;

    /**
     * Specify variation in seconds (+/-) of registration retry. Default: 0.
     */
    public int reg_retry_random_interval;

    /**
     * Specify whether calls of this account should be dropped when
     * the registration fails.
     */
    public int drop_calls_on_reg_fail;

    /**
     * If outbound proxy is specified, use it for all SIP message
     * including REGISTER request to the registrar domain. In other
     * words, if this setting is NO, then outbound proxy setting will
     * only be applied to dialogs/requests within this account.
     *
     * Default: yes
     */
    public int reg_use_proxy;

    /**
     * Call hold method to be used for calls of this account.
     */
    public int call_hold_type;

    /**
     * This specifies if the account should be registered to the
     * server upon adding account. Similarly, deleting the account
     * would mean unregistration. When the account is being
     * modified and this field is changed, it will trigger
     * account's registration register or unregister operation.
     *
     * Default: true/non zero.
     */
    public int register_on_acc_add;

	/**
	 * JNA lays out the account configuration strictly from this list. Every public field must
	 * appear, spelled as declared, or JNA refuses the structure when it first sizes it. The order
	 * must follow the native declaration, because each entry's offset is the sum of the sizes
	 * before it. An int added after priority would move id, reg_uri and every later field by at
	 * least four bytes once alignment is counted.
	 */
	@Override
	protected List getFieldOrder() {

        // proxy and cred_info are inline arrays of 8 entries each, and those lengths are part of
        // the layout. proxy_cnt and cred_count say how many entries are in use, so each must stay
        // between 0 and 8. With proxy_cnt at 2, only proxy[0] and proxy[1] are meant to be used,
        // yet all eight slots still take up memory. timer_setting is a pjsip_timer_setting
        // embedded by value, so its two ints sit directly between use_timer and proxy_cnt.
        // user_data is a bare pointer: JNA moves only the address and never reads or frees what it
        // points to. reg_delay_before_refresh must be less than reg_timeout. Per the field note,
        // with reg_timeout 300 and a delay of 60, the refresh runs about 240 seconds after a
        // successful registration. contact_rewrite_method and contact_use_src_port use -1 to
        // follow the global setting, so zero in those fields is a real choice and not an unset
        // value.
        return Arrays.asList(new String[] {
			"user_data",
			"priority",
			"id",
			"reg_uri",
			"reg_hdr_list",
			"sub_hdr_list",
			"mwi_enabled",
			"mwi_expires",
			"publish_enabled",
            "publish_opt",
			"unpublish_max_wait_time_msec",
			"auth_pref",
			"pidf_tuple_id",
			"force_contact",
			"contact_params",
			"contact_uri_params",
			"require_100rel",
            "use_timer",
            "timer_setting",
			"proxy_cnt",
			"proxy",
			"lock_codec",
			"reg_timeout",
			"reg_delay_before_refresh",
			"unreg_timeout",
			"cred_count",
			"cred_info",
			"transport_id",
			"allow_contact_rewrite",
			"contact_rewrite_method",
			"contact_use_src_port",
			"allow_via_rewrite",
			"allow_sdp_nat_rewrite",
			"use_rfc5626",
			"rfc5626_instance_id",
			"rfc5626_reg_id",
			"ka_interval",
			"ka_data",
			"vid_in_auto_show",
			"vid_out_auto_transmit",
			"vid_wnd_flags",
			"vid_cap_dev",
			"vid_rend_dev",
			"vid_stream_rc_cfg",
			"rtp_cfg",
			"ipv6_media_use",
			"sip_stun_use",
			"media_stun_use",
			"ice_cfg_use",
			"ice_cfg",
			"turn_cfg_use",
			"turn_cfg",
			"use_srtp",
			"srtp_secure_signaling",
			"srtp_optional_dup_offer",
			"reg_retry_interval",
			"reg_first_retry_interval",
			"reg_retry_random_interval",
			"drop_calls_on_reg_fail",
			"reg_use_proxy",
			"call_hold_type",
			"register_on_acc_add"
		});
	}

    /**
     * Pass ByReference where the native call takes a pjsua_acc_config pointer. JNA writes the
     * whole structure before the call and reads it back afterwards.
     */
    public static class ByReference extends pjsua_acc_config implements Structure.ByReference{}
    /**
     * ByValue copies every field into the call, so changes made by native code are not seen here.
     */
    public static class ByValue extends pjsua_acc_config implements Structure.ByValue{}
}
