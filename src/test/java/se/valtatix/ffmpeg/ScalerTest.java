/*
 * Converts a four-colour 32x16 RGBA picture with Scaler three ways: to BGRA, down to 16x8 I420,
 * and back up to RGBA through native memory. Chosen pixels are checked after each step. The
 * expected return of each call equals the destination height.
 */
package se.valtatix.ffmpeg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jna.Memory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.valtatix.pjsua.pjsua;

/** The project's native scaling helpers, through Scaler. */
class ScalerTest {

	@BeforeAll
	static void load() {
		assertTrue(pjsua.loadLibrary());
	}

	/** A 32x16 RGBA picture: red left half, blue top right quarter, green bottom right quarter. */
	static byte[] picture() {
		byte[] rgba = new byte[32 * 16 * 4];
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 32; x++) {
				// Four bytes per pixel in row order, so pixel (x, y) starts at (y * 32 + x) * 4.
				int i = (y * 32 + x) * 4;
				boolean right = x >= 16;
				rgba[i] = (byte) (right ? 0 : 255);
				rgba[i + 1] = (byte) (right && y >= 8 ? 255 : 0);
				rgba[i + 2] = (byte) (right && y < 8 ? 255 : 0);
				rgba[i + 3] = (byte) 255;
			}
		}
		return rgba;
	}

	static int at(byte[] b, int i) {
		return b[i] & 0xff;
	}

	@Test
	void scalesBetweenRgbaBgraAndI420() {
		int RGBA = FFmpeg.PIX_FMT_BGR32; // bytes R, G, B, A on a little-endian machine
		int BGRA = FFmpeg.PIX_FMT_RGB32; // bytes B, G, R, A
		Scaler scaler = new Scaler();
		byte[] src = picture();

		byte[] bgra = new byte[src.length];
		assertEquals(16, scaler.scale(src, RGBA, 32, 16, bgra, BGRA, 32, 16));
		// Pixel (24, 2) lies in the blue top right quarter; in BGRA its first byte is B, 255, and
		// its third is R, 0.
		int blue = (2 * 32 + 24) * 4;
		assertEquals(255, at(bgra, blue));
		assertEquals(0, at(bgra, blue + 2));
		assertEquals(255, at(bgra, 2)); // red: R is the third byte

		// down to 16x8 I420: the Y plane, then the U and V planes of 8x4
		byte[] i420 = new byte[16 * 8 * 3 / 2];
		assertEquals(8, scaler.scale(src, RGBA, 32, 16, i420, FFmpeg.PIX_FMT_YUV420P, 16, 8));
		int u = 16 * 8;
		int v = u + 8 * 4;
		// Luma of pixel (2, 2) in the red half, (13, 1) in the blue quarter and (13, 6) in the
		// green quarter, each within 6.
		assertEquals(81, at(i420, 2 * 16 + 2), 6); // red
		assertEquals(41, at(i420, 1 * 16 + 13), 6); // blue
		assertEquals(145, at(i420, 6 * 16 + 13), 6); // green
		// Each chroma plane is 8x4, and each sample covers 2x2 luma pixels. u + 8 + 1 is row 1,
		// column 1, over red. u + 7 is row 0, column 7, over blue. v + 3 * 8 + 7 is row 3, column
		// 7, over green.
		assertEquals(90, at(i420, u + 8 + 1), 8);
		assertEquals(240, at(i420, u + 7), 8);
		assertEquals(240, at(i420, v + 8 + 1), 8);
		assertEquals(34, at(i420, v + 3 * 8 + 7), 8);

		// through native buffers, from I420 back up to RGBA
		Memory in = new Memory(i420.length);
		in.write(0, i420, 0, i420.length);
		Memory out = new Memory(src.length);
		assertEquals(16, scaler.scale_direct(in, FFmpeg.PIX_FMT_YUV420P, 16, 8, out, RGBA, 32, 16));
		// Back at 32x16, three bytes must be near 255: byte 0 of pixel (4, 4) is red's R, byte 2
		// of (28, 2) is blue's B, and byte 1 of (28, 13) is green's G.
		assertEquals(255, out.getByte((4 * 32 + 4) * 4) & 0xff, 12);
		assertEquals(255, out.getByte((2 * 32 + 28) * 4 + 2) & 0xff, 12);
		assertEquals(255, out.getByte((13 * 32 + 28) * 4 + 1) & 0xff, 12);
	}
}
