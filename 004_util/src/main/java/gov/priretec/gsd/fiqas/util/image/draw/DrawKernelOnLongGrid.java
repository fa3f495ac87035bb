/*
 * Stamps a kernel around each point: for every integer offset, the parent writes the truncated
 * value into the long grid at the shifted location, overwriting what was there. Offsets become
 * double pairs once at construction.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

import java.util.HashSet;
import java.util.Set;

public class DrawKernelOnLongGrid extends DrawPointOnLongGrid
{
    Set<double[]> offsets;
    
    public DrawKernelOnLongGrid(long[][] grid, Set<int[]> offsets)
    {
        super(grid);
        this.offsets = new HashSet<>(offsets.size(), 1.0f);
        for (int[] offset : offsets)
        {
            this.offsets.add(new double[]{offset[0], offset[1]});
        }
    }

    @Override
    public boolean addPoint(double x, double y, double value)
    {
        // True when at least one offset lands inside the grid; an empty kernel gives false.
        boolean atLeastOneGood = false;
        for (double[] offset : offsets)
        {
            if (super.addPoint(x + offset[0], y + offset[1], value))
            {
                atLeastOneGood = true;
            }
        }
        return atLeastOneGood;
    }
}
