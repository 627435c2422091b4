package se.valtatix.phone;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.pjsua.custom.VideoConsumerCallback;
import se.valtatix.pjsua.pj_pool_t;
import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_port;
import se.valtatix.pjsua.pjmedia_vid_port;
import se.valtatix.pjsua.pjsua;

public abstract class CaptureDevice {

	/**
	 * Describes the capture source
	 */
	public enum CaptureType {

		/** Indicates that the capture device captures in-camera data */
		CAMERA,
		/** Indicates that the capture device captures the screen */
		SCREEN;
	}

	abstract boolean openDevice(int width, int height, int framerate);
	abstract boolean closeDevice();

	/**
	 * A human readable description of the device
	 * @return The description string
	 */
	public abstract String getDescription();

	/**
	 * The unique capture device identifier / device name.
	 * @return Unique ID string
	 */
	public abstract String getUniqueId();

	/**
	 * Returns a list of all capture formats supported by this capture device.
	 *
	 * <em>Opens the device if necessary</em>
	 *
	 * @return A list of all capture formats supported by this capture device
	 *
	 */
	public abstract List<FormatDescription> listFormatDescriptions();

	/**
	 * Constructs a new CaptureDevice of the specific type
	 * @param pool The memory pool used while opening the device for allocations
	 */
	CaptureDevice(pj_pool_t pool, CaptureType type) {
		this.mPool = pool;
		this.mType = type;
	}

	/**
	 * Returns the source type of this capture device
	 * @return The capture source type (camera, screen, etc.)
	 */
	public CaptureType getType() {
		return this.mType;
	}

	pj_pool_t getPool() {
		return this.mPool;
	}

	/**
	 * Connects a slave port to this capture device
	 * @param target The port to connect to
	 * @return True if successful, false otherwise
	 */
	boolean connectSlavePort(pjmedia_port target) {
		if (mTeePort != null) {
			return mTeePort.addSlavePort(target);
		}
		LOG.warn("Unable to to connect slave port. Has device been opened?");
		return false;
	}

	/**
	 * Disconnects a port from this capture device
	 * @param target The port to disconnect
	 * @return True if successful, false otherwise
	 */
	boolean disconnectSlavePort(pjmedia_port target) {
		if (mTeePort != null) {
			return mTeePort.removeSlavePort(target);
		}
		LOG.warn("Unable to to disconnect slave port. Device already closed?");
		return false;
	}

	abstract pjmedia_vid_port getCaptureVideoPort();

	/**
	 * Returns the active capture format (fps, width, height, pixel_format, etc.)
	 * @return The capture format
	 */
	abstract pjmedia_format getCaptureFormat();

	/**
	 * Returns whether or not this capture device is currently open
	 * @return True if the device is open, false otherwise
	 */
	public boolean isOpen() {
		return mTeePort != null;
	}

	/**
	 * Opens the capture device with the specified parameters
	 * @param width The capture width
	 * @param height The capture height
	 * @param framerate The target framerate in frames/second
	 * @return True if the device was opened successfully, false otherwise
	 */
	public synchronized boolean open(int width, int height, int framerate) {
		// The instance check comes first so that reopening this device leaves the global flag
		// untouched. The flag is released again if openDevice or the tee setup fails; a platform
		// device that opened is then closed again.
		if (isOpen()) {
			LOG.warn("The capture device is already open");
			return false;
		} else if (DEVICE_IS_OPEN.getAndSet(true)) {
			LOG.warn("There is already a capture device open");
			return false;
		}

		if (this.openDevice(width, height, framerate)) {
			mTeePort = this.getVideoTeePort();
			if (mTeePort == null && !this.closeDevice()) {
				LOG.error("Failed to close platform device");
			}
		}
		if (mTeePort == null) {
			DEVICE_IS_OPEN.set(false);
		}

		return mTeePort != null;
	}

	/**
	 * Connects the capture port to a new tee port, then starts capture. Returns null on any
	 * failure; a failed connect also stops the port and destroys the tee, a failed start
	 * disconnects the port and destroys the tee.
	 */
	protected VideoTeePort getVideoTeePort() {
		// The setup steps are the same for all types of devices after the
		// capture device has been instantiated.
		VideoTeePort teeport = new VideoTeePort(mPool, this.getCaptureFormat());
		pjmedia_vid_port capture_vid_port = this.getCaptureVideoPort();

		int status = pjsua.pjmedia_vid_port_connect(capture_vid_port, teeport.getTeePort(), 0);
		if (status == 0) {
			// The tee port managed to slave
			status = pjsua.pjmedia_vid_port_start(capture_vid_port);
			if (status == 0) {
				// Capture started
				return teeport;
			}
			// Failed to start capture
			LOG.error("Failed to start capture video port: " + pjsua.lookup_error(status));
			if (pjsua.pjmedia_vid_port_disconnect(capture_vid_port) != 0 || !teeport.destroy()) {
				LOG.error("Failed to release tee port (during setup-fail)");
			}
		} else {
			LOG.error("Failed to connect video capture port to tee port: " + pjsua.lookup_error(status));

			status = pjsua.pjmedia_vid_port_stop(capture_vid_port);
			if (status != 0) {
				LOG.error("Failed to stop capture video port: " + pjsua.lookup_error(status));
			}

			if (teeport.destroy()) {
				LOG.debug("Video tee port destroyed (during setup-fail)");
			} else {
				LOG.error("Failed to destroy tee port (during setup-fail)");
			}
		}

		return null;
	}

	/**
	 * Throws until a capture format exists, i.e. before the device is opened.
	 */
	public int getWidth() {
		pjmedia_format format = this.getCaptureFormat();
		if (format != null) {
			return format.det.vid.size.w;
		}
		throw new IllegalStateException("The capture format has not been set");
	}

