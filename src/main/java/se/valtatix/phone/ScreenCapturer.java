/*
 * Turns rectangular screen areas into video sources for pjsua. Each registered area becomes a
 * capture device. Opening a device picks an output size from a fixed resolution table and starts a
 * background thread. That thread grabs the screen at the frame rate, draws the mouse pointer and
 * scales the pixels into a shared buffer. The device then creates a pjmedia video port, and that
 * port's producer callback copies the buffer into each frame it is asked for. Closing stops the
 * thread, then removes the callback and destroys the port inside pjsua.syncOnRegistered.
 */
package se.valtatix.phone;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import net.java.dalvinix.communicator.impl.neomedia.imgstreaming.NativeScreenCapture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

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

public class ScreenCapturer extends VideoCapturer {
    private static Logger LOG = LoggerFactory.getLogger(ScreenCapturer.class);
    
    static {
       // Runs once when the class loads, so pjsua.assertValtatixDevicesSetup is called before any
       // capturer or device exists.
       pjsua.assertValtatixDevicesSetup();
    }
    
    /**
     * Ordered from largest to smallest. getSupportedResolution takes the first match, so this
     * order decides the result: the widest entry no wider than the request with a close aspect
     * ratio.
     */
    private static final int[][] SUPPORTED_RESOLUTIONS = {
            {2560, 1440},
            {1920, 1200},
            {1920, 1080},
            {1680, 1050},
            {1280, 720},
            {1024, 768},
            {800, 600},
            {640, 480},
            {640, 400},
            {640, 360},
            { 480, 300 },
            { 320, 240 },
    };

    /** the default resolution returned when nothing specific was matched */
    private static final int DEFAULT_RESOLUTION_WIDTH = 1280;
    private static final int DEFAULT_RESOLUTION_HEIGHT = 720;
    
    /**
     * listCapturerDevices returns this list itself rather than a copy, so callers also see later
     * registrations and clears.
     */
    private final ArrayList<CaptureDevice> mDevices = new ArrayList<CaptureDevice>();

    public ScreenCapturer(pj_pool_t pool) {
        super(pool);
    }
    
    /**
     * The monitor index is the list size at registration, so the first area gets 0 and the next
     * gets 1. On Windows that index is what grabScreen receives.
     */
    protected void registerScreenCaptureArea(String description, int posx, int posy, int width, int height) {
        LOG.info("Screen capture area (" + description + ") - " + posx + "x" + posy + "-" + width + "x" + height);
        mDevices.add(new ScreenCaptureDeviceWrapper(getPool(), description, posx, posy, width, height, mDevices.size()));
    }

    /**
     * Only empties the list, and later registrations number from 0 again. Devices already handed
     * out are not closed here.
     */
    protected void clearScreenCaptureAreas() {
        mDevices.clear();
    }

    @Override
    public List<CaptureDevice> listCapturerDevices() {
        return mDevices;
    }
    
    /**
     * Given a required width return dimensions for a supported resolution that
     * match the same aspect ratio as width x height. 
     * @param width
     * @param height
     * @return an array with 2 elements, [ width, height ] 
     */
    private static int[] getSupportedResolution(int width, int height) {
        // Tolerance in tenths of the aspect ratio, so a target of 13 accepts table entries whose
        // truncated ratio is 12, 13 or 14.
        final int MAX_AR10_DIFF = 1; // +-
        int[] resolution = new int[] { 
                DEFAULT_RESOLUTION_WIDTH, DEFAULT_RESOLUTION_HEIGHT };
        
        // Used when height is 0 or negative, which also avoids dividing by zero. 1920x1080 gives
        // 17 under the same truncated integer arithmetic.
        int aspectRatio10 = 17; // 16x9
        if(height > 0) {
            // Example: 1280x1024 gives 12, so entries with 11..13 match. The first one up to 1280
            // wide that matches is 1024x768 (13).
            aspectRatio10 = width * 10 / height;
        }
        
        for(final int[] res : SUPPORTED_RESOLUTIONS) {
            // Up to the requested width, so a request for a size in the table is answered with
            // that size, e.g. 1280x720 (17) yields 1280x720. With no match, 1280x720 is returned
            // whatever the request.
            if (res[0] <= width) {
                // Integer division truncates: 1920x1080 gives 17, 1920x1200 and 640x400 give 16,
                // and 1024x768 and 640x480 both give 13.
                final int ar10 = res[0] * 10 / res[1];
                if (ar10 >= aspectRatio10 - MAX_AR10_DIFF && ar10 <= aspectRatio10 + MAX_AR10_DIFF) {
                    resolution[0] = res[0];
                    resolution[1] = res[1];
                    break;
                }
            }
        }
        return resolution;
    }
    
