/*
 * Extends the 2D grid to rank 3 with dimension order depth, height, width, and overrides the 2D
 * accessors to match. Sub-grid arguments given as x, y, z are put into that order before the call
 * goes to the generic sub-grid code.
 */
package gov.priretec.gsd.fiqas.util.grid;

public class Grid3DImpl extends Grid2DImpl implements Grid3D {

	public Grid3DImpl(Object a) {
		this(a, stats(a));
	}
	
    public Grid3DImpl(Object a, GridStats stats) {
    	super(a, stats);
    	if (stats.rank != 3) throw new IllegalArgumentException("Passed data must have rank of 3");
    }

    @Override
    public int depth() {
    	return dimSize(0);
    }
    
    @Override
    public int height() {
    	return dimSize(1);
    }
    
    @Override
    public int width() {
    	return dimSize(2);
    }
    
    @Override
    public Grid2D getSubGrid(int x, int y, int z, int width, int height, int depth) {
    	return new Grid3DImpl(super.getSubGrid(z, y, x, depth, height, width).getRaw());
    }

}
