package se.valtatix.pjsua;

import java.util.Arrays;
import java.util.List;

/**
 * Call information. This structure describes the information about a call
 * at any given time. Application can query the information about
 * the current call by calling #pjsua_call_get_info() function.
 */
public class pjsua_call_info extends com.sun.jna.Structure
{
    /**
     * Call identification.
     */
    public int id;

    /**
     * Initial call role (UAC == caller)
     */
    public int role;

    /**
     * The account ID where this call belongs.
     */
    public int acc_id;

    /**
     * Local URI
     */
    public pj_str_t local_info;

    /**
     * Local Contact
     */
    public pj_str_t local_contact;

    /**
     * Remote URI
     */
    public pj_str_t remote_info;

    /**
     * Remote contact
     */
    public pj_str_t remote_contact;

    /**
     * Dialog Call-ID string.
     */
    public pj_str_t call_id;

    /**
     * Call setting.
     */
    public pjsua_call_setting setting;

    /**
     * Call state.
     */
    public int state;

    /**
     * Text describing the state.
     */
    public pj_str_t state_text;

    /**
     * Last status code heard, which can be used as cause code/status code
     * for the disconnection.
     */
    public int last_status;

    /**
     * The reason phrase describing the last status.
     */
    public pj_str_t last_status_text;

    /**
     * Media status.
     * When media status is #PJSUA_CALL_MEDIA_LOCAL_HOLD or
     * #PJSUA_CALL_MEDIA_REMOTE_HOLD, application can stop transmitting RTP
     * packets to remote to conserve prepaid airtime.
     */
    public int media_status;

    /**
     * Media direction.
     */
    public int media_dir;

    /**
     * If \a media is #PJSUA_MEDIA_ACTIVE, this specifies the conference
     * port number of the current call (or call being replaced, if the call
     * is having UPDATE/re-INVITE operation).
     */
    public int conf_slot;

    /**
     * Number of active media in the call (this includes audio and video)
     */
    public int media_cnt;

    /**
     * Media info (for details, see #pjsua_call_media_info).
     */
    public pjsua_call_media_info[] media = new pjsua_call_media_info[pjsua.PJMEDIA_MAX_SDP_MEDIA];

    /**
     * Number of active media in the provisional (active) media (this
     * includes audio and video).
     */
    public int prov_media_cnt;

    /**
     * Provisional media info.
     */
    public pjsua_call_media_info[] prov_media = new pjsua_call_media_info[pjsua.PJMEDIA_MAX_SDP_MEDIA];

    /**
     * Up-to-date call connect duration. The value will be zero for calls
     * that are not established.
     */
    public pj_time_val connect_duration;

    /**
     * Total call duration, including set-up time
     */
    public pj_time_val total_duration;

    /**
     * Flag telling whether remote was the SDP offerer.
     */
    public int rem_offerer;

    /**
     * Number of audio streams offered by remote.
     */
    public int rem_aud_cnt;

    /**
     * Number of video streams offered by remote.
     */
    public int rem_vid_cnt;

    /**
     * Nested by value, so the six 128-byte arrays sit inline after rem_vid_cnt, adding 6 × 128 =
     * 768 bytes to this structure.
     */
    public buf__struct buf_;

    /**
     * All fields start zero or null; JNA sizes the native memory from the field order, not from
     * these Java values.
     */
    public pjsua_call_info()
    {
        super();
    }

    protected List<String> getFieldOrder()
    {
        // media and prov_media each take 16 inline elements, so changing either array length
        // changes the offset of every field after it.
        return Arrays.asList("id", "role", "acc_id", "local_info", "local_contact", "remote_info", "remote_contact", "call_id", "setting", "state", "state_text", "last_status", "last_status_text", "media_status", "media_dir", "conf_slot", "media_cnt", "media", "prov_media_cnt", "prov_media", "connect_duration", "total_duration", "rem_offerer", "rem_aud_cnt", "rem_vid_cnt", "buf_");
    }

    /**
     * Six fixed 128-byte arrays in this exact order; the names mirror the pj_str_t fields of the
     * enclosing structure.
     */
    public static class buf__struct extends com.sun.jna.Structure
    {
        /**
         * Each length is part of the layout; assigning an array of another length later changes
         * the structure size.
         */
        public byte[] local_info = new byte[128];
        public byte[] local_contact = new byte[128];
        public byte[] remote_info = new byte[128];
        public byte[] remote_contact = new byte[128];
        public byte[] call_id = new byte[128];
        public byte[] last_status_text = new byte[128];

        public buf__struct()
        {
            super();
        }

        protected List<String> getFieldOrder()
        {
            // Must list the arrays in the same order as their declarations and the native layout.
            return Arrays.asList("local_info", "local_contact", "remote_info", "remote_contact", "call_id", "last_status_text");
        }

        /**
         * @param local_info Local URI
         * @param local_contact Local Contact
         * @param remote_info Remote URI
         * @param remote_contact Remote contact
         * @param call_id Dialog Call-ID string.
         * @param last_status_text The reason phrase describing the last status.
         */
        public buf__struct(byte[] local_info, byte[] local_contact, byte[] remote_info, byte[] remote_contact, byte[] call_id, byte[] last_status_text)
        {
            // Arguments are checked one by one. The first wrong length throws before the later
            // ones are checked, and a null argument throws NullPointerException at .length.
            super();
            if ((local_info.length != this.local_info.length))
            {
                throw new java.lang.IllegalArgumentException("Wrong array size !");
            }
            // The caller's array is stored as is, so later changes the caller makes to it show up
            // in this structure.
            this.local_info = local_info;
            if ((local_contact.length != this.local_contact.length))
            {
                throw new java.lang.IllegalArgumentException("Wrong array size !");
            }
            this.local_contact = local_contact;
            if ((remote_info.length != this.remote_info.length))
            {
                throw new java.lang.IllegalArgumentException("Wrong array size !");
            }
            this.remote_info = remote_info;
            if ((remote_contact.length != this.remote_contact.length))
            {
                throw new java.lang.IllegalArgumentException("Wrong array size !");
            }
            this.remote_contact = remote_contact;
            if ((call_id.length != this.call_id.length))
            {
                throw new java.lang.IllegalArgumentException("Wrong array size !");
            }
            this.call_id = call_id;
            if ((last_status_text.length != this.last_status_text.length))
            {
                throw new java.lang.IllegalArgumentException("Wrong array size !");
            }
            this.last_status_text = last_status_text;
        }

        /**
         * Pointer-passing variant of the buffer block.
         */
        public static class ByReference extends buf__struct implements com.sun.jna.Structure.ByReference
        {

        }

        /**
         * Inline-copy variant of the buffer block.
         */
        public static class ByValue extends buf__struct implements com.sun.jna.Structure.ByValue
        {

        }
    }

    /**
     * Pointer-passing variant, as used when the native call fills in the caller's structure.
     */
    public static class ByReference extends pjsua_call_info implements com.sun.jna.Structure.ByReference
    {

    }

    /**
     * Inline-copy variant for by-value parameters and fields.
     */
    public static class ByValue extends pjsua_call_info implements com.sun.jna.Structure.ByValue
    {

    }
}