	public int getHeight() {
		pjmedia_format format = this.getCaptureFormat();
		if (format != null) {
			return format.det.vid.size.h;
		}
		throw new IllegalStateException("The capture format has not been set");
	}

	/**
	 * Frame sinks must be removed before stopAndDisconnect, because removing them unsets the
	 * source on mTeePort, which stopAndDisconnect destroys and nulls. The global open flag is
	 * cleared even when a step fails. A device that is not open is left alone and gives false.
	 */
	public synchronized boolean close() {
		LOG.debug("Closing device: " + this.toString());
		if (!isOpen()) {
			LOG.warn("The capture device is not open");
			return false;
		}

		// Unset all frame sinks - otherwise their forwarders will be leaked as
		// we destroy mTeePort in this method.
		synchronized (mCaptureFrameForwarders) {
			LOG.debug("Closing all video forwarders");
			// Removing entries while iterating is allowed here, because ConcurrentHashMap
			// iterators are weakly consistent.
			for (VideoConsumerCallback sink : mCaptureFrameForwarders.keySet()) {
				if (!this.removeFrameSink(sink)) {
					LOG.error("Failed to unset frame sink: " + sink);
				}
			}
		}

		boolean success = this.stopAndDisconnect();

		if (this.closeDevice()) {
			LOG.debug("Closed platform device");
		} else {
			LOG.error("Failed to close platform device");
			success = false;
		}

		DEVICE_IS_OPEN.set(false);
		return success;
	}

	/**
	 * The tee port is destroyed and mTeePort is set to null whatever the stop and disconnect
	 * results are, so isOpen() is false afterwards. The result reports only stop and disconnect.
	 */
	protected boolean stopAndDisconnect() {
		pjmedia_vid_port capture_vid_port = this.getCaptureVideoPort();
		boolean success = false;
		// A port that is not running only produces a warning; stop is still attempted.
		if (pjsua.pjmedia_vid_port_is_running(capture_vid_port) == 0) {
			LOG.warn("Attempting to stop capture video port that is not running");
		}

		int status = pjsua.pjmedia_vid_port_stop(capture_vid_port);
		if (status == 0) {
			status = pjsua.pjmedia_vid_port_disconnect(capture_vid_port);
			if (status == 0) {
				success = true;
			} else {
				LOG.error("Failed to disconnect video capture port slave ports: " + pjsua.lookup_error(status));
			}
		} else {
			LOG.error("Failed to stop video capture port: " + pjsua.lookup_error(status));
		}

		if (mTeePort.destroy()) {
			LOG.debug("Video tee port destroyed");
		} else {
			LOG.error("Failed to destroy video tee port");
		}
		mTeePort = null;

		return success;
	}

	/**
	 * Requires an open device, because the capture format is dereferenced. The forwarder delivers
	 * RGBA at the capture size and is mapped only once it is attached to the tee; if attaching
	 * fails it is stopped.
	 */
	public boolean addFrameSink(VideoConsumerCallback sink) {
		boolean success = false;
		synchronized (mCaptureFrameForwarders) {
			// A sink that is attached already gets its new forwarder in place of the old one.
			this.removeFrameSink(sink);
			VideoForwarder fwd = new VideoForwarder(mPool);
			pjmedia_format fmt = this.getCaptureFormat();
			if (fwd.start(sink, pjsua.FOUR_CC("RGBA"), fmt.det.vid.size.w, fmt.det.vid.size.h, false)) {
				if (fwd.setSource(mTeePort)) {
					mCaptureFrameForwarders.put(sink, fwd);
					success = true;
				} else {
					LOG.error("Failed to connect video forwarder to tee port");
					if (!fwd.stop()) {
						LOG.error("Failed to stop video forwarder");
					}
				}
			} else {
				LOG.error("Failed to start capture device frame forwarder");
			}
		}
		return success;
	}

	boolean start() {
		int status = pjsua.pjmedia_vid_port_start(this.getCaptureVideoPort());
		if (status != 0) {
			LOG.error("Failed to start video capture port: " + pjsua.lookup_error(status));
		}
		return status == 0;
	}

	boolean stop() {
		pjmedia_vid_port vid_port = this.getCaptureVideoPort();
		boolean success = false;
		if (vid_port != null) {
			int status = pjsua.pjmedia_vid_port_stop(vid_port);
			if (status != 0) {
				LOG.error("Failed to stop video capture port: " + pjsua.lookup_error(status));
			}
			success = status == 0;
		} else {
			LOG.error("No video port to stop");
		}
		return success;
	}

	/**
	 * Both unset and stop are attempted even if the first fails. An unknown sink counts as
	 * removed.
	 */
	private boolean removeFrameSink(VideoConsumerCallback sink) {
		VideoForwarder fwd = mCaptureFrameForwarders.remove(sink);

		if (fwd != null) {
			boolean unsetOk = fwd.unsetSource(mTeePort);
			boolean stopOk = fwd.stop();
			return unsetOk && stopOk;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.getDescription() + "/" + this.getUniqueId();
	}

	private static final Logger LOG = LoggerFactory.getLogger(CaptureDevice.class);
	private final ConcurrentHashMap<VideoConsumerCallback, VideoForwarder> mCaptureFrameForwarders = new ConcurrentHashMap<>();
	/**
	 * Shared by every instance, so only one capture device can be open at a time in the process.
	 */
	private static final AtomicBoolean DEVICE_IS_OPEN = new AtomicBoolean(false);
	private final pj_pool_t mPool;
	private VideoTeePort mTeePort;
	private final CaptureType mType;
}
