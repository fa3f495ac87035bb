/*
 * The Interval.Double copy constructor must return exactly 0.1 and 0.3; exact equality would fail
 * if the values passed through float.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IntervalTest {

    @Test
    void doubleCopyKeepsFullPrecision() {
        Interval.Double copy = new Interval.Double(new Interval.Double(0.1, 0.3));
        assertEquals(0.1, copy.getStartValue());
        assertEquals(0.3, copy.getEndValue());
    }
}
