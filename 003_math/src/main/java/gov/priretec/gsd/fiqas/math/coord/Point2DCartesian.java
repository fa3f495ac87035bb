/*
 * Cartesian point built on Point2D.Double that can be built from a Point2DPolar. The static getX
 * and getY helpers compute x = r·cos(theta) and y = r·sin(theta).
 */
package gov.priretec.gsd.fiqas.math.coord;

import java.awt.geom.Point2D;

public class Point2DCartesian extends Point2D.Double {

	private static final long serialVersionUID = 1L;

	public Point2DCartesian(Point2DPolar polarPoint) {
		double r = polarPoint.getR();
		double theta = polarPoint.getTheta();
		this.x = getX(r, theta);
		this.y = getY(r, theta);
	}

	/**
	 * Copies x and y without conversion. A Point2DPolar held as a plain Point2D lands here, and
	 * its r and theta become x and y. An argument typed as Point2DPolar picks the converting
	 * constructor instead.
	 */
	public <P extends Point2D> Point2DCartesian(P point) {
		super(point.getX(), point.getY());
	}

	public Point2DCartesian(double x, double y) {
		super(x, y);
	}

	public Point2DCartesian(double[] xy) {
		super(xy[0], xy[1]);
	}

	public static double getX(Point2DPolar polarPoint) {
		return getX(polarPoint.getR(), polarPoint.getTheta());
	}

	public static double getX(double r, double theta) {
		return r * Math.cos(theta);
	}

	public static double getY(Point2DPolar polarPoint) {
		return getY(polarPoint.getR(), polarPoint.getTheta());
	}

	public static double getY(double r, double theta) {
		return r * Math.sin(theta);
	}

	@Override
	public String toString() {
		return "Point2DCartesian[" + this.x + ", " + this.y + "]";
	}
}
