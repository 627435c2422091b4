package se.valtatix.phone;

import java.util.List;

import se.valtatix.pjsua.pj_pool_t;

public abstract class VideoCapturer {
	
	private final pj_pool_t mPool;
	
	VideoCapturer(pj_pool_t pool) {
		this.mPool = pool;
	}
	
	/**
	 * Implemented by subclasses
	 * @return the list of capturer devices
	 */
	protected abstract List<CaptureDevice> listCapturerDevices();

	/**
	 * Overridden by subclasses
	 * @return true if any changes to the device list were discovered
	 */
    protected boolean refreshCapturerDevices() { return false; }

	/**
	 * The pool passed at construction, which this class never releases.
	 */
	pj_pool_t getPool() {
		return mPool;
	}
	
    protected static void setColorbarDeviceUsage(boolean useColorbarDevice) {        
        sUseColorbarDevice = useColorbarDevice;
    }
    
    protected static boolean getColorbarDeviceUsage() {        
        return sUseColorbarDevice;
    }
    
    /**
     * Static, so every capturer shares one flag, for camera and desktop alike.
     */
    private static boolean sUseColorbarDevice = false;
}
