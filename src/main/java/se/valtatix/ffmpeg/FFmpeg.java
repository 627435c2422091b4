package se.valtatix.ffmpeg;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class FFmpeg {
    public static final int PIX_FMT_NONE = -1;
    public static final int PIX_FMT_YUV420P  = 0;        ///< planar YUV 4:2:0, 12bpp
    public static final int PIX_FMT_YUYV422  = 1;        ///< packed YUV 4:2:2, 16bpp
    /**
     * These have no fixed value here. They are read from the native library when the class
     * initializes, since their values depend on the native build.
     */
    public static final int PIX_FMT_RGB24;               ///< packed RGB 8:8:8, 24bpp
    public static final int PIX_FMT_YUV411P  = 7;        ///< planar YUV 4:1:1, 12bpp
    public static final int PIX_FMT_YUVJ422P  = 13;      ///< planar YUV 4:2:2, 16bpp, full scale (JPEG), deprecated in favor of AV_PIX_FMT_YUV422P and setting color_range

    public static final int PIX_FMT_UYVY422   = 17;       ///< packed YUV 4:2:2, 16bpp, Cb Y0 Cr Y1
    public static final int PIX_FMT_UYYVYY411 = 18;       ///< packed YUV 4:1:1, 12bpp, Cb Y0 Y1 Cr Y2 Y3
    public static final int PIX_FMT_NV12      = 25;       ///< planar YUV 4:2:0, 12bpp, 1 plane for Y and 1 plane for the UV components, which are interleaved (first byte U and the following byte V)

    /* Native endian formats */
    public static final int PIX_FMT_BGR32;
    public static final int PIX_FMT_BGR32_1;
    public static final int PIX_FMT_RGB32;
    public static final int PIX_FMT_RGB32_1;
    public static final int PIX_FMT_RGB24_1 = 2;   ///< packed RGB 8:8:8, 24bpp
    public static final int PIX_FMT_BGR24_1 = 3; 
    public static final int PIX_FMT_ARGB     = 27; 

    public static final int SWS_BICUBIC = 4;

    static {
        // This binds this class's native methods to symbols already in the process. It must run
        // before the getters below, and the library must already be loaded.
        Native.register(NativeLibrary.getProcess());
        PIX_FMT_BGR32 = getPIX_FMT_BGR32_value();
        PIX_FMT_BGR32_1 = getPIX_FMT_BGR32_1_value();
        PIX_FMT_RGB24 = getPIX_FMT_RGB24_value();
        PIX_FMT_RGB32 = getPIX_FMT_RGB32_value();
        PIX_FMT_RGB32_1 = getPIX_FMT_RGB32_1_value();
    }

    public static native int getPIX_FMT_BGR32_value();
    public static native int getPIX_FMT_BGR32_1_value();
    public static native int getPIX_FMT_RGB32_value();
    public static native int getPIX_FMT_RGB32_1_value();
    public static native int getPIX_FMT_RGB24_value();

    /**
     * Scaler.finalize uses this to release a context from tvx_sw_getCachedContext.
     */
    public static native void sws_freeContext(SwsContextPointer context);

    public static class SwsContextPointer extends PointerType {}

    public static interface I extends Library {

        /**
         * A null name maps the interface onto symbols already loaded in the current process.
         */
        I INSTANCE = Native.loadLibrary(null, I.class);

        /**
         * Scaler always stores the returned context in place of the one passed in, and reuses it
         * on the next call.
         */
        public SwsContextPointer tvx_sw_getCachedContext(SwsContextPointer context,
            int inputWidth, int inputHeight, int inputFormat,
            int outputWidth, int outputHeight, int outputFormat,
            int method);

        public int tvx_sw_scale(SwsContextPointer context,
            int inputWidth, int inputHeight, int inputFormat,
            int outputWidth, int outputHeight, int outputFormat,
            int method,
            Pointer src, Pointer dst);
    }
}
