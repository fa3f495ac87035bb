/*
 * Polar point stored in the inherited Point2D.Double fields, with r kept in x and theta in y; getR
 * and getTheta read them back. Conversion from Cartesian coordinates goes through the static getR
 * and getTheta helpers, which give the distance from the origin and the angle in radians.
 */
package gov.priretec.gsd.fiqas.math.coord;

import java.awt.geom.Point2D;

public class Point2DPolar extends Point2D.Double {

	private static final long serialVersionUID = 1L;

	public Point2DPolar(Point2DCartesian cartesianPoint) {
		double cartX = cartesianPoint.x;
		double cartY = cartesianPoint.y;
		this.x = getR(cartX, cartY);
		this.y = getTheta(cartX, cartY);
	}

	/**
	 * Copies both fields as they are, treating the argument's x as r and its y as theta without
	 * any conversion.
	 */
	public <P extends Point2D> Point2DPolar(P point) {
		this.x = point.getX();
		this.y = point.getY();
	}

	public Point2DPolar(double r, double theta) {
		this.x = r;
		this.y = theta;
	}

	public static Point2DPolar newInstance(Point2DCartesian cartesianPoint) {
		return new Point2DPolar(cartesianPoint);
	}

	public static Point2DPolar newInstanceFromCartesian(double x, double y) {
		return new Point2DPolar(new Point2DCartesian(x, y));
	}

	public static Point2DPolar newInstanceFromCartesian(double[] xy) {
		return newInstanceFromCartesian(xy[0], xy[1]);
	}

	public double getR() {
		return x;
	}

	public double getTheta() {
		return y;
	}

	public static double getR(Point2DCartesian cartesianPoint) {
		return getR(cartesianPoint.getX(), cartesianPoint.getY());
	}

	public static double getR(double cartX, double cartY) {
		return Math.sqrt((cartX * cartX) + (cartY * cartY));
	}

	public static double getTheta(Point2DCartesian cartesianPoint) {
		return getTheta(cartesianPoint.getX(), cartesianPoint.getY());
	}

	public static double getTheta(double cartX, double cartY) {
		double theta = Math.atan2(cartY, cartX);
		// atan2 returns values in [-PI, PI], and negative angles are shifted up by a full turn, so
		// (0, -1) gives -PI/2 + 2PI = 3PI/2.
		if (theta < 0) {
			// [0, 2*PI]
			theta += Math.PI * 2;
		}
		return theta;
	}

	@Override
	public String toString() {
		return "Point2DPolar[" + this.x + ", " + this.y + "]";
	}

}
