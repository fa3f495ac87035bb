package gov.priretec.gsd.fiqas.math.coord.polar;

import gov.priretec.gsd.fiqas.math.coord.Point2DCartesian;
import gov.priretec.gsd.fiqas.math.coord.Point2DPolar;

/**
 * Class PolarRadialLine is a radial in terms of the polar coordinate system
 * and can be expressed as the function theta = C. This class extends PolarLine
 * to support special processing of PolarShapes. The radial is immutably
 * maintained as a polar line having a p of 0 and an omega of (C + (Pi / 2))
 * modulo Pi.
 *
 */
public class PolarRadialLine extends PolarLine {

    /** theta value of the radial */
    public final double theta;

    /**
     * Constructs the radial at theta.
     *
     * @param theta
     *            angle of the radial. A theta less than 0 is shifted by 2*Pi
     *            and the result is reduced modulo Pi.
     */
    public PolarRadialLine(double theta) {

        // super must come first, so omega is built from the raw theta and PolarLine then moves it
        // into [0, 2*Pi). Theta -3*Pi/4 gives -Pi/4, stored as 7*Pi/4.
        super(0, ((theta + (Math.PI / 2)) % Math.PI));
        if (theta < 0) {
            theta += (2 * Math.PI);
        }
        // Theta is kept modulo Pi, so a direction and its opposite give one radial; -Pi/2 becomes
        // 3*Pi/2, then Pi/2.
        theta = theta % Math.PI;
        this.theta = theta;
    }

    /**
     * Constructs the radial from the origin through the specified polar point.
     * The origin is included in the definition of the radial.
     *
     * @param point
     *            point on the radial
     */
    public PolarRadialLine(PolarPoint point) {
        this(point.getTheta());
    }

    /**
     * Constructs the radial from the origin through the specified cartesian
     * point. The origin is included in the definition of the radial.
     *
     * @param point
     *            point on the radial
     */
    public PolarRadialLine(Point2DCartesian point) {
        this(Point2DPolar.getTheta(point));
    }

    /**
     * Constructs a copy of the specified PolarRadialLine.
     *
     * @param radialLine
     *            the PolarRadialLine to be copied
     */
    public PolarRadialLine(PolarRadialLine radialLine) {
        // Rebuilding from an already reduced theta leaves it unchanged.
        this(radialLine.getTheta());
    }

    /**
     * Returns the theta value of the radial, reduced modulo Pi.
     *
     * @return double
     */
    public double getTheta() {
        return theta;
    }

    /**
     * If shape is a PolarRadialLine with the same value theta or if shape is
     * a PolarLine that is co-linear with this, then ans is true.
     *
     * @param shape
     *            the shape to be evaluated for equality
     * @return boolean
     */
    @Override
    public boolean equals(PolarShape shape) {
        boolean ans = false;
        if (shape instanceof PolarRadialLine) {
            PolarRadialLine radialLine = (PolarRadialLine) shape;
            // The reduced thetas are compared exactly.
            if (radialLine.getTheta() == theta) {
                ans = true;
            }
        } else {
            if (shape instanceof PolarLine) {
                if (PolarShapeUtil.areCoLinear(this, (PolarLine) shape)) {
                    ans = true;
                }
            }
        }
        return ans;
    }

    /**
     * returns the intersection(s) between this shape and the specified shape.
     *
     * @param shape
     * @return PolarShape[]
     */
    @Override
    public PolarShape[] intersections(PolarShape shape) {
        return PolarShapeUtil.intersections(this, shape);
    }

    /**
     * String representation of the class
     *
     * @return String
     */
    @Override
    public String toString() {
        return "PolarRadialLine[" + theta + "]";
    }

}
