package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * A range test, where the given range is >= lower limit and < upper limit
 * is tested for.
 * </p>
 * This discriminator is initialized at instantiation and shouldn't need any
 * further initialization. {@link #init(float[][], int, int)} simply returns true.
 */
public class FloatRegionDiscrimRange implements FloatRegionDiscriminate {

	private final float lower;
	private final float upper;

	public FloatRegionDiscrimRange(float lower, float upper) {
		this.lower = lower;
		this.upper = upper;
	}

	public boolean init(float[][] grid, int x, int y) {
		return true;
	}

	public boolean isInterior(float[][] grid, int x, int y) {
		if (x < 0 || x >= grid.length || y < 0 || y >= grid[0].length)
			return false;
		// The range is half-open: with lower 0 and upper 1, 0 is interior and 1 is not. If lower
		// >= upper, or a cell or limit is NaN, nothing matches.
		return grid[x][y] >= lower && grid[x][y] < upper;
	}

	public boolean isInteriorWORC(float[][] grid, int x, int y) {
		return grid[x][y] >= lower && grid[x][y] < upper;
	}
}
