/*
 * Supplies DirectShow cameras as capture devices. A static initializer loads the native library
 * and routes its log messages into the logger. The device list is enumerated once and each entry
 * is wrapped. Opening a wrapper starts native capture in a chosen format and creates a
 * media-library video port whose producer callback is this wrapper. Native frame callbacks only
 * store raw pointers in a double buffer; the producer side converts a buffered frame from BGR32 to
 * RGB32 and flips it vertically into the outgoing frame. Every step that touches the media library
 * runs through pjsua.syncOnRegistered.
 */
package se.valtatix.phone;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

import se.valtatix.directshow.jna.ds;
import se.valtatix.directshow.jna.ds_capture_device;
import se.valtatix.directshow.jna.ds_format;
import se.valtatix.directshow.jna.ds_frame_callback;
import se.valtatix.directshow.jna.ds_logger_callback;
import se.valtatix.ffmpeg.FFmpeg;
import se.valtatix.ffmpeg.Scaler;
import se.valtatix.pjsua.custom.VideoProducerCallback;
import se.valtatix.pjsua.pj_pool_t;
import se.valtatix.pjsua.pjmedia_dir;
import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_frame;
import se.valtatix.pjsua.pjmedia_vid_dev_stream;
import se.valtatix.pjsua.pjmedia_vid_port;
import se.valtatix.pjsua.pjmedia_vid_port_param;
import se.valtatix.pjsua.pjsua;

public class DShowCapturer extends VideoCapturer {

	/**
	 * Grows only inside reloadDeviceList and also serves as the lock in listCapturerDevices.
	 */
	private ArrayList<CaptureDevice> mDevices = new ArrayList<CaptureDevice>();
	private static final Logger LOG = Logger.getLogger(DShowCapturer.class);
	/**
	 * Held in a static field so the JNA callback object stays strongly reachable while the native
	 * library keeps it registered.
	 */
	private static ds_logger_callback LOG_CALLBACK;
	/**
	 * Frame rate written into the port format by initPJ, whatever rate openDevice receives.
	 */
	private static final int DEFAULT_FPS = 25;
	/**
	 * Capacity of the native struct array handed to ds_list_devices; the length reference goes in
	 * with this value and is read back as the number of entries to wrap.
	 */
	private static final int MAX_NUM_DEVICES = 10;

	public DShowCapturer(pj_pool_t pool) {
		super(pool);
		this.reloadDeviceList();
		for (CaptureDevice device : this.listCapturerDevices()) {
			LOG.info("Found capture device: " + device.getDescription());
		}
	}

	/**
	 * Enumerates only when no native device is open and nothing is listed yet, so after one
	 * successful listing the list stays fixed. A failing status leaves it empty, and the next call
	 * tries again.
	 */
	private void reloadDeviceList() {
		int open = ds.ds_num_open_devices();
		if (open == 0 && mDevices.isEmpty()) {
			LOG.info("Reloading DirectShow capture devices");
			IntByReference length = new IntByReference(MAX_NUM_DEVICES);
			// JNA's toArray allocates all the structs in one contiguous native block, which the
			// native listing call fills in place.
			ds_capture_device[] devices = (ds_capture_device[]) new ds_capture_device().toArray(length.getValue());
			int status = ds.ds_list_devices(devices, length);
			if (status == 0) {
				for (int i = 0; i < length.getValue(); i++) {
					mDevices.add(new DShowCaptureDeviceWrapper(this.getPool(), this, devices[i]));
				}
			} else {
				LOG.error("No DirectShow devices found (" + status + ")");
			}
		}
	}

	@Override
	protected List<CaptureDevice> listCapturerDevices() {
		// Locking keeps two concurrent callers from both enumerating and adding duplicate
		// wrappers. The returned view is read-only but reflects the live list.
		synchronized (mDevices) {
			this.reloadDeviceList();
			return Collections.unmodifiableList(mDevices);
		}
	}

	private static class DShowCaptureDeviceWrapper extends CaptureDevice implements VideoProducerCallback {

		public DShowCaptureDeviceWrapper(pj_pool_t pool, VideoCapturer capturer, ds_capture_device device) {
			super(pool, CaptureType.CAMERA);
			mDevice = device;
			mCallback = new ds_frame_callback();
			// Runs on the native capture thread and stores only the pointer, without copying; the
			// length argument is not used.
			mCallback.on_frame = new ds_frame_callback.on_frame_callback() {

				@Override
				public void apply(Pointer ptr, int len) {
					mFrameSync.updateBackBuffer(ptr);
				}
			};

			// Calling this here fills the native format array up front, briefly opening the device
			// if it has no formats yet.
			this.listFormatDescriptions();
		}

		@Override
		public void onGetFrame(pjmedia_frame frame) {
			// Width and height come from the device's current format, the same values initPJ used
			// for the port format.
			mFrameSync.useFrame(frame, mDevice.format.width, mDevice.format.height);
		}

		@Override
		public String getDescription() {
			return ds.charArrayToString(mDevice.description);
		}

