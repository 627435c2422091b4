/*
 * Builds and runs an H264 video stream over a given Transport. It can send frames from a
 * CaptureDevice, hand decoded frames to a VideoConsumerCallback through a VideoForwarder, or do
 * both. start picks the media direction from which of its two arguments are non-null, fills a
 * pjmedia_vid_stream_info with default codec parameters adjusted to the capture format, and
 * creates the native stream. It then connects the encoding port to the capture device and the
 * decoding port to the forwarder before starting the stream. stop undoes those connections and
 * destroys the stream, and the query methods act only while video_stream is set.
 */
package se.valtatix.phone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.pjsua.custom.VideoConsumerCallback;
import se.valtatix.pjsua.pj_pool_t;
import se.valtatix.pjsua.pjmedia_dir;
import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_port;
import se.valtatix.pjsua.pjmedia_rtcp_stat;
import se.valtatix.pjsua.pjmedia_type;
import se.valtatix.pjsua.pjmedia_vid_codec_info;
import se.valtatix.pjsua.pjmedia_vid_codec_param;
import se.valtatix.pjsua.pjmedia_vid_stream;
import se.valtatix.pjsua.pjmedia_vid_stream_info;
import se.valtatix.pjsua.pjsua;

class VideoStream
{
    private final static Logger LOG = LoggerFactory.getLogger(VideoStream.class);

    /**
     * Written into the decoding format as DEFAULT_DEC_FPS/1 frames per second by createCodecParam.
     */
    private static final int DEFAULT_DEC_FPS = 25;

    /**
     * Created once in the constructor and reused by each start/stop pair: startDecoding starts it
     * and stopDecoding stops it.
     */
    private VideoForwarder mDecodingVideoForwarder;
    /**
     * Set only after the encoding port was connected, so stopEncoding disconnects from the same
     * device and skips the disconnect when encoding never started.
     */
    private CaptureDevice mCaptureDevice;
    private final Transport mTransport;
    /**
     * Kept after start so isRunning asks the native stream about the same direction the stream was
     * created with.
     */
    private pjmedia_vid_stream_info stream_info;
    /**
     * Volatile because the key-frame thread started in startEncoding reads it through sendKeyframe
     * and isRunning, while start sets it and stop clears it on another thread.
     */
    private volatile pjmedia_vid_stream video_stream;
    private final pj_pool_t mPool;

    public static class VideoStreamInfo
    {
        /**
         * Comes from pjmedia_vid_stream_get_info in getStreamInfo, so it holds the values the
         * running stream reports.
         */
        private final pjmedia_vid_stream_info mInfo;

        private VideoStreamInfo(pjmedia_vid_stream_info info)
        {
            mInfo = info;
        }

        public String dumpToString()
        {
            return "codec_info: {\n" +
                pjsua.dumpCodecInfo(mInfo.codec_info) + "\n" +
                "}\n" +
                "codec_param: {\n" +
                pjsua.dumpCodecParam(mInfo.codec_param) + "\n" +
                "}";
        }

        /**
         * Width and height come from the decoding format in codec_param, and the third value is
         * that format's id.
         */
        public FormatDescription getDecSize()
        {
            return new FormatDescription(
                mInfo.codec_param.dec_fmt.det.vid.size.w,
                mInfo.codec_param.dec_fmt.det.vid.size.h,
                mInfo.codec_param.dec_fmt.id);
        }

        /**
         * Same as getDecSize but for the encoding format, whose size createCodecParam copied from
         * the capture device.
         */
        public FormatDescription getEncSize()
        {
            return new FormatDescription(
                mInfo.codec_param.enc_fmt.det.vid.size.w,
                mInfo.codec_param.enc_fmt.det.vid.size.h,
                mInfo.codec_param.enc_fmt.id);
        }
    }

    /**
     * The one-element array is the native out-parameter that receives the port. A non-zero status
     * is logged and turned into null, which every caller treats as failure.
     */
    private static pjmedia_port getPort(pjmedia_vid_stream stream, int direction)
    {
        pjmedia_port[] p_port = new pjmedia_port[1];

        int status = pjsua.I.INSTANCE.pjmedia_vid_stream_get_port(stream, direction, p_port);

        if (status == 0)
        {
            return p_port[0];
        }

        LOG.error("Failed to retrieve port (" + direction + "): " + pjsua.lookup_error(status));

        return null;
    }

