/*
 * Video capture device for Linux, which opens a capture port at the requested size and frame rate.
 * Every operation, including those inherited from the base classes, runs inside a Callable handed
 * to pjsua.syncOnRegistered, and the Callable's result is returned to the caller. Opening records
 * both the chosen format and the created port on the base class, and the inherited close, start
 * and stop calls then use them.
 */
package se.valtatix.phone;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.pjsua.pj_pool_t;
import se.valtatix.pjsua.pjmedia_dir;
import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_vid_dev_info;
import se.valtatix.pjsua.pjmedia_vid_port;
import se.valtatix.pjsua.pjmedia_vid_port_param;
import se.valtatix.pjsua.pjsua;

public class LinuxCaptureDevice extends PjmediaCaptureDevice {

    private final static Logger LOG = LoggerFactory.getLogger(LinuxCaptureDevice.class);
    
    LinuxCaptureDevice(pj_pool_t pool, pjmedia_vid_dev_info dev_info) {
        super(pool, dev_info);
    }

    @Override
    protected boolean openDevice(final int captureWidth, final int captureHeight, final int captureFramerate) {
        // The Callable returns false when port creation fails, so the caller gets false without an
        // exception.
        return pjsua.syncOnRegistered(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                boolean success = false;
                // The device index from the enumerated device info selects which device's defaults
                // are loaded.
                int device_id = getDevInfo().id;

                // Create the capture port.
                final pjmedia_vid_port_param cap_param = new pjmedia_vid_port_param();
                pjsua.pjmedia_vid_port_param_default(cap_param);
                pjsua.pjmedia_vid_dev_default_param(getPool(), device_id, cap_param.vidparam);

                // A one-element array acts as an out-parameter for the native call that fills in
                // the format.
                pjmedia_format[] fmts = new pjmedia_format[1];
                // Requests RGBA at exactly the caller's width, height and frame rate.
                pjsua.I.INSTANCE.pjmedia_format_init_video(fmts, pjsua.FOUR_CC("RGBA"), captureWidth, captureHeight, captureFramerate, 1);
                // Stored before the port is created, so the format is set even if creation fails.
                setCaptureFormat(fmts[0]);
                cap_param.active = 1;
                cap_param.vidparam.dir = pjmedia_dir.PJMEDIA_DIR_CAPTURE;
                cap_param.vidparam.fmt = fmts[0];

                pjmedia_vid_port[] capture_port = new pjmedia_vid_port[1];
                int status = pjsua.I.INSTANCE.pjmedia_vid_port_create(getPool(), cap_param, capture_port);
                if (status != 0) {
                    LOG.error("Failed to create video port: " + pjsua.lookup_error(status));
                } else {
                    setCaptureVideoPort(capture_port[0]);
                    success = true;
                }

                return success;
            }
        });
    }

    @Override
    protected boolean closeDevice() {
        return pjsua.syncOnRegistered(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The qualified super call reaches the parent implementation from inside the
                // anonymous class; calling closeDevice() here would call this override again and
                // never end.
                return LinuxCaptureDevice.super.closeDevice();
            }
        });
    }

    @Override
    boolean start() {
        return pjsua.syncOnRegistered(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return LinuxCaptureDevice.super.start();
            }
        });
    }

    @Override
    boolean stop() {
        return pjsua.syncOnRegistered(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return LinuxCaptureDevice.super.stop();
            }
        });
    }

    @Override
    protected VideoTeePort getVideoTeePort() {
        return pjsua.syncOnRegistered(new Callable<VideoTeePort>() {
            public VideoTeePort call() throws Exception {
                return LinuxCaptureDevice.super.getVideoTeePort();
            }
        });
    }

    @Override
    protected boolean stopAndDisconnect() {
        return pjsua.syncOnRegistered(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return LinuxCaptureDevice.super.stopAndDisconnect();
            }
        });
    }
    
}
