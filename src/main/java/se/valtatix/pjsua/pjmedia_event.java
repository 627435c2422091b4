/*
 * Maps a native media event: a type code, padding, a timestamp, source and publisher pointers, and
 * a union of event-specific data. Each union constructor stores one member and marks it active
 * with setType, which tells JNA which member to write. Several event kinds carry only a
 * placeholder int, so four empty subclasses of pjmedia_event_dummy_data give each its own Java
 * type. Because setType matches a member by its exact class, sharing one class would make those
 * constructors pick the same member.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.util.Arrays;
import java.util.List;

/**
 * This structure describes media event.
 */
public class pjmedia_event extends Structure {
    /**
     * Equals the 40-byte length of data_union.user.
     */
    public static final int PJMEDIA_EVENT_DATA_MAX_SIZE = 40;
    /**
     * < Event type.<br>
     * C type : pjmedia_event_type
     */
    public int type;
    /**
     * < Padding.<br>
     * C type : unsigned int
     */
    public int __padding;
    /**
     * < Timestamp.
     */
    public pj_timestamp timestamp;
    /**
     * < Event source.
     */
    public Pointer src;
    /**
     * < Event publisher.
     */
    public Pointer epub;
    /**
     * < Union of event specific data.<br>
     * C type : pjmedia_event::anonymous union
     */
    public data_union data;




