/*
 * Checks the static lookups of SupportedDimension: exact size lookup, best fit by aspect ratio,
 * the sizes sharing one aspect, and the size whose pixel count matches a frame's byte count.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.valtatix.phone.SupportedDimension.*;

import org.junit.jupiter.api.Test;

class SupportedDimensionTest {

	@Test
	void getAndIsSupportedMatchExactSizes() {
		// Width and height must match exactly and in order, so 480x640 is a separate entry from
		// 640x480, and any other pair is UNKNOWN.
		assertEquals(r640x480, get(640, 480));
		assertEquals(r480x640, get(480, 640));
		assertEquals(UNKNOWN, get(641, 480));
		assertTrue(isSupported(1920, 1080));
		assertFalse(isSupported(641, 480));
		assertFalse(isSupported(0, 0));
	}

	@Test
	void bestFitIsLargestSameAspectSizeAboveTheFloor() {
		assertEquals(r1920x1080, bestFitSupportedDimension(1920, 1080));
		// 2000x1125 is exactly 16:9 (2000*9 = 1125*16 = 18000), and 1920x1080 is the largest 16:9
		// size not above it.
		assertEquals(r1920x1080, bestFitSupportedDimension(2000, 1125));
		assertEquals(r720x1280, bestFitSupportedDimension(1000, 1778));
		assertEquals(r1024x768, bestFitSupportedDimension(4000, 3000));
		// r640x360 is below the floor and r1280x720 too large
		assertEquals(r640x480, bestFitSupportedDimension(1000, 563));
		// A size with no same-aspect match, like 3:2 here, or one with a zero side, falls back to
		// 640x480.
		assertEquals(r640x480, bestFitSupportedDimension(300, 200));
		assertEquals(r640x480, bestFitSupportedDimension(640, 0));
		assertEquals(r640x480, bestFitSupportedDimension(0, 0));
	}

	@Test
	void aspectValuesListsSameAspectSizesInDeclarationOrder() {
		assertArrayEquals(new SupportedDimension[] { r640x360, r1280x720, r1920x1080, r2560x1440 }, aspectValues(16, 9));
		assertArrayEquals(new SupportedDimension[] { r240x320, r480x640, r600x800, r768x1024 }, aspectValues(3, 4));
		assertArrayEquals(new SupportedDimension[0], aspectValues(0, 0));
	}

	@Test
	void frameSizesMapToPixelCountsWithFirstDeclaredWinningTies() {
		// 1228800 bytes is 640*480*4, an RGBA frame, while YUY2 uses 2 bytes per pixel. A pixel
		// count shared by two sizes resolves to the one declared first.
		assertEquals(r640x480, fromRGBAFrameSize(1228800));
		assertEquals(r640x480, fromYUY2FrameSize(640 * 480 * 2));
		assertEquals(r1050x1680, fromRGBAFrameSize(1680 * 1050 * 4));
		assertEquals(r1080x1920, fromYUY2FrameSize(1920 * 1080 * 2));
		assertEquals(UNKNOWN, fromRGBAFrameSize(1000));
	}
}
