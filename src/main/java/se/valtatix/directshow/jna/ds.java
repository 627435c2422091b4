package se.valtatix.directshow.jna;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.File;

import se.valtatix.phone.Library;
import se.valtatix.pjsua.pjsua;

public class ds {
    public static boolean load() {
        String osname = System.getProperty("os.name").toLowerCase();
        String bitwidth = Integer.toString(Library.bitWidth());
        File nativedir = new File("native");
        String libname = "tvx_dshow";
        if (osname.contains("win")) {
            String projectfilename = new File(new File(nativedir, "win"+bitwidth+"_lib"), libname + ".dll").getAbsolutePath();
            String classpathfilename = "native_"+bitwidth+"/" + libname + ".dll";
            Library.loadLibrary(ds.class, libname, projectfilename, classpathfilename);

            return ds_init() == 0;
        } else {
            throw new IllegalStateException("Unsupported");
        }
    }

    public static boolean unload() {
        return ds_deinit() == 0;
    }

    public static String charArrayToString(char[] c) {
        String str = new String(c);
        int idx = str.indexOf('\u0000');
        if (idx != -1) {
            str = str.substring(0, idx);
            return str;
        }
        return "<string-error>";
    }

    private static native int ds_init();

    private static native int ds_deinit();

    public static native int ds_num_open_devices();

    public static native int ds_open_device(ds_capture_device device);

    public static native int ds_close_device(ds_capture_device device);

    public static native int ds_is_open(ds_capture_device device);

    public static native int ds_start_capture(ds_capture_device device, ds_format format, ds_frame_callback callback);

    public static native int ds_set_logger(ds_logger_callback logger);

    public static int ds_list_devices(ds_capture_device[] devices, IntByReference length) {
        return IMappedLib.INSTANCE.ds_list_devices(devices, length);
    }

    public static ds_format ds_find_format(ds_capture_device device, int w, int h, int fmt) {
        ds_format format = null;
        for (int i=0; i<device.num_formats; i++) {
            ds_format f = device.formats[i];
            if (f.width == w && f.height == h && f.pixel_format == fmt) {
                format = f;
                break;
            }
        }

        return format;
    }

    public static ds_format ds_find_format(ds_capture_device device, int w, int h) {
        for (String fmt : new String[]{"MJPG", "YUY2", "I420", ""}) {
            ds_format f = ds_find_format(device, w, h, fmt.length() > 0 ? pjsua.FOUR_CC(fmt) : 0);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    public static native int ds_vflip_32(Pointer pixels, int width, int height);

    private interface IMappedLib extends com.sun.jna.Library{
        static IMappedLib INSTANCE = Native.loadLibrary(null, IMappedLib.class);

        public int ds_list_devices(ds_capture_device[] devices, IntByReference length);
    }
}
