/*
 * Integer codes 0 to 4: unknown, natural, or rotation by 90, 180 or 270 degrees.
 */
package se.valtatix.pjsua;

public interface pjmedia_orient {
public static final int PJMEDIA_ORIENT_UNKNOWN = 0;
public static final int PJMEDIA_ORIENT_NATURAL = 1;
public static final int PJMEDIA_ORIENT_ROTATE_90DEG = 2;
public static final int PJMEDIA_ORIENT_ROTATE_180DEG = 3;
public static final int PJMEDIA_ORIENT_ROTATE_270DEG = 4;
}