		@Override
		public String getUniqueId() {
				return ds.charArrayToString(mDevice.device_path);
		}

		@Override
		public List<FormatDescription> listFormatDescriptions() {
			// The temporary open happens only when no formats are known and the device is closed.
			// If that open fails, the loop sees zero formats, an empty list is returned, and the
			// close is still attempted.
			boolean needsOpen = mDevice.num_formats == 0 && ds.ds_is_open(mDevice) == 0;
			if (needsOpen) {
				LOG.info("Opening device temporarily because no formats were listed");
				if (ds.ds_open_device(mDevice) != 0) {
					LOG.error("Failed to open device when listing formats");
				}
			}

			ArrayList<FormatDescription> formats = new ArrayList<>();
			for (int i = 0; i < mDevice.num_formats; i++) {
				ds_format fmt = mDevice.formats[i];
				formats.add(new FormatDescription(fmt.width, fmt.height, fmt.pixel_format));
			}

			if (needsOpen && ds.ds_close_device(mDevice) != 0) {
				LOG.error("Failed to close device when listing formats");
			}

			return Collections.unmodifiableList(formats);
		}

		@Override
		protected pjmedia_vid_port getCaptureVideoPort() {
			return dshow_capture_port;
		}

		@Override
		protected pjmedia_format getCaptureFormat() {
			return capture_format;
		}

		@Override
		protected boolean openDevice(int capturewidth, int captureheight, int captureframerate) {
			// Opens the device, picks a format, starts native capture, then builds the media port
			// on the registered thread. Only full success returns true.
			int ret = ds.ds_open_device(mDevice);
			if (ret != 0) {
				LOG.error("Failed to open device: " + ret);
			} else {
				// With no exact match, the first listed format is used; for example, asking for
				// 1280x720 on a device listing only 640x480 captures at 640x480.
				ds_format format = ds.ds_find_format(mDevice, capturewidth, captureheight);
				if (format == null) {
					if (mDevice.num_formats <= 0) {
						LOG.error("Unable to locate format " + capturewidth + "x" + captureheight + " (No formats found).");
						// This path closes the device itself and returns, so it skips the shared
						// cleanup below.
						ds.ds_close_device(mDevice);
						return false;
					}
					LOG.warn("Unable to locate format " + capturewidth + "x" + captureheight + ". Defaulting...");

					// There is a list of formats available that could/should be
					// presented to the user in a ui.
					LOG.info("Available formats (" + mDevice.num_formats + "):");
					for (int i = 0; i < mDevice.num_formats; i++) {
						LOG.info("> " + mDevice.formats[i].width + "x" + mDevice.formats[i].height + " ~ " + pjsua.FOUR_CC(mDevice.formats[i].pixel_format));
					}

					format = mDevice.formats[0];
				}

				ret = ds.ds_start_capture(mDevice, format, mCallback);
				if (ret != 0) {
					LOG.error("Failed to start device capture: " + ret);
				} else {
					// initPJ must run through syncOnRegistered because it calls into the media
					// library.
					boolean initialized = pjsua.syncOnRegistered(new Callable<Boolean>() {

						@Override
						public Boolean call() throws Exception {
							return initPJ();
						}
					});

					if (initialized) {
						return true;
					}

					LOG.error("Failed to initialize media library");
				}
			}

			// Error cleanup
			ds.ds_close_device(mDevice);
			return false;
		}

		private boolean initPJ() {
			int w = mDevice.format.width;
			int h = mDevice.format.height;
			// The port always carries RGBA, matching what FrameSynchronizer writes into each
			// frame.
			capture_format = pjsua.init_video_format(pjsua.FOUR_CC("RGBA"), w, h, DEFAULT_FPS);

			pjmedia_vid_port_param cap_param = new pjmedia_vid_port_param();
			pjsua.pjmedia_vid_port_param_default(cap_param);
			// The port is a capture-direction, active port using the RGBA format and backed by the
			// device id from lookupValtatixProducerId.
			pjsua.pjmedia_vid_dev_default_param(this.getPool(), pjsua.lookupValtatixProducerId(), cap_param.vidparam);
			cap_param.active = 1;
			cap_param.vidparam.dir = pjmedia_dir.PJMEDIA_DIR_CAPTURE;
			cap_param.vidparam.fmt = capture_format;

			// Single-slot out-parameter that receives the created port.
			pjmedia_vid_port[] p_vp = new pjmedia_vid_port[1];
			int status = pjsua.I.INSTANCE.pjmedia_vid_port_create(this.getPool(), cap_param, p_vp);
			if (status != 0) {
				LOG.error("Failed to create video port: " + pjsua.lookup_error(status));
				return false;
			}

			dshow_capture_port = p_vp[0];

			vid_dev_stream = pjsua.pjmedia_vid_port_get_stream(dshow_capture_port);
			// Registers this wrapper against the port's stream so onGetFrame supplies its frames;
			// closeDevice removes it by that same stream.
			pjsua.addVideoProducerCallback(vid_dev_stream, this);

			return true;
		}

