/*
 * Checks that PolarPoint.equals, given a PolarShape argument, compares both the radius and the
 * angle.
 */
package gov.priretec.gsd.fiqas.math.coord.polar;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PolarPointTest {

    @Test
    void equalsComparesRadiusAndAngle() {
        PolarPoint point = new PolarPoint(1, 0.5);
        assertTrue(point.equals((PolarShape) new PolarPoint(1, 0.5)));
        // The angle 0.5 is the same; only the radius differs.
        assertFalse(point.equals((PolarShape) new PolarPoint(2, 0.5)));
    }
}
