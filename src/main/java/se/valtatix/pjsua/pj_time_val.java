/*
 * JNA mapping of pj_time_val: two native long fields, sec and msec, laid out in that order.
 * NativeLong makes each field 4 or 8 bytes to match the platform's C long, so the struct's size
 * differs between platforms.
 */
package se.valtatix.pjsua;

import com.sun.jna.NativeLong;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pj_time_val extends Structure {
    /**
     * The "seconds" part of the time.
     */
    public NativeLong sec;

    /**
     * The "milliseconds" fraction of the time.
     */
    public NativeLong msec;

    public pj_time_val() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList("sec", "msec");
    }

    public pj_time_val(final NativeLong sec, final NativeLong msec) {
        this.sec = sec;
        this.msec = msec;
    }

    public static class ByReference extends pj_time_val implements Structure.ByReference {
    }

    public static class ByValue extends pj_time_val implements Structure.ByValue {
    }
}
