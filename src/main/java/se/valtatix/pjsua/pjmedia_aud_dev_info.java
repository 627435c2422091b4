/*
 * Maps a native audio-device description onto Java fields for JNA, which lays them out in the
 * order getFieldOrder lists. Fixed byte arrays hold the name and driver text, and getName and
 * getDriver turn them into strings. The nested ByReference and ByValue classes choose whether the
 * structure goes to native calls as a pointer or as a copy.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_aud_dev_info extends Structure {
    /**
     * C type : char[64]
     */
    public byte[] name=new byte[64];
    public int input_count;
    public int output_count;
    public int default_samples_per_sec;
    /**
     * C type : char[32]
     */
    public byte[] driver=new byte[32];
    public int caps;
    public int routes;
    public int ext_fmt_cnt;
    /**
     * C type : pjmedia_format[8]
     */
    public pjmedia_format[] ext_fmt=new pjmedia_format[8];


    public pjmedia_aud_dev_info() {
        super();
    }
    /**
     * JNA places the fields in native memory in exactly this order, so a renamed or reordered
     * field that is not updated here breaks the mapping.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("name", "input_count", "output_count", "default_samples_per_sec", "driver", "caps", "routes", "ext_fmt_cnt", "ext_fmt");
    }
    /**
     * @param name C type : char[64]<br>
     * @param input_count<br>
     * @param output_count<br>
     * @param default_samples_per_sec<br>
     * @param driver C type : char[32]<br>
     * @param caps<br>
     * @param routes<br>
     * @param ext_fmt_cnt<br>
     * @param ext_fmt C type : pjmedia_format[8]
     */
    public pjmedia_aud_dev_info(byte name[], int input_count, int output_count, int default_samples_per_sec, byte driver[], int caps, int routes, int ext_fmt_cnt, pjmedia_format ext_fmt[]) {
        super();
        // Each array must keep its declared length (64, 32 and 8) or the native size would change;
        // the caller's array itself is stored, not a copy.
        if ((name.length != this.name.length)) 
            throw new IllegalArgumentException("Wrong array size !");
        this.name = name;
        this.input_count = input_count;
        this.output_count = output_count;
        this.default_samples_per_sec = default_samples_per_sec;
        if ((driver.length != this.driver.length)) 
            throw new IllegalArgumentException("Wrong array size !");
        this.driver = driver;
        this.caps = caps;
        this.routes = routes;
        this.ext_fmt_cnt = ext_fmt_cnt;
        if ((ext_fmt.length != this.ext_fmt.length)) 
            throw new IllegalArgumentException("Wrong array size !");
        this.ext_fmt = ext_fmt;
    }

    public String getDriver() {
		// Decodes all 32 bytes with the platform charset, then trim removes the trailing NUL
		// padding, so "abc" followed by 29 zero bytes yields "abc"; getName works the same way on
		// 64 bytes.
		return new String(this.driver).trim();
	}

	public String getName() {
		return new String(this.name).trim();
	}

	public int getInput_count() {
		return this.input_count;
	}

	public int getOutput_count() {
		return this.output_count;
	}

	public static class ByReference extends pjmedia_aud_dev_info implements Structure.ByReference {
        
    };
    public static class ByValue extends pjmedia_aud_dev_info implements Structure.ByValue {
        
    };
}
