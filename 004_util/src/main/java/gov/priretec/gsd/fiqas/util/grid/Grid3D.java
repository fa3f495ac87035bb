package gov.priretec.gsd.fiqas.util.grid;

/*
 * This interface specifies methods to be provided by Grid
 * implementations of rank 3 (aka a minimal multidimensional array).
 * 
 */
public interface Grid3D extends Grid2D {

	int depth();
	
	/**
	 * Coordinates are given x first; Grid3DImpl reorders them to depth, row, column.
	 */
	Grid2D getSubGrid(int x, int y, int z, int width, int height, int depth);

}