		@Override
		protected boolean closeDevice() {
			// Native close, port destruction on the registered thread, and callback removal are
			// each attempted even if an earlier step fails.
			int status = ds.ds_close_device(mDevice);
			if (status != 0) {
				LOG.error("Failed to close device: " + status);
			}

			status = pjsua.syncOnRegistered(new Callable<Integer>() {

				@Override
				public Integer call() throws Exception {
					pjsua.pjmedia_vid_port_destroy(getCaptureVideoPort());
					return 0;
				}
			});

			boolean success = pjsua.removeVideoProducerCallback(vid_dev_stream);
			if (success) {
				LOG.debug("Successfully removed video producer callback for video device stream " + vid_dev_stream);
			} else {
				LOG.error("Failed to remove video producer callback");
			}
			return success && status == 0;
		}

		@Override
		protected VideoTeePort getVideoTeePort() {
			// The base setup connects and starts the port through the media library, so it is
			// moved onto the registered thread.
			return pjsua.syncOnRegistered(new Callable<VideoTeePort>() {

				@Override
				public VideoTeePort call() throws Exception {
					return DShowCaptureDeviceWrapper.super.getVideoTeePort();
				}
			});
		}

		@Override
		protected boolean stopAndDisconnect() {
			// Same reason as getVideoTeePort: stopping, disconnecting and destroying the tee all
			// call the media library.
			return pjsua.syncOnRegistered(new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					return DShowCaptureDeviceWrapper.super.stopAndDisconnect();
				}
			});
		}

		/**
		 * Shared between the native frame thread and the producer thread; its public methods are
		 * synchronized.
		 */
		private final FrameSynchronizer mFrameSync = new FrameSynchronizer();
		private final ds_capture_device mDevice;
		private final ds_frame_callback mCallback;
		/**
		 * These three are set by initPJ and stay null until the device has been opened once.
		 */
		private pjmedia_vid_port dshow_capture_port;
		private pjmedia_format capture_format;
		private pjmedia_vid_dev_stream vid_dev_stream;
	}

	/**
	 * Double buffer of native frame pointers. updateBackBuffer stores into the current slot and
	 * then toggles the index 0/1. useFrame reads the other slot, which holds the frame from one
	 * update earlier: frame A goes in slot 0, frame B in slot 1, then slot 0 (A) is read. Before
	 * the second update that slot is null, and the frame is left as it is.
	 */
	private static class FrameSynchronizer {

		/**
		 * The scaler keeps the size and changes only the pixel order. A full result, e.g. 480 rows
		 * for 640x480, is then flipped vertically; any other row count returns false without
		 * flipping.
		 */
		private boolean convert(Pointer src, int width, int height, Pointer dst) {
			int h = mScaler.scale_direct(src, FFmpeg.PIX_FMT_BGR32, width, height, dst, FFmpeg.PIX_FMT_RGB32, width, height);
			if (h == height) {
				// Vertical flip the buffer
				return ds.ds_vflip_32(dst, width, height) == 0;
			}
			return false;
		}

		public synchronized void updateBackBuffer(Pointer ptr) {
			mPointers[mBackBuffer] = ptr;
			// Masking with 1 toggles the index 0, 1, 0, ...
			mBackBuffer = (mBackBuffer + 1) & 0x1;
		}

		public synchronized void useFrame(pjmedia_frame frame, int w, int h) {
			// The result of convert is ignored, so a failed conversion is not reported.
			if (mPointers[mBackBuffer] != null) {
				this.convert(mPointers[mBackBuffer], w, h, frame.buf);
			}
		}

		private int mBackBuffer = 0;
		private final Pointer[] mPointers = new Pointer[2];
		private final Scaler mScaler = new Scaler();
	}

	static {
		pjsua.assertValtatixDevicesSetup();

		// If loading succeeds, native log output goes to this logger; if it fails, no logger is
		// installed and the callback stays null.
		if (ds.load()) {
			LOG.info("Direct show library loaded");
			LOG_CALLBACK = new ds_logger_callback();
			LOG_CALLBACK.log = new ds_logger_callback.log_callback() {

				@Override
				public void apply(int level, String msg) {
					// Levels from the native library: 1 trace, 2 debug, 3 info, 4 warn, 5 error
					switch (level) {
					case 1:
						LOG.trace("|DS| " + msg);
						break;
					case 2:
						LOG.debug("|DS| " + msg);
						break;
					case 3:
						LOG.info("|DS| " + msg);
						break;
					case 4:
						LOG.warn("|DS| " + msg);
						break;
					case 5:
						LOG.error("|DS| " + msg);
						break;
					// Levels outside 1 to 5 are logged as errors with the raw level shown.
					default:
						LOG.error("|DS|  >> " + level + " << " + msg);
						break;
					}
				}
			};
			ds.ds_set_logger(LOG_CALLBACK);
		} else {
			LOG.error("Failed to load the direct show library");
			LOG_CALLBACK = null;
		}
	}
}
