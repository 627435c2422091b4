/*
 * The project's native helpers for se.valtatix.ffmpeg (FFmpeg and Scaler bind them from the
 * process): libavutil's pixel format values and whole-picture scaling over libswscale. Built into
 * libpjsua.so, linked with libswscale and libavutil.
 */
#include <stdint.h>
#include <libavutil/imgutils.h>
#include <libavutil/pixfmt.h>
#include <libswscale/swscale.h>

int getPIX_FMT_BGR32_value(void)
{
	return AV_PIX_FMT_BGR32;
}

int getPIX_FMT_BGR32_1_value(void)
{
	return AV_PIX_FMT_BGR32_1;
}

int getPIX_FMT_RGB32_value(void)
{
	return AV_PIX_FMT_RGB32;
}

int getPIX_FMT_RGB32_1_value(void)
{
	return AV_PIX_FMT_RGB32_1;
}

int getPIX_FMT_RGB24_value(void)
{
	return AV_PIX_FMT_RGB24;
}

/* libswscale's cached context for these sizes and formats: ctx itself when it still fits, else a
 * new one (ctx is freed). */
struct SwsContext *tvx_sw_getCachedContext(struct SwsContext *ctx,
	int in_w, int in_h, int in_fmt, int out_w, int out_h, int out_fmt, int method)
{
	return sws_getCachedContext(ctx, in_w, in_h, in_fmt, out_w, out_h, out_fmt, method,
		NULL, NULL, NULL);
}

/* Scales one whole picture from src to dst, each a tightly packed buffer of its format (planar
 * formats plane after plane). Returns the height of the output slice, or a negative value. */
int tvx_sw_scale(struct SwsContext *ctx,
	int in_w, int in_h, int in_fmt, int out_w, int out_h, int out_fmt, int method,
	const uint8_t *src, uint8_t *dst)
{
	uint8_t *src_data[4], *dst_data[4];
	int src_stride[4], dst_stride[4];

	if (!ctx || !src || !dst)
		return -1;
	if (av_image_fill_arrays(src_data, src_stride, src, in_fmt, in_w, in_h, 1) < 0)
		return -1;
	if (av_image_fill_arrays(dst_data, dst_stride, dst, out_fmt, out_w, out_h, 1) < 0)
		return -1;
	return sws_scale(ctx, (const uint8_t * const *) src_data, src_stride, 0, in_h,
		dst_data, dst_stride);
}
