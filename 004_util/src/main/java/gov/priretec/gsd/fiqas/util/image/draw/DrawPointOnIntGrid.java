/*
 * Writes integer values into an int grid, rounding coordinates and value to the nearest integer
 * rather than truncating. Single points go through the int overload, which checks bounds; the
 * radius variant stamps the value at each RadialHood offset around the rounded center.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

import gov.priretec.gsd.fiqas.util.grid.tool.RadialHood;

public class DrawPointOnIntGrid implements DrawPointHandler
{
    private int[][] grid;

    public DrawPointOnIntGrid(int[][] grid)
    {
        this.grid = grid;
    }

    private int mapDoubleToInt(double v){
    	// Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
    	return (int) Math.round(v);
    }

    @Override
    public boolean addPoint(double x, double y, double value)
    {
        return addPoint(mapDoubleToInt(x), mapDoubleToInt(y), mapDoubleToInt(value));
    }

    public boolean addPoint(int x, int y, int value){
        // Row 0's length bounds the second index, so the grid is taken to be rectangular.
        if (x >= 0 && x < grid.length && y >= 0 && y < grid[0].length)
        {
            grid[x][y] = value;
            return true;
        }
        else
        {
            return false;
        }
    }

    
    public boolean addPoint(double x, double y, double value, double radius){
    	
    	// Rounding happens once here, so every offset is added to the same integer center.
    	final int intX = mapDoubleToInt(x);
    	final int intY = mapDoubleToInt(y);
    	final int intV = mapDoubleToInt(value);
    	
    	boolean atLeastOne = false;
    	
        for (int [] offset : RadialHood.getOffsets(radius, true)){
        	if (addPoint(intX+offset[0], intY+offset[1], intV))
        		atLeastOne = true;
        }
        
        // True when at least one stamped cell lies inside the grid.
        return atLeastOne;
    }
}
