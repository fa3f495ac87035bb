/*
 * Gives a rank-2 grid on top of the generic array-backed grid, with dimension 0 as height (rows)
 * and dimension 1 as width (columns). Coordinate-style calls such as getSubGrid(x, y, width,
 * height) are put into that row-first dimension order before going to the generic code. Their
 * results are rewrapped so that the stats are recomputed from the new array. Static helpers
 * subtract two comparable grids element by element, and an instance method mirrors each row. Both
 * dispatch on the element type and support only byte, float and double.
 */
package gov.priretec.gsd.fiqas.util.grid;

public class Grid2DImpl extends GridImpl implements Grid2D {

	public Grid2DImpl(Object a) {
		this(a, stats(a));
	}
	
    public Grid2DImpl(Object a, GridStats stats) {
    	super(a, stats);
    	// The rank check is skipped for Grid3D instances, so Grid3DImpl can pass rank-3 data
    	// through this constructor and apply its own check.
    	if (stats.rank != 2 && !(this instanceof Grid3D)) throw new IllegalArgumentException("Passed data must have rank of 2");
    }

    // ------------------------------------------------------------------------
    // Base implementation
    // ------------------------------------------------------------------------	
	
	@Override
	public int height() {
		return dimSize(0);
	}
	
	@Override
	public int width() {
		return dimSize(1);
	}

	@Override
	public Grid2D getSubGrid(int x, int y, int width, int height) {
		// x and y are swapped because dimension 0 holds rows; the sub-array is rewrapped, which
		// recomputes its stats by reflection.
		return new Grid2DImpl(super.getSubGrid(y, x, height, width).getRaw());
	}
	
	@Override
	public void paste(Grid2D from, int[] originAndShape) {
		super.paste(from, originAndShape);
	}
	
	public static <T extends Grid2D> T from2DArray(Object a) {
		return (T) new Grid2DImpl(a);
	}

	// ------------------------------------------------------------------------
    // Derived implementation
    // ------------------------------------------------------------------------	
	
	/**
	 * Return element-wise difference between equal shaped grids
	 * 
	 * @param a	grid
	 * @param b grid
	 * @return difference grid
	 */
	public static Grid2D diff(Grid2D a, Grid2D b) {
		// isComparable requires equal type, rank and every dimension size, so the helpers below
		// can index both arrays using a's height and width.
		if(!a.isComparable(b)) throw new UnsupportedOperationException();
		Class<?> type = a.type();
		
		if(type == byte.class) {
			return diffPrimitiveByte(a, b);
		} else if(type == float.class) {
			return new Grid2DImpl(diffPrimitiveFloat(a, b));
		} else if(type == double.class) {
			return  new Grid2DImpl(diffPrimitiveDouble(a, b));
		}
		
		// Any other element type, such as int or short, is rejected here.
		throw new UnsupportedOperationException();
	}
	
	protected static <T extends Grid2D> Grid2D diffPrimitiveByte(T a, T b) {
		byte[][] ad = a.asNDArray();
		byte[][] bd = b.asNDArray();
    	
		int height = a.height();
		int width = a.width();
		
		byte[][] cd = new byte[height][width];
    	    	
    	for (int i = 0; i < height; i++) {
    		for (int j = 0; j < width; j++) {
    			// Byte subtraction wraps on overflow: 100 - (-100) = 200 is cast to -56.
    			cd[i][j] = (byte) (ad[i][j] - bd[i][j]);
    		}
    	}
    	
    	return new Grid2DImpl(cd);
    }
	
    protected static <T extends Grid2D> float[][] diffPrimitiveFloat(T a, T b) {
    	float[][] aData = a.asNDArray();
		float[][] bData = b.asNDArray();
		
		int height = a.height();
		int width = a.width();
		
		float[][] cData = new float[height][width];
		
		for (int i = 0; i < height; i++) {
    		for (int j = 0; j < width; j++) {
    			cData[i][j] = aData[i][j] - bData[i][j];
    		}
    	}
		
		return cData;
    }
    
    protected static <T extends Grid2D> double[][] diffPrimitiveDouble(T a, T b) {
    	double[][] aData = a.asNDArray();
		double[][] bData = b.asNDArray();
		
		int height = a.height();
		int width = a.width();
		
		double[][] cData = new double[height][width];
		
		for (int i = 0; i < height; i++) {
    		for (int j = 0; j < width; j++) {
    			cData[i][j] = aData[i][j] - bData[i][j];
    		}
    	}
		
		return cData;
    }
	
	/**
	 * Convert si grid to double type
	 * 
	 * @param g grid 
	 * @return converted grid
	 */
	public static Grid2D convertToDouble(Grid2D g) {
		return (Grid2D) g.mapToDouble();
	}
	
    /**
     * 2D grid, reverse the order of elements along the second dimension
     *
     * @return flipped grid
     */
    public Grid2D flip() {
    	Class<?> type = type();
    	
    	if(type == byte.class) {
    		return new Grid2DImpl(flipPrimitiveByte()); 
    	} else if(type == float.class) {
    		return new Grid2DImpl(flipPrimitiveFloat()); 
    	} else if(type == double.class) {
    		return new Grid2DImpl(flipPrimitiveDouble()); 
    	} 
    	
    	throw new UnsupportedOperationException();
    }
    
    private byte[][] flipPrimitiveByte() {
    	byte[][] grid = asNDArray();
    	
    	int width = dimSize(0);
        int height = dimSize(1);
        byte[][] ans = new byte[width][height];

        for (int i = 0; i < width; i++) {
            // jj runs from the last column down while j runs up, so a row {1, 2, 3} becomes {3, 2,
            // 1}; the outer index only selects the row.
            for (int j = 0, jj = height - 1; j < height; j++, jj--) {
                ans[i][j] = grid[i][jj];
            }
        }
    	
    	return ans;
    }
    
    private float[][] flipPrimitiveFloat() {
		float[][] grid = asNDArray();
            
        // Row count and row length are taken from the array itself here, and the result has the
        // same shape as the input.
        int width = grid.length;
        int height = grid[0].length;
        float[][] ans = new float[width][height];

        for (int i = 0; i < width; i++) {
            for (int j = 0, jj = height - 1; j < height; j++, jj--) {
                ans[i][j] = grid[i][jj];
            }
        }
        
        return ans;
	}

	private double[][] flipPrimitiveDouble() {
		 double[][] grid = asNDArray();
	     
		 int width = dimSize(0);
	     int height = dimSize(1);
	     double[][] ans = new double[width][height];

	     for (int i = 0; i < width; i++) {
	         for (int j = 0, jj = height - 1; j < height; j++, jj--) {
	             ans[i][j] = grid[i][jj];
	         }
	     }
	 
		 return ans;
	}
	
}
