/*
 * Loads the jnscreencapture native library once, when the class is first initialized, and exposes
 * two native grabScreen variants: one fills a Java byte array, the other a native buffer given by
 * address and size.
 */
package net.java.dalvinix.communicator.impl.neomedia.imgstreaming;

import java.io.File;

import se.valtatix.phone.Library;

public class NativeScreenCapture
{
    static {
        String osname = System.getProperty("os.name").toLowerCase();
        String bitwidth = Integer.toString(Library.bitWidth());
        File nativedir = new File("native");
        String libname = "jnscreencapture";
        String projectfilename;
        String classpathfilename;
        // Any OS name that contains neither "win" nor "mac" takes the Linux .so path; only the
        // Windows project directory varies with bit width.
        if (osname.contains("win")) {
            projectfilename = new File(new File(nativedir, "win"+bitwidth+"_lib"), libname + ".dll").getAbsolutePath();
            classpathfilename = "native_"+bitwidth+"/" + libname + ".dll";
        } else if (osname.contains("mac")) {
            projectfilename = new File(new File(nativedir, "mac_lib"), "lib" + libname + ".jnilib").getAbsolutePath();
            classpathfilename = "native_"+bitwidth+"/lib" + libname + ".jnilib";
        } else {
            projectfilename = new File(new File(nativedir, "linux_amd64_lib"), "lib" + libname + ".so").getAbsolutePath();
            classpathfilename = "native_"+bitwidth+"/lib" + libname + ".so";
        }
        Library.loadLibrary(null, libname, projectfilename, classpathfilename);
    }


    public static native boolean grabScreen(int display, int x, int y, int w, int h, byte[] frame);

    public static native boolean grabScreen(int display, int x, int y, int w, int h, long ptr, int size);

    /**
     * Has no body; calling it forces class initialization, so the static block loads the library
     * before any grabScreen call.
     */
    public static void load()
    {
        return;
    }
}
