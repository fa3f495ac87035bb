/*
 * Two-dimensional point that acts as a Shape of zero length and is compared within a per-point
 * tolerance, epsilon. Both equals methods end in the tolerance check, and the distance queries go
 * through Distance.magnitude on the point's coordinates.
 */
package gov.priretec.gsd.fiqas.math.coord.cartesian;

import gov.priretec.gsd.fiqas.math.coord.Point2DCartesian;

import java.awt.geom.Line2D;

public class Point extends Point2DCartesian implements Shape {

	private static final long serialVersionUID = 1L;

	/**
	 * Default tolerance. Two points compare equal only when their epsilons are bitwise identical.
	 */
	private double epsilon = 1E-9;

	public Point(double x, double y) {
		super(x, y);
	}

	public Point(int[] xy) {
		this((double) xy[0], (double) xy[1]);
	}

	public Point(double[] xy) {
		super(xy[0], xy[1]);
	}

	public Point(double x, double y, double epsilon) {
		super(x, y);
		this.epsilon = epsilon;
	}

	public Point(double[] xy, double epsilon) {
		super(xy[0], xy[1]);
		this.epsilon = epsilon;
	}

	public Point(Point pnt) {
		this(pnt.x, pnt.y, pnt.epsilon);
	}

	public double[] asArray() {
		return new double[] { x, y };
	}

	@Override
	public boolean equals(Shape shape) {
		if (this == shape)
			return true;
		// Requires exactly the same class, so a Point never equals an instance of a subclass.
		if (getClass() != shape.getClass())
			return false;

		Point other = (Point) shape;
		if (java.lang.Double.doubleToLongBits(epsilon) != java.lang.Double.doubleToLongBits(other.epsilon))
			return false;

		// The comparison is strict: with epsilon 1E-9, (0,0) equals (5E-10,0) but not (1E-9,0).
		return (Math.abs(x - other.x) < epsilon && Math.abs(y - other.y) < epsilon);
	}

	@Override
	public Shape[] intersections(Shape shape) {
		throw new UnsupportedOperationException("intersections() is not currently supported");
	}

	@Override
	public double minDistanceFrom(double... pnt) {
		return Distance.magnitude(pnt, asArray());
	}

	@Override
	public double maxDistanceFrom(double... pnt) {
		// For a single point, the nearest and farthest distances are the same.
		return Distance.magnitude(pnt, asArray());
	}

	@Override
	public double getLength() {
		return 0;
	}

	@Override
	public java.awt.Shape toAwtShape() {
		return new Line2D.Double(x, y, x, y);
	}

	@Override
	public String toString() {
		return String.format("Point: (%.3f, %.3f)", x, y);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		
		// equality is tolerance-based, so the hash depends only on epsilon
		int result = 1;
		long temp = java.lang.Double.doubleToLongBits(epsilon);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// The cast makes this call resolve to equals(Shape), so both overloads share the tolerance
		// rule. Null is screened above because equals(Shape) calls getClass on its argument.
		return equals((Point) obj);
	}
}
