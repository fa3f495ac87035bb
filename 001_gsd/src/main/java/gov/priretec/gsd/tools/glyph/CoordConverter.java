package gov.priretec.gsd.tools.glyph;

import java.awt.Point;

/**
 * <code>CoordConverter</code> converts between geographic coordinates
 * (longitude as x, latitude as y) and display pixels, for the current
 * rendering or editing setup.
 */
public interface CoordConverter {

    /**
     * Convert a display point to a lat/lon coordinate.
     * 
     * @param p
     *            Display point in pixels.
     * @return The corresponding coordinate (x = longitude, y = latitude), or
     *         null if the point is off the map.
     */
    public Coordinate convert(Point p);

    /**
     * Convert a lat/lon coordinate to a display point.
     * 
     * @param c
     *            Coordinate (x = longitude, y = latitude).
     * @return The corresponding display point, or null if it cannot be
     *         converted.
     */
    public Point convert(Coordinate c);

    /**
     * Convert a lat/lon coordinate to a display point.
     * 
     * @param c
     *            Coordinate (x = longitude, y = latitude).
     * @param adjust
     *            Flag that an implementation may use to adjust the point to
     *            the display; implementations are free to ignore it.
     * @return The corresponding display point, or null if it cannot be
     *         converted.
     */
    public Point convert(Coordinate c, boolean adjust);
}
