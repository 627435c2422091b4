/*
 * Maps the two session-timer integers, the minimum and the preferred Session-Expires value, onto a
 * native structure laid out in the order min_se, then sess_expires.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjsip_timer_setting extends Structure {

    // The minimum value allowed for the Session-Expires value.
    public int     min_se;

    // The preferred Session-Expires value to be used.
    public int     sess_expires;
    /**
     * Constructor
     */
    public pjsip_timer_setting() {
        super();
    }

    /**
     * JNA places min_se at offset zero and sess_expires right after it.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("min_se","sess_expires");
    }
    public pjsip_timer_setting(int min_se, int sess_expires) {
        super();
        this.min_se = min_se;
        this.sess_expires = sess_expires;
    }
    /**
     * These subclasses choose between passing a pointer and passing a copy when the setting
     * crosses into native code.
     */
    public static class ByReference extends pjsip_timer_setting implements Structure.ByReference {};
    public static class ByValue extends pjsip_timer_setting implements Structure.ByValue {};

}
