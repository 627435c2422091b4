/*
 * Wraps one native video port set up for decoding on the device that lookupValtatixConsumerId
 * gives, and passes its frames to a VideoConsumerCallback sink. Native work runs through
 * pjsua.asyncOnRegistered or syncOnRegistered. The port, its device stream and its active flag are
 * fields shared between those calls. start must succeed before connectSlavePort, setSource or
 * unsetSource, since they use the port it creates. stop removes the sink callback and destroys the
 * port.
 */
package se.valtatix.phone;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.pjsua.custom.VideoConsumerCallback;
import se.valtatix.pjsua.pj_pool_t;
import se.valtatix.pjsua.pjmedia_dir;
import se.valtatix.pjsua.pjmedia_port;
import se.valtatix.pjsua.pjmedia_vid_dev_stream;
import se.valtatix.pjsua.pjmedia_vid_port;
import se.valtatix.pjsua.pjmedia_vid_port_param;
import se.valtatix.pjsua.pjsua;

class VideoForwarder {

    static {
        // Runs once when the class loads, before any forwarder can be built.
        pjsua.assertValtatixDevicesSetup();
    }
    
    private static Logger LOG = LoggerFactory.getLogger(VideoForwarder.class);
    
    public VideoForwarder(pj_pool_t pool) {
        this.mPool = pool;
    }
    
