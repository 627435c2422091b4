package se.valtatix.pjsua;

/**
 * Format detail type.
 */
public interface pjmedia_format_detail_type {
/**
 * None is applicable (e.g. for video?)<br>
 * C constant : PJMEDIA_FORMAT_DETAIL_NONE
 */
public static final int PJMEDIA_FORMAT_DETAIL_NONE = 0;
/**
 * Detail is in pjmedia_audio_format_detail.<br>
 * C constant : PJMEDIA_FORMAT_DETAIL_AUDIO
 */
public static final int PJMEDIA_FORMAT_DETAIL_AUDIO = 1;
/**
 * Detail is in pjmedia_video_format_detail.<br>
 * C constant : PJMEDIA_FORMAT_DETAIL_VIDEO
 */
public static final int PJMEDIA_FORMAT_DETAIL_VIDEO = 2;
/**
 * Maximum value.<br>
 * C constant : PJMEDIA_FORMAT_DETAIL_MAX
 */
public static final int PJMEDIA_FORMAT_DETAIL_MAX = 3;
}
