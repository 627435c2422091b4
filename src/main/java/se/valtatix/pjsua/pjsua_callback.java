package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.List;

/**
 * This structure declares the callbacks to be called by PJSUA-LIB.
 */
public class pjsua_callback extends Structure
{
    /**
     * Notify application on the state of the call.
     */
    public pjsua_callback.on_call_state_callback on_call_state;

    /**
     * Notify application that an incoming call has been received.
     */
    public pjsua_callback.on_incoming_call_callback on_incoming_call;

    /**
     * Notify application about SIP message transaction status. This callback
     * is optional and used by application to track the status of incoming or
     * outgoing message.
     */
    public pjsua_callback.on_call_tsx_state_callback on_call_tsx_state;

    /**
     * Notify application when media state in the call has changed.
     * Normal application would need to implement this callback, e.g. to
     * connect the call's media to sound device.
     */
    public pjsua_callback.on_call_media_state_callback on_call_media_state;

    /**
     * Notify application after local SDP has been created and and before it
     * is sent to remote party, giving application chance to modify the SDP.
     * This is optional, and applications normally do not need to implement
     * this callback.
     */
    public pjsua_callback.on_call_sdp_created_callback on_call_sdp_created;

    /**
     * Notify application when a media stream has been created.
     */
    public pjsua_callback.on_stream_created_callback on_stream_created;

    /**
     * Notify application when media is being destroyed.
     * This is only called for media that is successfully created
     * (refer to on_stream_created() callback above).
     */
    public pjsua_callback.on_stream_destroyed_callback on_stream_destroyed;

    /**
     * Notify application when DTMF digit is received from the remote party.
     */
    public pjsua_callback.on_dtmf_digit_callback on_dtmf_digit;

    /**
     * Notify application on incoming REFER request.
     */
    public pjsua_callback.on_call_transfer_request_callback on_call_transfer_request;

    /**
     * Notify application on incoming REFER request.
     */
    public pjsua_callback.on_call_transfer_request2_callback on_call_transfer_request2;

    /**
     * Notify application of call transfer progress.
     */
    public pjsua_callback.on_call_transfer_status_callback on_call_transfer_status;

    /**
     * Notify application about incoming INVITE with Replaces header.
     */
    public pjsua_callback.on_call_replace_request_callback on_call_replace_request;

    /**
     * Notify application about incoming INVITE with Replaces header.
     */
    public pjsua_callback.on_call_replace_request2_callback on_call_replace_request2;

    /**
     * Notify application that an existing call has been replaced with a new call.
     *      This happens when PJSUA-API receives incoming INVITE with Replaces header.
     */
    public pjsua_callback.on_call_replaced_callback on_call_replaced;

    /**
     * Notify application when a call has received a new SDP offer.
     */
    public pjsua_callback.on_call_rx_offer_callback on_call_rx_offer;

    /**
     * Notify application when registration or unregistration has been
     * initiated. Note that this only notifies the initial registration
     * and unregistration. Once registration or unregistration is done,
     * the finished event will be reported by the #on_reg_state callback.
     */
    public pjsua_callback.on_reg_started_callback on_reg_started;

    /**
     * Notify application when registration or unregistration has been
     * initiated. Note that this only notifies the initial registration
     * and unregistration. Once registration or unregistration is done,
     * the finished event will be reported by the #on_reg_state callback.
     */
    public pjsua_callback.on_reg_started2_callback on_reg_started2;

    /**
     * Notify application when registration status has changed.
     * Application may then query the account info to get the
     * registration details.
     */
    public pjsua_callback.on_reg_state_callback on_reg_state;

    /**
     * Notify application when registration status has changed.
     * Application may then query the account info to get the
     * registration details.
     */
    public pjsua_callback.on_reg_state2_callback on_reg_state2;

    /**
     * Notify application upon incoming subscription (i.e. presence
     * subscription request).
     */
    public pjsua_callback.on_incoming_subscribe_callback on_incoming_subscribe;

    /**
     * Notify application about changes in presence subscription server-side
     * state. This is triggered when subscription state of a server-side
     * subscription has changed (e.g. became active, terminated, etc).
     */
    public pjsua_callback.on_srv_subscribe_state_callback on_srv_subscribe_state;

    /**
     * Notify application about changes in presence status of a buddy.
     */
    public pjsua_callback.on_buddy_state_callback on_buddy_state;

    /**
     * Notify application if an event subscription session state for a buddy is
     * changed.
     */
    public pjsua_callback.on_buddy_evsub_state_callback on_buddy_evsub_state;

    /**
     * Notify application when a pager/IM message is received from
     * remote party.
     */
    public pjsua_callback.on_pager_callback on_pager;

