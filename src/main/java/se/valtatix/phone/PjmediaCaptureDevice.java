/*
 * Base for capture devices backed by a native video device description. It sets the capture type
 * from the device name and turns the device's video formats into descriptions. Subclasses create
 * the capture port and format in openDevice and store them here through the setters. The inherited
 * close uses the stored port.
 */
package se.valtatix.phone;

import java.util.ArrayList;
import java.util.List;

import se.valtatix.pjsua.pj_pool_t;
import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_format_detail_type;
import se.valtatix.pjsua.pjmedia_vid_dev_info;
import se.valtatix.pjsua.pjmedia_vid_port;
import se.valtatix.pjsua.pjsua;

public abstract class PjmediaCaptureDevice extends CaptureDevice {
    private pjmedia_vid_dev_info dev_info; 
    private pjmedia_vid_port mCapturePort;
    private pjmedia_format capture_format;
    
    PjmediaCaptureDevice(pj_pool_t pool, pjmedia_vid_dev_info dev_info) {
        // A name containing "screen" in any case, e.g. "Screen Capture", gives SCREEN; every other
        // name gives CAMERA.
        super(pool, dev_info.getName().toLowerCase().contains("screen") 
                ? CaptureDevice.CaptureType.SCREEN 
                : CaptureDevice.CaptureType.CAMERA);
        
        this.dev_info = dev_info;
    } 
    
    @Override
    public List<FormatDescription> listFormatDescriptions() {
        ArrayList<FormatDescription> formats = new ArrayList<FormatDescription>();
        // Entries whose detail type is not video are skipped, since only video entries have a
        // width and height to report.
        for (pjmedia_format fmt: dev_info.fmt) {
            if (fmt.detail_type == pjmedia_format_detail_type.PJMEDIA_FORMAT_DETAIL_VIDEO) {
                formats.add(new FormatDescription(fmt.det.vid.size.w, fmt.det.vid.size.h, fmt.id));
            }
        }
        return formats;
    }   
    
    @Override
    protected boolean closeDevice() {
        // Destroys whatever port getCaptureVideoPort returns, so it relies on openDevice having
        // stored one.
        pjsua.pjmedia_vid_port_destroy(getCaptureVideoPort());
        return true;
    } 
    
    @Override
    public String getDescription() {
        return dev_info.getName();
    } 
    
    @Override
    public String getUniqueId() {
        // Joins the device index, driver, name and capture type with hyphens, so the same device
        // name under another index or driver gives a different id.
        return dev_info.id + "-" + dev_info.getDriver() + "-" + getDescription() + "-"+getType();
    } 
    
    @Override
    protected pjmedia_vid_port getCaptureVideoPort() {
        return mCapturePort;
    }
    
    protected void setCaptureVideoPort(pjmedia_vid_port port) {
        mCapturePort = port;
    }
    
    @Override
    protected pjmedia_format getCaptureFormat() {
        return capture_format;
    }
    
    protected void setCaptureFormat(pjmedia_format format) {
        capture_format = format;
    }
    
    protected pjmedia_vid_dev_info getDevInfo() {
        return dev_info;
    }
}
