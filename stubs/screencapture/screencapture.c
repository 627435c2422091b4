/*
 * Stand-in for the native screen grabber jnscreencapture (see README): only the grabScreen
 * overload that ScreenCapturer calls, (display index, x, y, width, height, pixels). It copies that
 * area of the root window of the X display in $DISPLAY into pixels, 4 bytes a pixel in the order
 * A, B, G, R (the pixel format 27 that ScreenCapturer scales the buffer as), alpha 255.
 */
#include <jni.h>
#include <stdint.h>
#include <X11/Xlib.h>
#include <X11/Xutil.h>

/* An X error (none is expected once the area is checked) makes XGetImage give NULL instead of
 * ending the process through Xlib's default handler. */
static int ignore_error(Display *dpy, XErrorEvent *ev)
{
	(void) dpy;
	(void) ev;
	return 0;
}

/* The 8-bit value of the channel that mask selects in pixel. */
static unsigned char channel(unsigned long pixel, unsigned long mask)
{
	int shift = 0, bits = 0;
	unsigned long v;
	if (!mask)
		return 0;
	while (!(mask & 1)) {
		mask >>= 1;
		shift++;
	}
	while (mask & (1UL << bits))
		bits++;
	v = (pixel >> shift) & mask;
	return bits >= 8 ? (unsigned char) (v >> (bits - 8)) : (unsigned char) (v * 255 / mask);
}

/* The display index selects the screen of the display. */
JNIEXPORT jboolean JNICALL
Java_net_java_dalvinix_communicator_impl_neomedia_imgstreaming_NativeScreenCapture_grabScreen__IIIII_3B(
	JNIEnv *env, jclass cls, jint display, jint x, jint y, jint w, jint h, jbyteArray pixels)
{
	Display *dpy;
	XImage *img;
	Screen *screen;
	jbyte *out;
	jboolean ok = JNI_FALSE;
	int i, j;
	(void) cls;

	if (!pixels || w <= 0 || h <= 0 || x < 0 || y < 0
	    || (*env)->GetArrayLength(env, pixels) / 4 / w < h)
		return JNI_FALSE;
	dpy = XOpenDisplay(NULL);
	if (!dpy)
		return JNI_FALSE;
	XSetErrorHandler(ignore_error);
	if (display < 0 || display >= ScreenCount(dpy))
		goto done;
	screen = ScreenOfDisplay(dpy, display);
	if (x + w > WidthOfScreen(screen) || y + h > HeightOfScreen(screen))
		goto done;
	img = XGetImage(dpy, RootWindowOfScreen(screen), x, y, w, h, AllPlanes, ZPixmap);
	if (!img)
		goto done;
	out = (*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
	if (out) {
		for (j = 0; j < h; j++) {
			jbyte *p = out + (size_t) j * w * 4;
			for (i = 0; i < w; i++, p += 4) {
				unsigned long px = XGetPixel(img, i, j);
				p[0] = (jbyte) 255;
				p[1] = (jbyte) channel(px, img->blue_mask);
				p[2] = (jbyte) channel(px, img->green_mask);
				p[3] = (jbyte) channel(px, img->red_mask);
			}
		}
		(*env)->ReleasePrimitiveArrayCritical(env, pixels, out, 0);
		ok = JNI_TRUE;
	}
	XDestroyImage(img);
done:
	XCloseDisplay(dpy);
	return ok;
}
