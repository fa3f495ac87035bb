package gov.priretec.gsd.fiqas.util.image.draw;

public class DrawPointOnShortGrid implements DrawPointHandler
{
    private short[][] grid;

    public DrawPointOnShortGrid(short[][] grid)
    {
        this.grid = grid;
    }

    /**
     * Set floor(pixel location) to value, or does nothing if out
     * of bounds.
     * <p>
     * WARNING!!!  Will not loudly fail for out of bounds.
     */
    @Override
    public boolean addPoint(double x, double y, double value)
    {
        int intX = (int) x;
        int intY = (int) y;
        if (intX >= 0 && intX < grid.length && intY >= 0 && intY < grid[0].length)
        {
            // Narrowing goes through int, so 40000.0 is stored as -25536 and 1.9 as 1.
            grid[intX][intY] = (short) value;
            return true;
        }
        else
        {
            return false;
        }
    }
}
