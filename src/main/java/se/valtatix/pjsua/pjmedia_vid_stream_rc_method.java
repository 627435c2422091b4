/*
 * Int codes for the video stream rate-control method: 0 for none, 1 for simple blocking.
 */
package se.valtatix.pjsua;

public interface pjmedia_vid_stream_rc_method {
	int PJMEDIA_VID_STREAM_RC_NONE = 0;
	int PJMEDIA_VID_STREAM_RC_SIMPLE_BLOCKING = 1;
	
}
