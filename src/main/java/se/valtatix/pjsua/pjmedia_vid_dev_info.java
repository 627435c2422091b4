/*
 * Mirrors a native video device description: an id, fixed 64-byte name and 32-byte driver buffers
 * holding zero-terminated text, direction, callback flag, capability bits, and a fixed-capacity
 * format array that fmt_cnt counts. getName and getDriver turn the byte buffers into Java strings.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_vid_dev_info extends Structure {
    public int		    		id;		/**< Device id.		    */
    public byte[] 			name = new byte[64];/**< Device name		    */
    public byte[] 			driver = new byte[32]; /**< Device driver          */
    public int		 		dir;		/**< Device direction	    */
    public int		 		has_callback;	/**< Device has callback?   */
    public int	 			caps;		/**< Device capabilities    */
    public int	 		    fmt_cnt;	/**< Number of supported formats */
    public pjmedia_format  	fmt[] = new pjmedia_format[pjsua.PJMEDIA_VID_DEV_INFO_FMT_CNT];  /**< Supported formats	    */

    public pjmedia_vid_dev_info() {}

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[] { "id", "name", "driver", "dir", "has_callback", "caps", "fmt_cnt", "fmt" });
    }


    public pjmedia_vid_dev_info(int id, byte[] name, byte[] driver, int dir,
            int has_callback, int caps, int fmt_cnt, pjmedia_format[] fmt) {
        super();
        this.id = id;
        // Each array's length sets its native size, so any other length throws
        // IllegalArgumentException. Fields assigned before a failed check keep their new values.
        if(name.length != this.name.length)
            throw new IllegalArgumentException("Wrong array size !");
        this.name = name;
        if(driver.length != this.driver.length)
            throw new IllegalArgumentException("Wrong array size !");
        this.driver = driver;
        this.dir = dir;
        this.has_callback = has_callback;
        this.caps = caps;
        this.fmt_cnt = fmt_cnt;
        if(fmt.length != this.fmt.length)
            throw new IllegalArgumentException("Wrong array size !");
        this.fmt = fmt;
    }
    
    /**
     * Returns the bytes before the first zero byte, or all of them if none is zero. For example,
     * {'C','a','m',0,...} gives "Cam". Decoding uses the platform default charset.
     */
    private static String bytesToString(byte[] data) {
        int len;
        for(len = 0; len < data.length; ++len) {
            if(data[len] == (byte)0)
                break;
        }
        return new String(data, 0, len);
    }

    public String getName() {
    	return bytesToString(name);
    }
    
    public String getDriver() {
    	return bytesToString(driver);
    }
    
    public static class ByReference extends pjmedia_vid_dev_info implements Structure.ByReference {}
    public static class ByValue extends pjmedia_vid_dev_info implements Structure.ByValue {}
}
