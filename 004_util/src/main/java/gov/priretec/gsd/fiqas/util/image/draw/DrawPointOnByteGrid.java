/*
 * Overwrites one byte-grid cell at the truncated coordinates with the value, returning false and
 * changing nothing when the point lies outside.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

public class DrawPointOnByteGrid implements DrawPointHandler
{
    private byte[][] grid;

    public DrawPointOnByteGrid(byte[][] grid)
    {
        this.grid = grid;
    }

    /**
     * Set floor(pixel location) to value.
     */
    @Override
    public boolean addPoint(double x, double y, double value)
    {
        int intX = (int) x;
        int intY = (int) y;
        if (intX >= 0 && intX < grid.length && intY >= 0 && intY < grid[0].length)
        {
            // The value is narrowed through int to byte; e.g. 300.0 becomes 44.
            grid[intX][intY] = (byte) value;
            return true;
        }
        else
        {
            return false;
        }
    }
}
