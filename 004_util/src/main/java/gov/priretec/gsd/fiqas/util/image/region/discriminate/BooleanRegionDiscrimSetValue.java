package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * An example {@link BooleanRegionDiscriminate implmentation} that tests whether points
 * are set to a single chosen value.
 * <p>
 * This is like a threshold test, where the {@link #init(boolean[][], int, int)}
 * method can conveniently be used to set the test value.
 * {@link #isInterior(boolean[][], int, int)} methods simply test that the value at the
 * candidate position matches the test value.
 */
public class BooleanRegionDiscrimSetValue implements BooleanRegionDiscriminate {
	private boolean setVal;

	public BooleanRegionDiscrimSetValue() {
		this(true);
	}

	public BooleanRegionDiscrimSetValue(boolean setValue) {
		setVal = setValue;
	}

	/**
	 * Replaces the test value with the cell at (x, y). Throws if (x, y) lies outside grid.
	 */
	public boolean init(boolean[][] grid, int x, int y) {
		setVal = grid[x][y];
		return true;
	}

	public boolean init(boolean setValue) {
		setVal = setValue;
		return true;
	}

	public boolean isInterior(boolean[][] grid, final int x, final int y) {
		if (x < 0 || x >= grid.length || y < 0 || y >= grid[0].length)
			return false;
		return grid[x][y] == setVal;
	}

	/**
	 * There is no bounds check, so the caller must keep x and y inside grid.
	 */
	public boolean isInteriorWORC(boolean[][] grid, final int x, final int y) {
		return grid[x][y] == setVal;
	}
}
