/*
 * Represents an infinite 2D line through two points, pnt1 and pnt2, each stored as a two-element
 * array. Distance, slope, offset-point and intersection queries all work from the direction pnt2 -
 * pnt1. Parallel lines are built through LineSegment and turned back into lines. The getters
 * return copies, while the setters write into the stored arrays in place. Drawing clips the line
 * to a long Line2D.
 */
package gov.priretec.gsd.fiqas.math.coord.cartesian;

import java.awt.geom.Line2D;
import java.util.Arrays;

public class Line implements Shape {

	private double[] pnt1;
	private double[] pnt2;

	public static void main(String[] args) {
		// For (0,0)-(1,2), whose length is sqrt(5), stepping -sqrt(5) from the first point gives
		// (-1,-2), and stepping sqrt(5) from the second gives (2,4).
		Line line = new Line(0, 0, 1, 2);
		double[] pnt = line.getPointAwayFromFirst(-Math.sqrt(5));
		System.out.println(pnt[0] + ", " + pnt[1]);
		pnt = line.getPointAwayFromSecond(Math.sqrt(5));
		System.out.println(pnt[0] + ", " + pnt[1]);
	}

	public Line(double x1, double y1, double x2, double y2) {
		pnt1 = new double[] { x1, y1 };
		pnt2 = new double[] { x2, y2 };
	}

	public Line(double[] point1, double[] point2) {
		this(point1[0], point1[1], point2[0], point2[1]);
	}

	public Line(double[][] points) {
		// Any row count other than two makes both points equal to the first row.
		this(points[0][0], points[0][1], (points.length == 2 ? points[1][0] : points[0][0]), (points.length == 2 ? points[1][1]
				: points[0][1]));
	}

	public Line(double[][] points, boolean usePassedMemory) {
		// Sharing the arrays means that later setFirst or setSecond calls also change the caller's
		// arrays, and the caller's changes move this line. The copying branch keeps exactly two
		// coordinates.
		if (usePassedMemory) {
			this.pnt1 = points[0];
			this.pnt2 = points[1];
		} else {
			this.pnt1 = Arrays.copyOf(points[0], 2);
			this.pnt2 = Arrays.copyOf(points[1], 2);
		}
	}

	public Line(LineSegment lineSeg) {
		this(lineSeg.getX1(), lineSeg.getY1(), lineSeg.getX2(), lineSeg.getY2());
	}

	public double[] getFirst() {
		return Arrays.copyOf(this.pnt1, this.pnt1.length);
	}

	public double[] getSecond() {
		return Arrays.copyOf(this.pnt2, this.pnt2.length);
	}

	public void setFirst(double x, double y) {
		this.pnt1[0] = x;
		this.pnt1[1] = y;
	}

	public void setFirst(double[] xy) {
		setFirst(xy[0], xy[1]);
	}

	public void setSecond(double x, double y) {
		this.pnt2[0] = x;
		this.pnt2[1] = y;
	}

	public void setSecond(double[] xy) {
		setSecond(xy[0], xy[1]);
	}

	public double[] getPointAwayFromFirst(double distance) {
		return getPointAwayFrom(pnt1, distance);
	}

	public double[] getPointAwayFromSecond(double distance) {
		return getPointAwayFrom(pnt2, distance);
	}

	public double[] getPointAwayFrom(double[] pnt, double distance) {

		final double deltaX = pnt2[0] - pnt1[0];
		final double deltaY = pnt2[1] - pnt1[1];

		if (deltaY == 0) {
			// In the horizontal case the step is +distance along x when deltaX is zero or positive
			// and -distance when it is negative. This also covers two equal points, where the
			// general formula would divide by zero.
			return new double[] { (pnt[0] - (deltaX < 0 ? distance : -distance)), pnt[1] };
		}

		final double deltaXY = Math.sqrt((deltaX * deltaX + deltaY * deltaY));
		final double x = distance * deltaX / deltaXY + pnt[0];
		final double y = distance * deltaY / deltaXY + pnt[1];

		return new double[] { x, y };
	}

	@Override
	public boolean equals(Shape shape) {
		throw new UnsupportedOperationException("equals() is not currently supported");
	}

	@Override
	public Shape[] intersections(Shape shape) {
		throw new UnsupportedOperationException("intersections() is not currently supported");
	}

