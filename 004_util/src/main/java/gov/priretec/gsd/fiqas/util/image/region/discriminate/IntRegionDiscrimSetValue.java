package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * This class is like a threshold test, where the {@link #init(int[][], int, int)}
 * method can conveniently be used to set the test value.
 * {@link #isInterior(int[][], int, int)} methods simply test that the value at the
 * candidate position matches the test value.
 */
public class IntRegionDiscrimSetValue implements IntRegionDiscriminate {
	/**
	 * This defaults to 0, so a no-arg instance matches zero-valued cells until init replaces the
	 * value. init(grid, x, y) throws if (x, y) lies outside grid.
	 */
	private int setVal;

	public IntRegionDiscrimSetValue() {
	}

	public IntRegionDiscrimSetValue(int setValue) {
		setVal = setValue;
	}

	public boolean init(int[][] grid, int x, int y) {
		setVal = grid[x][y];
		return true;
	}

	public boolean init(int setValue) {
		setVal = setValue;
		return true;
	}

	public boolean isInterior(int[][] grid, int x, int y) {
		if (x < 0 || x >= grid.length || y < 0 || y >= grid[0].length)
			return false;
		return grid[x][y] == setVal;
	}

	public boolean isInteriorWORC(int[][] grid, int x, int y) {
		return grid[x][y] == setVal;
	}
}
