package se.valtatix.pjsua;

import java.util.Arrays;
import java.util.List;

/**
 * Codec info
 */
public class pjsua_codec_info extends com.sun.jna.Structure
{
    /**
     * Codec identification.
     */
    public pj_str_t codec_id;

    /**
     * Codec priority
     */
    public byte priority;

    /**
     * Codec description.
     */
    public pj_str_t desc;

    /**
     * Fixed 64-byte block that completes the native layout; its length is part of the structure
     * size.
     */
    public byte[] buf_ = new byte[64];

    public pjsua_codec_info()
    {
        super();
    }

    /**
     * priority is a single byte, so JNA inserts alignment padding before desc; the order must
     * match native.
     */
    protected List<String> getFieldOrder()
    {
        return Arrays.asList("codec_id", "priority", "desc", "buf_");
    }

    /**
     * @param codec_id Codec identification.
     * @param priority Codec priority
     * @param desc Codec description.
     * @param buf_ Internal buffer, must have the field's size.
     */
    public pjsua_codec_info(pj_str_t codec_id, byte priority, pj_str_t desc, byte[] buf_)
    {
        super();
        this.codec_id = codec_id;
        this.priority = priority;
        this.desc = desc;
        // buf_ must be exactly 64 bytes and is stored by reference; codec_id and desc are taken
        // without checks.
        if ((buf_.length != this.buf_.length))
        {
            throw new java.lang.IllegalArgumentException("Wrong array size !");
        }
        this.buf_ = buf_;
    }

    public static class ByReference extends pjsua_codec_info implements com.sun.jna.Structure.ByReference
    {

    }

    public static class ByValue extends pjsua_codec_info implements com.sun.jna.Structure.ByValue
    {

    }
}
