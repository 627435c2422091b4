/*
 * Checks that format descriptions sort by pixel area and that equal areas compare as equal.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class FormatDescriptionTest {

	@Test
	void ordersByArea() {
		List<FormatDescription> formats = new ArrayList<FormatDescription>(List.of(new FormatDescription(1280, 720, 0),
				new FormatDescription(320, 240, 0), new FormatDescription(640, 480, 0), new FormatDescription(400, 640, 0)));
		Collections.sort(formats);
		// The areas are 76800, 256000, 307200 and 921600, so 400x640 sorts before 640x480 despite
		// its smaller width.
		assertEquals("[320x240, 400x640, 640x480, 1280x720]", formats.toString());
		// 640x480 and 480x640 have the same area and compare as 0, although their pixel format
		// values differ.
		assertEquals(0, new FormatDescription(640, 480, 0).compareTo(new FormatDescription(480, 640, 1)));
	}
}
