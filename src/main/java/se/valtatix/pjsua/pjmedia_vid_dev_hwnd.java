/*
 * Describes a native video window handle as an int type tag followed by a union. The union's
 * variants hold platform window pointers: one for a Windows handle, a window and display pair for
 * X11, one window each for Cocoa and iOS, and a bare pointer. Each typed info_union constructor
 * stores its argument and calls setType, so JNA writes that variant to native memory. The type tag
 * is set only from what the caller passes and is never derived from the chosen variant.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.util.Arrays;
import java.util.List;

/**
 * Video window's handle.
 */
public class pjmedia_vid_dev_hwnd extends Structure {
    /** Window type specifier */
    public int type;		// pjmedia_vid_dev_hwnd_type

    /** Window info, according to type above */
    public info_union info;

    /**
     * All variants share offset zero, and the union takes the size of its largest member. Only the
     * member selected through setType is written to native memory.
     */
    public static class info_union extends Union {
        public static class win_struct extends Structure{
            public Pointer hwnd;

            @Override
            protected List<String> getFieldOrder() {
                return Arrays.asList(new String[] { "hwnd" });
            }

            public win_struct() {}

            public win_struct(Pointer hwnd) {
                this.hwnd = hwnd;
            }

            public static class ByReference extends win_struct implements Structure.ByReference {}
            public static class ByValue extends win_struct implements Structure.ByValue {}
        }
        public win_struct win;

        public static class x11_struct extends Structure {
            public Pointer window;
            public Pointer display;

            @Override
            protected List<String> getFieldOrder() {
                return Arrays.asList(new String[] { "window", "display" });
            }

            public x11_struct() {}

            public x11_struct(Pointer window, Pointer display) {
                this.window = window;
                this.display = display;
            }
            public static class ByReference extends x11_struct implements Structure.ByReference {}
            public static class ByValue extends x11_struct implements Structure.ByValue {}
        }
        /**
         * The X11 variant is the widest at two pointers, so it sets the union's size.
         */
        public x11_struct x11;

        public static class cocoa_struct extends Structure {
            public Pointer window;

            @Override
            protected List<String> getFieldOrder() {
                return Arrays.asList(new String[] { "window" });
            }

            public cocoa_struct() {}

            public cocoa_struct(Pointer window) {
                this.window = window;
            }

            public static class ByReference extends cocoa_struct implements Structure.ByReference {}
            public static class ByValue extends cocoa_struct implements Structure.ByValue {}
        }
        public cocoa_struct cocoa;

        public static class ios_struct extends Structure {
            public Pointer window;

            @Override
            protected List<String> getFieldOrder() {
                return Arrays.asList(new String[] { "window" });
            }

            public ios_struct() {}

            public ios_struct(Pointer window) {
                this.window = window;
            }

            public static class ByReference extends ios_struct implements Structure.ByReference {}
            public static class ByValue extends ios_struct implements Structure.ByValue {}
        }
        public ios_struct ios;

        /**
         * This bare-pointer variant is what setType(Pointer.class) selects, because it is the only
         * member whose declared type is Pointer itself.
         */
        public Pointer window;

        public info_union() {}
        public info_union(cocoa_struct cocoa) {
            this.cocoa = cocoa;
            setType(cocoa_struct.class);
        }
        public info_union(x11_struct x11) {
            this.x11 = x11;
            setType(x11_struct.class);
        }
        public info_union(win_struct win) {
            this.win = win;
            setType(win_struct.class);
        }
        /**
         * ios_struct and cocoa_struct both hold one window pointer. setType still tells them apart
         * because it matches members by declared class, not by layout.
         */
        public info_union(ios_struct ios) {
            this.ios = ios;
            setType(ios_struct.class);
        }
        public info_union(Pointer window) {
            this.window = window;
            setType(Pointer.class);
        }


        public static class ByReference extends info_union implements Structure.ByReference {}
        public static class ByValue extends info_union implements Structure.ByValue {}

    }

    public pjmedia_vid_dev_hwnd() {
        super();
    }

    @Override
    protected List<String> getFieldOrder() {
        // type precedes info, matching the native order of tag then union.
        return Arrays.asList(new String[] { "type", "info" });
    }

    /**
     * Stores both values as given. The info's active variant is whatever its own constructor
     * chose, and it is not checked against type.
     */
    public pjmedia_vid_dev_hwnd(int type, info_union info) {
        super();
        this.type = type;
        this.info = info;
    }

    public static class ByReference extends pjmedia_vid_dev_hwnd implements Structure.ByReference {}
    public static class ByValue extends pjmedia_vid_dev_hwnd implements Structure.ByValue {}
}
