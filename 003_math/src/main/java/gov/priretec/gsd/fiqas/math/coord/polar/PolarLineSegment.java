package gov.priretec.gsd.fiqas.math.coord.polar;

import gov.priretec.gsd.fiqas.math.coord.Point2DCartesian;
import gov.priretec.gsd.fiqas.math.coord.Point2DPolar;

/**
 * Class PolarLineSegment is a line segment defined in terms of a line and
 * start and end theta values.
 *
 */
public class PolarLineSegment implements PolarShape {

    /**
     * the polar line that defines the line segment. The line segment is only
     * the part of the line between the two theta values.
     */
    public final PolarLine polarLine;

    /**
     * lower theta value
     */
    public final double theta1;

    /**
     * upper theta value
     */
    public final double theta2;

    /**
     * Constructs a copy of the specified line segment.
     *
     * @param lineSegment
     *            the line segment to be copied
     */
    public PolarLineSegment(PolarLineSegment lineSegment) {
        this.polarLine = new PolarLine(lineSegment.polarLine);
        this.theta1 = lineSegment.theta1;
        this.theta2 = lineSegment.theta2;
    }

    /**
     * Creates a polar line segment from the specified polar line and radial
     * values from theta1 thru theta2 in a polar coordinate system
     *
     * @param p
     *            p value of the line
     * @param omega
     *            omega value of the line
     * @param theta1
     *            either the first or second theta end point of the line segment
     * @param theta2
     *            either the first or second theta end point of the line segment
     */
    public PolarLineSegment(double p, double omega, double theta1, double theta2) {
        this(new PolarLine(p, omega), theta1, theta2);
    }

    /**
     * Creates a polar line segment from the specified polar line and radial
     * values from theta1 thru theta2 in a polar coordinate system
     *
     * @param polarLine
     *            line absent a theta1 and theta2
     * @param theta1
     *            either the first or second theta end point of the line segment
     * @param theta2
     *            either the first or second theta end point of the line segment
     */
    public PolarLineSegment(PolarLine polarLine, double theta1, double theta2) {

        // The line is copied; the thetas are then shifted into [0, 2*Pi), since % keeps the
        // dividend's sign, and sorted so theta1 <= theta2.
        this.polarLine = new PolarLine(polarLine);

        theta1 = theta1 % (2 * Math.PI);
        if (theta1 < 0)
            theta1 += (2 * Math.PI);

        theta2 = theta2 % (2 * Math.PI);
        if (theta2 < 0)
            theta2 += (2 * Math.PI);

        // For example, -Pi/2 and Pi/4 become 3*Pi/2 and Pi/4 and are stored as Pi/4, 3*Pi/2. Equal
        // thetas take the else branch with the same result.
        if (theta1 < theta2) {
            this.theta1 = theta1;
            this.theta2 = theta2;
        } else {
            this.theta1 = theta2;
            this.theta2 = theta1;
        }
    }

    /**
     * Creates a polar line segment between the specified polar points. The
     * points are converted to cartesian points from which p and omega are
     * computed.
     *
     *
     * @param pnt1
     * @param pnt2
     */
    public PolarLineSegment(Point2DPolar pnt1, Point2DPolar pnt2) {
        this(new Point2DCartesian(pnt1), new Point2DCartesian(pnt2));
    }

    /**
     * Creates a polar line segment between the specified cartesian points. The
     * line's p and omega are computed from the points and the theta values are
     * taken from the points converted to polar points.
     *
     *
     * @param pnt1
     * @param pnt2
     */
    public PolarLineSegment(Point2DCartesian pnt1, Point2DCartesian pnt2) {

        this.polarLine = new PolarLine(pnt1, pnt2);

        // These thetas are used as Point2DPolar returns them, without the reduction into [0, 2*Pi)
        // done by the constructor taking a line and two thetas.
        double theta1 = (new Point2DPolar(pnt1)).getTheta();
        double theta2 = (new Point2DPolar(pnt2)).getTheta();

        // Sorting keeps theta1 <= theta2 whatever order the points come in, and the line is built
        // the same either way, so swapping pnt1 and pnt2 yields an equal segment.
        if (theta1 < theta2) {
            this.theta1 = theta1;
            this.theta2 = theta2;
        } else {
            this.theta1 = theta2;
            this.theta2 = theta1;
        }
    }

    /**
     * Returns the p value for the line segment (in polar coordinates p is the
     * distance from the origin to the line where the line is orthogonal to a
     * radial from origin)
     *
     * @return double
     */
    public double getP() {
        return polarLine.p;
    }

    /**
     * Returns the omega value for the line segment (in polar coordinates omega
     * is the angle about the origin that is orthogonal to the line)
     *
     * @return double
     */
    public double getOmega() {
        return this.polarLine.omega;
    }

    /**
     * Returns the first theta value that defines the first polar end point of
     * the polar line segment.
     *
     * @return double
     */
    public double getTheta1() {
        return this.theta1;
    }

    /**
     * Returns the second theta value that defines the second polar end point
     * of the polar line segment.
     *
     * @return double
     */
    public double getTheta2() {
        return this.theta2;
    }

    /**
     * @return the polarLine
     */
    public PolarLine getPolarLine() {
        return polarLine;
    }

    /**
     * Returns the first end point as a polar point.
     *
     * @return PolarPoint
     */
    public PolarPoint getEndPoint1() {

        // The radius is recomputed as p / cos(theta1 - omega) rather than stored; p = 2, omega =
        // 0, theta1 = Pi/4 gives about 2.83. On a line through the origin p is 0, so this gives 0
        // or NaN.
        return new PolarPoint(polarLine.evaluateForR(this.theta1), this.theta1);
    }

    /**
     * Returns the second end point as a polar point.
     *
     * @return PolarPoint
     */
    public PolarPoint getEndPoint2() {

        return new PolarPoint(polarLine.evaluateForR(this.theta2), this.theta2);
    }

    /**
     * If shape is a PolarLineSegment with the same values for p and omega and
     * theta1 and theta2 then ans is true.
     *
     * @param shape
     * @return boolean
     */
    @Override
    public boolean equals(PolarShape shape) {
        boolean ans = false;
        if (shape instanceof PolarLineSegment) {
            PolarLineSegment lineSegment = (PolarLineSegment) shape;
            // All four values are compared exactly; the end points are not recomputed.
            if (lineSegment.getP() == polarLine.p) {
                if (lineSegment.getOmega() == polarLine.omega) {
                    if (lineSegment.getTheta1() == this.theta1) {
                        if (lineSegment.getTheta2() == this.theta2) {
                            ans = true;
                        }
                    }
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
     * string representation of the class
     *
     * @return String
     */
    @Override
    public String toString() {
        return "PolarLineSegment[" + polarLine.getP() + ", " + polarLine.getOmega() + ": " + this.theta1 + ", " +
            this.theta2 + "]";
    }

    /**
     * The maximum distance from the origin to a line segment will always be
     * found at endpoint 1 or endpoint 2.
     */
    @Override
    public double maxDistanceFromOrigin() {
        // A NaN endpoint radius makes Math.max return NaN.
        return Math.max(getEndPoint1().maxDistanceFromOrigin(), getEndPoint2().maxDistanceFromOrigin());
    }

}
