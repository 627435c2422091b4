/*
 * Manages one video session: a Transport that lasts until shutdown and at most one VideoStream at
 * a time. Every state-changing method is synchronized, so start, resume, pause and shutdown never
 * overlap. The constructor picks a local IPv4 address and creates the Transport. start creates and
 * starts a VideoStream, pause stops and drops it but keeps the Transport so start or resume can
 * build a new one, and shutdown pauses if needed, then closes the Transport. Most work is handed
 * as a Callable to pjsua.syncOnRegistered, and a public statistics map collects stream info
 * between pauses.
 */
package se.valtatix.phone;

import com.sun.jna.Platform;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.pjsua.custom.VideoConsumerCallback;
import se.valtatix.pjsua.pj_pool_t;
import se.valtatix.pjsua.pjmedia_rtcp_stat;
import se.valtatix.pjsua.pjsua;

public class VideoStreamingSession
{
    private final static Logger LOG = LoggerFactory.getLogger(VideoStreamingSession.class);

    private VideoStream mVideoStream;
    private CaptureDevice mCaptureDevice;
    private VideoConsumerCallback mDecodeFrameSink;

    private Transport mTransport;
    private pj_pool_t mPool;

    /**
     * Returns the first IPv4, non-loopback address of the first interface that is up, not loopback
     * and not virtual, in enumeration order. Returns null when none matches or when listing the
     * interfaces throws SocketException.
     */
    private static final InetAddress getLocalIP4Addr()
    {
        try
        {
            for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); )
            {
                NetworkInterface ni = networkInterfaces.nextElement();

                if (!ni.isLoopback() && ni.isUp() && !ni.isVirtual())
                {
                    for (Enumeration<InetAddress> inetAddresses = ni.getInetAddresses(); inetAddresses.hasMoreElements(); )
                    {
                        InetAddress addr = inetAddresses.nextElement();

                        if (addr instanceof Inet4Address &&
                            !addr.isLoopbackAddress())
                        {
                            return addr;
                        }
                    }
                }
            }
        }
        catch (SocketException se)
        {
            LOG.error("Failed to lookup IPv4 address", se);
        }

        return null;
    }

    /**
     * Throws IllegalStateException when no local IPv4 address is found; otherwise the Transport is
     * built from that address, the local port and the remote endpoint.
     */
    VideoStreamingSession(
        pj_pool_t pool,
        final int localport,
        final String remote_ip,
        final int remote_port)
    {
        mPool = pool;

        InetAddress localaddr = getLocalIP4Addr();

        if (localaddr == null)
        {
            throw new IllegalStateException("Failed to look up local IPv4 address");
        }

        final String hostAddr = localaddr.getHostAddress();

        mTransport = pjsua.syncOnRegistered(new Callable<Transport>()
        {
            @Override
            public Transport call() throws Exception
            {
                return new Transport(
                    hostAddr,
                    localport,
                    remote_ip,
                    remote_port);
            }
        });
    }

    /**
     * Each rejected precondition only logs a warning and falls through to return false. Once
     * accepted, the result is whatever VideoStream.start returns.
     */
    synchronized public boolean start(
        final CaptureDevice captureDevice,
        final VideoConsumerCallback decodedFrameSink)
    {
        if (captureDevice == null &&
            decodedFrameSink == null)
        {
            LOG.warn("Stream must be encoding, decoding or both");
        }
        else if (mVideoStream != null)
        {
            LOG.warn("Video stream already exists");
        }
        else if (captureDevice != null &&
            !captureDevice.isOpen())
        {
            LOG.warn("The capture device has not been opened");
        }
        else
        {
            mCaptureDevice = captureDevice;
            mDecodeFrameSink = decodedFrameSink;
            // Assigned before the stream is started and not cleared when start returns false, so a
            // later start warns that the stream exists until pause removes it.
            mVideoStream = new VideoStream(mPool, mTransport);

            return pjsua.syncOnRegistered(new Callable<Boolean>()
            {
                @Override
                public Boolean call() throws Exception
                {
                    return mVideoStream.start(captureDevice, decodedFrameSink);
                }
            });
        }

        return false;
    }

    /**
     * Reuses the frame sink stored by the last accepted start with a new capture device; calling
     * the synchronized start from here is allowed because Java monitors are reentrant.
     */
    synchronized public boolean resume(
        CaptureDevice captureDevice)
    {
        return start(captureDevice, mDecodeFrameSink);
    }

    /**
     * Blocks until the streaming session has been paused (but not shut down).
     * Can be resumed by calling start(...) again.
     *
    * @return true if the video streaming session was successfully paused
     */
    synchronized public boolean pause()
    {
        if (mVideoStream == null)
        {
            LOG.warn("Video streaming session has already been paused");
            return false;
        }

        // Cleared first so entries gathered for the stream being stopped do not outlive it.
        statistics.clear();

        boolean success;

        // On macOS detachStream runs on the calling thread; on other platforms it goes through
        // syncOnRegistered.
        if (Platform.isMac())
        {
            success = detachStream();
        }
        else
        {
            success = pjsua.syncOnRegistered(new Callable<Boolean>()
            {
                @Override
                public Boolean call() throws Exception
                {
                    return detachStream();
                }
            });
        }

        return success;
    }

    /**
     * The capture device is stopped around the stream stop and restarted afterwards. The result
     * reflects only the stream stop; capture device failures are just logged.
     */
    private boolean detachStream()
    {
        boolean success = true;
        boolean reopen = false;

        /**
         * Temporarily stop the capture device while the video stream is
         * stopped, and re-start it afterwards.
         */
        if (mCaptureDevice != null)
        {
            // Remembers whether the device was open, so only a device this method stopped is
            // started again.
            reopen = mCaptureDevice.isOpen();

            if (reopen)
            {
                if (!mCaptureDevice.stop())
                {
                    LOG.warn("Failed to temporarily close the capture device");
                }
            }
        }

        if (mVideoStream.stop())
        {
            // Cleared only after a successful stop; on failure the stream stays, so pause can be
            // retried and start still refuses to create a second one.
            mVideoStream = null;
        }
        else
        {
            LOG.error("Failed to stop video stream");
            success = false;
        }

        if (reopen)
        {
            if (!mCaptureDevice.start())
            {
                LOG.warn("Failed to re-start the capture device after temporarily closing it");
            }
        }

        return success;
    }

    synchronized public boolean shutdown()
    {
        if (mTransport == null)
        {
            LOG.warn("Streaming session has already been shut down");
            return false;
        }

        LOG.debug("Video streaming session is shutting down");

        // Pause runs before the transport is closed. A session that is already paused has no
        // stream left to stop, and counts as stopped.
        boolean paused = mVideoStream == null || pause();

        boolean closed = pjsua.syncOnRegistered(new Callable<Boolean>()
        {
            public Boolean call() throws Exception
            {
                return mTransport.close();
            }
        });

        // Cleared even when close fails, so any later shutdown returns false at the null check.
        mTransport = null;

        if (!paused) LOG.error("Failed to stop video streaming session");
        if (!closed) LOG.error("Failed to close video streaming session transport");

        return paused && closed;
    }

    /**
     * Both the null check and the native query run inside the Callable given to syncOnRegistered.
     */
    synchronized public boolean isRunning()
    {
        return pjsua.syncOnRegistered(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                return mVideoStream != null && mVideoStream.isRunning();
            }
        });
    }

    synchronized public boolean sendKeyframe()
    {
        LOG.info("Sending keyframe");

        return pjsua.syncOnRegistered(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                if (mVideoStream != null)
                {
                    return mVideoStream.sendKeyframe();
                }

                return false;
            }
        });
    }

    /**
     * Runs on the calling thread, not through syncOnRegistered. Each successful call overwrites
     * the "Stream info" entry in statistics with a fresh dump.
     */
    synchronized public VideoStream.VideoStreamInfo getStreamInfo()
    {
        if (mVideoStream != null)
        {
            VideoStream.VideoStreamInfo streamInfo = mVideoStream.getStreamInfo();

            if (streamInfo != null)
            {
                statistics.put("Stream info", streamInfo.dumpToString());
                return streamInfo;
            }
        }
        return null;
    }

    /**
     * Synchronized, so a pause cannot stop the stream while it is read. Waits at most 250 ms; a
     * timeout, an interruption or a thrown exception all yield null.
     */
    synchronized pjmedia_rtcp_stat getRtcpStat()
    {
        FutureTask<pjmedia_rtcp_stat> task =
            pjsua.asyncOnRegistered(new Callable<pjmedia_rtcp_stat>()
            {
                @Override
                public pjmedia_rtcp_stat call() throws Exception
                {
                    if (mVideoStream != null)
                    {
                        return mVideoStream.getRtcpStat();
                    }

                    return null;
                }
            });

        try
        {
            return task.get(250, TimeUnit.MILLISECONDS);
        }
        catch (Exception e)
        {
            LOG.error("Failed to retrieve video stream RTCP statistics");
            return null;
        }
    }

    /**
     * A concurrent map because it is public and read outside the synchronized methods;
     * getStreamInfo writes to it and pause empties it.
     */
    public final ConcurrentMap<String, Object> statistics = new ConcurrentHashMap<>();
}