    /**
     * One instance per openDevice call. It owns the grab thread and the scaled output buffer, and
     * pjsua reads that buffer through onGetFrame.
     */
    private static class ScreenCaptureDelegate implements VideoProducerCallback {
        public synchronized void open(final int monitorIndex,
                                      final int captureposx, final int captureposy, 
                                      final int capturewidth, final int captureheight, 
                                      final int captureframerate, 
                                      final int outputwidth, final int outputheight) {
            LOG.info("Opening screen capture " + monitorIndex + ": (" +
                    captureposx + "x" + captureposy + "-" + 
                    capturewidth + "x" + captureheight + " => " + 
                    outputwidth + "x" + outputheight + ")");
            // capture_thread is never reset to null, so each delegate can be opened only once.
            // openDevice creates a fresh delegate each time.
            if (capture_thread != null) {
                throw new IllegalStateException("Screen capture thread is already running");
            }
            // Output buffer at 4 bytes per pixel, e.g. 1280x720 needs 3,686,400 bytes. It is set
            // before the thread starts, so early onGetFrame calls copy a zero-filled image.
            screen_capture_pixels_ref.set(new byte[outputwidth * outputheight * 4]);
            capture_thread = new Thread(new Runnable() {
                // Whole milliseconds: 30 fps gives 33 ms. A frame rate of 0 throws
                // ArithmeticException while the Runnable is built, inside open.
                private final long framePeriod = 1000 / captureframerate;
                // Unscaled grab target at the capture area's size. Only the capture thread touches
                // it.
                private final byte[] temp_capture_pixels = new byte[capturewidth * captureheight * 4];
                @Override public void run() {
                    final Scaler scaler = new Scaler();
                    boolean isWindows = System.getProperty("os.name").toLowerCase().contains("win");
                    try {
                        long time = System.currentTimeMillis();
                        while (running) {
                            // Sleeps only what is left of the period after the previous
                            // iteration's work. With a 33 ms period and 20 ms of work it sleeps 13
                            // ms; if the work took longer, it grabs again at once.
                            final long delta = System.currentTimeMillis() - time;
                            final long sleep = framePeriod - delta;
                            if (sleep > 0) {
                                Thread.sleep(sleep);
                            }
                            // Taken after the sleep, so the next delta measures only grab, cursor
                            // and scale time.
                            time = System.currentTimeMillis();
                            boolean grabScreen = false;
                            if (isWindows) {
                                // On Windows the monitor index is passed with origin 0,0, so the
                                // area's position is not used for the grab. Other systems pass
                                // monitor 0 and the area's position.
                                grabScreen = NativeScreenCapture.grabScreen(monitorIndex, 0, 0, capturewidth, captureheight, temp_capture_pixels);
                            }
                            else {
                                grabScreen = NativeScreenCapture.grabScreen(0, captureposx, captureposy, capturewidth, captureheight, temp_capture_pixels);
                            }
                            // A failed grab ends the thread, and the finally block clears running.
                            // onGetFrame then keeps serving the last scaled image.
                            if (!grabScreen) {
                                LOG.error("Failed to grab screen, stopping device capture.");
                                return;
                            }
                            // The pointer is drawn only when a sample exists and lies inside the
                            // capture rectangle. Its position is converted to coordinates relative
                            // to that rectangle.
                            MouseSampler.MouseSample sample = MouseSampler.getSample();
                            if (sample != null &&
                                sample.x >= captureposx && sample.x < captureposx + capturewidth && 
                                sample.y >= captureposy && sample.y < captureposy + captureheight) {
                                final int pos_x = sample.x - captureposx;
                                final int pos_y = sample.y - captureposy;
                                drawMouseCursor(temp_capture_pixels, capturewidth, captureheight, pos_x, pos_y, sample.pressed);
                            }
                            // Stays -1 when the buffer is null, so the warning below also covers
                            // that case.
                            int h = -1;
                            // onGetFrame locks the same object, so a frame never receives a
                            // half-scaled image.
                            synchronized (screen_capture_pixels_ref) {
                                final byte[] buf = screen_capture_pixels_ref.get();
                                if (buf != null) {
                                    h = scaler.scale(temp_capture_pixels, 27,
                                            capturewidth, captureheight, buf, FFmpeg.PIX_FMT_BGR32, outputwidth,
                                            outputheight);
                                }
                            }
                            if (h != outputheight) {
                                LOG.warn("Failed to convert captured screen data: "
                                        + (h + " != " + outputheight));
                            }
                        }
                    }
                    catch (InterruptedException e) {
                        // close clears running before interrupting, so an interrupt it causes is
                        // silent and only other interrupts are logged as errors.
                        if (running) {
                            LOG.error("Screen capturer was unexpectedly interrupted", e);
                        }
                    }
                    catch (Throwable t) {
                        LOG.error("An unexpected error ocurred when capturing screen", t);
                    }
                    finally {
                        // Runs on every exit path, including a failed grab and any unexpected
                        // error.
                        running = false;
                    }
                }
            });
            capture_thread.setName("ScreenCapturer");
            // Daemon, so a thread that is never closed does not keep the JVM alive.
            capture_thread.setDaemon(true);
            capture_thread.start();
        }
        
