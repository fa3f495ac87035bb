/*
 * Records several small values per cell by OR-ing one bit per value into a long grid; e.g. value 3
 * sets bit 1 << 3 = 8. Coordinates and value are truncated, and points outside the grid change
 * nothing.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

public class BitOrEqualPointOnLongGrid implements DrawPointHandler
{
    long[][] grid;
    int width;
    int height;
    int prevX = -1;
    int prevY = -1;
    double prevValue = Double.NaN;
    
    /**
     * A long one lets shifts reach bit 63; an int shift would wrap after bit 31.
     */
    long one = 1;
    
    public BitOrEqualPointOnLongGrid(long[][] grid)
    {
        this.grid = grid;
        this.width = grid.length;
        this.height = grid[0].length;
    }

    @Override
    public boolean addPoint(double x, double y, double value)
    {
        int intX = (int) x;
        int intY = (int) y;
        // A call repeating the previous cell and value is skipped; the previous state is updated
        // even for skipped or outside points.
        if ((intX != prevX || intY != prevY || value != prevValue) && (0 <= intX && intX < width) && (0 <= intY && intY < height))
        {
            grid[intX][intY] |= (one << (int) value);
        }
        prevX = intX;
        prevY = intY;
        prevValue = value;
        return true;
    }
}
