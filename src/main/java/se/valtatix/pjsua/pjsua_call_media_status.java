/*
 * Integer codes 0 to 4 for a call's media state, as read from pjsua_call_info's media_status
 * field.
 */
package se.valtatix.pjsua;

/**
 * Call media status.
 */
public interface pjsua_call_media_status
{
    int PJSUA_CALL_MEDIA_NONE = 0;
    int PJSUA_CALL_MEDIA_ACTIVE = 1;
    int PJSUA_CALL_MEDIA_LOCAL_HOLD = 2;
    int PJSUA_CALL_MEDIA_REMOTE_HOLD = 3;
    int PJSUA_CALL_MEDIA_ERROR = 4;
};
