/*
 * Gives callers one entry point for video capture: it lists screen and camera devices, manages
 * screen capture areas and builds streaming sessions. Capturers come from a static per-purpose map
 * shared by every manager. Each manager owns its own native pool, a started StatTracker and its
 * list of running sessions. A session created here joins that list and the tracker only once its
 * start succeeds, and leaves both when it shuts down, so shutdown reaches only sessions that are
 * currently started.
 */
package se.valtatix.phone;

import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.pjsua.custom.VideoConsumerCallback;
import se.valtatix.pjsua.pj_pool_t;
import se.valtatix.pjsua.pjsua;

public class VideoCapturerManager {

    public enum CapturePurpose {
        CAMERA,
        DESKTOP
    }
    
    private static final int DEFAULT_LOCAL_SOURCE_PORT = 8000;
	private static final Logger LOG = LoggerFactory.getLogger(VideoCapturerManager.class);
	/**
	 * Shared by all managers. Each purpose gets one capturer, built with the first caller's pool,
	 * and later managers reuse it with that pool, which is therefore never released.
	 */
	private static final HashMap<CapturePurpose, VideoCapturer> INSTANCES = new HashMap<>(2);
    private static final int MAXIMUM_STREAM_COUNT = 3;
    
	private final StatTracker mStatTracker;

    /**
     * Builds the capturer for a purpose on first request, under the map lock: DShowCapturer on
     * Windows, PjmediaCapturer on macOS and Linux, and ScreenCapturer for DESKTOP. On an
     * unsupported platform it throws before storing anything, so every later call throws again.
     */
    private static final VideoCapturer getInstance(CapturePurpose purpose, pj_pool_t pool) {
        synchronized (INSTANCES) {
            if (!INSTANCES.containsKey(purpose)) {
                VideoCapturer capturer;
                if (purpose == CapturePurpose.CAMERA) {
                    if (Platform.isWindows()) {
                        capturer = new DShowCapturer(pool);
                    }
                    else if (Platform.isMac() || Platform.isLinux()) {
                        capturer = new PjmediaCapturer(pool);
                    }
                    else {
                        throw new RuntimeException("Unsupported platform '" + System.getProperty("os.name") + "'");
                    }
                }
                else if (purpose == CapturePurpose.DESKTOP) {
                    capturer = new ScreenCapturer(pool);
                }
                else {
                    throw new RuntimeException("Unsupported capture purpose " + purpose);
                }
                INSTANCES.put(purpose, capturer);
            }
            return INSTANCES.get(purpose);
        }
    }
	
	/**
	 * Allocates the pool first, with 1000 bytes to start and growth in steps of 1000, and fails
	 * fast if it is null, because the format manager, capturers and sessions of this manager draw
	 * from it. A failure to create the format manager is only logged, so construction still
	 * succeeds.
	 */
	protected VideoCapturerManager() {
	    final PointerByReference p_mgr = new PointerByReference();
	    this.mPool = pjsua.pjsua_pool_create("tvx-capmgr-pool", new NativeLong(1000L), new NativeLong(1000L));
        if (this.mPool == null) {
            throw new IllegalStateException("Unable to allocate video capture device pool");
        }	    
	    mStatTracker = new StatTracker();
	    mStatTracker.start();
	    int status = pjsua.I.INSTANCE.pjmedia_video_format_mgr_create(this.mPool, 16, 0, p_mgr);
	    if (status != 0) {
	        LOG.error("Failed to create the video format manager");
	    }
	}
	
	private final pj_pool_t mPool;
	
	@Override
	protected void finalize() throws Throwable {
	    super.finalize();
	    // The pool is released through pjsua.syncOnRegistered, like the other native calls in this
	    // package, unless a shared capturer was built with it.
	    synchronized (INSTANCES) {
	        for (VideoCapturer capturer : INSTANCES.values()) {
	            if (capturer.getPool() == mPool) {
	                return;
	            }
	        }
	    }
	    pjsua.syncOnRegistered(new Callable<Void>() {
            public Void call() throws Exception {
                LOG.debug("Releasing VideoCaptureManager memory pool");
                pjsua.pj_pool_release(mPool);                
                return null;
            }
	    });
	}
	
