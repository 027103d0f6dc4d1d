/*
 * Checks that TimeSpanCalculator reports the milliseconds between its last two recordTime calls
 * and reports 0 when fewer than two are held.
 */
package delicacy.date.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TimeSpanCalculatorTest {

	@Test
	void spanBetweenTheLastTwoRecords() throws Exception {
		TimeSpanCalculator tc = new TimeSpanCalculator();
		assertEquals(0, tc.getLastTime());
		tc.recordTime();
		assertEquals(0, tc.getLastTime());
		Thread.sleep(60);
		tc.recordTime();
		long span = tc.getLastTime();
		// The sleep sets the lower bound; the wide upper bound allows for a slow scheduler.
		assertTrue(span >= 60 && span < 5000, "span " + span);
		// only the latest record is kept after a reading
		assertEquals(0, tc.getLastTime());
		Thread.sleep(20);
		tc.recordTime();
		span = tc.getLastTime();
		assertTrue(span >= 20 && span < 5000, "span " + span);
	}
}
