/*
 * Receives the frames, format changes and parameter requests that TVXVideoConsumerMasterCallback
 * dispatches for one stream; a false return there becomes PJ_EUNKNOWN.
 */
package se.valtatix.pjsua.custom;

import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_frame;
import se.valtatix.pjsua.pjmedia_vid_dev_param;

public interface VideoConsumerCallback {
	
	public void onPutFrame(pjmedia_frame frame);
	
	public boolean onFormat(pjmedia_format format);
	
	public boolean getParam(pjmedia_vid_dev_param param);
	
}