    /**
     * Only stores the pool and transport and makes the forwarder; no native stream exists until
     * start.
     */
    VideoStream(
        pj_pool_t pool,
        Transport transport)
    {
        mPool = pool;
        mTransport = transport;
        mDecodingVideoForwarder = new VideoForwarder(mPool);
    }

    /**
     * Returns false without touching native state when both arguments are null, and throws
     * IllegalStateException for a capture device that is not open. For example, a non-null
     * captureDevice with a null decodedFrameSink gives PJMEDIA_DIR_ENCODING, and only the encoding
     * port gets connected.
     */
    boolean start(
        final CaptureDevice captureDevice,
        final VideoConsumerCallback decodedFrameSink)
    {
        final boolean success;

        // Media direction: 1 = encoding, 2 = decoding, 3 = both
        int direction;
        if (captureDevice != null &&
            decodedFrameSink != null)
        {
            direction = pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING;
        }
        else if (captureDevice != null)
        {
            direction = pjmedia_dir.PJMEDIA_DIR_ENCODING;
        }
        else if (decodedFrameSink != null)
        {
            direction = pjmedia_dir.PJMEDIA_DIR_DECODING;
        }
        else
        {
            return false;
        }

        if (captureDevice != null &&
            !captureDevice.isOpen())
        {
            throw new IllegalStateException("Capture device is not open");
        }

        // The same H264 payload type is used for both receiving and sending.
        pjmedia_vid_codec_info codec_info = pjsua.findCodecInfoByName("H264");

        pjmedia_vid_codec_param.ByReference codec_param =
            createCodecParam(captureDevice, codec_info);

        stream_info = new pjmedia_vid_stream_info();
        stream_info.type = pjmedia_type.PJMEDIA_TYPE_VIDEO;
        stream_info.dir = direction;
        stream_info.codec_info = codec_info;
        stream_info.rx_pt = codec_info.pt;
        stream_info.tx_pt = codec_info.pt;
        // A random synchronization source id is drawn for each stream created.
        stream_info.ssrc = pjsua.pj_rand();
        stream_info.rem_addr = mTransport.getSockAddr();
        stream_info.codec_param = codec_param;

        pjmedia_vid_stream[] streams = new pjmedia_vid_stream[1];

        LOG.debug("Creating stream\n>>\ncodec_info:\n" + pjsua.dumpCodecInfo(codec_info) + "\n" + "codec_param:\n" + pjsua.dumpCodecParam(codec_param) + "\n<<");

        // On success streams[0] holds the new stream, and video_stream is assigned only then, so
        // after a failed create isRunning and sendKeyframe keep returning false.
        int status = pjsua.I.INSTANCE.pjmedia_vid_stream_create(
            pjsua.pjsua_get_pjmedia_endpt(),
            mPool,
            stream_info,
            mTransport.getTransport(),
            null,
            streams
        );

        if (status == 0)
        {
            video_stream = streams[0];
            // Collects the failure of either direction without skipping the other, so decoding is
            // still attempted when encoding failed.
            boolean error = false;

            if (captureDevice != null)
            {
                if (startEncoding(captureDevice))
                {
                    LOG.debug("Encoding started");
                    mCaptureDevice = captureDevice;
                }
                else
                {
                    LOG.error("Failed to start encoding video stream");
                    error = true;
                }
            }

            if (decodedFrameSink != null)
            {
                if (startDecoding(decodedFrameSink))
                {
                    LOG.debug("Decoding started");
                }
                else
                {
                    LOG.error("Failed to start decoding video stream");
                    error = true;
                }
            }

            // Runs after the ports are connected, and also when one direction failed; the error
            // flag, like a failed stream start, still makes start return false.
            status = pjsua.pjmedia_vid_stream_start(video_stream);

            if (status == 0)
            {
                LOG.debug("Video stream started");
            }
            else
            {
                LOG.error("Failed to start video stream: " + pjsua.lookup_error(status));
            }

            // Worked case: encoding connects, decoding fails and the stream starts with status 0,
            // which gives error=true and therefore success=false.
            success = !error && status == 0;
        }
        else
        {
            LOG.error("Failed to create video stream: " + pjsua.lookup_error(status));
            success = false;
        }

        return success;
    }

