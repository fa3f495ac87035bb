package gov.priretec.gsd.fiqas.math.coord.polar;

/**
 * Geometry interface for all shapes that exist on a polar coordinate system.
 *
 */
public interface PolarShape {

    /**
     * Returns the maximum distance from the origin to any point on the geometry
     * that represents the shape in polar coordinates.
     */
    double maxDistanceFromOrigin();

    /**
     * Tests for equality between this geometric object and the shape object.
     *
     * @param shape
     * @return boolean where true means the two objects are equal
     */
    boolean equals(PolarShape shape);

    /**
     * Returns the geometry that intersects with the specified shape.
     *
     * @param shape
     * @return PolarShape
     */
    PolarShape[] intersections(PolarShape shape);

}
