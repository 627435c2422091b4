/*
 * Int codes for video packing; pjmedia_vid_codec_param.packing holds one of them.
 */
package se.valtatix.pjsua;

/**
 * Video packing.
 */
public interface pjmedia_vid_packing {
    public static int PJMEDIA_VID_PACKING_UNKNOWN = 0;
    public static int PJMEDIA_VID_PACKING_PACKETS = 1;
    public static int PJMEDIA_VID_PACKING_WHOLE = 2;
}
