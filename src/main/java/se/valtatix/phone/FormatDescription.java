/*
 * Holds a capture format's size and pixel format code. Instances order by pixel area, so 640x480
 * and 480x640 compare equal, and toString shows only the size.
 */
package se.valtatix.phone;

public class FormatDescription implements Comparable<FormatDescription> {

	protected FormatDescription(int width, int height, int pixelformat) {
		this.width = width;
		this.height = height;
		this.pixelformat = pixelformat;
	}
	public final int width;
	public final int height;
	public final int pixelformat;

	@Override
	public int compareTo(FormatDescription other) {
		return (this.width * this.height) - (other.width * other.height);
	}

	@Override
	public String toString() {
		return this.width + "x" + this.height;
	}
}