    /**
     * Ports are detached before the stream is destroyed, because getPort needs the live stream.
     * Returns true only if encoding, decoding and destroy all succeed. The destroyed stream is
     * forgotten, so later calls find no stream.
     */
    boolean stop()
    {
        // stopDecoding runs even when stopEncoding failed, so both directions are always attempted
        // before the destroy.
        boolean enc = stopEncoding(mCaptureDevice);
        boolean dec = stopDecoding();

        int status = pjsua.pjmedia_vid_stream_destroy(video_stream);
        video_stream = null;

        if (status != 0)
        {
            LOG.error("Failed to destroy video stream: " + pjsua.lookup_error(status));
        }

        return (enc && dec && status == 0);
    }

    /**
     * Starts the forwarder first, for I420 frames with the other arguments as passed, then
     * connects the stream's decoding port to it as a slave. Returns true only when both steps
     * succeed.
     */
    private boolean startDecoding(
        VideoConsumerCallback remoteSink)
    {
        boolean success = false;

        if (mDecodingVideoForwarder.start(
            remoteSink,
            pjsua.FOUR_CC("I420"),
            0,
            0,
            true))
        {
            LOG.debug("Remote video forwarder started");

            pjmedia_port decoding_port = getPort(video_stream, pjmedia_dir.PJMEDIA_DIR_DECODING);

            if (decoding_port != null &&
                mDecodingVideoForwarder.connectSlavePort(decoding_port))
            {
                LOG.debug("Video stream decoding port connected to remote video forwarder");
                success = true;
            }
            else
            {
                LOG.error("Failed to connect video stream decoding port to remote video forwarder (" + decoding_port + ")");
            }
        }
        else
        {
            LOG.error("Failed to start remove video forwarder");
        }

        return success;
    }

    /**
     * Only stops the forwarder; the stream's decoding port is not disconnected here.
     */
    private boolean stopDecoding()
    {
        boolean stopped = mDecodingVideoForwarder._stop();

        if (stopped)
        {
            LOG.debug("Remote video forwarder stopped");
        }
        else
        {
            //TODO: Is there any point stopping the decoding port?
            LOG.warn("Remote video forwarder not stopped");
        }

        return stopped;
    }

    /**
     * Connects the stream's encoding port to the capture device as a slave and returns false if
     * the port is missing or the connect fails; only on success is a key-frame thread launched.
     */
    private boolean startEncoding(
        CaptureDevice captureDevice)
    {
        pjmedia_port enc_port = getPort(video_stream, pjmedia_dir.PJMEDIA_DIR_ENCODING);

        if (enc_port != null &&
            captureDevice.connectSlavePort(enc_port))
        {
            // Send a key frame shortly after encoding has started
            new Thread()
            {
                {
                    // A daemon thread, so a pending key-frame send does not keep the JVM alive.
                    setDaemon(true);
                    setName("automatic-keyframe-thread");
                }

                @Override
                public void run()
                {
                    try
                    {
                        // start calls pjmedia_vid_stream_start only after startEncoding returns,
                        // and sendKeyframe returns false until isRunning is true. The 500 ms wait
                        // lets the stream start before the key frame is requested.
                        Thread.sleep(500);

                        if (!sendKeyframe())
                        {
                            LOG.warn("Failed to send key frame when starting encoding");
                        }
                    }
                    catch (InterruptedException interruptedException)
                    {
                        LOG.error("Interrupted when sending key frame",
                            interruptedException);
                    }
                }
            }.start();

            return true;
        }

        return false;
    }

    /**
     * Returns true when no capture device was attached (nothing to disconnect), false when the
     * encoding port cannot be fetched.
     */
    private boolean stopEncoding(
        CaptureDevice captureDevice)
    {
        if (captureDevice == null)
        {
            return true;
        }

        pjmedia_port enc_port = getPort(video_stream, pjmedia_dir.PJMEDIA_DIR_ENCODING);

        if (enc_port == null)
        {
            return false;
        }

        return captureDevice.disconnectSlavePort(enc_port);
    }

