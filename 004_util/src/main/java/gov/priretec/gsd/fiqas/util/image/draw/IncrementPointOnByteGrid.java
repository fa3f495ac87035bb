package gov.priretec.gsd.fiqas.util.image.draw;

public class IncrementPointOnByteGrid implements DrawPointHandler
{
    byte[][] grid;
    int width;
    int height;
    int prevX = -1;
    int prevY = -1;
    
    boolean allowDoubleInc;

    public IncrementPointOnByteGrid(byte[][] grid)
    {
        this(grid, false);
    }
    
    /**
     * 
     * @param grid grid to increment
     * @param allowDoubleInc is a signal if the underlying grid has single pixel, or sub-pixel
     *      details; if the grid is sub-pixel, and allowDoubleInc is true, then sub-pixel locations
     *      will result in an increment operation per sub-pixel call to addPoint.
     */
    public IncrementPointOnByteGrid(byte[][] grid, boolean allowDoubleInc)
    {
        this.grid = grid;
        this.width = grid.length;
        this.height = grid[0].length;
        this.allowDoubleInc = allowDoubleInc;
    }
    
    public boolean addPoint(double x, double y)
    {
        return addPoint(x, y, 1);
    }

    @Override
    public boolean addPoint(double x, double y, double value)
    {
        // Rounds to the nearest cell, where most Draw handlers truncate.
        int intX = (int) Math.round(x);
        int intY = (int) Math.round(y);
        // Without allowDoubleInc only an immediate repeat is skipped: (2.3,4) then (2.4,4)
        // increment cell (2,4) once, but A, B, A increments A twice.
        if ((allowDoubleInc || ((intX != prevX || intY != prevY))) && (0 <= intX && intX < width) && (0 <= intY && intY < height))
        {
            // Byte addition wraps, so 127 plus 1 gives -128.
            grid[intX][intY] +=  (byte) value;
        }
        prevX = intX;
        prevY = intY;
        return true;
    }
}
