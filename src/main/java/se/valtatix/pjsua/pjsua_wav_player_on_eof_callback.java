package se.valtatix.pjsua;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

/**
 * Called when the WAV player reaches end of file.<br>
 * C type : pjsua_wav_player_on_eof_callback
 */
public interface pjsua_wav_player_on_eof_callback extends Callback {
	/**
	 * pjsua_player_id arrives as a raw Pointer and is not converted to a number here.
	 */
	void callback(pjmedia_port pjmedia_port, Pointer pjsua_player_id);
}
