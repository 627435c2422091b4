/*
 * Converts pixel formats and resizes images through the native scaler, keeping one cached context
 * and two reusable native buffers per instance. scale copies Java arrays into native memory,
 * converts them, and copies the result back, while scale_direct works on caller-supplied native
 * pointers. Both methods are synchronized because they share the context and buffers, and finalize
 * frees the context.
 */
package se.valtatix.ffmpeg;

import static se.valtatix.ffmpeg.FFmpeg.SWS_BICUBIC;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import se.valtatix.ffmpeg.FFmpeg.I;
import se.valtatix.ffmpeg.FFmpeg.SwsContextPointer;

public class Scaler {

    private SwsContextPointer ctx;
    private Memory src_buf;
    private Memory dst_buf;

    public Scaler() {
        ctx = new SwsContextPointer();
    }

    public synchronized int scale(
        byte[] src, int srcFormat, int src_width, int src_height,
        byte[] dst, int dstFormat, int dst_width, int dst_height)
    {
        // Buffers only grow. For example, a 1000-byte buffer is reused for a 600-byte frame but
        // replaced for a 1200-byte one.
        if (src_buf == null || src_buf.size() < src.length)
            src_buf = new Memory(src.length);
        if (dst_buf == null || dst_buf.size() < dst.length)
            dst_buf = new Memory(dst.length);

        // The returned context is stored back, so the next call passes it in again and finalize
        // frees the latest one.
        ctx = I.INSTANCE.tvx_sw_getCachedContext(ctx,
                src_width, src_height, srcFormat,
                dst_width, dst_height, dstFormat,
                SWS_BICUBIC);

        try {
            src_buf.write(0, src, 0, src.length);
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("src_width=" + src_width + ", src_height=" + src_height);
            throw e;
        }
        int res = I.INSTANCE.tvx_sw_scale(ctx,
                src_width, src_height, srcFormat,
                dst_width, dst_height, dstFormat,
                SWS_BICUBIC, src_buf, dst_buf);

        // Copies back all dst.length bytes, so dst must be sized for the output format and
        // dimensions.
        dst_buf.read(0, dst, 0, dst.length);

        return res;
    }

    public synchronized int scale_direct(Pointer src, int srcFormat, int src_width, int src_height,
            Pointer dst, int dstFormat, int dst_width, int dst_height)
    {
        ctx = I.INSTANCE.tvx_sw_getCachedContext(ctx,
                src_width, src_height, srcFormat,
                dst_width, dst_height, dstFormat,
                SWS_BICUBIC);


        return I.INSTANCE.tvx_sw_scale(ctx,
                src_width, src_height, srcFormat,
                dst_width, dst_height, dstFormat,
                SWS_BICUBIC, src, dst);
    }

    @Override
    protected void finalize() throws Throwable {
        if (ctx != null) {
            FFmpeg.sws_freeContext(ctx);
            ctx = null;
        }
    }
}