        /**
         * Draws a 30-row wedge from the hotspot. Row y covers columns y/8 up to y/2 - 1, e.g. row
         * 16 covers columns 2 to 7, and rows 0 and 1 draw nothing. Any exception is swallowed so
         * the capture loop keeps running.
         */
        private void drawMouseCursor(final byte[] screen, final int width, final int height, final int pos_x, final int pos_y, final boolean pressed) {
            try {
                final int side = 30;
                for (int y = 0; y < side; ++y) {
                    final int j = y + pos_y;
                    // Rows only move downward from the hotspot, so the first row outside the range
                    // ends the whole drawing.
                    if (j < 0 || j > height) { 
                        return;
                    }
                    for (int x = y / 8; x < y / 2; ++x) {
                        final int i = x + pos_x;
                        // Columns also only grow within a row, so the rest of the row is skipped
                        // at the right edge.
                        if (i >= width) {
                            break;
                        }
                        // Byte offset of the pixel in a row-major buffer with 4 bytes per pixel,
                        // e.g. width 1920, j 10, i 5 gives 4 * 19205 = 76820.
                        modifyPixel(screen, 4 * (j * width + i), pressed);
                    }
                }
            }
            catch (Exception e) {
                
            }
        }
        
        /**
         * Only bytes 1 to 3 of the pixel change and byte 0 is left as is. When not pressed each
         * byte is inverted, e.g. 200 becomes 55, so the pointer shows on any background. When
         * pressed a fixed colour is written.
         */
        private void modifyPixel(final byte[] screen, final int offset, boolean pressed) {
            if(offset >= screen.length){
                return;
            }
            int r = screen[offset + 3] & 0xFF;
            int g = screen[offset + 2] & 0xFF;
            int b = screen[offset + 1] & 0xFF;

            if(pressed) {
                screen[offset + 3] = (byte)0;
                screen[offset + 2] = (byte)255;
                screen[offset + 1] = (byte)255;
            }
            else {
                screen[offset + 3] = (byte) (255 - r);
                screen[offset + 2] = (byte) (255 - g);
                screen[offset + 1] = (byte) (255 - b);
            }
        }


        /**
         * running is cleared before the interrupt so the loop and the interrupt handler both treat
         * the stop as expected. The interrupt wakes a pending sleep, and join returns after at
         * most 500 ms even if the thread is still working.
         */
        public synchronized void close() {
            running = false;
            if (capture_thread != null) {
                capture_thread.interrupt();
            }
            try {
                capture_thread.join(500);
            } catch (InterruptedException e) {
                LOG.error("Interrupted while waiting for thread join", e);
            }
        }

        /**
         * Called for each frame the port produces. Copies from offset 0 the smaller of the buffer
         * and frame sizes, so a smaller frame gets a truncated image. Errors are logged and not
         * thrown back to the caller.
         */
        @Override
        public void onGetFrame(final pjmedia_frame frame) {
            try {
                synchronized (screen_capture_pixels_ref) {
                    final byte[] buf = screen_capture_pixels_ref.get();
                    if(buf != null) {
                        final int length = Math.min(buf.length, frame.size.intValue());
                        frame.buf.write(0, buf, 0, length);
                    }
                }
            }
            catch (Throwable t) {
                LOG.error("When writing frame to the receiver: " + t, t);
            }
        }
        
        /**
         * Holds the scaled image and also serves as the lock shared by the scaling step and
         * onGetFrame.
         */
        private AtomicReference<byte[]> screen_capture_pixels_ref = new AtomicReference<byte[]>();
        /**
         * Volatile because close writes it on another thread while the capture loop reads it. It
         * starts true so the loop runs as soon as the thread starts.
         */
        private volatile boolean running = true;
        private Thread capture_thread;
    }
    
    /**
     * Binds one capture area to a pjmedia video port. openDevice starts the delegate and then
     * builds the port, and closeDevice tears both down in the same order.
     */
    private static class ScreenCaptureDeviceWrapper extends CaptureDevice {
        private pjmedia_vid_port screen_capture_port;
        private pjmedia_format capture_format;
        private pjmedia_vid_dev_stream vid_dev_stream;
        private ScreenCaptureDelegate delegate;
        private final List<FormatDescription> mFormatDescriptions;
        private final String mDescription;
        private final int mPosX;
        private final int mPosY;
        private final int mWidth;
        private final int mHeight;
        private final int mMonitorIndex;

