/*
 * A fixed table of video resolutions, each paired with its other orientation, plus UNKNOWN for
 * anything outside the table. Lookups match on exact width and height, on a pixel count taken from
 * a raw frame size, or on aspect ratio within a tolerance. Each lookup walks values() in
 * declaration order, so when two entries match equally the earlier one wins.
 */
package se.valtatix.phone;

import java.util.ArrayList;

public enum SupportedDimension {

    r320x240(320, 240),
    r240x320(240, 320),
    r480x300(480, 300),
    r300x480(300, 480),
	r640x360(640, 360),
	r360x640(360, 640),
	r640x400(640, 400),
	r400x640(400, 640),
	r640x480(640, 480),
	r480x640(480, 640),
	r800x600(800, 600),
	r600x800(600, 800),
	r1024x768(1024, 768),
	r768x1024(768, 1024),
	r1280x720(1280, 720),
	r720x1280(720, 1280),
	r1050x1680(1050, 1680),
	r1680x1050(1680, 1050),
	r1080x1920(1080, 1920),
	r1920x1080(1920, 1080),
	r1200x1920(1200, 1920),
	r1920x1200(1920, 1200),
    r1440x2560(1440, 2560),
    r2560x1440(2560, 1440),
	UNKNOWN(0, 0);
	
	/**
	 * The largest difference allowed between two width/height ratios. 1280x720 and 1920x1080 both
	 * give 1.7778 and match, while 1.6 entries such as 1920x1200 do not; UNKNOWN's 0/0 is NaN, so
	 * it never matches.
	 */
	private static final double ASPECT_RATIO_TOL = 0.01;
	
    public final int width;
    public final int height;
    public final float aspectratio;
    final int pixels;
    
    SupportedDimension(int w, int h) {
        width = w;
        height = h;
        aspectratio = (float)w / (float)h;
        pixels = w * h;
    }
    
    @Override
    public String toString() {
        return width + "x" + height;
    }
    
    public static SupportedDimension get(int width, int height) {
        for (SupportedDimension dim : values()) {
            if (dim.width == width && dim.height == height) {
                return dim;
            }
        }
        return UNKNOWN;
    }
    
    /**
     * Among entries with a matching ratio, picks the largest one not above the requested pixel
     * count. It starts from r640x480 and stops early on an exact pixel match. For 1920x1080:
     * r640x360 is skipped as smaller than the pick, r1280x720 is taken, then r1920x1080 equals
     * 2073600 and ends the loop. With no matching ratio, as for 100x100, it returns r640x480.
     */
    public static SupportedDimension bestFitSupportedDimension(int width, int height) {
        float aspectratio = (float)width / (float)height;
        int pixels = width * height;
        SupportedDimension bestFit = r640x480;
        for (SupportedDimension dim : values()) {
            float delta = Math.abs(dim.aspectratio - aspectratio);
            if (delta < ASPECT_RATIO_TOL) {
                if (dim.pixels > bestFit.pixels) {
                    if (dim.pixels == pixels) { 
                        bestFit = dim;
                        break;
                    }
                    else if (dim.pixels < pixels) {
                        bestFit = dim;
                    }
                }                
            }
        }
        return bestFit;
    }
    
    public static SupportedDimension[] aspectValues(int width, int height) {
    	ArrayList<SupportedDimension> list = new ArrayList<SupportedDimension>();
         float aspectratio = (float)width / (float)height;
         for (SupportedDimension dim : values()) {
             float delta = Math.abs(dim.aspectratio - aspectratio);
             if (delta < ASPECT_RATIO_TOL) {
            	 list.add(dim);
             }
         }
         return list.toArray(new SupportedDimension[list.size()]);
    }
    
    public static boolean isSupported(int width, int height) {
        return get(width, height) != UNKNOWN;
    }
    
    public static SupportedDimension fromRGBAFrameSize(int framesize) {
        return fromPixels(framesize/4);
    }
    
    public static SupportedDimension fromYUY2FrameSize(int framesize) {
        return fromPixels(framesize/2);
    }
    
    /**
     * Both orientations of a size share a pixel count, so the one declared first is returned. For
     * example, a 1843200-byte YUY2 frame gives 921600 pixels and r1280x720.
     */
    private static SupportedDimension fromPixels(int pixels) {
        for (SupportedDimension d : values()) {
            if (pixels == d.pixels) {
                return d;
            }
        }
        return SupportedDimension.UNKNOWN;
    }
}
