/*
 * Fills frames on request from TVXVideoProducerMasterCallback, which then marks them as video.
 */
package se.valtatix.pjsua.custom;

import se.valtatix.pjsua.pjmedia_frame;

public interface VideoProducerCallback {
	
	public void onGetFrame(pjmedia_frame frame);
}