    /**
     * All members share the same native memory, and the union is as large as its largest member;
     * JNA writes only the active member when the union is written.
     */
    public static class data_union extends Union {
        /**
         * < Format changed event data.
         */
        public pjmedia_event_fmt_changed_data fmt_changed;
        /**
         * < Window resized event data.
         */
        public pjmedia_event_wnd_resized_data wnd_resized;
        /**
         * < Window closing event data.
         */
        public pjmedia_event_wnd_closing_data wnd_closing;
        /**
         * C type : pjmedia_event_wnd_closed_data
         */
        public pjmedia_event_wnd_closed_data wnd_closed;
        /**
         * C type : pjmedia_event_mouse_btn_down_data
         */
        public pjmedia_event_mouse_btn_down_data mouse_btn_down;
        /**
         * C type : pjmedia_event_keyframe_found_data
         */
        public pjmedia_event_keyframe_found_data keyframe_found;
        /**
         * C type : pjmedia_event_keyframe_missing_data
         */
        public pjmedia_event_keyframe_missing_data keyframe_missing;
        /**
         * < User data.<br>
         * C type : char[40]
         */
        public byte[] user=new byte[40];
        /**
         * < Pointer event data.<br>
         * C type : void*
         */
        public Pointer ptr;
        /**
         * Leaves no member active, so setType must choose one before a structure member is
         * written.
         */
        public data_union() {
            super();
        }
        public data_union(pjmedia_event_wnd_closed_data wnd_closed) {
            super();
            this.wnd_closed = wnd_closed;
            // Selects wnd_closed rather than another dummy-based member; this works only because
            // each one has its own subclass.
            setType(pjmedia_event_wnd_closed_data.class);
        }
        /**
         * Selects keyframe_missing, again relying on that member's own subclass to tell it apart.
         */
        public data_union(pjmedia_event_keyframe_missing_data keyframe_missing) {
            super();
            this.keyframe_missing = keyframe_missing;
            setType(pjmedia_event_keyframe_missing_data.class);
        }
        /**
         * < Window closing event data.
         */
        public data_union(pjmedia_event_wnd_closing_data wnd_closing) {
            // wnd_closing has its own structure class, so setType finds it without ambiguity.
            super();
            this.wnd_closing = wnd_closing;
            setType(pjmedia_event_wnd_closing_data.class);
        }
        public data_union(pjmedia_event_keyframe_found_data keyframe_found) {
            super();
            this.keyframe_found = keyframe_found;
            setType(pjmedia_event_keyframe_found_data.class);
        }
        public data_union(pjmedia_event_mouse_btn_down_data mouse_btn_down) {
            super();
            this.mouse_btn_down = mouse_btn_down;
            setType(pjmedia_event_mouse_btn_down_data.class);
        }
        /**
         * < Window resized event data.
         */
        public data_union(pjmedia_event_wnd_resized_data wnd_resized) {
            super();
            this.wnd_resized = wnd_resized;
            setType(pjmedia_event_wnd_resized_data.class);
        }
        /**
         * < Format changed event data.
         */
        public data_union(pjmedia_event_fmt_changed_data fmt_changed) {
            super();
            this.fmt_changed = fmt_changed;
            setType(pjmedia_event_fmt_changed_data.class);
        }
        /**
         * < Pointer event data.<br>
         * C type : void*
         */
        public data_union(Pointer ptr) {
            // setType(Pointer.class) selects ptr because it is the only Pointer member of the
            // union.
            super();
            this.ptr = ptr;
            setType(Pointer.class);
        }
        /**
         * < User data.<br>
         * C type : char[40]
         */
        public data_union(byte user[]) {
            super();
            // The array must be exactly 40 bytes or the union's layout would differ; a 39-byte
            // array throws IllegalArgumentException.
            if ((user.length != this.user.length)) 
                throw new IllegalArgumentException("Wrong array size !");
            // The caller's array is kept, not copied, so later changes to it show up in the next
            // write.
            this.user = user;
            setType(byte[].class);
        }
        public static class ByReference extends data_union implements Structure.ByReference {
            
        };
        public static class ByValue extends data_union implements Structure.ByValue {
            
        };
    }
    public pjmedia_event() {
        super();
    }
    /**
     * JNA lays out memory in this order; removing __padding would shift timestamp and every later
     * field.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("type", "__padding", "timestamp", "src", "epub", "data");
    }
    /**
     * @param type< Event type.<br>
     * C type : pjmedia_event_type<br>
     * @param timestamp< Timestamp.<br>
     * @param src< Event source.<br>
     * @param epub< Event publisher.<br>
     * @param data< Union of event specific data.<br>
     * C type : pjmedia_event::anonymous union
     */
    public pjmedia_event(int type, pj_timestamp timestamp, Pointer src, Pointer epub, data_union data) {
        // __padding is not a parameter and stays 0.
        super();
        this.type = type;
        this.timestamp = timestamp;
        this.src = src;
        this.epub = epub;
        this.data = data;
    }
    /**
     * Passed to native code as a pointer to the structure; ByValue below passes a copy instead.
     */
    public static class ByReference extends pjmedia_event implements Structure.ByReference {
        
    };
    public static class ByValue extends pjmedia_event implements Structure.ByValue {
        
    };
    /**
     * Data for a format-change event: an int direction code followed by a nested pjmedia_format.
     */
    public static class pjmedia_event_fmt_changed_data extends Structure {
        public int dir;
        public pjmedia_format new_fmt;
        public pjmedia_event_fmt_changed_data() {
            super();
        }
        protected List<String> getFieldOrder() {
            return Arrays.asList("dir", "new_fmt");
        }
        /**
         * @param dir<br>
         * @param new_fmt
         */
        public pjmedia_event_fmt_changed_data(int dir, pjmedia_format new_fmt) {
            super();
            this.dir = dir;
            this.new_fmt = new_fmt;
        }
        public static class ByReference extends pjmedia_event_fmt_changed_data implements Structure.ByReference {
            
        };
        public static class ByValue extends pjmedia_event_fmt_changed_data implements Structure.ByValue {
            
        };
    }
    /**
     * Holds the single int that events without data carry; the four subclasses at the end reuse
     * this layout under distinct types.
     */
    public static class pjmedia_event_dummy_data extends Structure {
        /**
         * < Placeholder for events without data.<br>
         * C type : int
         */
        public int dummy;
        public pjmedia_event_dummy_data() {
            super();
        }
        protected List<String> getFieldOrder() {
            return Arrays.asList("dummy");
        }
        /**
         * Java does not inherit constructors, so the four empty subclasses below offer only a
         * no-argument constructor.
         */
        public pjmedia_event_dummy_data(int dummy) {
            super();
            this.dummy = dummy;
        }
        public static class ByReference extends pjmedia_event_dummy_data implements Structure.ByReference {
            
        };
        public static class ByValue extends pjmedia_event_dummy_data implements Structure.ByValue {
            
        };
    }
    /**
     * Carries only the new window size, as a nested pjmedia_rect_size.
     */
    public static class pjmedia_event_wnd_resized_data extends Structure {
        /**
         * < New window size.
         */
        public pjmedia_rect_size new_size;
        public pjmedia_event_wnd_resized_data() {
            super();
        }
        protected List<String> getFieldOrder() {
            return Arrays.asList("new_size");
        }
        /**
         * < New window size.
         */
        public pjmedia_event_wnd_resized_data(pjmedia_rect_size new_size) {
            super();
            this.new_size = new_size;
        }
        public static class ByReference extends pjmedia_event_wnd_resized_data implements Structure.ByReference {
            
        };
        public static class ByValue extends pjmedia_event_wnd_resized_data implements Structure.ByValue {
            
        };
    }
    public static class pjmedia_event_wnd_closing_data extends Structure {
        /**
         * < (Don't) cancel this event?<br>
         * C type : int
         */
        public int cancel;
        public pjmedia_event_wnd_closing_data() {
            super();
        }
        protected List<String> getFieldOrder() {
            return Arrays.asList("cancel");
        }
        /**
         * < (Don't) cancel this event?<br>
         * C type : int
         */
        public pjmedia_event_wnd_closing_data(int cancel) {
            super();
            this.cancel = cancel;
        }
        public static class ByReference extends pjmedia_event_wnd_closing_data implements Structure.ByReference {
            
        };
        public static class ByValue extends pjmedia_event_wnd_closing_data implements Structure.ByValue {
            
        };
    }
    /**
     * Adds no members; it exists so that data_union.setType can tell wnd_closed apart from the
     * other dummy-based members.
     */
    public static class pjmedia_event_wnd_closed_data extends pjmedia_event_dummy_data {
    }
    /**
     * Same layout as the dummy data; its distinct class lets setType select mouse_btn_down.
     */
    public static class pjmedia_event_mouse_btn_down_data extends pjmedia_event_dummy_data {
    }
    /**
     * Distinct class so setType can select keyframe_found.
     */
    public static class pjmedia_event_keyframe_found_data extends pjmedia_event_dummy_data {
    }
    /**
     * Distinct class so setType can select keyframe_missing.
     */
    public static class pjmedia_event_keyframe_missing_data extends pjmedia_event_dummy_data {
    }
}
