/*
 * Describes a native media session as a count followed by a fixed-capacity array of per-stream
 * info records embedded inline. stream_cnt counts the SDP media streams, and the array always
 * holds PJMEDIA_MAX_SDP_MEDIA slots.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_session_info extends Structure {
    /** The number of SDP media stream. */
    public int			stream_cnt;

    /** Media stream information. */
    public pjmedia_stream_info stream_info[] = new pjmedia_stream_info[pjsua.PJMEDIA_MAX_SDP_MEDIA];

    public pjmedia_session_info() {}

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[] { "stream_cnt", "stream_info" });
    }

    public pjmedia_session_info(int stream_cnt,
            pjmedia_stream_info[] stream_info) {
        super();
        this.stream_cnt = stream_cnt;
        // The array length fixes the native layout, so only arrays of exactly that capacity are
        // accepted. Any other length throws IllegalArgumentException after stream_cnt has already
        // been set.
        if(stream_info.length != this.stream_info.length)
            throw new IllegalArgumentException("Wrong array size !");
        this.stream_info = stream_info;
    }

    public static class ByReference extends pjmedia_session_info
            implements Structure.ByReference {
    }

    public static class ByValue extends pjmedia_session_info implements
            Structure.ByValue {
    }
}
