package gov.priretec.gsd.tools.glyph;

import java.io.Serializable;

/**
 * <code>Coordinate</code> is a geographic point as the glyphs store it: x is
 * the longitude, y the latitude and z the height, all in degrees (height in
 * the implementation's unit). Glyphs are serialized with their coordinates,
 * so every implementation must be serializable.
 */
public interface Coordinate extends Cloneable, Serializable {

    /**
     * @return The x ordinate (longitude).
     */
    public double getX();

    /**
     * @return The y ordinate (latitude).
     */
    public double getY();

    /**
     * @return The z ordinate (height).
     */
    public double getZ();

    /**
     * @return A copy of this coordinate.
     */
    public Object clone();
}