        public ScreenCaptureDeviceWrapper(final pj_pool_t pool, final String description, final int posx, final int posy, final int width, final int height, final int monitorIndex) {
            super(pool, CaptureType.SCREEN);
            mDescription = description;
            mPosX = posx;
            mPosY = posy;
            mWidth = width;
            mHeight = height;
            mMonitorIndex = monitorIndex;
            mFormatDescriptions = new ArrayList<FormatDescription>();
            // Four sizes: full, half, third and quarter, each rounded down to even. For example,
            // 1366x768 yields 1366x768, 682x384, 454x256 and 340x192. openDevice does not consult
            // this list; it sizes output through getSupportedResolution.
            for(int f=1; f < 5; ++f) {
                final int w = width/f & ~1;  // even width
                final int h = height/f & ~1; // even height
                
                mFormatDescriptions.add(new FormatDescription(w, h, pjsua.FOUR_CC("RGBA")));
            }
        }
        
        @Override public String getDescription() {
            return mDescription;
        }

        @Override public String getUniqueId() {
            // Includes the geometry, so two areas with the same description get different ids.
            return mDescription + ", " + mPosX + "+" + mPosY + "-" + mWidth + "x" + mHeight;
        }
        
        @Override public List<FormatDescription> listFormatDescriptions() {
            return mFormatDescriptions;
        }

        @Override protected pjmedia_format getCaptureFormat() {
            return capture_format;
        }

        @Override protected pjmedia_vid_port getCaptureVideoPort() {
            return screen_capture_port;
        }

        /**
         * The delegate always grabs the full area and scales it to the table resolution. It starts
         * before the port exists, so a scaled image can already be in the buffer when the first
         * frame is requested.
         */
        @Override protected boolean openDevice(final int scalewidth, final int scaleheight, final int captureframerate) {
            final int[] res = getSupportedResolution(scalewidth, scaleheight);
            delegate = new ScreenCaptureDelegate();
            delegate.open(mMonitorIndex, mPosX, mPosY, mWidth, mHeight, captureframerate, res[0], res[1]);
            return initPJ(res[0], res[1], captureframerate);
        }

        @Override protected boolean closeDevice() {
            // The thread is stopped before the port is removed, so no new scaling runs while pjsua
            // releases the stream.
            delegate.close();
            return pjsua.syncOnRegistered(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean success = pjsua.removeVideoProducerCallback(vid_dev_stream);
                    if (success) {
                        LOG.debug("Successfully removed screen capture video producer callback");
                    }
                    else {
                        LOG.error("Failed to remove screen capture video producer callback");
                    }
                    pjsua.pjmedia_vid_port_destroy(screen_capture_port);
                    vid_dev_stream = null;
                    screen_capture_port = null;
                    // Returns true even when removing the callback failed; that case is only
                    // logged.
                    return true;
                }
            }).booleanValue();
        }

        /**
         * Builds an RGBA format at the chosen size and frame rate and fills default port
         * parameters for the producer device. It then creates the port and, on success, registers
         * the delegate as the frame producer for the port's stream. getCaptureFormat returns the
         * format stored here.
         */
        private boolean initPJ(final int w, final int h, final int fps) {
            return pjsua.syncOnRegistered(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    capture_format = pjsua.init_video_format(pjsua.FOUR_CC("RGBA"), w, h, fps);
                    pjmedia_vid_port_param cap_param = new pjmedia_vid_port_param();
                    pjsua.pjmedia_vid_port_param_default(cap_param);
                    pjsua.pjmedia_vid_dev_default_param(getPool(), pjsua.lookupValtatixProducerId(), cap_param.vidparam);
                    cap_param.active = 1;
                    cap_param.vidparam.dir = pjmedia_dir.PJMEDIA_DIR_CAPTURE;
                    cap_param.vidparam.fmt = capture_format;
                    
                    pjmedia_vid_port[] p_vp = new pjmedia_vid_port[1];
                    // One-element array used as the out-parameter that receives the new port.
                    int status = pjsua.I.INSTANCE.pjmedia_vid_port_create(getPool(), cap_param, p_vp);
                    // On failure the port and stream fields stay unset and openDevice returns
                    // false.
                    if (status != 0) {
                        LOG.error("Couldn't create port for screen capture: " + pjsua.lookup_error(status));
                        return false;
                    }
                    
                    screen_capture_port = p_vp[0];
                    
                    vid_dev_stream = pjsua.pjmedia_vid_port_get_stream(screen_capture_port);
                    pjsua.addVideoProducerCallback(vid_dev_stream, delegate);
                    return true;
                }
            }).booleanValue();
        }
    }
}
