/*
 * Adds the value to the grid cell nearest the point, rounding coordinates, and skips a point that
 * rounds to the same cell as the previous call. Points outside the grid change nothing but still
 * become the previous cell; the method always returns true.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

public class IncrementPointOnDoubleGrid implements DrawPointHandler
{
    double[][] grid;
    int width;
    int height;
    int prevX = -1;
    int prevY = -1;

    public IncrementPointOnDoubleGrid(double[][] grid)
    {
        this.grid = grid;
        this.width = grid.length;
        this.height = grid[0].length;
    }

    @Override
    public boolean addPoint(double x, double y, double value)
    {
        int intX = (int) Math.round(x);
        int intY = (int) Math.round(y);
        if ((intX != prevX || intY != prevY) && (0 <= intX && intX < width) && (0 <= intY && intY < height))
        {
            grid[intX][intY] += value;
        }
        prevX = intX;
        prevY = intY;
        return true;
    }
}
