/*
 * Samples traffic of each registered video session about once per second. A daemon thread, started
 * by start, reads each session's RTCP statistics and feeds the tx and rx byte totals into two
 * ByteSamplers. These turn successive totals into latest, minimum, maximum and mean bytes per
 * second. Every 15th round the rates are logged with the latest RTCP detail and stream info.
 * Sessions live in a ConcurrentHashMap, so they can be registered or removed while the thread
 * iterates.
 */
package se.valtatix.phone;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.pjsua.pjmedia_rtcp_stat;

/**
 * Samples statistics at regular intervals
 */
class StatTracker {
    private static final Logger LOG = LoggerFactory.getLogger(StatTracker.class);
    /**
     * count starts at 1, so the first log comes on the 15th round, roughly 15 seconds after start.
     */
    private final static int LOG_EVERY_N_SAMPLE = 15;

    /**
     * The sample thread writes these values and other threads read them, so the fields are
     * volatile. They are not updated together atomically.
     */
    public static class ByteSampler {
        /**
         * Byte rate since the previous call, scaled to one second. For example, 51200 bytes over
         * 500 ms gives 102400 B/s. The first call after creation or reset only records a baseline
         * and is not counted as a sample.
         */
        private void register(final int total) {
            long t0 = mLastTimeMs;
            long t1 = System.currentTimeMillis();

            if (t0 != 0) {
                mLastBytesPerSecond = (int) ((1000.0 / (t1 - t0)) * (total - mLastTotal));
                mMax = Math.max(mLastBytesPerSecond, mMax);
                mMin = Math.min(mLastBytesPerSecond, mMin);
                mSumBytesPerSecond += mLastBytesPerSecond;
                ++mNumSamples;
            }

            mLastTotal = total;
            mLastTimeMs = t1;
        }

        public int getLatestBytesPerSecond() {
            return mLastBytesPerSecond;
        }

        /**
         * Mean of the rates recorded so far; 0 while only the baseline has been recorded.
         */
        public int getMean() {
            return mNumSamples == 0 ? 0 : (int) (mSumBytesPerSecond / mNumSamples);
        }

        public int getMax() {
            return mMax;
        }

        public int getMin() {
            return mMin;
        }

        @Override
        public String toString() {
            return String.format("Latest %3.1f KB/s, Max %3.1f KB/s, Mean %3.1f KB/s, Min %3.1f KB/s", 
                    toKB(getLatestBytesPerSecond()), 
                    toKB(getMax()), 
                    toKB(getMean()),
                    toKB(getMin()));
        }

        private float toKB(int bytes) {
            // mMin stays at Integer.MAX_VALUE until a rate is recorded, and prints as 0 instead of
            // a huge number.
            if (bytes == Integer.MAX_VALUE) {
                return 0;
            }
            return (bytes / 1024.0f);
        }

        /**
         * Clearing mLastTimeMs makes the next register call a new baseline instead of a rate.
         */
        void reset() {
            mNumSamples = 0;
            mLastTotal = 0;
            mMax = 0;
            mMin = Integer.MAX_VALUE;
            mLastBytesPerSecond = 0;
            mSumBytesPerSecond = 0;
            mLastTimeMs = 0;
        }

        private volatile int mNumSamples = 0;
        private volatile int mLastTotal = 0;
        private volatile int mMax = 0;
        private volatile int mMin = Integer.MAX_VALUE;
        private volatile int mLastBytesPerSecond = 0;
        private volatile long mSumBytesPerSecond = 0;
        private volatile long mLastTimeMs;
    }

    /**
     * Pairs the tx and rx rate samplers of one session with the last RTCP stat seen for it.
     */
    private static class StreamSampler {
        private StreamSampler() {

        }

        /**
         * The first line holds the computed rates; the second holds the raw counters of the most
         * recent RTCP stat, once one has been seen.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            pjmedia_rtcp_stat stat = mLatestSample.get();
            sb.append("Tx: ").append(mTx.toString()).append(" ------------- Rx: ").append(mRx.toString()).append("\n");
            if (stat != null) {
                StreamStatistics tx = new StreamStatistics(stat.tx);
                StreamStatistics rx = new StreamStatistics(stat.rx);

                sb.append("Tx: ").append(tx.toString()).append(" Rx: ").append(rx.toString());
            }
            return sb.toString();
        }

        private void reset() {
            mTx.reset();
            mRx.reset();
        }

        /**
         * Returns false for a null stat, so the caller skips logging for that round.
         */
        private boolean register(final pjmedia_rtcp_stat stat) {
            if (stat != null) {
                mRx.register(stat.rx.bytes);
                mTx.register(stat.tx.bytes);
                mLatestSample.set(stat);
                return true;
            }
            else {
                LOG.warn("No stats available. Ignoring.");
            }
            return false;
        }

        private final ByteSampler mTx = new ByteSampler();
        private final ByteSampler mRx = new ByteSampler();
        private final AtomicReference<pjmedia_rtcp_stat> mLatestSample = new AtomicReference<pjmedia_rtcp_stat>();
    }

    public StatTracker() {

    }

    public void start() {
        mSampleThread.start();
    }

    public void registerVideoStream(VideoStreamingSession stream) {
        mStreams.put(stream, new StreamSampler());
    }

    public void unregisterVideoStream(VideoStreamingSession stream) {
        mStreams.remove(stream);
    }

    /**
     * Unknown sessions are ignored. The next sample after a reset only sets a new baseline.
     */
    public void resetVideoStream(VideoStreamingSession stream) {
        StreamSampler sampler = mStreams.get(stream);
        if (sampler != null) {
            sampler.reset();
        }
    }

    /**
     * The warning covers a session removed during iteration as well as one with no RTCP stat yet.
     */
    private void handleStreamSample(VideoStreamingSession vss, boolean print) {
        final pjmedia_rtcp_stat rtcpStat = vss.getRtcpStat();
        final StreamSampler streamSampler = mStreams.get(vss);
        if (streamSampler != null && rtcpStat != null) {
            if (streamSampler.register(rtcpStat)) {
                final VideoStream.VideoStreamInfo streamInfo = vss.getStreamInfo();
                if (streamInfo != null && print) {
                    LOG.info("=== " + streamSampler.toString() + " Stream: [\n" +
                            streamInfo.dumpToString() + " ]");
                }
            }
        }
        else {
            LOG.warn("Skipping video stream statistics sample");
        }
    }

    private final Map<VideoStreamingSession, StreamSampler> mStreams = new ConcurrentHashMap<VideoStreamingSession, StreamSampler>();
    /**
     * Created with the tracker but idle until start. A second start call throws
     * IllegalThreadStateException as for any Thread.
     */
    private final Thread mSampleThread = new Thread() {
        { 
            setDaemon(true);
            setName("video-stat-tracker-thread"); 
        }

        @Override public void run() {
            try {
                int count = 0;
                while (!isInterrupted()) {
                    ++count;
                    for (VideoStreamingSession vs : mStreams.keySet()) {
                        handleStreamSample(vs, count % LOG_EVERY_N_SAMPLE == 0);
                    }
                    // Rounds are one second apart plus the time spent sampling. An interrupt here
                    // ends the loop through the catch below.
                    Thread.sleep(1000);
                }
            }
            catch (InterruptedException e) {
                LOG.warn("Stream sampler was interrupted");
            }
        }
    };
}
