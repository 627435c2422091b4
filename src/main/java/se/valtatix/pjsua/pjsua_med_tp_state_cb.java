package se.valtatix.pjsua;

/**
 * Callback notifying about media transport state.
 */
public interface pjsua_med_tp_state_cb extends com.sun.jna.Callback
{
    /**
     * Returns an int status to the native caller; the instance must stay reachable while
     * registered.
     */
    int apply(int call_id, pjsua_med_tp_state_info info);
};
