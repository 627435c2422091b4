/*
 * Loads a native library by trying three sources in order: the system library path by name, a path
 * resolved against the working directory, and a classpath resource copied into a temporary
 * directory. With a mapping class the library is opened through JNA and bound to that class;
 * without one the plain System loaders are used. Each bound class and each copied file or link is
 * recorded in a shared list. A shutdown hook installed when the class is first used unbinds those
 * classes and deletes those files as the JVM exits.
 */
package se.valtatix.phone;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Library {

    private final static boolean DEBUG = false;

    /**
     * Absolute paths of copied libraries and their links, in the order they were created, so
     * shutdown deletes each link before its target.
     */
    private final static CopyOnWriteArrayList<String> UNPACKED_FILES = new CopyOnWriteArrayList<String>();
    /**
     * Classes bound through Native.register; a class bound by more than one call appears once per
     * call.
     */
    private final static CopyOnWriteArrayList<Class<?>> MAPPING_CLASSES = new CopyOnWriteArrayList<Class<?>>();

    private Library(){
    }

    static {
        // Installed once per class loading, so cleanup runs on normal JVM exit no matter which
        // load path succeeded.
        Runtime.getRuntime().addShutdownHook(new Thread(){
            @Override
            public void run() {
                Library.shutdown();
            }
        });

    }

    private static void info(String info) {
        System.out.println(info);
    }

    private static void error(String error) {
        System.err.println(error);
    }

    private static void error(Throwable t) {
        t.printStackTrace();
    }

    /**
     * Unbinds JNA mappings before deleting files, so no registered class still points at a library
     * file that has been removed; each list is emptied so a second call does nothing.
     */
    private static void shutdown() {
        synchronized (MAPPING_CLASSES) {
            for (Class<?> clazz : MAPPING_CLASSES) {
                Native.unregister(clazz);
            }
            MAPPING_CLASSES.clear();
        }
        synchronized (UNPACKED_FILES) {
            for (String filename : UNPACKED_FILES) {
                new File(filename).delete();
            }
            UNPACKED_FILES.clear();
        }
    }

    /**
     * Reads the HotSpot property first and the IBM one second, e.g. "64" gives 64; a non-numeric
     * value throws NumberFormatException, and having neither property throws
     * IllegalStateException.
     */
    public static final int bitWidth() {
        if(System.getProperty("sun.arch.data.model") != null) {
            return Integer.valueOf(System.getProperty("sun.arch.data.model"));
        }
        else if(System.getProperty("com.ibm.vm.bitmode") != null) {
            return Integer.valueOf(System.getProperty("com.ibm.vm.bitmode"));
        }
        else {
            throw new IllegalStateException("Unsupported bit width");
        }
    }

    /**
     * Copies a classpath resource into destinationDirectory and returns the new file, or null if
     * the resource is missing or an IOException occurs, with the cause printed rather than thrown.
     * The target name is the last segment of the resource URL, e.g. "native/libfoo.jnilib" becomes
     * "libfoo.jnilib", and an existing file of that name is overwritten.
     */
    public static final File extractClasspathLibrary(final File destinationDirectory, final String classpathPath) {

        if(destinationDirectory == null) {
            throw new IllegalArgumentException("Destination directory must not be null");
        }
        if(!destinationDirectory.exists()) {
            throw new IllegalStateException("Destination directory does not exist");
        }
        final ClassLoader loader = Library.class.getClassLoader();

        File libraryFile = null;
        final URL url = loader.getResource(classpathPath);
        if(url != null) {
            // The name comes from the URL while the bytes come from getResourceAsStream on the
            // same path, so both refer to the same resource.
            final String name = new File(url.getFile()).getName();
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                File file = new File(destinationDirectory, name);
                inputStream = loader.getResourceAsStream(classpathPath);
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int length = 0;
                // Copies in 8 KiB chunks until read reports end of stream.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                // A jnilib gets a sibling dylib link and a dylib gets a jnilib link, so the
                // library is found under either extension. A link left from an earlier run is
                // replaced.
                if (file.getName().endsWith("jnilib")) {
                    Path src = file.toPath();
                    // Swaps only the text after the last dot, e.g. "/tmp/libfoo.jnilib" gives the
                    // link path "/tmp/libfoo.dylib".
                    Path dst = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf('.')) + ".dylib").toPath();
                    Files.deleteIfExists(dst);
                    UNPACKED_FILES.add(Files.createSymbolicLink(dst, src).toFile().getAbsolutePath());
                    info("Created symbolic link " + src + " -> " + dst);
                }
                else if (file.getName().endsWith("dylib")) {
                    Path src = file.toPath();
                    Path dst = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf('.')) + ".jnilib").toPath();
                    Files.deleteIfExists(dst);
                    UNPACKED_FILES.add(Files.createSymbolicLink(dst, src).toFile().getAbsolutePath());
                    info("Created symbolic link " + src + " -> " + dst);
                }

                // Recorded only after the copy and any link succeeded, so a failed extraction
                // leaves its partial file off the cleanup list.
                UNPACKED_FILES.add(file.getAbsolutePath());
                libraryFile = file;
            } catch(final IOException e) {
                error(e);
            } finally {
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        error(e);
                    }
                }
                if(outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        error(e);
                    }
                }
            }
        }
        else {
            error("Resource was not found: "+classpathPath);
        }
        return libraryFile;
    }

    /**
     * Returns the JNA NativeLibrary when mappingClass is given and null when it is not, even on
     * success. A null libname throws IllegalArgumentException directly, because the check sits
     * before the try. If every attempted source fails, an UnsatisfiedLinkError carries the message
     * from each stage, with "<null>" for a stage that was skipped, e.g. "** LibraryPath/msg **
     * Project/<null> ** ClassPath/msg".
     */
    public static NativeLibrary loadLibrary(final Class<?> mappingClass, final String libname, final String projectfilename, final String classpathfilename) {
        NativeLibrary nativeLibrary = null;
        if(libname == null) {
            throw new IllegalArgumentException("Must supply a library name");
        }

        try {
            boolean loaded = false;
            // Slot 0 holds the library-path failure, slot 1 the project-path failure and slot 2
            // the classpath failure.
            final Throwable[] errors = new Throwable[3];

            try {
                if(mappingClass != null) {
                    nativeLibrary = NativeLibrary.getInstance(libname);
                    Native.register(mappingClass, nativeLibrary);
                    MAPPING_CLASSES.add(mappingClass);
                }
                else {
                    System.loadLibrary(libname);
                }
                loaded = true;
            } catch (final Throwable e) {
                errors[0] = e;
            }

            // Later stages run only while nothing has loaded yet and their file name was supplied,
            // so a null projectfilename or classpathfilename skips that stage.
            if (loaded == false && projectfilename != null) {
                try {
                    final String load = resolveInProject(projectfilename);
                    if(mappingClass != null) {
                        nativeLibrary = NativeLibrary.getInstance(load);
                        Native.register(mappingClass, nativeLibrary);
                        MAPPING_CLASSES.add(mappingClass);
                    }
                    else {
                        System.load(load);
                    }

                    // loaded
                    loaded = true;
                } catch (final Throwable e) {
                    errors[1] = e;
                }
            }

            if (loaded == false && classpathfilename != null) {
                try {
                    // A failed extraction throws RuntimeException here, which is recorded as the
                    // classpath error.
                    final String extracted = extractFromClassPath(classpathfilename);
                    if(mappingClass != null) {
                        // use JNA to load the library if we have a mapping class.
                        nativeLibrary = NativeLibrary.getInstance(extracted);
                        Native.register(mappingClass, nativeLibrary);
                        MAPPING_CLASSES.add(mappingClass);
                    }
                    else {
                        // use the vanilla system loader.
                        System.load(extracted);
                    }

                    loaded = true;
                } catch (final Throwable e) {
                    errors[2] = e;
                }
            }

            if (loaded == false) {
                final String error = "** LibraryPath/" + (errors[0] != null ? errors[0].getMessage() : "<null>")
                        + " ** Project/" + (errors[1] != null ? errors[1].getMessage() : "<null>")
                        + " ** ClassPath/" + (errors[2] != null ? errors[2].getMessage() : "<null>");
                throw new UnsatisfiedLinkError("Library not loaded: " + error);
            }
        }
        catch(final IllegalArgumentException iae) {
            throw new Error("When trying to load lib: "+iae, iae);
        }

        return nativeLibrary;
    }

    private static String extractFromClassPath(final String classPathPath) {

        // The tvx.lib.tmpdir system property overrides the default temporary directory; the
        // directory has to exist already or extraction throws IllegalStateException.
        final File destination = new File(System.getProperty("tvx.lib.tmpdir", System.getProperty("java.io.tmpdir")));
        final File extracted = extractClasspathLibrary(destination, classPathPath);
        if(extracted != null) {
            return extracted.getAbsolutePath();
        }
        else {
            throw new RuntimeException("Failed to extract '"+classPathPath+"' to '"+destination+"'");
        }
    }

    /**
     * A relative name is resolved against the JVM working directory, e.g. "lib/libfoo.so" becomes
     * that directory followed by "/lib/libfoo.so".
     */
    private static String resolveInProject(final String cwdFilename) {
        final File file = new File(cwdFilename);
        return file.getAbsolutePath();
    }
}
