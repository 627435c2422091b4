/*
 * Checks how Library.extractClasspathLibrary writes a classpath resource into a directory. The
 * file takes the resource's own name and replaces any file already there. A missing resource gives
 * null, a null directory an IllegalArgumentException, and a nonexistent one an
 * IllegalStateException. Extracting a .jnilib also points a .dylib link of the same base name at
 * the new file.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryTest {

	@Test
	void extractsClasspathResourceUnderItsOwnName(@TempDir Path dir) throws Exception {
		// The old content is longer than the resource, so the read below only matches when the
		// file was rewritten from its start and cut to length.
		Files.writeString(dir.resolve("libsample.so"), "older and longer content");
		File file = Library.extractClasspathLibrary(dir.toFile(), "native_test/libsample.so");
		assertEquals(dir.resolve("libsample.so").toFile(), file);
		assertEquals("sample library\n", Files.readString(file.toPath()));

		assertNull(Library.extractClasspathLibrary(dir.toFile(), "native_test/missing.so"));
		assertThrows(IllegalArgumentException.class, () -> Library.extractClasspathLibrary(null, "native_test/libsample.so"));
		assertThrows(IllegalStateException.class,
				() -> Library.extractClasspathLibrary(dir.resolve("absent").toFile(), "native_test/libsample.so"));
	}

	@Test
	void replacesTheSiblingLinkOfAnEarlierRun(@TempDir Path dir) throws Exception {
		// The link points at a file that does not exist.
		Files.createSymbolicLink(dir.resolve("libsample.dylib"), dir.resolve("gone.jnilib"));
		File file = Library.extractClasspathLibrary(dir.toFile(), "native_test/libsample.jnilib");
		assertEquals(dir.resolve("libsample.jnilib").toFile(), file);
		assertEquals(file.toPath(), Files.readSymbolicLink(dir.resolve("libsample.dylib")));
	}
}
