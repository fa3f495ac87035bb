package gov.priretec.gsd.fiqas.math.coord.cartesian;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.Set;

/**
 * class Ray defines a ray as a line segment where the first point defines the
 * ray's origin of a point source and the second point defines the direction of
 * the ray from the origin
 */
public class Ray implements Shape {

    /** line that defines the ray */
    private Line line;

    /**
     * Constructs a ray from the specified origin [x1, y1] in the direction
     * given by theta, using a second point at distance 1 from the origin.
     *
     * @param x1
     *            origin x-axis coordinate
     * @param y1
     *            origin y-axis coordinate
     * @param theta
     *            direction angle
     */
    public Ray(double x1, double y1, double theta) {
        // The second point lies one unit from the origin along theta; for example, origin (2, 3)
        // with theta 0 gives (3, 3).
        this(x1, y1, (x1 + Math.cos(theta)), (y1 + Math.sin(theta)));
    }

    /**
     * Constructs a ray with origin [x1, y1] in the direction of [x2, y2].
     *
     * @param x1
     *            origin coordinate
     * @param y1
     *            origin coordinate
     * @param x2
     *            coordinate to define direction from origin
     * @param y2
     *            coordinate to define direction from origin
     */
    public Ray(double x1, double y1, double x2, double y2) {
        // The ray is held as a full Line through both points with the first point as origin; the
        // half-line is cut out of it only in intersection and minDistanceFrom.
        line = new Line(x1, y1, x2, y2);
    }

    public void setFirst(double x, double y) {
        line.setFirst(x, y);
    }

    /**
     * Only the first two entries of pnt are read, so it must hold at least two.
     */
    public void setFirst(double[] pnt) {
        line.setFirst(pnt[0], pnt[1]);
    }

    public void setSecond(double x, double y) {
        line.setSecond(x, y);
    }

    public void setSecond(double[] pnt) {
        line.setSecond(pnt[0], pnt[1]);
    }

    /**
     * Tests for equality between this ray and the shape object by comparing
     * the origins and the underlying lines.
     *
     * @param shape
     * @return boolean where true means the two objects are equal
     */
    @Override
    public boolean equals(Shape shape) {
        if (shape == null || !(shape instanceof Ray)) {
            return false;
        }

        Ray other = (Ray) shape;
        // Origins are compared before the lines, so two rays lying on one line but starting at
        // different points are unequal.
        Point thisPnt = new Point(line.getFirst());
        Point otherPnt = new Point(other.line.getFirst());
        if (!thisPnt.equals(otherPnt)) {
            return false;
        }

        return line.equals(other.line);
    }

    /**
     * Returns the geometry that intersects with the specified line segment.
     *
     * @param lineSeg
     * @return the intersecting shape or null if there is none
     */
    public Shape intersection(LineSegment lineSeg) {

        // This is the hit with the whole line; the steps below discard whatever lies behind the
        // origin.
        Shape shp = lineSeg.intersection(line);
        if (shp == null) {
            return shp;
        }

        double[] first = line.getFirst();
        double[] second = line.getSecond();

        if (shp instanceof Point) {

            double distanceFromFirst = shp.minDistanceFrom(first);
            double distanceFromSecond = shp.minDistanceFrom(second);
            // A hit is behind the origin when it is nearer the first point than the second and
            // farther from the second than the two points are apart. With first (0,0) and second
            // (1,0), the point (-2,0) is 2 and 3 away, and 3 > 1, so it is dropped; (3,0) is kept.
            if (distanceFromFirst < distanceFromSecond && distanceFromSecond > Distance.magnitude(first, second)) {
                shp = null;
            }
            return shp;
        } else if (shp instanceof LineSegment) {
            // An overlap is clipped by testing each of its ends with the same behind-the-origin
            // rule.
            lineSeg = (LineSegment) shp;
            boolean pnt1Valid = true;
            boolean pnt2Valid = true;
            Point pnt1 = lineSeg.getFirstAsPoint();
            Point pnt2 = lineSeg.getSecondAsPoint();
            double len = Distance.magnitude(first, second);

            double distanceFromFirst = pnt1.minDistanceFrom(first);
            double distanceFromSecond = pnt1.minDistanceFrom(second);
            if (distanceFromFirst < distanceFromSecond && distanceFromSecond > len) {
                pnt1Valid = false;
            }

            distanceFromFirst = pnt2.minDistanceFrom(first);
            distanceFromSecond = pnt2.minDistanceFrom(second);
            if (distanceFromFirst < distanceFromSecond && distanceFromSecond > len) {
                pnt2Valid = false;
            }

            // Both ends ahead keeps the whole overlap; one end ahead gives a segment from the
            // origin to that end; both behind falls through to null.
            if (pnt1Valid) {
                if (pnt2Valid) {
                    return shp;
                } else {
                    return new LineSegment(first, pnt1.asArray());
                }
            } else if (pnt2Valid) {
                return new LineSegment(first, pnt2.asArray());
            }
        }

        return null;
    }

