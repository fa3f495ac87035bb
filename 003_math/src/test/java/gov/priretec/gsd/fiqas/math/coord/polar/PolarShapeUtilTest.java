package gov.priretec.gsd.fiqas.math.coord.polar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PolarShapeUtilTest {

    // the line y = 1 and the line x = 5 cross at (5, 1); this segment of x = 5 runs from y = 0 to y = 2
    private final PolarLineSegment vertical = new PolarLineSegment(5, 0, 0, Math.atan2(2, 5));

    @Test
    void segmentsCrossOnlyWithinBothSegments() {
        // This segment lies on y = 1 between x = 10 and x = 1, so it crosses x = 5 at (5, 1),
        // where r is √26.
        PolarShape[] hit = PolarShapeUtil.intersections(new PolarLineSegment(1, Math.PI / 2, Math.atan2(1, 10), Math.PI / 4), vertical);
        PolarPoint point = (PolarPoint) hit[0];
        assertEquals(Math.sqrt(26), point.getR(), 1e-9);
        assertEquals(Math.atan2(1, 5), point.getTheta(), 1e-9);
        // y = 1 from x = 10 to x = 20 stops short of x = 5
        assertNull(PolarShapeUtil.intersections(new PolarLineSegment(1, Math.PI / 2, Math.atan2(1, 20), Math.atan2(1, 10)), vertical));
    }

    /**
     * Expects exactly one hit, at the given r and theta.
     */
    static void assertPolarPoint(double r, double theta, PolarShape[] hit) {
        assertEquals(1, hit.length);
        assertEquals(r, ((PolarPoint) hit[0]).getR(), 1e-9);
        assertEquals(theta, ((PolarPoint) hit[0]).getTheta(), 1e-9);
    }

    @Test
    void linesCrossAtTheSamePointInEitherOrder() {
        // x1 is the line x = 1 and y2 is y = 2, which cross at (1, 2) with r √5.
        PolarLine x1 = new PolarLine(1, 0);
        PolarLine y2 = new PolarLine(2, Math.PI / 2);
        assertPolarPoint(Math.sqrt(5), Math.atan2(2, 1), PolarShapeUtil.intersections(x1, y2));
        // Swapping the arguments must give the same point.
        assertPolarPoint(Math.sqrt(5), Math.atan2(2, 1), PolarShapeUtil.intersections(y2, x1));
        // y = -2 crosses x = 1 at (1, -2)
        assertPolarPoint(Math.sqrt(5), 2 * Math.PI - Math.atan2(2, 1), PolarShapeUtil.intersections(x1, new PolarLine(2, 3 * Math.PI / 2)));
        // x = 1 from y = 0.5 to y = 3 and y = 2 from x = 0.5 to x = 3 cross at (1, 2)
        PolarLineSegment xSeg = new PolarLineSegment(x1, Math.atan2(0.5, 1), Math.atan2(3, 1));
        PolarLineSegment ySeg = new PolarLineSegment(y2, Math.atan2(2, 0.5), Math.atan2(2, 3));
        // Both segments' angle ranges contain atan2(2, 1), so the crossing counts.
        assertPolarPoint(Math.sqrt(5), Math.atan2(2, 1), PolarShapeUtil.intersections(xSeg, ySeg));
    }

    /**
     * Parallel lines give null rather than an empty array.
     */
    @Test
    void parallelLinesOnOppositeSidesOfTheOriginDoNotCross() {
        // y = 1 and y = -1
        assertNull(PolarShapeUtil.intersections(new PolarLine(1, Math.PI / 2), new PolarLine(1, 3 * Math.PI / 2)));
    }

    @Test
    void circleCrossesASegmentAtItsSecondRoot() {
        // the circle r = 2 meets x = 1 at 60 and 300 degrees; this segment of x = 1 runs from y = -1 to y = -3
        PolarLineSegment below = new PolarLineSegment(new PolarLine(1, 0), Math.atan2(-1, 1), Math.atan2(-3, 1));
        // x = 1 meets r = 2 where cos θ = 1/2, and only the 300° root (−60°) lies between
        // atan2(−1, 1) and atan2(−3, 1).
        assertPolarPoint(2, 5 * Math.PI / 3, PolarShapeUtil.intersections(new PolarCenteredCircle(2), below));
    }
}