    /**
     * Returns fresh native info on each call, or null when the stream is not running or the native
     * query fails.
     */
    VideoStreamInfo getStreamInfo()
    {
        if (isRunning())
        {
            pjmedia_vid_stream_info info = new pjmedia_vid_stream_info();

            int status = pjsua.pjmedia_vid_stream_get_info(video_stream, info);

            if (status == 0)
            {
                return new VideoStreamInfo(info);
            }
        }

        return null;
    }

    /**
     * Skips the native call and returns false when the stream is not running; a non-zero native
     * status is logged and also gives false.
     */
    boolean sendKeyframe()
    {
        if (isRunning())
        {
            int status = pjsua.pjmedia_vid_stream_send_keyframe(video_stream);

            if (status != 0)
            {
                LOG.error("Failed to send video stream keyframe: " + pjsua.lookup_error(status));
            }

            return (status == 0);
        }
        else
        {
            return false;
        }
    }

    /**
     * Only a native result of exactly 1 for the direction stored at start counts as running; a
     * null stream is never running.
     */
    boolean isRunning()
    {
        if (video_stream != null)
        {
            return 1 == pjsua.pjmedia_vid_stream_is_running(
                video_stream,
                stream_info.dir);
        }
        else
        {
            return false;
        }
    }

    /**
     * A non-zero native status yields null instead of a partly filled stat.
     */
    pjmedia_rtcp_stat getRtcpStat()
    {
        pjmedia_rtcp_stat stat = new pjmedia_rtcp_stat();

        if (pjsua.pjmedia_vid_stream_get_stat(video_stream, stat) == 0)
        {
            return stat;
        }

        return null;
    }

    /**
     * Starts from the codec manager's defaults for the codec and throws RuntimeException if they
     * cannot be read. It then overrides the encoding side from the capture device, if one is
     * given, and the decoding side from the largest SupportedDimension.
     */
    private static pjmedia_vid_codec_param.ByReference createCodecParam(
        CaptureDevice captureDevice,
        pjmedia_vid_codec_info codec)
    {
        pjmedia_vid_codec_param.ByReference/*pjmedia_vid_codec_param * */ codec_param =
            new pjmedia_vid_codec_param.ByReference();

        int status = pjsua.pjmedia_vid_codec_mgr_get_default_param(
            null,
            codec,
            codec_param);

        if (status != 0)
        {
            throw new RuntimeException("Result of vid_codec_mgr_get_default_param: " +
                (pjsua.lookup_error(status)));
        }

        if (captureDevice != null)
        {
            pjmedia_format format = captureDevice.getCaptureFormat();

            LOG.info("Capture format: " + pjsua.dumpMediaFormat(format));

            // Encoding size and frame rate are copied from the capture format so the encoder
            // matches what the device delivers.
            codec_param.enc_fmt.det.vid.size.w = format.det.vid.size.w;
            codec_param.enc_fmt.det.vid.size.h = format.det.vid.size.h;
            codec_param.enc_fmt.det.vid.fps.num = format.det.vid.fps.num;
            codec_param.enc_fmt.det.vid.fps.denum = format.det.vid.fps.denum;
            // The default bitrates are scaled in place: a default avg_bps of 256000 becomes
            // 512000, and a max_bps of 256000 becomes 768000.
            codec_param.enc_fmt.det.vid.avg_bps *= 2;
            codec_param.enc_fmt.det.vid.max_bps *= 3;
        }

        codec_param.ignore_fmtp = 1;

        // Keeps the value with the most pixels. Because the test is a strict greater-than, the
        // first of several equal maxima wins, and UNKNOWN stays if no value exceeds its pixel
        // count.
        SupportedDimension max = SupportedDimension.UNKNOWN;
        for (SupportedDimension dim : SupportedDimension.values())
        {
            if (dim.pixels > max.pixels)
            {
                max = dim;
            }
        }

        codec_param.dec_fmt.det.vid.size.w = max.width;
        codec_param.dec_fmt.det.vid.size.h = max.height;
        codec_param.dec_fmt.det.vid.fps.num = DEFAULT_DEC_FPS;
        codec_param.dec_fmt.det.vid.fps.denum = 1;

        return codec_param;
    }
}
