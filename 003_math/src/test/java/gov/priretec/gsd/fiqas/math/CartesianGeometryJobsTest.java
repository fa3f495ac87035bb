/*
 * Checks the cartesian shapes on small figures with exact answers: points, the Distance helpers,
 * lines, rays, segments, polylines and polygons. The intersection methods return a Shape: a Point
 * for a crossing, a LineSegment for a collinear overlap, or null when the shapes do not meet.
 * Tests therefore check the type before reading coordinates. Offsets in the parallel methods go to
 * the left of the travel direction for positive values, as the expected vertices show.
 */
package gov.priretec.gsd.fiqas.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Distance;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Line;
import gov.priretec.gsd.fiqas.math.coord.cartesian.LineSegment;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Point;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polygon;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Ray;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Shape;

class CartesianGeometryJobsTest {

	/**
	 * Fails with the shape's string form when it is not a Point, then compares its coordinates to
	 * 1e-9.
	 */
	static void assertPoint(double x, double y, Shape shape) {
		assertTrue(shape instanceof Point, String.valueOf(shape));
		assertArrayEquals(new double[] {x, y}, ((Point) shape).asArray(), 1e-9);
	}

	@Test
	void pointsAndDistances() {
		assertEquals(5, new Point(3, 4).minDistanceFrom(0, 0), 1e-12);
		// The cast makes the call resolve to equals(Object), the method that collections and
		// assertEquals use.
		assertTrue(new Point(3, 4).equals((Object) new Point(3, 4)));
		assertEquals(5, Distance.magnitude(new double[] {0, 0}, new double[] {3, 4}), 1e-12);
		double[] a = {0, 0};
		double[] b = {2, 0};
		// (3, 1) lies past the end b = (2, 0), so the segment's nearest point is b, sqrt(1 + 1)
		// away, while the infinite line's nearest point is (3, 0), 1 away.
		assertEquals(Math.sqrt(2), Distance.distancePointLineSegment(new double[] {3, 1}, a, b), 1e-12);
		assertArrayEquals(new double[] {2, 0}, Distance.closestPointLineSegment(new double[] {3, 1}, a, b), 1e-12);
		assertEquals(1, Distance.distancePointLine(new double[] {3, 1}, a, b), 1e-12);
		assertArrayEquals(new double[] {3, 0}, Distance.closestPointLine(new double[] {3, 1}, a, b), 1e-12);
	}

	@Test
	void linesAndRays() {
		assertPoint(0.5, 0.5, new Line(0, 0, 1, 1).intersection(new Line(0, 1, 1, 0)));
		// Offsetting the x-axis line by +1 moves it to y = 1.
		assertEquals(1, new Line(0, 0, 1, 0).getParallelLine(1).getFirst()[1], 1e-12);
		assertPoint(2, 0, new Ray(0, 0, 1, 0).intersection(new LineSegment(2, -1, 2, 1)));
		// The three-argument Ray built with 0.0 hits the same point as the ray through (1, 0).
		assertPoint(2, 0, new Ray(0, 0, 0.0).intersection(new LineSegment(2, -1, 2, 1)));
	}

	@Test
	void lineSegments() {
		LineSegment seg = new LineSegment(0, 0, 4, 0);
		assertEquals(4, seg.getLength(), 0);
		assertArrayEquals(new double[] {1, 0}, seg.walkAlongPercent(0.25), 1e-12);
		// A negative distance counts back from the end: -1 on a length-4 segment gives (3, 0).
		assertArrayEquals(new double[] {3, 0}, seg.walkAlongDistance(-1), 1e-12);
		assertArrayEquals(new double[] {2, 0}, seg.getMidPoint(), 1e-12);
		assertArrayEquals(new double[] {1, 0}, seg.closest(1, 5), 1e-12);
		assertTrue(seg.contains(3, 0));
		// (5, 0) lies on the segment's line but beyond its end, so it is not contained.
		assertFalse(seg.contains(5, 0));
		LineSegment[] both = seg.getBothParallelLineSegments(1);
		assertArrayEquals(new double[][] {{0, 1}, {4, 1}}, both[0].getEndPoints());
		assertArrayEquals(new double[][] {{0, -1}, {4, -1}}, both[1].getEndPoints());
		assertPoint(1, 1, new LineSegment(0, 0, 2, 2).intersection(new LineSegment(0, 2, 2, 0)));
		assertPoint(1, 1, new LineSegment(0, 0, 2, 2).crosses(0, 2, 2, 0));
		assertEquals(null, seg.intersection(new LineSegment(0, 1, 4, 1)));
		// The collinear segments share x from 2 to 4, so the overlap comes back as a segment of
		// length 2 centred at (3, 0).
		LineSegment overlap = (LineSegment) seg.intersection(new LineSegment(2, 0, 6, 0));
		assertEquals(2, overlap.getLength(), 1e-12);
		assertArrayEquals(new double[] {3, 0}, overlap.getMidPoint(), 1e-12);
	}

	@Test
	void polylines() {
		// The legs are 3 and 4 long, so the length is 7; walking 5 uses all of the first leg and 2
		// of the second, giving (3, 2).
		Polyline poly = new Polyline(0, 0, 3, 0, 3, 4);
		assertEquals(2, poly.getNumEdges());
		assertEquals(7, poly.getLength(), 1e-12);
		assertArrayEquals(new double[] {3, 2}, poly.walkAlongDistance(5), 1e-12);
		assertArrayEquals(new double[] {3, 1}, poly.nearestPoint(4, 1), 1e-12);
		assertEquals(1, poly.nearestPointDistance(4, 1), 1e-12);
		// The line y = 1 meets only the vertical edge, at (3, 1); the first edge lies on y = 0.
		Shape[] hits = poly.intersections(new LineSegment(-1, 1, 5, 1));
		assertEquals(1, hits.length);
		assertPoint(3, 1, hits[0]);
		// The corner moves to (2, 1), where the two offset edges meet, rather than keeping a copy
		// of each edge's end.
		Polyline parallel = poly.getParallelPolyline(1);
		assertArrayEquals(new double[][] {{0, 1}, {2, 1}, {2, 4}}, parallel.getVertices());
		assertEquals(1, poly.shortestConnectionDistance(new Polyline(4, 0, 4, 4)), 1e-12);
	}

	@Test
	void polygons() {
		// The closing edge from (0, 4) back to (0, 0) is implied, so there are four edges, and the
		// perimeter of 16 happens to equal the area of 16.
		Polygon square = new Polygon(0, 0, 4, 0, 4, 4, 0, 4);
		assertEquals(4, square.getNumEdges());
		assertEquals(16, square.area(), 1e-12);
		assertEquals(16, square.getLength(), 1e-12);
		assertTrue(square.contains(2, 2));
		assertFalse(square.contains(5, 2));
		assertTrue(square.pointInPoly(1, 3));
		// the part of the segment inside the square
		Shape[] hits = square.intersections(new LineSegment(-1, 2, 5, 2));
		assertEquals(1, hits.length);
		assertArrayEquals(new double[][] {{0, 2}, {4, 2}}, ((LineSegment) hits[0]).getEndPoints());
		// The nearest boundary to (5, 2) is the edge x = 4, 1 away.
		assertEquals(1, square.minDistanceFrom(5, 2), 1e-12);
	}
}
