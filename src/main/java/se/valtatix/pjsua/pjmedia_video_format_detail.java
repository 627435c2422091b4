/*
 * Maps native video format detail: a frame size and a frame-rate ratio, both embedded inline, then
 * average and maximum bit rates. The order in getFieldOrder fixes the memory layout.
 */
package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class pjmedia_video_format_detail extends Structure {
	public pjmedia_rect_size size;
	public pjmedia_ratio fps;
	public int avg_bps;
	public int max_bps;
	
	public pjmedia_video_format_detail() {
		super();
	}
	
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("size", "fps", "avg_bps", "max_bps");
	}
	
	/**
	 * @param avg_bps<br>
	 * C type : unsigned int<br>
	 * @param max_bps<br>
	 * C type : unsigned int
	 */
	public pjmedia_video_format_detail(pjmedia_rect_size size, pjmedia_ratio fps, int avg_bps, int max_bps) {
		super();
		this.size = size;
		this.fps = fps;
		// avg_bps and max_bps are C unsigned ints held in Java int, so rates above 2,147,483,647
		// read as negative and need Integer.toUnsignedLong.
		this.avg_bps = avg_bps;
		this.max_bps = max_bps;
	}
	
	public static class ByReference extends pjmedia_video_format_detail implements Structure.ByReference {}
	public static class ByValue extends pjmedia_video_format_detail implements Structure.ByValue {}
}
