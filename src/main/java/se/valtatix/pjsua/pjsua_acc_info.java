package se.valtatix.pjsua;

import java.util.Arrays;
import java.util.List;

/**
 * Account info. This structure describes account information.
 */
public class pjsua_acc_info extends com.sun.jna.Structure
{
    /**
     * Account ID.
     */
    public int id;

    /**
     * Flag to tell whether this is the default account.
     */
    public int is_default;

    /**
     * Full URL.
     */
    public pj_str_t acc_uri;

    /**
     * Registration flag.
     */
    public int has_registration;

    /**
     * The last registration expiration period in seconds. Zero when the
     * registration session is unregistered. This value is used by the
     * auto-registration session to determine the registration interval.
     * The value will be zero if the server responded the REGISTER request
     * with status >= 300.
     */
    public int expires;

    /**
     * SIP status.
     */
    public int status;

    /**
     * Last error received for registration attempt.
     * This value is set accordingly when \a has_registration parameter
     * is set, regardless whether the request has been sent
     * or not.
     */
    public int reg_last_err;

    /**
     * SIP status text.
     */
    public pj_str_t status_text;

    /**
     * Presence online status for this account.
     */
    public int online_status;

    /**
     * Presence online status text.
     */
    public pj_str_t online_status_text;

    /**
     * RPID information.
     */
    public pjrpid_element rpid;

    /**
     * Fixed 80-byte block that sets the tail of the native layout. Its length is part of the
     * structure size, so it must match the native buffer or native writes overrun the allocated
     * memory.
     */
    public byte[] buf_ = new byte[pjsua.PJ_ERR_MSG_SIZE];

    public pjsua_acc_info()
    {
        super();
    }

    protected List<String> getFieldOrder()
    {
        // Names must match the public fields exactly and follow the native declaration order. JNA
        // lays out memory from this list, so reordering shifts every later field.
        return Arrays.asList("id", "is_default", "acc_uri", "has_registration", "expires", "status", "reg_last_err", "status_text", "online_status", "online_status_text", "rpid", "buf_");
    }

    /**
     * Marker subclasses: ByReference is passed as a pointer, and ByValue is copied inline in calls
     * and enclosing structures.
     */
    public static class ByReference extends pjsua_acc_info implements com.sun.jna.Structure.ByReference
    {

    }

    public static class ByValue extends pjsua_acc_info implements com.sun.jna.Structure.ByValue
    {

    }
}
