package se.valtatix.pjsua;

import com.sun.jna.Callback;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * This structure describes media configuration.
 */
public class pjsua_media_config extends Structure {

	/**
	 * Clock rate to be applied to the conference bridge.<br>
	 * If value is zero, default clock rate will be used.<br>
	 * C type : unsigned
	 */
	public int clock_rate;
	/**
	 * Clock rate to be applied when opening the (hardware) sound device.<br>
	 * If this value is zero, the sound device will be opened in the
	 * same clock rate as the main conference bridge.<br>
	 * C type : unsigned
	 */
	public int snd_clock_rate;
	/**
	 * Number of channels to be used by conference bridge.<br>
	 * C type : unsigned
	 */
	public int channel_count;
	/**
	 * Specify audio frame ptime to be used. If value is zero, default
	 * ptime will be used.<br>
	 * C type : unsigned
	 */
	public int audio_frame_ptime;
	/**
	 * Specify maximum number of media ports to be created in the
	 * internal conference bridge.<br>
	 * C type : unsigned
	 */
	public int max_media_ports;
	/**
	 * Specify whether to enable ioqueue for incoming RTP/RTCP sockets.<br>
	 * C type : pj_bool_t
	 */
	public int has_ioqueue;
	/**
	 * Specify the number of worker threads to handle incoming RTP
	 * packets.<br>
	 * C type : unsigned
	 */
	public int thread_cnt;
	/**
	 * Specify default media quality.<br>
	 * C type : unsigned
	 */
	public int quality;
	/**
	 * Specify default ptime for the media if this is non-zero.<br>
	 * C type : unsigned
	 */
	public int ptime;
	/**
	 * Specify whether VAD should be disabled in the media default.<br>
	 * C type : pj_bool_t
	 */
	public int no_vad;
	/**
	 * Specifies the default iLBC codec mode.<br>
	 * C type : unsigned
	 */
	public int ilbc_mode;

	/**
	 * Specify the percentage of RTP packet to be dropped in TX
	 * direction (to network).<br>
	 * C type : unsigned
	 */
	public int tx_drop_pct;

	/**
	 * Specify the percentage of RTP packet to be dropped in RX
	 * direction (from network).<br>
	 * C type : unsigned
	 */
	public int rx_drop_pct;
	/**
	 * Echo canceller options, may be a bitmask combination of the constants.
	 * Set this to zero to completely disable echo canceller.<br>
	 * C type : unsigned
	 */
	public int ec_options;
	/**
	 * Echo canceller tail length, in msec.<br>
	 * C type : unsigned
	 */
	public int ec_tail_len;
	/**
	 * Audio capture buffer length, in msec.<br>
	 * C type : unsigned
	 */
	public int snd_rec_latency;
	/**
	 * Audio playback buffer length, in msec.<br>
	 * C type : unsigned
	 */
	public int snd_play_latency;
	/**
	 * Jitter buffer initial prefetch delay in msec.<br>
	 * C type : int
	 */
	public int jb_init;
	/**
	 * Specify the minimum prefetch delay for the jitter buffers in msec.
	 * The supplied value of -1 will make pjsua use the default value.<br>
	 * C type : int
	 */
	public int jb_min_pre;
	/**
	 * Specify the maximum prefetch delay for the jitter buffers in msec.
	 * If the supplied value is -1, pjsua will use the default value.<br>
	 * C type : int
	 */
	public int jb_max_pre;
	/**
	 * Specify the maximum delay for the jitter buffers in msec.
	 * If the supplied value is -1, pjsua will use the default value.<br>
	 * C type : int
	 */
	public int jb_max;
	/**
	 * Enable ICE.<br>
	 * C type : pj_bool_t
	 */
	public int enable_ice;
	/**
	 * Maximum number of ICE host candidates.<br>
	 * C type : int
	 */
	public int ice_max_host_cands;
	/**
	 * ICE options.<br>
	 * C type : pj_ice_sess_options
	 */
	public pj_ice_sess_options ice_opt;
	/**
	 * Disable RTCP component in ICE.<br>
	 * C type : pj_bool_t
	 */
	public int ice_no_rtcp;
	/**
	 * Always send re-INVITE/UPDATE after ICE negotiation regardless of
	 * whether the default ICE transport address is changed or not.<br>
	 * C type : pj_bool_t
	 */
	public int ice_always_update;
	/**
	 * Enable the use of TURN for ICE.<br>
	 * C type : pj_bool_t
	 */
	public int enable_turn;
	/**
	 * Optional TURN server domain or host. Port number can be specified by
	 * appending ':' and the port number to the domain or host.
	 * This setting is used if enable_turn is non-zero.<br>
	 * C type : pj_str_t
	 */
	public pj_str_t turn_server;
	/**
	 * Specify the connection type to be used to the TURN server.<br>
	 * C type : pj_turn_tp_type
	 */
	public int turn_conn_type;
	/**
	 * TURN credential.
	 * 
	 * This setting is used if enable_turn is non-zero.<br>
	 * C type : pj_stun_auth_cred
	 */
	public pj_stun_auth_cred turn_auth_cred;
	/**
	 * Specify idle time of sound device before it is automatically closed,
	 * in seconds. Use value -1 to disable the auto-close feature of sound
	 * device, and value 0 to close sound device immediately when there is
	 * no conference port using it.<br>
	 * C type : int
	 */
	public int snd_auto_close_time;
	/**
	 * Enable native preview for video capture device if this feature is
	 * supported by the device.<br>
	 * C type : pj_bool_t
	 */
	public int vid_preview_enable_native;
	/**
	 * Disable smart media update, so that all media get updated.<br>
	 * C type : pj_bool_t
	 */
	public int no_smart_media_update;
	/**
	 * Do not send RTCP SDES and BYE.<br>
	 * C type : pj_bool_t
	 */
	public int no_rtcp_sdes_bye;

