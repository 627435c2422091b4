package standin;

/**
 * Stand-in for the native pjsua library, video part (see {@link Base}).
 */
public class Video extends Audio {

	public static int pjmedia_transport_close_intern(long tp) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_tee_add_dst_port2(long tee, int index, long port) {
		return PJ_SUCCESS;
	}

	public static int pjsua_vid_dev_count() {
		return 1;
	}

	public static int pjsua_vid_dev_get_info(int id, long info) {
		return PJ_SUCCESS;
	}

	public static int pjsua_vid_codec_get_param(long codec_id, long param) {
		return PJ_SUCCESS;
	}

	public static int pjsua_vid_codec_set_param(long codec_id, long param) {
		return PJ_SUCCESS;
	}

	public static int init_tvx_videoconsumer(long factory) {
		return PJ_SUCCESS;
	}

	public static int init_tvx_videoproducer(long factory) {
		return PJ_SUCCESS;
	}

	public static void set_video_consumer_factory_callback(long cb) {
	}

	public static void set_video_producer_factory_callback(long cb) {
	}

	public static void pjmedia_vid_port_param_default(long prm) {
	}

	public static int pjmedia_vid_port_connect(long vp, long port, int port_level) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_port_disconnect(long vp) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_port_start(long vp) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_port_stop(long vp) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_port_is_running(long vp) {
		return PJ_SUCCESS;
	}

	public static long pjmedia_vid_port_get_passive_port(long tp) {
		return 0;
	}

	public static long pjmedia_vid_port_get_stream(long tp) {
		return 0;
	}

	public static void pjmedia_vid_port_destroy(long tp) {
	}

	public static int pjmedia_vid_tee_add_dst_port(long tee, int dst_index, long dst) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_tee_remove_dst_port(long tee, long dst) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_dev_default_param(long pool, int dev_id, long param) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_dev_stream_set_cap(long vid_dev_stream, int cap, long pval) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_dev_refresh() {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_start(long stream) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_get_stat(long vid_stream, long stat) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_reset_stat(long vid_stream) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_get_stat_jbuf(long vid_stream, long state) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_send_keyframe(long vid_stream) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_codec_mgr_get_default_param(long vid_codec_mgr, long vid_codec_info, long vid_codec_param) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_codec_mgr_set_default_param(long vid_codec_mgr, long vid_codec_info, long vid_codec_param) {
		return PJ_SUCCESS;
	}

	public static long pjmedia_format_get_video_format_detail(long format, int assert_valid) {
		return 0;
	}

	public static long pjmedia_format_copy(long dst, long src) {
		return 0;
	}

	public static int pjmedia_vid_stream_pause(long vid_stream, int dir) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_resume(long vid_stream, int dir) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_destroy(long vid_stream) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_get_info(long vid_stream, long vid_stream_info) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_is_running(long vid_stream, int dir) {
		return PJ_SUCCESS;
	}

	public static int pjsua_vid_enum_codecs(long id, long count) {
		return PJ_SUCCESS;
	}

	public static int pjsua_vid_enum_devs(long info, long count) {
		setInt(count, 0);
		return PJ_SUCCESS;
	}

	public static void pjmedia_format_init_video(long formats, int id, int width, int height, int fps_num, int fps_denum) {
	}

	public static int pjmedia_vid_port_create(long pool, long prm, long p_vp) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_tee_create(long pool, long fmt, int options, long p_tee) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_transport_udp_create2(long endpt, long name, long addr, int port, int options, long p_tp) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_create(long endpt, long pool, long info, long tp, long security_settings, long p_stream) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_get_port(long stream, int dir, long p_port) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_codec_mgr_enum_codecs(long mgr, long c, long codecs, long prio) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_video_format_mgr_create(long pool, int max_count, int subs_cnt, long pp_fmt_mgr) {
		return PJ_SUCCESS;
	}
}
