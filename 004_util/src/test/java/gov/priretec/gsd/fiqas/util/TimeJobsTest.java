/*
 * Checks DateTimeFactory's parsing of several time formats into one instant, its POSIX second
 * conversions both ways and its minute differences, and checks that a Stopwatch adds up its timed
 * intervals only while running and goes back to zero when cleared.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;
import gov.priretec.gsd.fiqas.util.time.Stopwatch;

class TimeJobsTest {

	@Test
	void dateTimesFromStringsAndNumbers() {
		// 15:00 UTC is the instant every format below must give.
		DateTime utc = new DateTime(2020, 1, 1, 15, 0, DateTimeZone.UTC);
		// 10:00 at -05:00 is 15:00 UTC.
		assertEquals(utc.getMillis(), DateTimeFactory.newInstance("2020-01-01T10:00:00-05:00").getMillis());
		assertEquals(utc.getMillis(), DateTimeFactory.newInstance("2020-01-01 15:00:00Z").getMillis());
		assertEquals(utc.getMillis(), DateTimeFactory.newInstance("20200101_1500").getMillis());
		assertEquals(utc.getMillis(), DateTimeFactory.newInstance("2020/01/01-15").getMillis());
		// Seconds since 1970 for 15:00 UTC that day, which is also the input to the string format
		// below.
		assertEquals(1577890800, DateTimeFactory.getPosixTime(2020, 1, 1, 15));
		assertEquals("2020/01/01 15:00:00", DateTimeFactory.getDateTimeString(1577890800L));
		assertEquals(90, DateTimeFactory.getDeltaMin(utc, utc.plusMinutes(90)));
		// The difference is 90 either way round, so it does not depend on argument order.
		assertEquals(90, DateTimeFactory.getDeltaMin(utc.plusMinutes(90), utc));
	}

	@Test
	void stopwatchAddsUpIntervals() throws Exception {
		Stopwatch watch = new Stopwatch();
		watch.start();
		Thread.sleep(30);
		watch.stop();
		long first = watch.milliseconds();
		// 25 ms, not 30, is the lower bound, to allow for timer granularity around sleep.
		assertTrue(first >= 25, String.valueOf(first));
		Thread.sleep(30);
		// While stopped the total does not grow.
		assertEquals(first, watch.milliseconds());
		watch.start();
		Thread.sleep(30);
		watch.stop();
		// A second interval adds to the first instead of replacing it.
		assertTrue(watch.milliseconds() >= first + 25);
		watch.clear();
		assertEquals(0, watch.milliseconds());
	}
}
