/*
 * Holds one direction's RTCP stream statistics as plain values, each read once in the constructor,
 * so later changes in the source do not show here. toString divides the loss-period and jitter
 * values by 1000 before printing them with a millisecond label.
 */
package se.valtatix.phone;

import se.valtatix.pjsua.pjmedia_rtcp_stream_stat;

public final class StreamStatistics {
    private long mReorder;
    private long mPackets;
    private long mLoss;
    private long mDuplicate;
    private long mDiscard;
    private long mBytes;

    // loss_period
    private int mPeriodLossMin;
    private int mPeriodLossMean;
    private int mPeriodLossMax;
    private int mPeriodLossLast;

    // jitter
    private int mJitterMin;
    private int mJitterMean;
    private int mJitterMax;
    private int mJitterLast;

    /**
     * stat must be non-null. The jitter and loss-period objects are fetched anew for each of their
     * four values.
     */
    StreamStatistics(final pjmedia_rtcp_stream_stat stat) {
        mBytes = stat.getBytes();
        mDiscard = stat.getDiscard();
        mDuplicate = stat.getDup();
        mLoss = stat.getLoss();
        mPackets = stat.getPackets();
        mReorder = stat.getReorder();

        mJitterLast = stat.getJitter().getLast();
        mJitterMax = stat.getJitter().getMax();
        mJitterMean = stat.getJitter().getMean();
        mJitterMin = stat.getJitter().getMin();

        mPeriodLossLast = stat.getLoss_period().getLast();
        mPeriodLossMax = stat.getLoss_period().getMax();
        mPeriodLossMean = stat.getLoss_period().getMean();
        mPeriodLossMin = stat.getLoss_period().getMin();
    }

    public long getBytes() {
        return mBytes;
    }

    public long getPackets() {
        return mPackets;
    }

    public long getLoss() {
        return mLoss;
    }

    public long getDiscard() {
        return mDiscard;
    }

    public long getDuplicate() {
        return mDuplicate;
    }

    public long getReorder() {
        return mReorder;
    }

    public int getJitterMin() {
        return mJitterMin;
    }

    public int getJitterMean() {
        return mJitterMean;
    }

    public int getJitterMax() {
        return mJitterMax;
    }

    public int getJitterLast() {
        return mJitterLast;
    }

    public int getPeriodLossMin() {
        return mPeriodLossMin;
    }

    public int getPeriodLossMean() {
        return mPeriodLossMean;
    }

    public int getPeriodLossMax() {
        return mPeriodLossMax;
    }

    public int getPeriodLossLast() {
        return mPeriodLossLast;
    }

    @Override
    public String toString() {
        // Each loss-period and jitter value is divided by 1000 and printed with three decimals,
        // e.g. 12500 prints as 12.500 and 0 as 0.000.
        return String.format(
                "[\n  %d packets (%d bytes), loss=%d, discard=%d, dup=%d, reorder=%d\n" +
                "  loss period (ms) = { min=%7.3f, mean=%7.3f, max=%7.3f, last=%7.3f }\n" +
                "  jitter      (ms) = { min=%7.3f, mean=%7.3f, max=%7.3f, last=%7.3f }\n]",
                getPackets(), getBytes(), getLoss(), getDiscard(), getDuplicate(), getReorder(),
                getPeriodLossMin()/1000.f, getPeriodLossMean()/1000.f, getPeriodLossMax()/1000.f, 
                getPeriodLossLast()/1000.f,
                getJitterMin()/1000.f, getJitterMean()/1000.f, getJitterMax()/1000.f,
                getJitterLast()/1000.f);
                
    }
}
