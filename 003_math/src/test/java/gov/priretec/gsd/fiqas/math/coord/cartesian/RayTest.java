/*
 * Checks Ray.intersection with a segment that crosses the ray and with one behind its start.
 */
package gov.priretec.gsd.fiqas.math.coord.cartesian;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class RayTest {

    private final Ray ray = new Ray(0, 0, 1, 0);

    @Test
    void crossingSegmentGivesTheHitPointOrNothingBehindTheOrigin() {
        // The ray starts at (0, 0) and runs along +x. The segment x = 0.25 crosses it at (0.25,
        // 0), while x = -1 lies behind it, giving null.
        Point hit = (Point) ray.intersection(new LineSegment(0.25, -1, 0.25, 1));
        assertArrayEquals(new double[] {0.25, 0}, hit.asArray(), 1e-12);
        assertNull(ray.intersection(new LineSegment(-1, -1, -1, 1)));
    }
}
