/*
 * Feeds a ByteSampler running byte totals through its private register method, called by
 * reflection, and checks the mean it reports. The first total alone yields no rate, so the mean
 * stays 0. Three later totals of 10000, 20000 and 30000, each 100 ms apart, give rates, and the
 * mean must then lie between min and max.
 */
package se.valtatix.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** The byte rates that the stat tracker logs for each video stream. */
class StatTrackerTest {

	@Test
	void theMeanCountsOnlyCallsThatGiveARate() throws Exception {
		StatTracker.ByteSampler sampler = new StatTracker.ByteSampler();
		// the tracker's sampling thread is the only caller
		Method register = StatTracker.ByteSampler.class.getDeclaredMethod("register", int.class);
		register.setAccessible(true);
		// Only the starting total is known here, so no rate exists yet and toString shows a mean
		// of 0.0 KB/s.
		register.invoke(sampler, 0);
		assertEquals(0, sampler.getMean());
		assertTrue(sampler.toString().contains("Mean 0.0 KB/s"), sampler.toString());
		for (int total = 10000; total <= 30000; total += 10000) {
			Thread.sleep(100);
			register.invoke(sampler, total);
		}
		int mean = sampler.getMean();
		assertTrue(sampler.getMin() <= mean && mean <= sampler.getMax(), sampler.toString());
	}
}
