/*
 * Wraps a native pjmedia video tee port, created from a pool and a format, with room for up to
 * MAX_DESTINATION_COUNT destination ports. The constructor either creates the native port or
 * throws, so every instance holds a created tee. Adding and removing destinations turn the native
 * status into a boolean, and destroy releases the native port.
 */
package se.valtatix.phone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.pjsua.pj_pool_t;
import se.valtatix.pjsua.pjmedia_format;
import se.valtatix.pjsua.pjmedia_port;
import se.valtatix.pjsua.pjsua;

class VideoTeePort
{
    private final static Logger LOG = LoggerFactory.getLogger(VideoTeePort.class);

    /**
     * Passed to the native tee create call as the destination capacity.
     */
    private static final int MAX_DESTINATION_COUNT = 4;

    private final pjmedia_port tee_port;
    private final pjmedia_format format;

    public VideoTeePort(
        pj_pool_t pool,
        pjmedia_format format)
    {
        pjmedia_port[] tee_port = new pjmedia_port[1];

        int status = pjsua.I.INSTANCE.pjmedia_vid_tee_create(
            pool, format, MAX_DESTINATION_COUNT, tee_port);

        // Both fields are assigned only on status 0; any other status throws RuntimeException with
        // the looked-up error text.
        if (status == 0)
        {
            LOG.debug("Video tee port created [" + pjsua.dumpPort(tee_port[0]) + "]");
            this.tee_port = tee_port[0];
            this.format = format;
        }
        else
        {
            throw new RuntimeException("Couldn't create video tee port, result: " +
                (pjsua.lookup_error(status)));
        }
    }

    public pjmedia_port getTeePort()
    {
        return tee_port;
    }

    /**
     * A null target is rejected with IllegalArgumentException before any native call. Option 0 is
     * passed to the native add call, and true means status 0.
     */
    public boolean addSlavePort(pjmedia_port target)
    {
        if (target == null)
        {
            throw new IllegalArgumentException("Argument must not be null");
        }

        LOG.debug("Connecting: [" + pjsua.dumpPort(tee_port) + "] -> [" + pjsua.dumpPort(target) + "]");

        int status = pjsua.pjmedia_vid_tee_add_dst_port2(tee_port, 0, target);

        if (status == 0)
        {
            LOG.debug("Successfully added tee port " + tee_port + " destination " + target);
        }
        else
        {
            LOG.error("Unable to add tee port " + tee_port + " destination " + target + ": " +
                pjsua.lookup_error(status));
        }

        return (0 == status);
    }

    /**
     * Returns true only when the native remove reports status 0; other statuses are logged as
     * errors.
     */
    public boolean removeSlavePort(pjmedia_port target)
    {
        int status = pjsua.pjmedia_vid_tee_remove_dst_port(tee_port, target);

        if (status == 0)
        {
            LOG.debug("Successfully removed tee port " + tee_port + " destination " +  target);
        }
        else
        {
            LOG.error("Failed to remove tee destination port: " +pjsua.lookup_error(status));
        }

        return (0 == status);
    }

    /**
     * Returns true on status 0; a non-zero status from the native destroy is logged with its
     * looked-up error text.
     */
    public boolean destroy()
    {
        int status = pjsua.pjmedia_port_destroy(tee_port);

        if (status != 0)
        {
            LOG.error("Failed to destroy video tee port: " + pjsua.lookup_error(status));
        }

        return (status == 0);
    }

    /**
     * The same format object that was passed to the constructor and used to create the tee.
     */
    pjmedia_format getFormat()
    {
        return format;
    }
}
