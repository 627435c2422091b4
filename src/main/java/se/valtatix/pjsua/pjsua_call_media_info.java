package se.valtatix.pjsua;

import java.util.Arrays;
import java.util.List;

/**
 * Call media information.
 */
public class pjsua_call_media_info extends com.sun.jna.Structure
{
    public int index;

    /**
     * Call media type.
     */
    public int type;

    /**
     * The media direction.
     */
    public int dir;

    /**
     * The media status.
     */
    public int status;

    /**
     * The stream only have either audio or video, so we use union here.
     */
    public stream_union stream;

    /**
     * @param index Media index.
     * @param type Call media type.
     * @param dir The media direction.
     * @param status The media status.
     * @param stream The audio or video stream info.
     */
    public pjsua_call_media_info(int index, int type, int dir, int status, stream_union stream)
    {
        // Sets the Java fields only; native memory is updated when JNA writes the structure, such
        // as on auto-write before a native call.
        super();
        this.index = index;
        this.type = type;
        this.dir = dir;
        this.status = status;
        // Only the union member chosen with setType is written to native memory, so build stream
        // with the aud or vid constructor.
        this.stream = stream;
    }

    /**
     * Default form used when native code fills the structure; all fields start at zero.
     */
    public pjsua_call_media_info()
    {
        super();
    }

    protected List<String> getFieldOrder()
    {
        // Order must match the native declaration; stream comes last and its size is that of the
        // larger union member.
        return Arrays.asList("index", "type", "dir", "status", "stream");
    }

    /**
     * aud and vid share the same memory. The union size is that of vid_struct (two ints), and only
     * one member is meaningful at a time.
     */
    public static class stream_union extends com.sun.jna.Union
    {
        public aud_struct aud;

        public static class aud_struct extends com.sun.jna.Structure
        {
            /**
             * The conference port number (if the media is active).
             */
            public int conf_slot;

            /**
             * Zeroed form used when reading the audio member from native memory.
             */
            public aud_struct()
            {
                super();
            }

            protected List<String> getFieldOrder()
            {
                // Single field; the audio member only needs the conference slot.
                return Arrays.asList("conf_slot");
            }

            /**
             * @param conf_slot The conference port number (if the media is active).
             */
            public aud_struct(int conf_slot)
            {
                super();
                this.conf_slot = conf_slot;
            }

            public static class ByReference extends aud_struct implements com.sun.jna.Structure.ByReference
            {

            }

            public static class ByValue extends aud_struct implements com.sun.jna.Structure.ByValue
            {

            }
        }

        public vid_struct vid;

        public static class vid_struct extends com.sun.jna.Structure
        {
            /**
             * The incoming video window id for incoming stream.
             */
            public int win_in;

            /**
             * The video capture device ID.
             */
            public int cap_dev;

            /**
             * Zeroed form used when reading the video member from native memory.
             */
            public vid_struct()
            {
                super();
            }

            protected List<String> getFieldOrder()
            {
                // win_in must precede cap_dev to match the native member order.
                return Arrays.asList("win_in", "cap_dev");
            }

            /**
             * @param win_in The incoming video window id for incoming stream.
             * @param cap_dev The video capture device ID.
             */
            public vid_struct(int win_in, int cap_dev)
            {
                super();
                this.win_in = win_in;
                this.cap_dev = cap_dev;
            }

            public static class ByReference extends vid_struct implements com.sun.jna.Structure.ByReference
            {

            }

            public static class ByValue extends vid_struct implements com.sun.jna.Structure.ByValue
            {

            }
        }

        /**
         * No member is selected here, so writing this union needs a later setType call to pick aud
         * or vid.
         */
        public stream_union()
        {
            super();
        }

        public stream_union(vid_struct vid)
        {
            super();
            this.vid = vid;
            // Selects vid as the member JNA writes; without it the value set above would not reach
            // native memory.
            setType(vid_struct.class);
        }

        public stream_union(aud_struct aud)
        {
            super();
            this.aud = aud;
            // Selects aud as the member JNA writes; without it the value set above would not reach
            // native memory.
            setType(aud_struct.class);
        }

        public static class ByReference extends stream_union implements com.sun.jna.Structure.ByReference
        {

        }

        public static class ByValue extends stream_union implements com.sun.jna.Structure.ByValue
        {

        }
    }

    public static class ByReference extends pjsua_call_media_info implements com.sun.jna.Structure.ByReference
    {

    }

    public static class ByValue extends pjsua_call_media_info implements com.sun.jna.Structure.ByValue
    {

    }
}
