package se.valtatix.pjsua;

/**
 * This enumeration describes media stream direction.
 * Application should typically use PJMEDIA_DIR_ENCODING_DECODING, unless
 * it knows what it is doing.
 */
public interface pjmedia_dir {
/**
 * None<br>
 * C constant : PJMEDIA_DIR_NONE
 */
public static final int PJMEDIA_DIR_NONE = 0;
/**
 * Encoding (or outgoing stream)<br>
 * C constant : PJMEDIA_DIR_ENCODING
 */
public static final int PJMEDIA_DIR_ENCODING = 1;
/**
 * Decoding (or incoming stream)<br>
 * C constant : PJMEDIA_DIR_DECODING
 */
public static final int PJMEDIA_DIR_DECODING = 2;
/**
 * Bidirectional<br>
 * C constant : PJMEDIA_DIR_ENCODING_DECODING
 */
public static final int PJMEDIA_DIR_ENCODING_DECODING = 3;
/**
 * Capture only<br>
 * C constant : PJMEDIA_DIR_CAPTURE
 */
public static final int PJMEDIA_DIR_CAPTURE = PJMEDIA_DIR_ENCODING;
/**
 * Playback only<br>
 * C constant : PJMEDIA_DIR_RENDER
 */
public static final int PJMEDIA_DIR_RENDER = PJMEDIA_DIR_DECODING;
}
