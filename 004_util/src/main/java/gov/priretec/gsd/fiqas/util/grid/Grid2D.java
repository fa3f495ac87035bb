package gov.priretec.gsd.fiqas.util.grid;

/*
 * This specifies an interface for grids having a rank of two.
 * 
 */
public interface Grid2D extends Grid {
	
	int width();
	
	int height();

	/**
	 * x and y pick column and row; Grid2DImpl hands them to the generic form row first.
	 */
	Grid2D getSubGrid(int x, int y, int width, int height);

	void paste(Grid2D from, int[] origin);
	
}
