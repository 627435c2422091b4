package se.valtatix.pjsua;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * enc_fmt, enc_fmtp, dec_fmt and dec_fmtp are embedded by value, so resizing any of them moves
 * every later field.
 */
public class pjmedia_vid_codec_param extends Structure {
	public int dir;

	/** The packing method for this stream, one of pjmedia_vid_packing. */
	public int packing;

    /** The encoding video format and param. */
    public pjmedia_format enc_fmt;
    public pjmedia_codec_fmtp enc_fmtp;
    public int enc_mtu;

    /** Format and fmtp decoder, for incoming receipt */
    public pjmedia_format dec_fmt;
    public pjmedia_codec_fmtp dec_fmtp;

    /** Ignore FMTP */
    public int ignore_fmtp;

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[] { "dir", "packing", "enc_fmt", "enc_fmtp", "enc_mtu", "dec_fmt", "dec_fmtp", "ignore_fmtp" });
    }

    public static class ByReference extends pjmedia_vid_codec_param implements Structure.ByReference {
    }
    public static class ByValue extends pjmedia_vid_codec_param implements Structure.ByValue {
    }
}