    /**
     * Blocks until the queued setup finishes. Any exception, such as an interruption or a failure
     * thrown by the setup, is logged and reported as false.
     */
    boolean start(final VideoConsumerCallback sink, final int src_fmt_id, final int width, final int height, final boolean active_port) {
        try {
            return pjsua.asyncOnRegistered(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return _start(sink, src_fmt_id, width, height, active_port);
                }
            }).get();
        }
        catch (Exception e) {
            LOG.error("An error occurred when starting video forwarder",e);
            return false;
        }
    }
	
	/**
	 * Builds the port parameters from the device defaults, then overrides the pixel format and
	 * direction. It overrides the size only when both width and height are non-zero, so 0 keeps
	 * the default size. A non-zero status from the default, create or start step makes it call
	 * stop; after a failed port start, that destroys the port already created.
	 */
	private boolean _start(VideoConsumerCallback sink, int src_fmt_id, int width, int height, boolean active_port) {
	    pjmedia_vid_port_param port_param = new pjmedia_vid_port_param();
	    pjsua.pjmedia_vid_port_param_default(port_param);
	    int status = pjsua.pjmedia_vid_dev_default_param(mPool, pjsua.lookupValtatixConsumerId(), port_param.vidparam);
	    if (status != 0) {
	        LOG.error("Error setting default video dev parameters: " + pjsua.lookup_error(status));
	    }
	    else {
    	    LOG.debug((active_port ? "Active" : "Passive") + " forwarder default pixel format: " + pjsua.FOUR_CC(port_param.vidparam.fmt.id) + " (" + width + "x" + height + ")");
    	    port_param.vidparam.fmt.id = src_fmt_id;
    	    if (width != 0 && height != 0) {
    	        port_param.vidparam.fmt.det.vid.size.w = width;
    	        port_param.vidparam.fmt.det.vid.size.h = height;
    	    }
    	    port_param.active = active_port ? 1 : 0;
    	    port_param.vidparam.dir = pjmedia_dir.PJMEDIA_DIR_DECODING;
    	    pjmedia_vid_port[] p_vp = new pjmedia_vid_port[1]; 
    	    status = pjsua.I.INSTANCE.pjmedia_vid_port_create(mPool, port_param, p_vp);
            if (status == 0) {
                LOG.debug("Created video forwarder: " + pjsua.dumpVidPortParam(port_param));
                mVidPort = p_vp[0];
                mVidPortActive = active_port ? 1 : 0;
                
                status = pjsua.pjmedia_vid_port_start(mVidPort);                
                if (status == 0) { 
                    // The device stream is taken only after the port starts, and the sink is tied
                    // to that stream, so a forwarder whose port failed to start never holds a
                    // callback.
                    mVidDevStream = pjsua.pjmedia_vid_port_get_stream(mVidPort);
                    pjsua.addVideoConsumerCallback(mVidDevStream, sink);
                }
                else {
                    LOG.error("Failed to start forwarder video port: " + status);
                }
            }
            else {
                LOG.error("Error creating forwarder video port: " + pjsua.lookup_error(status));
            }	        
	    }

        if (status != 0) {
            stop();
        }
	    return (status == 0);
	}

    boolean connectSlavePort(final pjmedia_port target) {
        return pjsua.syncOnRegistered(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The final 0 tells pjmedia not to destroy the target when this port is destroyed.
                int status = pjsua.pjmedia_vid_port_connect(mVidPort, target, 0);
                if (status != 0) {
                    LOG.error("Failed to connect forwarder video port to target: " + pjsua.lookup_error(status));
                }
                return (status == 0);
            }
        });	    
	}
	
    /**
     * Checked and set in the caller's thread, before the native attach is queued.
     */
    private volatile boolean mHasSource = false;
	
    private final pj_pool_t mPool;	
	private pjmedia_vid_port mVidPort;
	private int mVidPortActive;
	private pjmedia_vid_dev_stream mVidDevStream;

    /**
     * Only a passive port exposes a passive side that a tee can push frames into, so an active
     * forwarder is rejected before anything is marked or queued.
     */
    boolean setSource(final VideoTeePort teePort) {
        if (mHasSource) {
            throw new IllegalStateException("Already has source");
        }
        if (mVidPortActive != 0) {
            throw new IllegalArgumentException("Unable to retrieve passive port of active video port");
        }
        mHasSource = true;
        return pjsua.syncOnRegistered(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                pjmedia_port passive_port = pjsua.pjmedia_vid_port_get_passive_port(mVidPort);                
                return passive_port != null ? teePort.addSlavePort(passive_port) : false;
            }
        });
    }
	
    boolean unsetSource(final VideoTeePort teePort) {
        if (!mHasSource) {
            throw new IllegalStateException("Has no source");
        }
        return pjsua.syncOnRegistered(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                pjmedia_port passive_port = pjsua.pjmedia_vid_port_get_passive_port(mVidPort);
                return passive_port != null ? teePort.removeSlavePort(passive_port) : false;
            }
        });
    }
    
	boolean stop() {	    
        return pjsua.syncOnRegistered(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return _stop();
            }
        });	    
	}
	
	/**
	 * The sink callback is removed first, while the port still exists. Only a failure to remove
	 * that callback makes the result false; disconnect and stop errors are just logged. The port
	 * is destroyed and cleared anyway, so later calls do nothing, and only an active port is
	 * disconnected first.
	 */
	boolean _stop() {
	    boolean success = true;
        if (mVidDevStream != null) {
            if (pjsua.removeVideoConsumerCallback(mVidDevStream)) {
                LOG.debug("Successfully removed video consumer callback for video device stream " + mVidDevStream);
            }
            else {
                LOG.error("Failed to remove video forwarder consumer callback");
                success = false;
            }
            mVidDevStream = null;
        }
	    if (mVidPort != null) {
	        if (mVidPortActive == 1) {
	            LOG.debug("Disconnecting forwarder active video port");	            
    		    int status = pjsua.pjmedia_vid_port_disconnect(mVidPort);
    		    if (status != 0) {
    		    	LOG.error("Failed to disconnect video port: " + pjsua.lookup_error(status));
    		    }	            
	        }
		    int status = pjsua.pjmedia_vid_port_stop(mVidPort);
            if (status == 0) {
                LOG.debug("Stopped forwarder video port");
            }
            else {
                LOG.error("Failed to stop forwarder video port: " + pjsua.lookup_error(status));
            }
	        pjsua.pjmedia_vid_port_destroy(mVidPort);
	        mVidPort = null;
	    }
		return success;
	}
	
	@Override
	public String toString() {
	    return "VideoForwarder: vid_dev_stream=" + mVidDevStream + ", video_port=" + mVidPort;
	}
}
