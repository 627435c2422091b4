/*
 * Imitates the video part of pjsua and pjmedia over JNA structures. Device enumeration lists a
 * camera that paints a test pattern, plus the TVX devices once they are initialised. Video ports
 * tick on a shared scheduler, pulling frames from or pushing frames to the port they are connected
 * to. A tee fans frames out to its destinations, and streams carry frames over a real UDP socket.
 * Ports, transports and streams are kept in maps so that the reset hook can stop them.
 */
package standin;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import se.valtatix.ffmpeg.FFmpeg;
import se.valtatix.ffmpeg.Scaler;
import se.valtatix.pjsua.custom.TVXFactoryCallback;
import se.valtatix.pjsua.pj_size_t;
import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_frame;
import se.valtatix.pjsua.pjmedia_port_info;
import se.valtatix.pjsua.pjmedia_ratio;
import se.valtatix.pjsua.pjmedia_rtcp_stat;
import se.valtatix.pjsua.pjmedia_vid_codec_info;
import se.valtatix.pjsua.pjmedia_vid_codec_param;
import se.valtatix.pjsua.pjmedia_vid_dev_info;
import se.valtatix.pjsua.pjmedia_vid_dev_param;
import se.valtatix.pjsua.pjmedia_vid_dev_stream;
import se.valtatix.pjsua.pjmedia_vid_port_param;
import se.valtatix.pjsua.pjmedia_vid_stream_info;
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
	static final int PJMEDIA_VID_INVALID_DEV = -3;
	static final int PJMEDIA_FRAME_TYPE_VIDEO = 3;
	/** PJ_STATUS_FROM_OS(EADDRINUSE) */
	static final int PJ_EADDRINUSE = 120098;

	static int bitsPerPixel(int fmt) {
		return fmt == I420 ? 12 : 32;
	}

	/** The bytes of a tightly packed picture (I420 plane after plane; RGBA-like formats 4 bytes a pixel). */
	static int frameSize(int fmt, int w, int h) {
		return fmt == I420 ? w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2) : w * h * 4;
	}

	/** libswscale's number for a pjmedia format, -1 when the stand-in does not convert it. */
	static int avFormat(int fmt) {
		if (fmt == RGBA) {
			return FFmpeg.PIX_FMT_BGR32;
		} else if (fmt == fourcc("BGRA")) {
			return FFmpeg.PIX_FMT_RGB32;
		} else if (fmt == I420) {
			return FFmpeg.PIX_FMT_YUV420P;
		}
		return -1;
	}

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

	static Device videoDevice(int id) {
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
		Device d = videoDevice(id);
		if (d == null) {
			return PJ_EINVAL;
		}
		pjmedia_vid_dev_info di = read(pjmedia_vid_dev_info.class, info);
		d.fill(id, di);
		di.write();
		return PJ_SUCCESS;
	}

	/**
	 * Only logs the device count, while pjmedia rescans its video drivers.
	 */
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

	/**
	 * Always reports exactly one codec, H264, whatever the caller's array can hold beyond it,
	 * unlike pjsua, which lists every registered video codec.
	 */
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

	// ------------------------------------------------------------------ frames and ports

	/** A picture that goes from port to port: its format, size and tightly packed bytes. */
	static final class Frame {
		final int fmt;
		final int w;
		final int h;
		final byte[] data;

		Frame(int fmt, int w, int h, byte[] data) {
			this.fmt = fmt;
			this.w = w;
			this.h = h;
			this.data = data;
		}
	}

	static pjmedia_port_info portInfo(int dir, int fmt, int w, int h, int fpsNum, int fpsDenum) {
		pjmedia_port_info pi = new pjmedia_port_info();
		pi.signature = fourcc("VPRT");
		pi.dir = dir;
		videoFormat(pi.fmt, fmt, w, h, fpsNum, fpsDenum, 0, 0);
		return pi;
	}

	/** A video media port: it takes frames (putFrame) or gives them (getFrame). */
	static class VideoPort extends MediaPort {
		VideoPort(String name, pjmedia_port_info info) {
			super(name, info);
		}

		void putFrame(Frame frame) {
		}

		Frame getFrame() {
			return null;
		}
	}

	/** The video tee: puts each frame to each of its destinations. */
	static final class Tee extends VideoPort {
		final int max;
		final List<VideoPort> dsts = new CopyOnWriteArrayList<VideoPort>();

		Tee(pjmedia_port_info info, int max) {
			super("vid_tee", info);
			this.max = max;
		}

		@Override
		void putFrame(Frame frame) {
			for (VideoPort dst : dsts) {
				dst.putFrame(frame);
			}
		}

		@Override
		void destroy() {
			dsts.clear();
		}
	}

	static final ScheduledThreadPoolExecutor CLOCKS = new ScheduledThreadPoolExecutor(4, r -> {
		Thread t = new Thread(r, "pjmedia-stand-in-video-clock");
		t.setDaemon(true);
		return t;
	});

	static volatile TVXFactoryCallback consumerTable;
	static volatile TVXFactoryCallback producerTable;

	/** Every live video port, transport and stream, so that pjsua_destroy can stop them. */
	static final Map<Long, VidPort> VID_PORTS = new ConcurrentHashMap<Long, VidPort>();
	static final Map<Long, UdpTransport> TRANSPORTS = new ConcurrentHashMap<Long, UdpTransport>();
	static final Map<Long, VidStream> STREAMS = new ConcurrentHashMap<Long, VidStream>();

	/**
	 * A video port over a device: a capture port makes a frame of its format each tick of its
	 * clock, has its device fill it and puts it to the port it is connected to; a render port
	 * hands each frame to the TVX consumer table, passive through its passive port, active from
	 * the port it is connected to, on its own clock.
	 */
	static final class VidPort {
		final long address;
		final long stream;
		final Device device;
		final boolean active;
		final int dir;
		final int fmt;
		final int fpsNum;
		final int fpsDenum;
		final VideoPort passive;
		volatile int w;
		volatile int h;
		volatile VideoPort connected;
		volatile boolean running;
		ScheduledFuture<?> clock;
		int frameNo;

		VidPort(Device device, boolean active, int dir, pjmedia_format format) {
			this.device = device;
			this.active = active;
			this.dir = dir;
			this.fmt = format.id;
			this.w = format.det.vid.size.w;
			this.h = format.det.vid.size.h;
			this.fpsNum = format.det.vid.fps.num > 0 ? format.det.vid.fps.num : DEFAULT_FPS;
			this.fpsDenum = format.det.vid.fps.denum > 0 ? format.det.vid.fps.denum : 1;
			this.address = handle(this, 64);
			this.stream = handle(this, 64);
			if (!active && dir == DIR_RENDER) {
				VidPort self = this;
				passive = new VideoPort(device.name + " (passive)", portInfo(DIR_RENDER, fmt, w, h, fpsNum, fpsDenum)) {
					@Override
					void putFrame(Frame frame) {
						self.render(frame);
					}
				};
			} else {
				passive = null;
			}
		}

		pjmedia_vid_dev_stream devStream() {
			return new pjmedia_vid_dev_stream(new Pointer(stream));
		}

		synchronized void start() {
			running = true;
			if (active && clock == null) {
				long period = Math.max(1, 1000L * fpsDenum / fpsNum);
				clock = CLOCKS.scheduleAtFixedRate(this::tick, period, period, TimeUnit.MILLISECONDS);
			}
		}

		synchronized void stop() {
			running = false;
			if (clock != null) {
				clock.cancel(false);
				clock = null;
			}
		}

		void tick() {
			try {
				VideoPort port = connected;
				if (!running || port == null) {
					return;
				}
				if (dir == DIR_CAPTURE) {
					Frame frame = capture();
					if (frame != null) {
						port.putFrame(frame);
					}
				} else {
					Frame frame = port.getFrame();
					if (frame != null) {
						render(frame);
					}
				}
			} catch (Throwable t) {
				log(1, "video clock of " + device.name + ": " + t);
			}
		}

		Frame capture() {
			int width = w;
			int height = h;
			byte[] data = new byte[frameSize(fmt, width, height)];
			if (device == CAMERA) {
				paintPattern(data, width, height, frameNo++);
				return new Frame(fmt, width, height, data);
			}
			TVXFactoryCallback table = producerTable;
			if (device != TVX_PRODUCER || table == null || table.stream_get_frame == null) {
				return null;
			}
			Memory buf = new Memory(data.length);
			buf.clear();
			pjmedia_frame frame = new pjmedia_frame();
			frame.type = PJMEDIA_FRAME_TYPE_VIDEO;
			frame.buf = buf;
			frame.size = new pj_size_t(data.length);
			frame.write();
			if (table.stream_get_frame.apply(devStream(), frame) != PJ_SUCCESS) {
				return null;
			}
			buf.read(0, data, 0, data.length);
			return new Frame(fmt, width, height, data);
		}

		/** Hands a frame to the TVX consumer table, first telling it a new size (set_cap 1). */
		void render(Frame frame) {
			TVXFactoryCallback table = consumerTable;
			if (!running || device != TVX_CONSUMER || table == null) {
				return;
			}
			if (frame.w != w || frame.h != h) {
				pjmedia_format format = new pjmedia_format();
				videoFormat(format, fmt, frame.w, frame.h, fpsNum, fpsDenum, 0, 0);
				format.write();
				table.stream_set_cap.apply(devStream(), 1, format.getPointer());
				w = frame.w;
				h = frame.h;
			}
			Memory buf = new Memory(frame.data.length);
			buf.write(0, frame.data, 0, frame.data.length);
			pjmedia_frame f = new pjmedia_frame();
			f.type = PJMEDIA_FRAME_TYPE_VIDEO;
			f.buf = buf;
			f.size = new pj_size_t(frame.data.length);
			f.write();
			table.stream_put_frame.apply(devStream(), f);
		}

		void destroy() {
			stop();
			connected = null;
			VID_PORTS.remove(address);
			if (passive != null) {
				pjmedia_port_destroy(passive.address);
			}
			free(stream);
			free(address);
		}
	}

	/** The colour bars across the top half of the camera's picture: red, green, blue, white. */
	static final int[][] BARS = { { 255, 0, 0 }, { 0, 255, 0 }, { 0, 0, 255 }, { 255, 255, 255 } };
	static final int[] BLACK = { 0, 0, 0 };

	/**
	 * The camera's test pattern (RGBA): four colour bars in the top half; in the bottom half, on
	 * black, a white square that moves 8 pixels to the right each frame.
	 */
	static void paintPattern(byte[] rgba, int w, int h, int n) {
		int side = Math.max(1, h / 4);
		int x0 = w > side ? (n * 8) % (w - side) : 0;
		int y0 = h / 2 + h / 8;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = (y * w + x) * 4;
				int[] c;
				if (y < h / 2) {
					c = BARS[Math.min(3, x * 4 / w)];
				} else {
					boolean square = x >= x0 && x < x0 + side && y >= y0 && y < y0 + side;
					c = square ? BARS[3] : BLACK;
				}
				rgba[i] = (byte) c[0];
				rgba[i + 1] = (byte) c[1];
				rgba[i + 2] = (byte) c[2];
				rgba[i + 3] = (byte) 255;
			}
		}
	}

	static VidPort vidPort(long vp) {
		VidPort p = object(vp, VidPort.class);
		return p != null && p.address == vp ? p : null;
	}

	public static void set_video_consumer_factory_callback(long cb) {
		consumerTable = cb == 0 ? null : read(TVXFactoryCallback.class, cb);
	}

	public static void set_video_producer_factory_callback(long cb) {
		producerTable = cb == 0 ? null : read(TVXFactoryCallback.class, cb);
	}

	public static void pjmedia_vid_port_param_default(long prm) {
		pjmedia_vid_port_param p = read(pjmedia_vid_port_param.class, prm);
		p.vidparam.dir = 0;
		p.vidparam.cap_id = PJMEDIA_VID_INVALID_DEV;
		p.vidparam.rend_id = PJMEDIA_VID_INVALID_DEV;
		p.vidparam.clock_rate = 90000;
		p.active = 1;
		p.write();
	}

	/**
	 * Always gives 640x480 at 15 fps in the device's first format, whatever sizes the device
	 * lists, while pjmedia asks the device driver for its own defaults.
	 */
	public static int pjmedia_vid_dev_default_param(long pool, int dev_id, long param) {
		Device d = videoDevice(dev_id);
		if (d == null) {
			return PJ_EINVAL;
		}
		pjmedia_vid_dev_param p = read(pjmedia_vid_dev_param.class, param);
		p.dir = d.dir;
		p.cap_id = d.dir == DIR_CAPTURE ? dev_id : PJMEDIA_VID_INVALID_DEV;
		p.rend_id = d.dir == DIR_RENDER ? dev_id : PJMEDIA_VID_INVALID_DEV;
		p.clock_rate = 90000;
		int bps = (int) ((long) DEFAULT_W * DEFAULT_H * bitsPerPixel(d.formats[0]) * DEFAULT_FPS);
		videoFormat(p.fmt, d.formats[0], DEFAULT_W, DEFAULT_H, DEFAULT_FPS, 1, bps, bps);
		p.write();
		return PJ_SUCCESS;
	}

	public static void pjmedia_format_init_video(long formats, int id, int width, int height, int fps_num, int fps_denum) {
		pjmedia_format f = read(pjmedia_format.class, formats);
		int bps = fps_denum == 0 ? 0 : (int) ((long) width * height * bitsPerPixel(id) * fps_num / fps_denum);
		videoFormat(f, id, width, height, fps_num, fps_denum, bps, bps);
		f.write();
	}

	public static int pjmedia_video_format_mgr_create(long pool, int max_count, int subs_cnt, long pp_fmt_mgr) {
		synchronized (LOCK) {
			if (handles.get("video format manager") == null) {
				handles.put("video format manager", handle("video format manager", 64));
			}
			setPointer(pp_fmt_mgr, handles.get("video format manager"));
		}
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_port_create(long pool, long prm, long p_vp) {
		pjmedia_vid_port_param p = read(pjmedia_vid_port_param.class, prm);
		int dir = p.vidparam.dir;
		Device d = videoDevice(dir == DIR_CAPTURE ? p.vidparam.cap_id : p.vidparam.rend_id);
		if (d == null || (dir != DIR_CAPTURE && dir != DIR_RENDER)) {
			return PJ_EINVAL;
		}
		VidPort vp = new VidPort(d, p.active != 0, dir, p.vidparam.fmt);
		VID_PORTS.put(vp.address, vp);
		setPointer(p_vp, vp.address);
		log("video port created: " + d.name + (vp.active ? ", active " : ", passive ") + vp.w + "x" + vp.h);
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_port_connect(long vp, long port, int port_level) {
		VidPort p = vidPort(vp);
		VideoPort target = object(port, VideoPort.class);
		if (p == null || target == null) {
			return PJ_EINVAL;
		}
		if (!p.active) {
			return PJ_EINVALIDOP;
		}
		p.connected = target;
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_port_disconnect(long vp) {
		VidPort p = vidPort(vp);
		if (p == null) {
			return PJ_EINVAL;
		}
		p.connected = null;
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_port_start(long vp) {
		VidPort p = vidPort(vp);
		if (p == null) {
			return PJ_EINVAL;
		}
		p.start();
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_port_stop(long vp) {
		VidPort p = vidPort(vp);
		if (p == null) {
			return PJ_EINVAL;
		}
		p.stop();
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_port_is_running(long vp) {
		VidPort p = vidPort(vp);
		return p != null && p.running ? 1 : 0;
	}

	public static long pjmedia_vid_port_get_passive_port(long vp) {
		VidPort p = vidPort(vp);
		return p != null && p.passive != null ? p.passive.address : 0;
	}

	public static long pjmedia_vid_port_get_stream(long vp) {
		VidPort p = vidPort(vp);
		return p != null ? p.stream : 0;
	}

	public static void pjmedia_vid_port_destroy(long vp) {
		VidPort p = vidPort(vp);
		if (p != null) {
			p.destroy();
			log("video port destroyed: " + p.device.name);
		}
	}

	// ------------------------------------------------------------------ tee

	public static int pjmedia_vid_tee_create(long pool, long fmt, int options, long p_tee) {
		pjmedia_format f = read(pjmedia_format.class, fmt);
		pjmedia_port_info pi = new pjmedia_port_info();
		pi.signature = fourcc("VTEE");
		pi.dir = 1;
		pi.fmt = f;
		Tee tee = new Tee(pi, options);
		setPointer(p_tee, tee.address);
		return PJ_SUCCESS;
	}

	/**
	 * The option argument is ignored, and no format conversion is set up for the destination.
	 */
	public static int pjmedia_vid_tee_add_dst_port2(long tee, int index, long port) {
		Tee t = object(tee, Tee.class);
		VideoPort dst = object(port, VideoPort.class);
		if (t == null || dst == null) {
			return PJ_EINVAL;
		}
		synchronized (t) {
			if (t.dsts.contains(dst)) {
				return PJ_EEXISTS;
			}
			if (t.dsts.size() >= t.max) {
				return PJ_ETOOMANY;
			}
			t.dsts.add(dst);
		}
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_tee_add_dst_port(long tee, int dst_index, long dst) {
		return pjmedia_vid_tee_add_dst_port2(tee, 0, dst);
	}

	public static int pjmedia_vid_tee_remove_dst_port(long tee, long dst) {
		Tee t = object(tee, Tee.class);
		VideoPort p = object(dst, VideoPort.class);
		if (t == null) {
			return PJ_EINVAL;
		}
		return p != null && t.dsts.remove(p) ? PJ_SUCCESS : PJ_ENOTFOUND;
	}

	// ------------------------------------------------------------------ codec manager

	static final int H264 = fourcc("H264");
	static final int H264_PT = 97;
	static final int DEFAULT_BPS = 256000;
	/** The default parameter that set_default_param was given, or null. */
	static byte[] h264Default;

	static {
		RESETS.add(() -> {
			for (VidStream s : STREAMS.values()) {
				s.destroy();
			}
			for (UdpTransport t : TRANSPORTS.values()) {
				t.close();
			}
			for (VidPort p : VID_PORTS.values()) {
				p.stop();
			}
			h264Default = null;
		});
	}

	/**
	 * Lists only H264 with a fixed priority of 128, while the pjmedia codec manager enumerates
	 * every registered video codec with its own priority.
	 */
	public static int pjmedia_vid_codec_mgr_enum_codecs(long mgr, long count, long codecs, long prio) {
		if (new Pointer(count).getInt(0) < 1) {
			setInt(count, 0);
			return PJ_SUCCESS;
		}
		pjmedia_vid_codec_info ci = read(pjmedia_vid_codec_info.class, codecs);
		ci.fmt_id = H264;
		ci.pt = H264_PT;
		ci.encoding_name = pjstr("H264");
		ci.encoding_desc = pjstr("H.264 (stand-in)");
		ci.clock_rate = 90000;
		ci.dir = 3;
		ci.dec_fmt_id_cnt = 1;
		ci.dec_fmt_id[0] = I420;
		ci.packings = 1 | 2;
		int[] fps = { 15, 30 };
		ci.fps_cnt = fps.length;
		for (int i = 0; i < fps.length; i++) {
			ci.fps[i] = new pjmedia_ratio(fps[i], 1);
		}
		ci.write();
		setInt(count, 1);
		setInt(prio, 128);
		return PJ_SUCCESS;
	}

	static boolean isH264(long info) {
		return info != 0 && "H264".equals(read(pjmedia_vid_codec_info.class, info).encoding_name.getString());
	}

	public static int pjmedia_vid_codec_mgr_get_default_param(long vid_codec_mgr, long vid_codec_info, long vid_codec_param) {
		if (!isH264(vid_codec_info) || vid_codec_param == 0) {
			return PJ_EINVAL;
		}
		int size = new pjmedia_vid_codec_param().size();
		byte[] stored = h264Default;
		if (stored != null) {
			new Pointer(vid_codec_param).write(0, stored, 0, size);
			return PJ_SUCCESS;
		}
		pjmedia_vid_codec_param p = read(pjmedia_vid_codec_param.class, vid_codec_param);
		p.dir = 3;
		p.packing = 1;
		videoFormat(p.enc_fmt, I420, DEFAULT_W, DEFAULT_H, DEFAULT_FPS, 1, DEFAULT_BPS, DEFAULT_BPS);
		videoFormat(p.dec_fmt, I420, DEFAULT_W, DEFAULT_H, DEFAULT_FPS, 1, DEFAULT_BPS, DEFAULT_BPS);
		p.enc_mtu = 1200;
		p.ignore_fmtp = 0;
		p.write();
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_codec_mgr_set_default_param(long vid_codec_mgr, long vid_codec_info, long vid_codec_param) {
		if (!isH264(vid_codec_info) || vid_codec_param == 0) {
			return PJ_EINVAL;
		}
		h264Default = new Pointer(vid_codec_param).getByteArray(0, new pjmedia_vid_codec_param().size());
		return PJ_SUCCESS;
	}

	// ------------------------------------------------------------------ transport

	/** A UDP socket bound on all local addresses; it hands each datagram to its stream. */
	static final class UdpTransport {
		final long address;
		final DatagramSocket socket;
		volatile VidStream stream;

		UdpTransport(DatagramSocket socket) {
			this.socket = socket;
			this.address = handle(this, 64);
			Thread t = new Thread(this::receive, "pjmedia-stand-in-udp-" + socket.getLocalPort());
			t.setDaemon(true);
			t.start();
		}

		void receive() {
			byte[] buf = new byte[65536];
			while (!socket.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
				} catch (IOException e) {
					break;
				}
				VidStream s = stream;
				if (s != null) {
					s.received(ByteBuffer.wrap(packet.getData(), 0, packet.getLength()), packet.getLength());
				}
			}
		}

		void close() {
			socket.close();
			TRANSPORTS.remove(address);
			free(address);
		}
	}

	/**
	 * The addr argument and options are ignored, and the socket binds on all local addresses,
	 * while pjmedia binds to addr when one is given.
	 */
	public static int pjmedia_transport_udp_create2(long endpt, long name, long addr, int port, int options, long p_tp) {
		DatagramSocket socket;
		try {
			socket = new DatagramSocket(null);
			socket.setReuseAddress(false);
			socket.bind(new InetSocketAddress(port & 0xffff));
		} catch (SocketException e) {
			log("UDP transport: port " + port + " is taken");
			return PJ_EADDRINUSE;
		}
		UdpTransport t = new UdpTransport(socket);
		TRANSPORTS.put(t.address, t);
		setPointer(p_tp, t.address);
		log("UDP transport " + cstr(name) + " bound on port " + socket.getLocalPort());
		return PJ_SUCCESS;
	}

	public static int pjmedia_transport_close_intern(long tp) {
		UdpTransport t = object(tp, UdpTransport.class);
		if (t == null) {
			return PJ_EINVAL;
		}
		t.close();
		log("UDP transport closed");
		return PJ_SUCCESS;
	}

	// ------------------------------------------------------------------ streams

	/** Payload bytes of a frame per datagram. */
	static final int CHUNK = 8000;
	/** ssrc, sequence, frame number, offset, frame length (ints), width, height (shorts), flags */
	static final int HEADER = 5 * 4 + 2 * 2 + 1;

	/**
	 * A video stream over a transport. Its encoding port converts each frame to I420 at the
	 * encoding size and sends it to the remote address in datagrams; its decoding port gives the
	 * newest whole frame received.
	 */
	static final class VidStream {
		final long address;
		final int dir;
		final int ssrc;
		final byte[] info;
		final byte[] codecParam;
		final pjmedia_vid_codec_param.ByReference infoParam = new pjmedia_vid_codec_param.ByReference();
		final UdpTransport transport;
		final InetSocketAddress remote;
		final int encW;
		final int encH;
		final VideoPort encPort;
		final VideoPort decPort;
		final Scaler scaler = new Scaler();
		final AtomicReference<Frame> newest = new AtomicReference<Frame>();
		volatile boolean running;
		volatile boolean keyframe;
		volatile int decW;
		volatile int decH;
		// sender
		int seq;
		int frameNo;
		int txPackets;
		int txBytes;
		// receiver
		int rxPackets;
		int rxBytes;
		int rxLoss;
		int lastSsrc;
		int lastSeq = -1;
		int rxFrame = -1;
		byte[] assembly;
		int assembled;

		VidStream(pjmedia_vid_stream_info info, UdpTransport transport, InetSocketAddress remote) {
			this.info = info.getPointer().getByteArray(0, info.size());
			this.dir = info.dir;
			this.ssrc = info.ssrc;
			this.transport = transport;
			this.remote = remote;
			pjmedia_vid_codec_param cp = info.codec_param;
			this.codecParam = cp.getPointer().getByteArray(0, cp.size());
			this.encW = cp.enc_fmt.det.vid.size.w;
			this.encH = cp.enc_fmt.det.vid.size.h;
			this.decW = cp.dec_fmt.det.vid.size.w;
			this.decH = cp.dec_fmt.det.vid.size.h;
			this.address = handle(this, 64);
			VidStream self = this;
			encPort = (dir & 1) == 0 ? null
					: new VideoPort("vstenc", portInfo(1, I420, encW, encH, cp.enc_fmt.det.vid.fps.num, cp.enc_fmt.det.vid.fps.denum)) {
						@Override
						void putFrame(Frame frame) {
							self.send(frame);
						}
					};
			decPort = (dir & 2) == 0 ? null
					: new VideoPort("vstdec", portInfo(2, I420, decW, decH, cp.dec_fmt.det.vid.fps.num, cp.dec_fmt.det.vid.fps.denum)) {
						@Override
						Frame getFrame() {
							return running ? newest.getAndSet(null) : null;
						}
					};
		}

		/**
		 * Unlike pjmedia, which encodes each frame with the codec and sends it as RTP, this stub
		 * scales each frame to raw I420 at the encoding size. It sends that frame in datagrams of
		 * a private header plus up to 8000 bytes. At 640x480 the 460800-byte frame goes out in 58
		 * datagrams. A requested keyframe only sets the header's flag byte.
		 */
		synchronized void send(Frame frame) {
			int src = avFormat(frame.fmt);
			if (!running || src < 0 || remote == null) {
				return;
			}
			byte[] i420 = new byte[frameSize(I420, encW, encH)];
			if (scaler.scale(frame.data, src, frame.w, frame.h, i420, FFmpeg.PIX_FMT_YUV420P, encW, encH) != encH) {
				return;
			}
			boolean key = keyframe;
			keyframe = false;
			int n = frameNo++;
			for (int offset = 0; offset < i420.length; offset += CHUNK) {
				int len = Math.min(CHUNK, i420.length - offset);
				ByteBuffer b = ByteBuffer.allocate(HEADER + len);
				b.putInt(ssrc).putInt(seq++).putInt(n).putInt(offset).putInt(i420.length);
				b.putShort((short) encW).putShort((short) encH).put((byte) (key ? 1 : 0));
				b.put(i420, offset, len);
				try {
					transport.socket.send(new DatagramPacket(b.array(), b.capacity(), remote));
					txPackets++;
					txBytes += b.capacity();
				} catch (IOException e) {
					log(2, "video stream: send failed: " + e);
					return;
				}
			}
		}

		/**
		 * Uses no jitter buffer or reordering, unlike pjmedia. A datagram with a new frame number
		 * drops any partly assembled frame, and only the newest complete frame is kept for the
		 * decoding port.
		 */
		synchronized void received(ByteBuffer b, int length) {
			if (length < HEADER || (dir & 2) == 0) {
				return;
			}
			int from = b.getInt();
			int s = b.getInt();
			int n = b.getInt();
			int offset = b.getInt();
			int total = b.getInt();
			int w = b.getShort() & 0xffff;
			int h = b.getShort() & 0xffff;
			b.get();
			rxPackets++;
			rxBytes += length;
			if (from != lastSsrc || lastSeq < 0 || s <= lastSeq) {
				lastSsrc = from;
			} else if (s > lastSeq + 1) {
				rxLoss += s - lastSeq - 1;
			}
			lastSeq = s;
			if (total != frameSize(I420, w, h) || offset < 0 || offset + b.remaining() > total) {
				return;
			}
			if (n != rxFrame || assembly == null || assembly.length != total) {
				rxFrame = n;
				assembly = new byte[total];
				assembled = 0;
			}
			int len = b.remaining();
			b.get(assembly, offset, len);
			assembled += len;
			if (assembled == total) {
				newest.set(new Frame(I420, w, h, assembly));
				decW = w;
				decH = h;
				assembly = null;
			}
		}

		void destroy() {
			running = false;
			if (transport.stream == this) {
				transport.stream = null;
			}
			STREAMS.remove(address);
			if (encPort != null) {
				pjmedia_port_destroy(encPort.address);
			}
			if (decPort != null) {
				pjmedia_port_destroy(decPort.address);
			}
			free(address);
		}
	}

	/** The IPv4 address and port of a pj_sockaddr (a pj_sockaddr_in: family, port, address in network order). */
	static InetSocketAddress sockaddr(pjmedia_vid_stream_info info) {
		byte[] sa = info.rem_addr.__filler;
		int port = (sa[2] & 0xff) << 8 | (sa[3] & 0xff);
		try {
			return port == 0 ? null : new InetSocketAddress(InetAddress.getByAddress(new byte[] { sa[4], sa[5], sa[6], sa[7] }), port);
		} catch (IOException e) {
			return null;
		}
	}

	public static int pjmedia_vid_stream_create(long endpt, long pool, long info, long tp, long security_settings, long p_stream) {
		UdpTransport t = object(tp, UdpTransport.class);
		if (t == null || info == 0) {
			return PJ_EINVAL;
		}
		pjmedia_vid_stream_info si = read(pjmedia_vid_stream_info.class, info);
		if (si.codec_param == null || (si.dir & 3) == 0) {
			return PJ_EINVAL;
		}
		VidStream s = new VidStream(si, t, sockaddr(si));
		STREAMS.put(s.address, s);
		t.stream = s;
		setPointer(p_stream, s.address);
		log("video stream created: dir " + s.dir + ", remote " + s.remote + ", pt " + si.tx_pt);
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_get_port(long stream, int dir, long p_port) {
		VidStream s = object(stream, VidStream.class);
		VideoPort port = s == null ? null : dir == 1 ? s.encPort : dir == 2 ? s.decPort : null;
		if (port == null) {
			return PJ_EINVAL;
		}
		setPointer(p_port, port.address);
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_start(long stream) {
		VidStream s = object(stream, VidStream.class);
		if (s == null) {
			return PJ_EINVAL;
		}
		s.running = true;
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_is_running(long vid_stream, int dir) {
		VidStream s = object(vid_stream, VidStream.class);
		return s != null && s.running && (s.dir & dir) == dir ? 1 : 0;
	}

	public static int pjmedia_vid_stream_send_keyframe(long vid_stream) {
		VidStream s = object(vid_stream, VidStream.class);
		if (s == null || (s.dir & 1) == 0) {
			return PJ_EINVALIDOP;
		}
		s.keyframe = true;
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_get_info(long vid_stream, long vid_stream_info) {
		VidStream s = object(vid_stream, VidStream.class);
		if (s == null || vid_stream_info == 0) {
			return PJ_EINVAL;
		}
		synchronized (s) {
			pjmedia_vid_codec_param.ByReference cp = s.infoParam;
			cp.getPointer().write(0, s.codecParam, 0, s.codecParam.length);
			cp.read();
			cp.dec_fmt.det.vid.size.w = s.decW;
			cp.dec_fmt.det.vid.size.h = s.decH;
			cp.write();
			new Pointer(vid_stream_info).write(0, s.info, 0, s.info.length);
			pjmedia_vid_stream_info info = Structure.newInstance(pjmedia_vid_stream_info.class, new Pointer(vid_stream_info));
			info.codec_param = cp;
			info.writeField("codec_param");
		}
		return PJ_SUCCESS;
	}

	/**
	 * Fills only the packet, byte and loss counts, and other fields keep what the caller's struct
	 * held. pjmedia also fills timing and jitter figures.
	 */
	public static int pjmedia_vid_stream_get_stat(long vid_stream, long stat) {
		VidStream s = object(vid_stream, VidStream.class);
		if (s == null || stat == 0) {
			return PJ_EINVAL;
		}
		pjmedia_rtcp_stat st = read(pjmedia_rtcp_stat.class, stat);
		synchronized (s) {
			st.tx.pkt = s.txPackets;
			st.tx.bytes = s.txBytes;
			st.rx.pkt = s.rxPackets;
			st.rx.bytes = s.rxBytes;
			st.rx.loss = s.rxLoss;
		}
		st.write();
		return PJ_SUCCESS;
	}

	public static int pjmedia_vid_stream_destroy(long vid_stream) {
		VidStream s = object(vid_stream, VidStream.class);
		if (s == null) {
			return PJ_EINVAL;
		}
		s.destroy();
		log("video stream destroyed");
		return PJ_SUCCESS;
	}

	// ------------------------------------------------------------------ not used by the project's video code

	public static int pjsua_vid_codec_get_param(long codec_id, long param) {
		return PJ_SUCCESS;
	}

	/**
	 * Ignores param, while pjsua stores it as the codec's parameter.
	 */
	public static int pjsua_vid_codec_set_param(long codec_id, long param) {
		return PJ_SUCCESS;
	}

	/**
	 * Applies nothing to the device stream, while pjmedia passes the capability on to the device.
	 */
	public static int pjmedia_vid_dev_stream_set_cap(long vid_dev_stream, int cap, long pval) {
		return PJ_SUCCESS;
	}

	/**
	 * Leaves the stream's packet, byte and loss counters as they are, while pjmedia clears its
	 * statistics.
	 */
	public static int pjmedia_vid_stream_reset_stat(long vid_stream) {
		return PJ_SUCCESS;
	}

	/**
	 * Leaves state unfilled, while pjmedia writes the jitter buffer state into it.
	 */
	public static int pjmedia_vid_stream_get_stat_jbuf(long vid_stream, long state) {
		return PJ_SUCCESS;
	}

	/**
	 * Returns null, while pjmedia returns a pointer to the format's video detail.
	 */
	public static long pjmedia_format_get_video_format_detail(long format, int assert_valid) {
		return 0;
	}

	/**
	 * Copies nothing and returns null, while pjmedia copies src into dst and returns dst.
	 */
	public static long pjmedia_format_copy(long dst, long src) {
		return 0;
	}

	/**
	 * Changes nothing, so frames keep flowing, while pjmedia pauses the given direction.
	 */
	public static int pjmedia_vid_stream_pause(long vid_stream, int dir) {
		return PJ_SUCCESS;
	}

	/**
	 * Changes nothing, while pjmedia resumes the given direction.
	 */
	public static int pjmedia_vid_stream_resume(long vid_stream, int dir) {
		return PJ_SUCCESS;
	}
}
