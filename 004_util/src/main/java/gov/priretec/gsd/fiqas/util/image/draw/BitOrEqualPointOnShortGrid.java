/*
 * Records several small values per cell by OR-ing one bit per value into a short grid; e.g. value
 * 2 sets bit 4. Coordinates are truncated, and points outside the grid change nothing.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

public class BitOrEqualPointOnShortGrid implements DrawPointHandler
{
    short[][] grid;
    int width;
    int height;
    int prevX = -1;
    int prevY = -1;
    double prevValue = Double.NaN;
    
    short one = 1;
    
    public BitOrEqualPointOnShortGrid(short[][] grid)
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
        if ((intX != prevX || intY != prevY || value != prevValue) && (0 <= intX && intX < width) && (0 <= intY && intY < height))
        {
            // The shift is done in int and narrowed back to short, so only bit positions 0 to 15
            // can be stored in a cell.
            grid[intX][intY] |= (one << (byte) value);
        }
        prevX = intX;
        prevY = intY;
        prevValue = value;
        return true;
    }
}
