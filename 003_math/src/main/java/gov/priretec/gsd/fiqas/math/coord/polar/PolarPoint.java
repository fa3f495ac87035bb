package gov.priretec.gsd.fiqas.math.coord.polar;

import gov.priretec.gsd.fiqas.math.coord.Point2DCartesian;
import gov.priretec.gsd.fiqas.math.coord.Point2DPolar;

import java.awt.geom.Point2D;

/**
 * Class PolarPoint is an extension of the {@code Point2DPolar} class that
 * implements the {@code PolarShape} interface.
 *
 *
 */
public class PolarPoint extends Point2DPolar implements PolarShape {

    /** serial class version identifier */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a PolarPoint in an equivalent position as the specified
     * cartesianPoint.
     *
     * @param cartesianPoint
     */
    public PolarPoint(Point2DCartesian cartesianPoint) {
        super(cartesianPoint);
    }

    /**
     * Constructs a PolarPoint for the specified Point2D coordinates.
     *
     * @param point
     *            point to model radius and theta
     */
    public <P extends Point2D> PolarPoint(P point) {
        super(point);
    }

    /**
     * Constructs a polar point with the specified radius and angle.
     *
     * @param r
     *            radius
     * @param theta
     *            angle (in radians) about the origin from the x-axis.
     */
    public PolarPoint(double r, double theta) {
        super(r, theta);
    }

    /**
     * Compares this point with the specified shape, which must be a PolarPoint
     * for the result to be true.
     *
     * @param shape
     * @return boolean
     */
    @Override
    public boolean equals(PolarShape shape) {
        boolean ans = false;
        if (shape instanceof PolarPoint) {
            PolarPoint point = (PolarPoint) shape;

            // The same instance is equal without reading its coordinates.
            if (point == this) {
                ans = true;
            } else if (point.getR() == getR() && point.getTheta() == getTheta()) {
                ans = true;
            }
        }
        return ans;
    }

    /**
     * The intersection between this point and the specified shape.
     *
     * @param shape
     * @return PolarShape[]
     */
    @Override
    public PolarShape[] intersections(PolarShape shape) {
        return PolarShapeUtil.intersections(this, shape);
    }

    /**
     * returns the string representation of this object.
     *
     * @return String
     */
    @Override
    public String toString() {
        return "PolarPoint [" + getR() + ", " + getTheta() + "]";
    }

    /**
     * The maximum distance from the origin to a point will always be the radius
     * of the point.
     */
    @Override
    public double maxDistanceFromOrigin() {
        // For a point the only distance from the origin is its radius.
        return getR();
    }

}
