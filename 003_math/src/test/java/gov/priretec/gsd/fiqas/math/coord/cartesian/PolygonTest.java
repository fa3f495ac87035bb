/*
 * Tests Polygon on a 2 by 2 square shared by all tests and on one triangle. It covers the centroid
 * and signed area, the point-in-polygon test, intersection with a segment, and the reverse edge
 * iterator.
 */
package gov.priretec.gsd.fiqas.math.coord.cartesian;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

class PolygonTest {

    /**
     * The square's corners go counter-clockwise with y up, so the signed area below is expected to
     * be positive: 2 * 2 = 4, centroid (1, 1).
     */
    private final Polygon square = new Polygon(0, 0, 2, 0, 2, 2, 0, 2);

    @Test
    void centroidAndAreaOfASquare() {
        Polygon.Centroid centroid = new Polygon.Centroid(square);
        assertArrayEquals(new double[] {1, 1}, centroid.getCentroid(), 1e-12);
        assertEquals(4, centroid.getSignedArea(), 1e-12);
    }

    @Test
    void pointInPolyTestsTheClosingEdge() {
        Polygon triangle = new Polygon(5, 0, 10, 10, 0, 10);
        // The closing edge from (0, 10) to (5, 0) is x = 5 - y/2. At y = 8 it gives x = 1, so (2,
        // 8) is inside. At y = 2 it gives x = 4, so (1, 2) is outside.
        assertTrue(triangle.pointInPoly(2, 8));
        assertFalse(triangle.pointInPoly(1, 2));
    }

    @Test
    void segmentTouchingAnEdgeGivesTheTouchPoint() {
        // The segment from (3, 1) ends on the square's right edge x = 2, so the only hit expected
        // is that end point.
        Shape[] hits = square.intersections(new LineSegment(3, 1, 2, 1));
        assertEquals(1, hits.length);
        assertArrayEquals(new double[] {2, 1}, ((Point) hits[0]).asArray(), 1e-12);
    }

    @Test
    void reverseIteratorYieldsEveryEdgeOnce() {
        for (int start : new int[] {0, 3}) {
            // Each run has a timeout and stops after 10 steps, so an iterator that never ends
            // fails the test instead of hanging. Four edges are expected.
            int count = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
                int n = 0;
                for (Iterator<LineSegment> it = square.iteratorReverse(start); it.hasNext() && n < 10; n++) {
                    it.next();
                }
                return n;
            });
            assertEquals(4, count, "start " + start);
        }
        Iterator<LineSegment> it = square.iteratorReverse();
        LineSegment last = null;
        while (it.hasNext()) {
            last = it.next();
        }
        // The reverse walk is expected to end on the edge whose second end is the first vertex,
        // (0, 0).
        assertArrayEquals(new double[] {0, 0}, last.getSecond(), 0);
    }
}
