package standin;

/**
 * Stand-in for the native pjsua library, audio part (see {@link Base}).
 */
public class Audio extends Sip {

	public static int pjmedia_aud_dev_get_info(int dev_id, long info) {
		return PJ_SUCCESS;
	}

	public static int pjsua_get_snd_dev(long capture_dev, long playback_dev) {
		return PJ_SUCCESS;
	}

	public static int pjsua_set_snd_dev(int capture_dev, int playback_dev) {
		return PJ_SUCCESS;
	}

	public static int pjsua_conf_get_signal_level(int slot, long tx_level, long rx_level) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_tonegen_stop(long port) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_tonegen_rewind(long port) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_aud_dev_count() {
		return PJ_SUCCESS;
	}

	public static int pjmedia_aud_dev_refresh() {
		return PJ_SUCCESS;
	}

	public static int pjmedia_session_get_info(long session, long info) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_session_get_stream_stat(long session, int stream_idx, long stat) {
		return PJ_SUCCESS;
	}

	public static int pjsua_player_create(long name, int options, long p_id) {
		return PJ_SUCCESS;
	}

	public static int pjsua_player_get_conf_port(int player_id) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_wav_player_set_eof_cb(long port, long user_data, long cb) {
		return PJ_SUCCESS;
	}

	public static int pjsua_player_destroy(int player_id) {
		return PJ_SUCCESS;
	}

	public static int pjsua_call_get_stream_stat(int call_id, int med_idx, long ss) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_snd_port_disconnect(long snd_port) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_snd_port_destroy(long port) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_snd_port_connect(long snd_port, long port) {
		return PJ_SUCCESS;
	}

	public static int pjsua_enum_aud_devs(long info, long count) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_tonegen_play(long port, int count, long tones, int flags) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_snd_port_create(long pool, int index, int index2, int clock_rate, int channel_count, int samples_per_frame, int bits_per_sample, int options, long pp_snd) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_snd_port_create_player(long pool, int index, int clock_rate, int channel_count, int samples_per_frame, int bits_per_sample, int options, long p_port) {
		return PJ_SUCCESS;
	}

	public static int pjsua_player_get_port(int my_player, long p_port) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_splitcomb_create(long pool, int clock_rate, int channel_count, int samples_per_frame, int bits_per_sample, int options, long p_splitcomb) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_splitcomb_create_rev_channel(long pool, long splitcomb, int ch_num, int options, long p_port) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_tonegen_create2(long pool, long name, int clock_rate, int channel_count, int samples_per_frame, int bits_per_sample, int options, long p_port) {
		setPointer(p_port, new MediaPort(str(name)).address);
		return PJ_SUCCESS;
	}
}
