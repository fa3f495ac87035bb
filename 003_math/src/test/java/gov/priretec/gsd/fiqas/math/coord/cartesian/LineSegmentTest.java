/*
 * Checks two LineSegment rules: a point behind the first end point is mirrored across the
 * segment's line, so (-1,1) maps to (-1,-1); and segments equal within a tiny tolerance, even with
 * swapped ends, hash alike.
 */
package gov.priretec.gsd.fiqas.math.coord.cartesian;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LineSegmentTest {

    @Test
    void pointsBehindTheFirstEndPointReflectStraightAcross() {
        LineSegment seg = new LineSegment(0, 0, 1, 0);
        assertArrayEquals(new double[] {-1, -1}, seg.getReflectivePoint(-1, 1), 1e-12);
        assertArrayEquals(new double[] {-1, 1}, seg.getReflectivePoint(-1, -1), 1e-12);
    }

    @Test
    void segmentsEqualWithinEpsilonHashAlike() {
        LineSegment seg = new LineSegment(0, 0, 1, 0);
        LineSegment near = new LineSegment(1 + 1e-10, 0, 0, 0);
        assertEquals(seg, near);
        assertEquals(seg.hashCode(), near.hashCode());
    }
}
