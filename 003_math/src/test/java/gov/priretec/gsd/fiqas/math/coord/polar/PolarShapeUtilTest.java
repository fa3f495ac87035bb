package gov.priretec.gsd.fiqas.math.coord.polar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PolarShapeUtilTest {

    // the line y = 1 and the line x = 5 cross at (5, 1); this segment of x = 5 runs from y = 0 to y = 2
    private final PolarLineSegment vertical = new PolarLineSegment(5, 0, 0, Math.atan2(2, 5));

    @Test
    void segmentsCrossOnlyWithinBothSegments() {
        PolarShape[] hit = PolarShapeUtil.intersections(new PolarLineSegment(1, Math.PI / 2, Math.atan2(1, 10), Math.PI / 4), vertical);
        PolarPoint point = (PolarPoint) hit[0];
        assertEquals(Math.sqrt(26), point.getR(), 1e-9);
        assertEquals(Math.atan2(1, 5), point.getTheta(), 1e-9);
        // y = 1 from x = 10 to x = 20 stops short of x = 5
        assertNull(PolarShapeUtil.intersections(new PolarLineSegment(1, Math.PI / 2, Math.atan2(1, 20), Math.atan2(1, 10)), vertical));
    }
}