	/**
	 * The application callback to be called to inform about preview
	 * playback frames.<br>
	 * C type : on_aud_prev_play_frame_callback
	 */
	public interface on_aud_prev_play_frame_callback extends Callback {
		/**
		 * Receives each preview playback frame, and only when this field is set.
		 */
		void apply(pjmedia_frame frame);
	}
	/**
	 * A null field goes to native code as a NULL function pointer. A set callback must stay
	 * reachable from Java while native code may call it, or its stub can be freed.
	 */
	public on_aud_prev_play_frame_callback on_aud_prev_play_frame;
	/**
	 * The application callback to be called to inform about preview
	 * recording frames.<br>
	 * C type : on_aud_prev_rec_frame_callback
	 */
	public interface on_aud_prev_rec_frame_callback extends Callback {
		/**
		 * Receives each preview recording frame, under the same rules as the playback callback.
		 */
		void apply(pjmedia_frame frame);
	}
	/**
	 * Same reachability rule as on_aud_prev_play_frame. A null value disables the callback.
	 */
	public on_aud_prev_rec_frame_callback on_aud_prev_rec_frame;
	/**
	 * Native field order. ice_opt, turn_server and turn_auth_cred are embedded inline, so their
	 * own layouts fix every later offset. Unsigned C fields are Java ints, so values above
	 * Integer.MAX_VALUE read as negative. pj_bool_t fields are false at zero and true otherwise.
	 * The jitter buffer fields take -1 for the default, so they must not be treated as unsigned.
	 */
	protected List<String> getFieldOrder() {
		return Arrays.asList("clock_rate", "snd_clock_rate", "channel_count", "audio_frame_ptime", "max_media_ports", "has_ioqueue", "thread_cnt", "quality", "ptime", "no_vad", "ilbc_mode", "tx_drop_pct", "rx_drop_pct", "ec_options", "ec_tail_len", "snd_rec_latency", "snd_play_latency", "jb_init", "jb_min_pre", "jb_max_pre", "jb_max", "enable_ice", "ice_max_host_cands", "ice_opt", "ice_no_rtcp", "ice_always_update", "enable_turn", "turn_server", "turn_conn_type", "turn_auth_cred", "snd_auto_close_time", "vid_preview_enable_native", "no_smart_media_update", "no_rtcp_sdes_bye", "on_aud_prev_play_frame", "on_aud_prev_rec_frame");
	}
	/**
	 * Passed to native code as a pointer to this struct.
	 */
	public static class ByReference extends pjsua_media_config implements Structure.ByReference {
		
	};
	/**
	 * Passed to native code as a full copy of this struct.
	 */
	public static class ByValue extends pjsua_media_config implements Structure.ByValue {
		
	};
}