	// Destroy all active video streams
	public void shutdown() {
	    // mStreams is copy-on-write, so the loop walks a snapshot. Each session's shutdown can
	    // remove itself from the list without disturbing the iteration.
	    for (VideoStreamingSession vss : mStreams) {
	        if (!vss.shutdown()) {
	        	LOG.error("Failed to stop video streaming session (on shutdown)");
	        }
	    }
	}
	
	public List<CaptureDevice> listDevices() {
		ArrayList<CaptureDevice> list = new ArrayList<CaptureDevice>();		
		// Screens come before cameras in the combined list.
		list.addAll(listScreenDevices());		
		list.addAll(listCameraDevices());
		return Collections.unmodifiableList(list);
	}
	
	public List<CaptureDevice> listScreenDevices() {
	    return Collections.unmodifiableList(getInstance(CapturePurpose.DESKTOP, mPool).listCapturerDevices());
	}
	
	public List<CaptureDevice> listCameraDevices() {
	    return Collections.unmodifiableList(getInstance(CapturePurpose.CAMERA, mPool).listCapturerDevices());
	}
	
    /**
     * The cast holds because getInstance only ever stores a ScreenCapturer under DESKTOP.
     */
    public void registerScreenCaptureArea(String description, int posx, int posy, int width, int height) {
        ((ScreenCapturer)getInstance(CapturePurpose.DESKTOP, mPool)).registerScreenCaptureArea(description, posx, posy, width, height);
    }
	
    public void clearScreenCaptureAreas() {
        ((ScreenCapturer)getInstance(CapturePurpose.DESKTOP, mPool)).clearScreenCaptureAreas();
    }	
	
    /**
     * Creates a video streaming session.
     * @param host the remote host to stream video to
     * @param port the remote port to stream video to
     * @return a VideoStreamingSession
     */
	public VideoStreamingSession createStreamingSession(String host, int port) {
		// Every session asks for local port 8000, and it is not tracked or counted until its start
		// succeeds.
		return (new TrackingVideoStreamingSession(mPool, DEFAULT_LOCAL_SOURCE_PORT, host, port));
	}
	
	// Tracks the streams so we can properly shut down and keep track of stream count
	private final CopyOnWriteArrayList<VideoStreamingSession> mStreams = new CopyOnWriteArrayList<VideoStreamingSession>();
	
	private class TrackingVideoStreamingSession extends VideoStreamingSession {

        public TrackingVideoStreamingSession(pj_pool_t pool, int localport, String host, int port) {
            super(pool, localport, host, port);
        }
        
        /**
         * addIfAbsent keeps a restarted session listed only once, but the stat tracker is told on
         * every successful start.
         */
        @Override
        public boolean start(CaptureDevice captureDevice, VideoConsumerCallback decodedFrameSink) {
            boolean success = false;
            if (super.start(captureDevice, decodedFrameSink)) {
                if (!mStreams.addIfAbsent(this)) {
                    LOG.debug("Video streaming session is already tracked. Resumed?");
                }                
                mStatTracker.registerVideoStream(this);
                success = true;
            }
            return success;
        }
	    
	    /**
	     * Tracking ends before the native shutdown, whatever its result, so a session whose
	     * shutdown fails is no longer counted or reached by the manager's shutdown.
	     */
	    @Override
	    public boolean shutdown() {
            if (!mStreams.remove(this)) {
                LOG.debug("Unable to stop tracking video streaming session. Already stopped?");
            }
            mStatTracker.unregisterVideoStream(this);
		    return super.shutdown();
	    }
	}
	
	public int getStreamCount() {
	    return mStreams.size();
	}
	
	public int getMaxStreamCount() {
	    return MAXIMUM_STREAM_COUNT;
	}

	/**
	 * Returns the camera whose unique id equals uniqueId, or else the first listed camera; a null
	 * uniqueId skips the search, and the result is null only when there is no camera. For example,
	 * with cameras A and B and a stored id that matches neither, A is returned.
	 */
	public CaptureDevice getDefaultCameraDevice(String uniqueId) {
		CaptureDevice device = null;
		List<CaptureDevice> devices = listCameraDevices();
		if (!devices.isEmpty()) {         
			if (uniqueId != null) {
				for (CaptureDevice d : devices) {
					if (d.getUniqueId().equals(uniqueId)) {
						device = d;
						LOG.info("Found previously used camera device: " + d.getDescription());
						break;						
					}
				}
			}
			if (device == null) {
				device = devices.get(0);
				LOG.info("Defaulting to camera device: " + device.getDescription());
			}
		}
		return device;
	}
}
