package gov.priretec.gsd.fiqas.math.coord.polar;

import gov.priretec.gsd.fiqas.math.coord.Point2DCartesian;
import gov.priretec.gsd.fiqas.math.coord.Point2DPolar;

/**
 * Class PolarLine is a line in terms of Polar Coordinates, being defined as
 * {@literal r*cos(theta - omega) == p}
 *
 *
 * <ul>
 * <li>p is the perpendicular distance from the origin to the line.
 * <li>omega is the angle of that perpendicular from the X-axis of the
 * cartesian coordinate system.
 * </ul>
 *
 *
 */
public class PolarLine implements PolarShape {

    /** perpendicular distance from the origin to the line */
    public final double p;

    /** angle of the perpendicular from the X-axis */
    public final double omega;

    /**
     * Constructs a copy of the specified polar line.
     *
     * @param polarLine
     *            the polar line to be copied
     */
    public PolarLine(PolarLine polarLine) {
        this.p = polarLine.p;
        this.omega = polarLine.omega;
    }

    /**
     * Constructs a polar line from the specified radial line.
     *
     * @param radialLine
     *            the radial line to be converted
     */
    public PolarLine(PolarRadialLine radialLine) {
        this.p = 0;
        // A radial has p = 0 and a normal a quarter turn from its direction; theta 0 gives omega
        // Pi/2. The result is only reduced modulo Pi, so a negative theta can yield a negative
        // omega.
        this.omega = (radialLine.getTheta() + (Math.PI / 2)) % Math.PI;
    }

    /**
     * Constructs a line from the specified p and omega. Omega is normalized to
     * the range [0, 2*Pi).
     *
     * @param p
     * @param omega
     */
    public PolarLine(double p, double omega) {

        // Java's % keeps the dividend's sign, hence the shift; -Pi/2 becomes 3*Pi/2.
        omega = omega % (2 * Math.PI);
        if (omega < 0)
            omega += (2 * Math.PI);

        // Only the magnitude of p is kept; omega is left as given.
        this.p = Math.abs(p);
        this.omega = omega;
    }

    /**
     * Constructs a line crossing the specified points.
     *
     * @param pnt1
     * @param pnt2
     */
    public PolarLine(Point2DPolar pnt1, Point2DPolar pnt2) {
        this(new Point2DCartesian(pnt1), new Point2DCartesian(pnt2));
    }

    /**
     * Constructs a line crossing the specified points.
     *
     * @param pnt1
     * @param pnt2
     */
    public PolarLine(Point2DCartesian pnt1, Point2DCartesian pnt2) {

        double x = 0;
        double y = 0;
        double m = 0;
        double b = 0;

        double deltaX = pnt2.x - pnt1.x;

        // Vertical line x = c: p is |c| and omega points toward it, so x = -3 gives p 3 and omega
        // Pi. Two equal points also land here, as the vertical through them.
        if (deltaX == 0.0) {

            this.p = Math.abs(pnt1.x);
            this.omega = (pnt1.x < 0) ? Math.PI : 0.0;
        } else {
            m = (pnt2.y - pnt1.y) / deltaX;
            // Horizontal line y = c: omega is Pi/2 above the x-axis and 3*Pi/2 below it.
            if (m == 0.0) {

                this.p = Math.abs(pnt1.y);
                this.omega = (pnt1.y < 0) ? (3.0 * Math.PI / 2.0) : (Math.PI / 2.0);
            } else {
                // foot of the perpendicular from the origin to y = m*x + b
                b = pnt1.y - m * pnt1.x;
                // These equal -b*m/(1 + m*m) and b/(1 + m*m). Through (0,2) and (2,0): m = -1, b =
                // 2, foot (1,1), so p is sqrt(2) and omega Pi/4.
                x = (-b) / ((1 / m) + m);
                y = b / (1 + (m * m));

                // A line through the origin has its foot at the origin, which has no angle, so
                // omega comes from the normal's slope -1/m. atan returns it in (-Pi/2, Pi/2), not
                // shifted into [0, 2*Pi).
                if (x == 0 && y == 0) {
                    this.p = 0;
                    this.omega = Math.atan(-1 / m);
                } else {
                    Point2DPolar polarPoint = Point2DPolar.newInstanceFromCartesian(x, y);
                    this.p = polarPoint.getR();
                    this.omega = polarPoint.getTheta();
                }
            }
        }
    }

