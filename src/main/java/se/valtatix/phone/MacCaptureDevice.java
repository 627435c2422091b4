/*
 * Video capture device for macOS, which opens a capture port in RGBA at the device's own default
 * resolution and the requested frame rate. Unlike the Linux device it makes these calls directly
 * on the calling thread rather than through pjsua.syncOnRegistered. It checks the status of the
 * default-parameter call before building the format.
 */
package se.valtatix.phone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.pjsua.pj_pool_t;
import se.valtatix.pjsua.pjmedia_dir;
import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_vid_dev_info;
import se.valtatix.pjsua.pjmedia_vid_port;
import se.valtatix.pjsua.pjmedia_vid_port_param;
import se.valtatix.pjsua.pjsua;

public class MacCaptureDevice extends PjmediaCaptureDevice {

    private final static Logger LOG = LoggerFactory.getLogger(MacCaptureDevice.class);
    
    MacCaptureDevice(pj_pool_t pool, pjmedia_vid_dev_info dev_info) {
        super(pool, dev_info);
    }

    @Override
    protected boolean openDevice(int captureWidth, int captureHeight, int captureFramerate) {
        boolean success = false;

        // Create the capture port.
        final pjmedia_vid_port_param cap_param = new pjmedia_vid_port_param();
        pjsua.pjmedia_vid_port_param_default(cap_param);

        int status = pjsua.pjmedia_vid_dev_default_param(getPool(), getDevInfo().id, cap_param.vidparam);

        if (status != 0) {
            LOG.error("Failed to set default capture video parameters: " + pjsua.lookup_error(status));

        } else {

            // Override format
            pjmedia_format[] fmts = new pjmedia_format[1];

            // The device's default size is used instead of the requested one.
            final int defaultWidth = cap_param.vidparam.fmt.det.vid.size.w;
            // For example, a request for 1280x720 at 30 fps on a device whose default is 640x480
            // gives a 640x480 RGBA format at 30 fps; captureWidth and captureHeight are not used.
            final int defaultHeight = cap_param.vidparam.fmt.det.vid.size.h;

            pjsua.I.INSTANCE.pjmedia_format_init_video(fmts, pjsua.FOUR_CC("RGBA"), defaultWidth, defaultHeight, captureFramerate, 1);
            // Stored before the port is created, so a failed creation still leaves this format
            // set.
            setCaptureFormat(fmts[0]);

            cap_param.active = 1;
            cap_param.vidparam.dir = pjmedia_dir.PJMEDIA_DIR_CAPTURE;
            cap_param.vidparam.fmt = fmts[0];

            pjmedia_vid_port[] capture_port = new pjmedia_vid_port[1];
            status = pjsua.I.INSTANCE.pjmedia_vid_port_create(getPool(), cap_param, capture_port);

            if (status != 0) {
                LOG.error("Failed to create video port: " + pjsua.lookup_error(status));
            } else {
                setCaptureVideoPort(capture_port[0]);
                success = true;
            }
        }
        return success;
    }  

}