    /**
     * Notify application when a pager/IM message is received from
     * remote party.
     */
    public pjsua_callback.on_pager2_callback on_pager2;

    /**
     * Notify application about the delivery status of pager/IM message
     * sent earlier.
     */
    public pjsua_callback.on_pager_status_callback on_pager_status;

    /**
     * Notify application about the delivery status of pager/IM message
     * sent earlier.
     */
    public pjsua_callback.on_pager_status2_callback on_pager_status2;

    /**
     * Notify application about typing indication from remote.
     */
    public pjsua_callback.on_typing_callback on_typing;

    /**
     * Notify application about typing indication from remote.
     */
    public pjsua_callback.on_typing2_callback on_typing2;

    /**
     * Notify application about NAT type detection on the specified
     * STUN server.
     */
    public pjsua_callback.on_nat_detect_callback on_nat_detect;

    /**
     * Notify application when call has received new target dialog
     * when it receives 3xx response.
     */
    public pjsua_callback.on_call_redirected_callback on_call_redirected;

    /**
     * Notify application when the state of the Voice Message
     * Waiting indication subscription session has changed.
     */
    public pjsua_callback.on_mwi_state_callback on_mwi_state;

    /**
     * Notify application when there is a Message Waiting Indication
     * message is received.
     */
    public pjsua_callback.on_mwi_info_callback on_mwi_info;

    /**
     * Notify application when SIP transport changes state.
     */
    public pjsip_tp_state_callback on_transport_state;

    /**
     * Notify application about media transport state.
     */
    public pjsua_med_tp_state_cb on_call_media_transport_state;

    /**
     * Notify application about ICE transport error.
     */
    public pjsua_callback.on_ice_transport_error_callback on_ice_transport_error;

    /**
     * Notify application about sound device operation.
     */
    public pjsua_callback.on_snd_dev_operation_callback on_snd_dev_operation;

    /**
     * Notify application about call's media event.
     */
    public pjsua_callback.on_call_media_event_callback on_call_media_event;

    /**
     * Called when media stream is to be created/allocated, to allow
     * the application to provide its own media transport. Implementing
     * this callback is optional, since default media transport will be
     * used if application does not implement it.
     *
     * Note that for multiple media call (e.g. when there are audio and
     * video streams in the call), this callback will be called multiple
     * times, one for each stream.
     */
    public pjsua_callback.on_create_media_transport_callback on_create_media_transport;

    /**
     * Callback to match accounts for incoming calls.
     */
    public pjsua_callback.on_acc_find_for_incoming_callback on_acc_find_for_incoming;

    /**
     * All callback fields start null and are written as null function pointers. Any callback
     * stored here must stay strongly reachable for as long as the native library may call it,
     * because JNA frees the native stub once the Java object is collected.
     */
    public pjsua_callback()
    {
        super();
    }

    protected List<String> getFieldOrder()
    {
        // Order must match the native table of function pointers exactly; one misplaced name makes
        // the library call the wrong handler with the wrong arguments.
        return Arrays.asList("on_call_state", "on_incoming_call", "on_call_tsx_state", "on_call_media_state", "on_call_sdp_created", "on_stream_created", "on_stream_destroyed", "on_dtmf_digit", "on_call_transfer_request", "on_call_transfer_request2", "on_call_transfer_status", "on_call_replace_request", "on_call_replace_request2", "on_call_replaced", "on_call_rx_offer", "on_reg_started", "on_reg_started2", "on_reg_state", "on_reg_state2", "on_incoming_subscribe", "on_srv_subscribe_state", "on_buddy_state", "on_buddy_evsub_state", "on_pager", "on_pager2", "on_pager_status", "on_pager_status2", "on_typing", "on_typing2", "on_nat_detect", "on_call_redirected", "on_mwi_state", "on_mwi_info", "on_transport_state", "on_call_media_transport_state", "on_ice_transport_error", "on_snd_dev_operation", "on_call_media_event", "on_create_media_transport", "on_acc_find_for_incoming");
    }

    // begin: interface definitions

    /**
     * This is the callback that will be called by the library to notify
     * the application about the progress of call transfer operation.
     * This callback is optional.
     *
     * @param call_id ID of call being transfered.
     * @param status Status of the call transfer. If the status is \>= 200 then
     *	            the operation has completed.
     * @param status_text Status text.
     * @param _final Non-zero if this is the final status.
     * @param p_cont Continuation flag.
     */
    public interface on_call_transfer_status_callback extends com.sun.jna.Callback
    {
        /**
         * Called on a native thread. Structure arguments such as status_text are read from the
         * native pointer on entry.
         */
        void apply(int call_id, int status, pj_str_t status_text, int _final, IntByReference p_cont);
    };

