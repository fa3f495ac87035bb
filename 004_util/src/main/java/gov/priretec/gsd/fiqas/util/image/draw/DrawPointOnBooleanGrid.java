package gov.priretec.gsd.fiqas.util.image.draw;

public class DrawPointOnBooleanGrid implements DrawPointHandler
{
    private boolean[][] grid;
    private final int d1;
    private final int d2;

    /**
     * Needs a non-empty grid; all rows are assumed at least as long as the first.
     */
    public DrawPointOnBooleanGrid(boolean[][] grid)
    {
        this.grid = grid;
        d1 = grid.length;
        d2 = grid[0].length;
    }

    /**
     * Set pixel location (floor(x), floor(y), with value!=0)
     * to <code>true</code>; any point that has
     * <code>value==0</code> will produce a draw with
     * value set <code>false</code> for that grid position.
     */
    @Override
    public boolean addPoint(double x, double y, double value)
    {
        // Casting truncates toward zero, so an x of -0.5 lands in column 0 rather than being
        // rejected.
        int intX = (int) x;
        int intY = (int) y;
        if (intX >= 0 && intX < d1 && intY >= 0 && intY < d2)
        {
            if (value == 0)
                grid[intX][intY] = false;
            else
                grid[intX][intY] = true;
                    
            return true;
        }
        else
        {
            return false;
        }
    }
}
