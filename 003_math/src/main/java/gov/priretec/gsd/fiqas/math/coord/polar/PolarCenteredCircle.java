package gov.priretec.gsd.fiqas.math.coord.polar;

import gov.priretec.gsd.fiqas.math.coord.Point2DCartesian;
import gov.priretec.gsd.fiqas.math.coord.Point2DPolar;

import java.util.ArrayList;
import java.util.List;

/**
 * Class PolarCenteredCircle is a circle in polar coordinates centered at the
 * origin. This is the classical polar circle.
 *
 */
public class PolarCenteredCircle implements PolarShape {

    /** radius */
    public final double r;

    /**
     * Constructs an infinitesimal circle centered at the origin. The radius of
     * the circle is 0.0.
     */
    public PolarCenteredCircle() {
        this.r = 0.0;
    }

    /**
     * Constructs a centered circle with the specified radius.
     *
     * @param r
     *            if the specified radius is less than 0 then the value will be
     *            flipped to be greater than 0
     */
    public PolarCenteredCircle(double r) {
        // A negative radius is stored as its magnitude, so -2 and 2 give equal circles.
        this.r = Math.abs(r);
    }

    /**
     * Constructs a copy of a centered circle.
     *
     * @param polarCenteredCircle
     *            the polar centered circle to be copied
     */
    public PolarCenteredCircle(PolarCenteredCircle polarCenteredCircle) {
        this(polarCenteredCircle.getR());
    }

    /**
     * Returns the radius of the circle.
     *
     * @return double
     */
    public double getR() {
        return r;
    }

    /**
     * Returns true if shape is a polar centered circle with the same radius.
     *
     * @param shape
     * @return boolean
     */
    @Override
    public boolean equals(PolarShape shape) {

        boolean ans = false;
        if (shape instanceof PolarCenteredCircle) {
            PolarCenteredCircle centeredCircle = (PolarCenteredCircle) shape;
            // Radii are compared exactly, with no tolerance.
            if (centeredCircle.getR() == r) {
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
     * Returns the intersection between the centered circle and the line defined
     * by the specified points.
     *
     * @param pnt1
     * @param pnt2
     * @return PolarShape[]
     */
    public PolarShape[] intersectionsWithLine(Point2DPolar pnt1, Point2DPolar pnt2) {
        return intersections(new PolarLine(pnt1, pnt2));
    }

    /**
     * Returns the intersection between the centered circle and the line defined
     * by the specified points.
     *
     * @param pnt1
     * @param pnt2
     * @return PolarShape[]
     */
    public PolarShape[] intersectionsWithLine(Point2DCartesian pnt1, Point2DCartesian pnt2) {
        return intersections(new PolarLine(pnt1, pnt2));
    }

    /**
     * Returns the intersection between the centered circle and the line segment
     * defined by the specified points.
     *
     * @param pnt1
     * @param pnt2
     * @return PolarShape[]
     */
    public PolarShape[] intersectionsWithLineSegment(Point2DPolar pnt1, Point2DPolar pnt2) {
        return intersections(new PolarLineSegment(pnt1, pnt2));
    }

    /**
     * Returns the intersection between the centered circle and the line segment
     * defined by the specified points.
     *
     * @param pnt1
     * @param pnt2
     * @return PolarShape[]
     */
    public PolarShape[] intersectionsWithLineSegment(Point2DCartesian pnt1, Point2DCartesian pnt2) {
        return intersections(new PolarLineSegment(pnt1, pnt2));
    }

    /**
     * Returns the intercepts between this circle and the specified line
     * segment.
     *
     * @param lineSegment
     * @return PolarPoint[] or null if there are none
     */
    public PolarPoint[] crossing(PolarLineSegment lineSegment) {

        List<PolarPoint> ans = null;
        PolarPoint pnt1 = lineSegment.getEndPoint1();
        PolarPoint pnt2 = lineSegment.getEndPoint2();

        // Only segments with one end at or inside r and the other at or outside are tested. With r
        // = 5, ends at radius 3 and 7 qualify, ends at 6 and 7 do not. An end exactly on the
        // circle qualifies either way.
        if (((pnt1.getR() <= r) && (pnt2.getR() >= r)) || ((pnt1.getR() >= r) && (pnt2.getR() <= r))) {
            // the end points lie on opposite sides of the circle

            PolarShape[] lineAns = intersections(lineSegment);
            if (lineAns.length > 0) {
                ans = new ArrayList<PolarPoint>(lineAns.length);
                for (PolarShape shape : lineAns) {
                    // Only point results are kept; any other shape in the intersection is dropped.
                    if (shape instanceof PolarPoint) {
                        ans.add((PolarPoint) shape);
                    }
                }
            }
        }

        // null means the ends did not straddle the circle or nothing was found. An empty array
        // means intersections were found but none was a point.
        if (ans != null) {
            return ans.toArray(new PolarPoint[ans.size()]);
        } else {
            return null;
        }
    }

    /**
     * string representation of the class
     *
     * @return String
     */
    @Override
    public String toString() {
        return "PolarCenteredCircle[" + this.r + "]";
    }

    /**
     * Returns the maximum distance from the origin to any point on the circle.
     */
    @Override
    public double maxDistanceFromOrigin() {
        return r;
    }

}
