package gov.priretec.gsd.viz.common;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * A 3-D coordinate with double-precision x, y and z ordinates. An enhancement
 * of <code>Coordinate</code>, <code>AnnoCoordinate</code> implements the
 * <code>gov.priretec.gsd.tools.glyph.Coordinate</code> interface in order
 * to permit conversion between lat/lon and screen coordinates using the
 * <code>CoordConverter</code> interface.
 * 
 *
 */
public class AnnoCoordinate extends Coordinate 
        implements gov.priretec.gsd.tools.glyph.Coordinate {

    /**
     * Constructs a coordinate at (0,0,NaN).
     */
    public AnnoCoordinate() {
       // The inherited no-argument constructor leaves z as NaN, unlike the two-argument
       // constructor below, which sets z to 0.
       super();
    }

    /**
     * Constructs a <code>Coordinate</code> with the X, Y and Z ordinates
     * specified by the given <code>Coordinate</code>.
     * 
     * @param coordinate
     *            the coordinate for this coordinate.
     */
    public AnnoCoordinate(gov.priretec.gsd.tools.glyph.Coordinate coordinate) {
        // The ordinates are read once, so later changes to the source coordinate are not reflected
        // here.
        this(coordinate.getX(), coordinate.getY(), coordinate.getZ());
    }
    
    /**
     * Constructs a <code>Coord</code> with the X and Y ordinates specified,
     * and the Z ordinate set to 0.
     */
    public AnnoCoordinate(double x, double y) {
        // z is set to 0.0 rather than NaN, so a 2-D coordinate built this way always carries a
        // numeric height.
        this(x, y, 0.0);
    }

    /**
     * Constructs a <code>Coord</code> having '3' dimensions with the given x,
     * y, and z ordinates.
     */
    public AnnoCoordinate(double x, double y, double z) {
        super(x, y, z);
    }
    
    /**
     * Convenience method for returning the x coordinate as a longitude.
     */
    public double getLon() {
        // Longitude and x are the same field, so setLon and setX are interchangeable, as are
        // setLat and setY.
        return x;
    }

    /**
     * Convenience method for returning the y coordinate as a latitude.
     */
    public double getLat() {
        return y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Convenience method for setting the x corrdinate as a longitude.
     * @param lon longitude
     */
    public void setLon(double lon) {
        x = lon;
    }

    /**
     * Convenience method for setting the y corrdinate as a latitude.
     * @param lat latitude
     */
    public void setLat(double lat) {
        y = lat;
    }

    public void setX(double newX) {
        x = newX;
    }

    public void setY(double newY) {
        y = newY;
    }

    public void setZ(double newZ) {
        z = newZ;
    }
}