    /**
     * Returns the geometry that intersects with the specified polyline.
     *
     * @param poly
     * @return the distinct intersecting shapes
     */
    public Shape[] intersections(Polyline poly) {

        // The set merges results only where their equals(Object) and hashCode agree; equals(Shape)
        // plays no part, and the array order does not follow the edge order.
        Set<Shape> shapeSet = new HashSet<Shape>();
        for (LineSegment edge : poly) {
            Shape shp = intersection(edge);
            if (shp != null) {
                shapeSet.add(shp);
            }
        }

        return shapeSet.toArray(new Shape[shapeSet.size()]);
    }

    @Override
    public Shape[] intersections(Shape shape) {
        throw new UnsupportedOperationException("intersections() is not currently supported");
    }

    /**
     * Computes the minimum distance between the specified
     * point and the geometry.
     *
     * @param pnt
     * @return double
     */
    @Override
    public double minDistanceFrom(double ... pnt) {

        double[] first = line.getFirst();
        double[] second = line.getSecond();
        double distFromLine = line.minDistanceFrom(pnt);
        double distFromFirst = Distance.magnitude(first, pnt);
        double distFromSecond = Distance.magnitude(second, pnt);

        // Near the origin side the segment distance is used, so points behind the origin measure
        // to the origin. With first (0,0), second (1,0) and point (-3,4), the segment distance is
        // 5 where the line distance is 4.
        if (distFromFirst < distFromSecond) {
            return Distance.distancePointLineSegment(pnt, first, second);
        }

        return distFromLine;
    }

    /**
     * Computes the maximum distance from the specified point to the geometry.
     *
     * @param pnt
     *            a Point
     * @return Infinity
     */
    @Override
    public double maxDistanceFrom(double ... pnt) {
        return Double.POSITIVE_INFINITY;
    }

    /**
     * Returns the length of this ray.
     *
     * @return Infinity
     */
    @Override
    public double getLength() {
        return Double.POSITIVE_INFINITY;
    }

    /**
     * Returns the geometry as an awt Shape object
     *
     * @return java.awt.Shape
     */
    @Override
    public java.awt.Shape toAwtShape() {

        // Only the origin and the second point are used, so the AWT shape is a finite segment as
        // long as the two defining points are apart.
        double[] pnt1 = line.getFirst();
        Point2D pnt2 = ((Line2D) line.toAwtShape()).getP2();

        return new Line2D.Double(pnt1[0], pnt1[1], pnt2.getX(), pnt2.getY());
    }

    /**
     * String representation of the class
     *
     * @return string representation
     */
    @Override
    public String toString() {

        double[] first = line.getFirst();
        double[] sec = line.getSecond();

        return String.format("Ray: (%.4f,%.4f),(%.4f,%.4f)", first[0], first[1], sec[0], sec[1]);
    }

}
