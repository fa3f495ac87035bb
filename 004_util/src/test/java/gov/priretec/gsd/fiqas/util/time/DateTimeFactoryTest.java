/*
 * Checks that DateTimeFactory.newInstance applies the ISO zone offset even when converting to UTC
 * moves the date.
 */
package gov.priretec.gsd.fiqas.util.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class DateTimeFactoryTest {

    @Test
    void zoneOffsetMayCrossMidnight() {
        // 22:00 at -05:00 is 03:00 UTC on the next day, and 01:00 at +05:00 is 20:00 UTC on the
        // day before, across a year boundary. Comparing millis keeps the zones of the DateTime
        // objects out of the check.
        assertEquals(new DateTime(2020, 1, 2, 3, 0, DateTimeZone.UTC).getMillis(),
                DateTimeFactory.newInstance("2020-01-01T22:00:00-05:00").getMillis());
        assertEquals(new DateTime(2019, 12, 31, 20, 0, DateTimeZone.UTC).getMillis(),
                DateTimeFactory.newInstance("2020-01-01T01:00:00+05:00").getMillis());
    }
}
