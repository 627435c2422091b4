package se.valtatix.pjsua;

/**
 * This type contains type of media.
 */
public interface pjmedia_type
{
    /** Media type is not known. */
    public static final int PJMEDIA_TYPE_NONE = 0;

    /** Media type is audio. */
    public static final int PJMEDIA_TYPE_AUDIO = 1;

    /** Media type is video. */
    public static final int PJMEDIA_TYPE_VIDEO = 2;

    /** Media type is application. */
    public static final int PJMEDIA_TYPE_APPLICATION = 3;

    /** Media type is unknown. */
    public static final int PJMEDIA_TYPE_UNKNOWN = 4;
}