	public Shape intersection(Line line) {

		final double deltaLine2YX = (line.pnt2[1] - line.pnt1[1]);
		final double deltaLine2XX = (line.pnt2[0] - line.pnt1[0]);
		// denom is the cross product of the two directions. Zero means the lines are parallel, and
		// both numerators being zero as well means they coincide.
		final double denom = deltaLine2YX * (pnt2[0] - pnt1[0]) - deltaLine2XX * (pnt2[1] - pnt1[1]);
		final double nume_a = deltaLine2XX * (pnt1[1] - line.pnt1[1]) - deltaLine2YX * (pnt1[0] - line.pnt1[0]);
		final double nume_b = (pnt2[0] - pnt1[0]) * (pnt1[1] - line.pnt1[1]) - (pnt2[1] - pnt1[1]) * (pnt1[0] - line.pnt1[0]);

		if (denom == 0) {
			if (nume_a == 0 && nume_b == 0) {
				// coincident
				return new Line(pnt1, pnt2);
			}
			// Parallel, distinct lines return null, so callers must check for null as well as for
			// a Point or a Line.
			return null;
		}

		// Considers this line and then returns point.
		double ua = nume_a / denom;
		// ua is the parameter along this line. For (0,0)-(2,2) against (0,2)-(2,0), denom = -8 and
		// nume_a = -4, so ua = 0.5 and the point is (1,1).
		double x = pnt1[0] + ua * (pnt2[0] - pnt1[0]);
		double y = pnt1[1] + ua * (pnt2[1] - pnt1[1]);

		if (Double.isNaN(x)) {
			System.out.println(nume_a + ", " + nume_b + ", " + denom);
			System.err.println(pnt1[0] + ", " + pnt1[1] + " and " + pnt2[0] + ", " + pnt2[1]);
			System.err.println(line.pnt1[0] + ", " + line.pnt1[1] + " and " + line.pnt2[0] + ", " + line.pnt2[1]);
			System.err.println();
		}

		return new Point(x, y);
	}

	public Shape intersection(LineSegment lineSeg) {
		return lineSeg.intersection(this);
	}

	public Line getParallelLine(double distance) {
		return new Line(new LineSegment(pnt1, pnt2).getParallelLineSegment(distance));
	}

	@Override
	public double minDistanceFrom(double... pnt) {
		// Gives the perpendicular distance to the unbounded line, not clamped to the two points.
		return Distance.distancePointLine(pnt, pnt1, pnt2);
	}

	@Override
	public double maxDistanceFrom(double... pnt) {
		return Double.POSITIVE_INFINITY;
	}

	public Line[] getBothParallelLines(double distance) {
		LineSegment[] parallelLineSegs = new LineSegment(pnt1, pnt2).getBothParallelLineSegments(distance);
		return new Line[] { new Line(parallelLineSegs[0]), new Line(parallelLineSegs[1]) };
	}

	public double getSlope() {
		final double deltaX = pnt2[0] - pnt1[0];
		// A vertical line, or one whose two points are equal, reports positive infinity.
		if (deltaX == 0) {
			// Scalar infinity - Division by zero
			return Double.POSITIVE_INFINITY;
		}
		return (pnt2[1] - pnt1[1]) / deltaX;
	}

	@Override
	public java.awt.Shape toAwtShape() {
		double x1;
		double y1;
		double x2;
		double y2;
		double bigValue = 100000;

		double slope = getSlope();
		if (Double.isInfinite(slope)) {
			x1 = x2 = pnt1[0];			
			y2 = bigValue;
			y1 = -y2;
		} else if (slope == 0) {
			y1 = y2 = pnt1[1];
			
			x2 = bigValue;
			x1 = -x2;
			
		} else {
			
			x2 = bigValue;
			y2 = slope * (x2 - pnt1[0]) + pnt1[1];

			x1 = -x2;
			y1 = slope * (x1 - pnt1[0]) + pnt1[1];
			
			// Steep slopes push y past the clip range, so the ends are recomputed at y = ±100000.
			// Slope 2 through (0,0) first gives y = ±200000 and ends at (±50000, ±100000).
			if (y1 < -bigValue || y1 > bigValue || y2 < -bigValue || y2 > bigValue) {
				
				y2 = bigValue;
				x2 = (y2 - pnt1[1]) / slope + pnt1[0];
				
				y1 = -y2;
				x1 = (y1 - pnt1[1]) / slope + pnt1[0];
			}
		}
		return new Line2D.Double(x1, y1, x2, y2);
	}

	@Override
	public String toString() {
		return String.format("Line: (%f,%f)->(%f,%f)", pnt1[0], pnt1[1], pnt2[0], pnt2[1]);
	}

	@Override
	public double getLength() {
		return Double.POSITIVE_INFINITY;
	}
}
