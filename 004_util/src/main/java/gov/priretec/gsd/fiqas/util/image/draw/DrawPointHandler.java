package gov.priretec.gsd.fiqas.util.image.draw;

/**
 * Receiver for rasterized points; implementations choose the cell mapping and how value is stored.
 */
public interface DrawPointHandler
{
    /**
     * Add a point to drawn shape at position
     * (<var>x</var>, <var>y</var>) with value <var>value</var>.
     * @param x x coordinate
     * @param y y coordinate
     * @param value some value
     * @return true if point was added
     */
    public boolean addPoint(double x, double y, double value);
}
