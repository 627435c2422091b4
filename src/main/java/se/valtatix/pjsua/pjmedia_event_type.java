package se.valtatix.pjsua;

// Values are four-character codes packed into an int, first character in the lowest byte.
public interface pjmedia_event_type {
    /**
     * Compared with pjmedia_event.type; each must equal the native constant bit for bit, and NONE
     * is zero.
     */
    public static final int NONE = 0;
    public static final int FMT_CHANGED = 1212370246;
    public static final int WND_CLOSING = 1279479383;
    public static final int WND_CLOSED = 1329811031;
    public static final int WND_RESIZED = 1515343447;
    public static final int MOUSE_BTN_DOWN = 1313100621;
    public static final int KEYFRAME_FOUND = 1179797065;
    public static final int KEYFRAME_MISSING = 1297237577;
    public static final int ORIENT_CHANGED = 1414419023;
}
