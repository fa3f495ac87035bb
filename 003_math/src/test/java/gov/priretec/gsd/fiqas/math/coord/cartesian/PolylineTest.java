/*
 * Checks how Polyline finds edges by point and by segment. It also checks parallel offsets when
 * the first edge has zero length, and equality of polylines built from the same vertices.
 */
package gov.priretec.gsd.fiqas.math.coord.cartesian;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class PolylineTest {

    @Test
    void findsTheEdgeThatContainsAPoint() {
        Polyline line = new Polyline(0, 0, 10, 0, 10, 10);
        // Edge 0 runs from (0, 0) to (10, 0) and edge 1 from (10, 0) to (10, 10). Point (5, 5)
        // lies on neither, which is reported as Integer.MIN_VALUE.
        assertEquals(0, line.getEdgeIndexThatContains(5, 0));
        assertEquals(1, line.getEdgeIndexThatContains(10, 5));
        assertEquals(Integer.MIN_VALUE, line.getEdgeIndexThatContains(5, 5));
    }

    @Test
    void segmentAlongAnEdgeIntersectsThatEdge() {
        Polyline line = new Polyline(0, 0, 10, 0, 10, 10);
        // The segment lies wholly on edge 0, and the expected pair is {0, 0}.
        assertArrayEquals(new int[] {0, 0}, line.getEdgeIndexThatItersect(new LineSegment(2, 0, 5, 0)));
    }

    @Test
    void parallelPolylinesSkipADegenerateFirstEdge() {
        // the constructors drop repeated vertices; a derived class adding one directly leaves a zero-length edge
        Polyline line = new Polyline(0, 0, 10, 0, 10, 10);
        line.addVertexUseMemory(0, new double[] {0, 0});
        Polyline[] both = line.getBothParallelPolylines(1);
        assertNotNull(both);
        // At offset 1 the corner (10, 0) moves to (9, 1) on one side and (11, -1) on the other.
        // Vertex 1 is already that corner, so the zero-length edge adds no vertex.
        assertArrayEquals(new double[] {9, 1}, both[0].getVertex(1), 1e-9);
        assertArrayEquals(new double[] {11, -1}, both[1].getVertex(1), 1e-9);
        // The last vertex (10, 10) is shifted by 1 across the last edge.
        assertArrayEquals(new double[] {11, 10}, both[1].getVertex(2), 1e-9);
    }

    @Test
    void polylinesThroughTheSamePointsAreEqual() {
        Polyline line = new Polyline(0, 0, 10, 0, 10, 10);
        Polyline same = new Polyline(0, 0, 10, 0, 10, 10);
        assertEquals(line, same);
        assertEquals(line.hashCode(), same.hashCode());
    }
}
