package gov.priretec.gsd.fiqas.math.coord.cartesian;

/**
 * Shape defines the methods that apply to all objects that are represented in
 * a cartesian plane.
 *
 */
public interface Shape {

    /**
     * Tests for equality between this geometric object and the shape object.
     *
     * @param shape
     * @return boolean where true means the two objects are equal
     */
    boolean equals(Shape shape);

    /**
     * Returns the geometry that intersects with the specified shape.
     *
     * @param shape
     * @return Shape
     */
    Shape[] intersections(Shape shape);

    /**
     * Computes the minimum distance between the specified point and the
     * geometry.
     *
     * @param pnt
     * @return double
     */
    double minDistanceFrom(double... pnt);

    /**
     * Computes the maximum distance from the specified point to the geometry.
     *
     * @param pnt
     *            a Point
     * @return double
     */
    double maxDistanceFrom(double... pnt);

    /**
     * Returns the length of the geometry.
     *
     * @return double
     */
    double getLength();

    /**
     * Returns the geometry as an awt Shape object
     *
     * @return java.awt.Shape
     */
    java.awt.Shape toAwtShape();

}