    public interface on_call_redirected_callback extends com.sun.jna.Callback
    {
        /**
         * The int returned here is handed straight back to the native caller.
         */
        int apply(int call_id, pjsip_uri target, pjsip_event e);
    };

    public interface pjsip_redirect_op_callback extends com.sun.jna.Callback
    {
        int apply(int call_id, pjsip_uri target, pjsip_event e);
    };

    public interface on_call_replaced_callback extends com.sun.jna.Callback
    {
        /**
         * Both IDs are plain ints; the old call ID is passed alongside the ID of the call that
         * takes its place.
         */
        void apply(int old_call_id, int new_call_id);
    };

    public interface on_incoming_call_callback extends com.sun.jna.Callback
    {
        /**
         * rdata wraps the native incoming request and is only valid during this call.
         */
        void apply(int acc_id, int call_id, pjsip_rx_data rdata);
    };


    public interface on_call_rx_offer_callback extends com.sun.jna.Callback
    {
        /**
         * Structure arguments such as opt are written back to native memory when the handler
         * returns, so changes made here reach the library.
         */
        void apply(int call_id, pjmedia_sdp_session offer, Pointer reserved, IntByReference code, pjsua_call_setting opt);
    };

    public interface on_call_state_callback extends com.sun.jna.Callback
    {
        /**
         * Invoked for every call state change; the handler receives only the call ID and event.
         */
        void apply(int call_id, pjsip_event e);
    };

    public interface on_call_tsx_state_callback extends com.sun.jna.Callback
    {
        void apply(int call_id, pjsip_transaction tsx, pjsip_event e);
    };

    public interface on_call_media_state_callback extends com.sun.jna.Callback
    {
        /**
         * Only the call ID is passed; current media state has to be queried separately.
         */
        void apply(int call_id);
    };

    public interface on_call_sdp_created_callback extends com.sun.jna.Callback
    {
        /**
         * sdp is written back to native memory after the handler returns, so edits to its fields
         * take effect before sending.
         */
        void apply(int call_id, pjmedia_sdp_session sdp, pj_pool_t pool, pjmedia_sdp_session rem_sdp);
    };

    public interface on_stream_created_callback extends com.sun.jna.Callback
    {
        /**
         * p_user_data lets the handler store a native pointer through the reference for this
         * stream.
         */
        void apply(int call_id, pjmedia_stream strm, int stream_idx, PointerByReference p_user_data);
    };

    public interface on_stream_destroyed_callback extends com.sun.jna.Callback
    {
        /**
         * strm and stream_idx match those seen in the earlier on_stream_created for the same
         * stream.
         */
        void apply(int call_id, pjmedia_stream strm, int stream_idx);
    };

    public interface on_dtmf_digit_callback extends com.sun.jna.Callback
    {
        /**
         * digit is passed as a plain int value.
         */
        void apply(int call_id, int digit);
    };

    public interface on_call_transfer_request_callback extends com.sun.jna.Callback
    {
        void apply(int call_id, pj_str_t dst, IntByReference code);
    };

    public interface on_call_transfer_request2_callback extends com.sun.jna.Callback
    {
        /**
         * opt is written back when the handler returns, so its settings are applied to the
         * transferred call.
         */
        void apply(int call_id, pj_str_t dst, IntByReference code, pjsua_call_setting opt);
    };

    public interface on_call_replace_request_callback extends com.sun.jna.Callback
    {
        /**
         * st_code is an in-out int; the value set through the reference is read back by the native
         * caller.
         */
        void apply(int call_id, pjsip_rx_data rdata, IntByReference st_code, pj_str_t st_text);
    };

    public interface on_call_replace_request2_callback extends com.sun.jna.Callback
    {
        /**
         * Same as the version above but with call settings; st_code and opt both carry changes
         * back to native code.
         */
        void apply(int call_id, pjsip_rx_data rdata, IntByReference st_code, pj_str_t st_text, pjsua_call_setting opt);
    };

    public interface on_reg_started_callback extends com.sun.jna.Callback
    {
        /**
         * renew is a native boolean passed as int; any non-zero value means true.
         */
        void apply(int acc_id, int renew);
    };

    public interface on_reg_started2_callback extends com.sun.jna.Callback
    {
        void apply(int acc_id, pjsua_reg_info info);
    };

    public interface on_reg_state_callback extends com.sun.jna.Callback
    {
        /**
         * Only the account ID is passed; registration details must be read from the account info.
         */
        void apply(int acc_id);
    };

    public interface on_reg_state2_callback extends com.sun.jna.Callback
    {
        void apply(int acc_id, pjsua_reg_info info);
    };

