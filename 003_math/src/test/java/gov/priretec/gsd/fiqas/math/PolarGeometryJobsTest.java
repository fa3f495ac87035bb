/*
 * Checks conversions between polar and cartesian points and the polar shapes, using the line x =
 * 1, which in normal form has p = 1 and omega = 0.
 */
package gov.priretec.gsd.fiqas.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.math.coord.Point2DCartesian;
import gov.priretec.gsd.fiqas.math.coord.Point2DPolar;
import gov.priretec.gsd.fiqas.math.coord.polar.PolarCenteredCircle;
import gov.priretec.gsd.fiqas.math.coord.polar.PolarLine;
import gov.priretec.gsd.fiqas.math.coord.polar.PolarPoint;
import gov.priretec.gsd.fiqas.math.coord.polar.PolarRadialLine;
import gov.priretec.gsd.fiqas.math.coord.polar.PolarShape;
import gov.priretec.gsd.fiqas.math.coord.polar.PolarShapeUtil;

class PolarGeometryJobsTest {

	@Test
	void conversions() {
		// (0, 2) lies on the positive y axis, so r is 2 and theta is pi / 2.
		Point2DPolar polar = Point2DPolar.newInstanceFromCartesian(0, 2);
		assertEquals(2, polar.getR(), 1e-12);
		assertEquals(Math.PI / 2, polar.getTheta(), 1e-12);
		Point2DCartesian back = new Point2DCartesian(new Point2DPolar(2, Math.PI / 2));
		assertEquals(0, back.getX(), 1e-12);
		assertEquals(2, back.getY(), 1e-12);
	}

	@Test
	void linesFromPointsAndCircleCrossings() {
		PolarLine line = new PolarLine(new Point2DCartesian(1, 0), new Point2DCartesian(1, 1));
		assertEquals(1, line.getP(), 1e-12);
		assertEquals(0, line.getOmega(), 1e-12);
		// Along theta = pi / 4, the line x = 1 is reached at r = 1 / cos(pi / 4) = sqrt(2).
		assertEquals(Math.sqrt(2), line.evaluateForR(Math.PI / 4), 1e-12);

		// A circle of radius 2 meets x = 1 at y = plus or minus sqrt(3). A radius of 0.5 never
		// reaches the line, and the result is null, not an empty array.
		PolarShape[] hits = PolarShapeUtil.intersections(new PolarCenteredCircle(2), line);
		assertEquals(2, hits.length);
		for (PolarShape hit : hits) {
			Point2DCartesian xy = new Point2DCartesian((PolarPoint) hit);
			assertEquals(1, xy.getX(), 1e-12);
			assertEquals(Math.sqrt(3), Math.abs(xy.getY()), 1e-12);
		}
		assertEquals(null, PolarShapeUtil.intersections(new PolarCenteredCircle(0.5), line));

		// The radial line at pi / 4 meets the circle of radius 3 twice, and the first hit is at r
		// 3 on that angle.
		hits = new PolarCenteredCircle(3).intersections(new PolarRadialLine(Math.PI / 4));
		assertEquals(2, hits.length);
		assertEquals(3, ((PolarPoint) hits[0]).getR(), 1e-12);
		assertEquals(Math.PI / 4, ((PolarPoint) hits[0]).getTheta(), 1e-12);
		assertTrue(PolarShapeUtil.intersections(new PolarRadialLine(0), line)[0] instanceof PolarPoint);
	}
}
