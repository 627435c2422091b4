package se.valtatix.pjsua;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

/**
 * Called when the WAV player reaches end of file.<br>
 * C type : pjsua_wav_player_on_eof_callback
 */
public interface pjsua_wav_player_on_eof_callback extends Callback {
	/**
	 * user_data arrives as the raw Pointer given to pjmedia_wav_player_set_eof_cb.
	 */
	void callback(pjmedia_port port, Pointer user_data);
}
