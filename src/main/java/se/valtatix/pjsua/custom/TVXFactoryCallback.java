/*
 * Lays out, as a JNA structure, a table of five function pointers that native code calls for a
 * video device stream: get parameters, get and set a capability, put a frame and get a frame. Each
 * nested interface fixes the Java signature JNA uses to convert a native call into a Java call,
 * and the public fields hold the implementations. The order returned by getFieldOrder sets the
 * memory layout, so it must match the native table entry for entry. Subclasses fill the fields in
 * their constructors. The ByReference and ByValue subclasses choose whether the table is passed as
 * a pointer or copied inline.
 */
package se.valtatix.pjsua.custom;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

import se.valtatix.pjsua.pjmedia_frame;
import se.valtatix.pjsua.pjmedia_vid_dev_param;
import se.valtatix.pjsua.pjmedia_vid_dev_stream;

public class TVXFactoryCallback extends Structure {

	public static interface stream_get_param_callback extends Callback {
		int apply(pjmedia_vid_dev_stream strm,pjmedia_vid_dev_param param);
	}
	/**
	 * Get capability.<br>
	 * C type : get_cap_callback
	 */
	public interface stream_get_cap_callback extends Callback {
		int apply(pjmedia_vid_dev_stream strm,int cap, Pointer value_ptr);
	}
	/**
	 * Set capability.<br>
	 * C type : set_cap_callback
	 */
	public interface stream_set_cap_callback extends Callback {
		int apply(pjmedia_vid_dev_stream strm, int cap, Pointer value_ptr);
	}
	
	/**
	 * Function to be called to put a frame.<br>
	 * C type : stream_put_frame_callback
	 */
	public interface stream_put_frame_callback extends Callback {
		int apply(pjmedia_vid_dev_stream strm, pjmedia_frame frame);
	}
	/**
	 * Function to be called to get a frame.<br>
	 * C type : stream_get_frame_callback
	 */
	public interface stream_get_frame_callback extends Callback {
		int apply(pjmedia_vid_dev_stream strm, pjmedia_frame frame);
	}

	public stream_get_param_callback stream_get_param;

	public stream_get_cap_callback stream_get_cap;

	public stream_set_cap_callback stream_set_cap;

	public stream_put_frame_callback stream_put_frame;

	public stream_get_frame_callback stream_get_frame;
	
	public TVXFactoryCallback() {
		super();
	}
	
	/**
	 * Reordering, adding or removing a name here shifts every later pointer in native memory, so
	 * native code would call the wrong function.
	 */
	protected List<String> getFieldOrder() {
		return Arrays.asList("stream_get_param", "stream_get_cap", "stream_set_cap", "stream_put_frame", "stream_get_frame");
	}

	public TVXFactoryCallback(TVXFactoryCallback.stream_get_cap_callback stream_get_cap, TVXFactoryCallback.stream_set_cap_callback stream_set_cap,
			TVXFactoryCallback.stream_put_frame_callback stream_put_frame, TVXFactoryCallback.stream_get_frame_callback stream_get_frame) {
		super();
		this.stream_get_cap = stream_get_cap;
		this.stream_set_cap = stream_set_cap;
		this.stream_put_frame = stream_put_frame;
		this.stream_get_frame = stream_get_frame;
	}

	public static class ByReference extends TVXFactoryCallback implements Structure.ByReference {
	};

	public static class ByValue extends TVXFactoryCallback implements Structure.ByValue {
	};
}
