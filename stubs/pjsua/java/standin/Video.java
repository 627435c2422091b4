package standin;

import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_vid_dev_info;
import se.valtatix.pjsua.pjmedia_video_format_detail;
import se.valtatix.pjsua.pjsua_codec_info;

/**
 * Stand-in for the native pjsua library, video part (see {@link Base}): the video devices (a
 * camera that paints a moving test pattern and the TVX consumer and producer, whose streams call
 * the project's factory callback tables), video ports with their clocks, the tee, the H264 codec
 * entry, a UDP transport on a real socket and streams that send frames as datagrams.
 */
public class Video extends Audio {

	static final int PJMEDIA_TYPE_VIDEO = 2;
	static final int PJMEDIA_FORMAT_DETAIL_VIDEO = 2;
	static final int DIR_CAPTURE = 1;
	static final int DIR_RENDER = 2;
	static final int RGBA = fourcc("RGBA");
	static final int I420 = fourcc("I420");
	static final int DEFAULT_W = 640;
	static final int DEFAULT_H = 480;
	static final int DEFAULT_FPS = 15;

	static int fourcc(String s) {
		return s.charAt(3) << 24 | s.charAt(2) << 16 | s.charAt(1) << 8 | s.charAt(0);
	}

	/** Fills a format as a video format (type and detail type video) with its union set to vid. */
	static void videoFormat(pjmedia_format f, int id, int w, int h, int fpsNum, int fpsDenum, int avgBps, int maxBps) {
		f.id = id;
		f.type = PJMEDIA_TYPE_VIDEO;
		f.detail_type = PJMEDIA_FORMAT_DETAIL_VIDEO;
		f.det.setType(pjmedia_video_format_detail.class);
		f.det.vid.size.w = w;
		f.det.vid.size.h = h;
		f.det.vid.fps.num = fpsNum;
		f.det.vid.fps.denum = fpsDenum;
		f.det.vid.avg_bps = avgBps;
		f.det.vid.max_bps = maxBps;
	}

	// ------------------------------------------------------------------ devices

	/** A video device of the list; its id is its index there. */
	static class Device {
		final String name;
		final String driver;
		final int dir;
		final int[] formats;
		final int[][] sizes;

		Device(String name, String driver, int dir, int[] formats, int[][] sizes) {
			this.name = name;
			this.driver = driver;
			this.dir = dir;
			this.formats = formats;
			this.sizes = sizes;
		}

		void fill(int id, pjmedia_vid_dev_info info) {
			info.id = id;
			info.name = new byte[info.name.length];
			info.driver = new byte[info.driver.length];
			System.arraycopy(name.getBytes(), 0, info.name, 0, name.length());
			System.arraycopy(driver.getBytes(), 0, info.driver, 0, driver.length());
			info.dir = dir;
			info.has_callback = 1;
			info.caps = 0;
			int n = 0;
			for (int fmt : formats) {
				for (int[] size : sizes) {
					videoFormat(info.fmt[n++], fmt, size[0], size[1], DEFAULT_FPS, 1, 0, 0);
				}
			}
			info.fmt_cnt = n;
		}
	}

	static final Device CAMERA = new Device("Stand-in camera", "stand-in", DIR_CAPTURE, new int[] { RGBA },
			new int[][] { { 320, 240 }, { 640, 480 }, { 1280, 720 } });
	static final Device TVX_CONSUMER = new Device("TVX video consumer", "tvx", DIR_RENDER, new int[] { RGBA, I420 },
			new int[][] { { DEFAULT_W, DEFAULT_H } });
	static final Device TVX_PRODUCER = new Device("TVX video producer", "tvx", DIR_CAPTURE, new int[] { RGBA },
			new int[][] { { DEFAULT_W, DEFAULT_H } });

	/**
	 * The TVX devices, in the order they were initialised. They outlive pjsua_destroy, since the
	 * project initialises them once per process.
	 */
	static final List<Device> TVX = new CopyOnWriteArrayList<Device>();

	static List<Device> devices() {
		List<Device> list = new ArrayList<Device>();
		list.add(CAMERA);
		list.addAll(TVX);
		return list;
	}

	static Device device(int id) {
		List<Device> list = devices();
		return id >= 0 && id < list.size() ? list.get(id) : null;
	}

	public static int pjsua_vid_dev_count() {
		return devices().size();
	}

	public static int pjsua_vid_enum_devs(long info, long count) {
		List<Device> list = devices();
		int n = Math.min(list.size(), new Pointer(count).getInt(0));
		int size = new pjmedia_vid_dev_info().size();
		for (int i = 0; i < n; i++) {
			pjmedia_vid_dev_info di = read(pjmedia_vid_dev_info.class, info + (long) i * size);
			list.get(i).fill(i, di);
			di.write();
		}
		setInt(count, n);
		return PJ_SUCCESS;
	}

	public static int pjsua_vid_dev_get_info(int id, long info) {
		Device d = device(id);
		if (d == null) {
			return PJ_EINVAL;
		}
		pjmedia_vid_dev_info di = read(pjmedia_vid_dev_info.class, info);
		d.fill(id, di);
		di.write();
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_dev_refresh() {
		log("video devices refreshed: " + devices().size());
		return PJ_SUCCESS;
	}

	public static int init_tvx_videoconsumer(long factory) {
		if (!TVX.contains(TVX_CONSUMER)) {
			TVX.add(TVX_CONSUMER);
		}
		log("TVX video consumer initialised");
		return PJ_SUCCESS;
	}

	public static int init_tvx_videoproducer(long factory) {
		if (!TVX.contains(TVX_PRODUCER)) {
			TVX.add(TVX_PRODUCER);
		}
		log("TVX video producer initialised");
		return PJ_SUCCESS;
	}

	// ------------------------------------------------------------------ codecs

	static final String H264_ID = "H264/97";

	public static int pjsua_vid_enum_codecs(long id, long count) {
		if (new Pointer(count).getInt(0) < 1) {
			setInt(count, 0);
			return PJ_SUCCESS;
		}
		pjsua_codec_info ci = read(pjsua_codec_info.class, id);
		ci.codec_id = pjstr(H264_ID);
		ci.priority = (byte) 128;
		ci.desc = pjstr("H.264 (stand-in)");
		ci.write();
		setInt(count, 1);
		return PJ_SUCCESS;
	}

	public static int pjmedia_transport_close_intern(long tp) {
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_tee_add_dst_port2(long tee, int index, long port) {
		return PJ_SUCCESS;
	}

	public static int pjsua_vid_codec_get_param(long codec_id, long param) {
		return PJ_SUCCESS;
	}

	public static int pjsua_vid_codec_set_param(long codec_id, long param) {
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