    public interface on_incoming_subscribe_callback extends com.sun.jna.Callback
    {
        /**
         * Receives a presence subscription request along with the account, buddy handle and
         * request data.
         */
        void apply(int acc_id, pjsua_srv_pres srv_pres, pjsua_buddy_id ubuddy, pj_str_t from, pjsip_rx_data rdata, IntByReference code, pj_str_t reason, pjsua_msg_data msg_data);
    };

    public interface on_srv_subscribe_state_callback extends com.sun.jna.Callback
    {
        void apply(int acc_id, pjsua_srv_pres srv_pres, pj_str_t remote_uri, pjsip_evsub_state state, pjsip_event event);
    };

    public interface on_buddy_state_callback extends com.sun.jna.Callback
    {
        /**
         * buddy_id is an opaque pointer handle, not an int index.
         */
        void apply(pjsua_buddy_id buddy_id);
    };

    public interface on_buddy_evsub_state_callback extends com.sun.jna.Callback
    {
        void apply(pjsua_buddy_id buddy_id, pjsip_evsub sub, pjsip_event e);
    };

    public interface on_pager_callback extends com.sun.jna.Callback
    {
        void apply(int call_id, pj_str_t from, pj_str_t to, pj_str_t contact, pj_str_t mime_type, pj_str_t text);
    };

    public interface on_pager2_callback extends com.sun.jna.Callback
    {
        /**
         * Extended form of on_pager that also receives rdata and acc_id.
         */
        void apply(int call_id, pj_str_t from, pj_str_t to, pj_str_t contact, pj_str_t mime_type, pj_str_t text, pjsip_rx_data rdata, int acc_id);
    };

    public interface on_pager_status_callback extends com.sun.jna.Callback
    {
        /**
         * user_data is the opaque pointer given when the message was sent, returned unchanged.
         */
        void apply(int call_id, pj_str_t to, pj_str_t body, Pointer user_data, int status, pj_str_t reason);
    };

    public interface on_pager_status2_callback extends com.sun.jna.Callback
    {
        /**
         * Adds tdata, rdata and acc_id to on_pager_status; either data pointer may wrap native
         * memory valid only during this call.
         */
        void apply(int call_id, pj_str_t to, pj_str_t body, Pointer user_data, int status, pj_str_t reason, pjsip_tx_data tdata, pjsip_rx_data rdata, int acc_id);
    };

    public interface on_typing_callback extends com.sun.jna.Callback
    {
        void apply(int call_id, pj_str_t from, pj_str_t to, pj_str_t contact, int is_typing);
    };

    public interface on_typing2_callback extends com.sun.jna.Callback
    {
        /**
         * is_typing is a native boolean passed as int.
         */
        void apply(int call_id, pj_str_t from, pj_str_t to, pj_str_t contact, int is_typing, pjsip_rx_data rdata, int acc_id);
    };

    public interface on_nat_detect_callback extends com.sun.jna.Callback
    {
        void apply(pj_stun_nat_detect_result res);
    };

    public interface on_mwi_state_callback extends com.sun.jna.Callback
    {
        void apply(int acc_id, pjsip_evsub sub);
    };

    public interface on_mwi_info_callback extends com.sun.jna.Callback
    {
        void apply(int acc_id, pjsua_mwi_info mwi_info);
    };

    public interface on_ice_transport_error_callback extends com.sun.jna.Callback
    {
        void apply(int index, pj_ice_strans_op op, int status, Pointer param);
    };

    public interface on_snd_dev_operation_callback extends com.sun.jna.Callback
    {
        /**
         * The returned int goes back to the native caller as the result of the sound device
         * operation.
         */
        int apply(int operation);
    };

    public interface on_call_media_event_callback extends com.sun.jna.Callback
    {
        void apply(int call_id, int med_idx, pjmedia_event event);
    };

    public interface on_create_media_transport_callback extends com.sun.jna.Callback
    {
        /**
         * The returned transport is handed to native code; its native memory must outlive the call
         * that uses it.
         */
        pjmedia_transport apply(int call_id, int media_idx, pjmedia_transport base_tp, int flags);
    };

    public interface on_acc_find_for_incoming_callback extends com.sun.jna.Callback
    {
        /**
         * acc_id points to the chosen account; the handler sets its choice through the reference.
         */
        void apply(pjsip_rx_data rdata, IntByReference acc_id);
    };

    // end: interface definitions

    public static class ByReference extends pjsua_callback implements com.sun.jna.Structure.ByReference
    {

    }

    /**
     * Inline-copy variant, as used when the callback table is embedded by value.
     */
    public static class ByValue extends pjsua_callback implements com.sun.jna.Structure.ByValue
    {

    }
}
