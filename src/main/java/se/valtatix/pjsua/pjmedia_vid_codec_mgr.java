/*
 * Opaque typed pointer to a native video codec manager, starting null.
 */
package se.valtatix.pjsua;

import com.sun.jna.PointerType;

public class pjmedia_vid_codec_mgr extends PointerType {

    public pjmedia_vid_codec_mgr() {
        super();
    }
}
