/*
 * Wraps a float[][] as a rank-2 grid whose stats come from the array lengths rather than from
 * reflection. It adds a float difference, a widening copy to a double grid and access to the
 * backing array.
 */
package gov.priretec.gsd.fiqas.util.grid;

public class Grid2DFloat extends Grid2DImpl {

	public Grid2DFloat(float[][] a) {
		// Shape is the row count by the first row's length, so an empty outer array throws.
		this(a, a.length, a[0].length);
	}
	
    private Grid2DFloat(float[][] a, int lenD1, int lenD2) {
    	super(a, new GridStats(2, new int[] { lenD1, lenD2 }, lenD1*lenD2, float.class));
    }

    public Grid2DFloat diff(Grid2DFloat a) {
    	return new Grid2DFloat(diffPrimitiveFloat(this, a));
    }
	
	public Grid2D toDouble() {
		final int height = height();
	    final int width = width();

	    final float[][] data = asNDArray();
	    final double[][] result = new double[height][width];
	    for (int i = 0; i < height; ++i) {
	        for (int j = 0; j < width; ++j) {
	           result[i][j] = data[i][j];
	        }
	    }
	    
	    return new Grid2DImpl(result, new GridStats(2, new int[] { height, width }, height*width, double.class));
	}
	
	public float[][] getData() {
		return asNDArray();
	}

}
