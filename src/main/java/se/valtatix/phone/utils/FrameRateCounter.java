package se.valtatix.phone.utils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts calls per wall-clock second and exposes the count of the last finished second.
 */
public class FrameRateCounter {
	private final AtomicLong mSecond = new AtomicLong(0);

	private final AtomicInteger mFrameCount = new AtomicInteger(0);
	private final AtomicInteger mCurrentFrameRate = new AtomicInteger(0);

	/**
	 * Returns true once per second change. Example: 30 calls during second 100, then a call in
	 * second 101 publishes 30 and restarts the count at 1.
	 */
	public boolean onFrame() {
		long now = System.currentTimeMillis() / 1000;
		long sec = mSecond.getAndSet(now);
		if (now == sec) {
			// we are counting the framerate
			mFrameCount.incrementAndGet();
			return false;
		}
		else {
			// time for an update, this event will not be counted into the
			// current rate, but the next one
			mCurrentFrameRate.set(mFrameCount.getAndSet(1));

			// time to update the framerate
			return true;
		}
	}

	public int getCurrentFrameRate() {
		return mCurrentFrameRate.get();
	}

	@Override
	public String toString() {
		return Integer.toString(getCurrentFrameRate());
	}
}
