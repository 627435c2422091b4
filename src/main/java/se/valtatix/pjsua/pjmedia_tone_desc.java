package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Six shorts in a fixed order. Values above 32767 need a cast and read back negative; e.g.
 * (short)40000 is -25536.
 */
public class pjmedia_tone_desc extends Structure {
	/** First frequency. */
	public short freq1;

	/** Second freq. This will have zero value if only one
   	    tone is to be generated. */
	public short freq2;

	/** On part, in msec. */
	public short on_msec;

	/** Off part, in msec. */
	public short off_msec;

	/** Volume. */
	public short volume;

	/** Flags. */
	public short flags;

	public pjmedia_tone_desc() {}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "freq1", "freq2", "on_msec", "off_msec", "volume", "flags" });
	}
	
	
	public pjmedia_tone_desc(short freq1, short freq2, short on_msec,
			short off_msec, short volume, short flags) {
		super();
		this.freq1 = freq1;
		this.freq2 = freq2;
		this.on_msec = on_msec;
		this.off_msec = off_msec;
		this.volume = volume;
		this.flags = flags;
	}

	public static class ByReference extends pjmedia_tone_desc implements Structure.ByReference {
	}
	public static class ByValue extends pjmedia_tone_desc implements Structure.ByValue {
	}
}