    /**
     * Returns the perpendicular distance from the origin to the line.
     *
     * @return double
     */
    public double getP() {
        return p;
    }

    /**
     * Returns the angle of the perpendicular from the origin to the line.
     *
     * @return double
     */
    public double getOmega() {
        return omega;
    }

    /**
     * Returns true if this line passes through the origin.
     *
     * @return boolean
     */
    public boolean isRadialLine() {
        if (p == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if this line is parallel to the specified line.
     *
     * @param line
     * @return boolean
     */
    public boolean isParallelTo(PolarLine line) {
        // Exact floating-point test; omegas differing by a multiple of Pi count as parallel.
        if ((line.getOmega() - omega) % Math.PI == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if this line is perpendicular to the specified line.
     *
     * @param line
     * @return boolean
     */
    public boolean isPerpendicularTo(PolarLine line) {
        if (Math.abs((line.getOmega() - omega) % Math.PI) == (Math.PI / 2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If shape is a PolarLine with the same values for p and omega then ans is
     * true.
     *
     * @param shape
     *            the shape to be evaluated for equality
     * @return boolean
     */
    @Override
    public boolean equals(PolarShape shape) {

        boolean ans = false;
        if (shape instanceof PolarLine) {
            PolarLine line = (PolarLine) shape;
            // p and omega are compared exactly, with no tolerance.
            if (line.getP() == p) {
                if (line.getOmega() == omega) {
                    ans = true;
                }
            }
        } else {
            if (shape instanceof PolarRadialLine && PolarShapeUtil.areCoLinear(this, (PolarRadialLine) shape)) {
                ans = true;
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
     * Returns points at which the line intersects with the specified centered
     * circle.
     *
     * @param circle
     * @return Point2DPolar[]
     */
    public Point2DPolar[] intersections(PolarCenteredCircle circle) {

        Point2DPolar[] ans;

        // acos(p/R) is the half-angle of the two hits on either side of omega. p > R gives NaN and
        // no points; p = R gives 0 and one tangent point. With p = 1, R = 2 and omega = 0 the hits
        // are Pi/3 and -Pi/3, the latter returned as 5*Pi/3.
        double acos = Math.acos(p / circle.getR());
        double theta1 = acos + omega;
        double theta2 = omega - acos;

        if (Double.isNaN(theta1)) {
            ans = new Point2DPolar[] {};

        } else if (theta2 == theta1) {
            ans = new Point2DPolar[] {new Point2DPolar(circle.getR(), theta1)};
        } else {
            // Wrapping a negative theta2 makes it the larger angle, so it goes second; otherwise
            // the points are in ascending angle.
            if (theta2 < 0.0) {
                ans = new Point2DPolar[] {new Point2DPolar(circle.getR(), theta1),
                        new Point2DPolar(circle.getR(), theta2 + (2 * Math.PI))};
            } else {
                ans = new Point2DPolar[] {new Point2DPolar(circle.getR(), theta2),
                        new Point2DPolar(circle.getR(), theta1)};
            }
        }
        return ans;
    }

    /**
     * Returns the radius of the point on the line at the specified angle.
     *
     * @param theta
     * @return the radius, or NaN if the radial at theta is parallel to the line
     */
    public double evaluateForR(double theta) {
        double ans = Double.NaN;

        // The radial at theta runs parallel to the line a quarter turn from omega, where cos is 0.
        // The test is exact, so nearly parallel angles give very large radii. Example: p = 2,
        // omega = 0, theta = Pi/3 gives r = 4.
        if (Math.abs((omega - theta) % Math.PI) == (Math.PI / 2)) {
        } else {
            ans = p / (Math.cos(theta - omega));
        }

        return ans;
    }

    /**
     * Returns the angle of a point on the line at the specified radius.
     *
     * @param r
     * @return the angle, or NaN if the line does not reach radius r
     */
    public double evaluateForTheta(double r) {
        // acos lies in [0, Pi], so only omega + acos is returned, never omega - acos; r < p gives
        // NaN.
        return Math.acos(p / r) + omega;
    }

    /**
     * string representation of the class
     *
     * @return String
     */
    @Override
    public String toString() {
        return "PolarLine[" + p + ", " + omega + "]";
    }

    /**
     * Returns positive infinity as there is not a maximum distance from the
     * origin.
     */
    @Override
    public double maxDistanceFromOrigin() {
        return Double.POSITIVE_INFINITY;
    }

}
