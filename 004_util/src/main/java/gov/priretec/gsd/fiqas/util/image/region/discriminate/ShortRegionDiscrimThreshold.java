package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * This discriminator simply returns true if the value is at least a given
 * threshold value.
 */
public class ShortRegionDiscrimThreshold implements ShortRegionDiscriminate {
	private short thresh = Short.MIN_VALUE;

	public ShortRegionDiscrimThreshold(short threshold) {
		thresh = threshold;
	}

	public boolean init(short[][] grid, int x, int y) {
		return true;
	}

	public boolean isInterior(short[][] grid, int x, int y) {
		if (x < 0 || x >= grid.length || y < 0 || y >= grid[0].length)
			return false;
		// The comparison is signed. A stored (short) 40000 is -25536, so it falls below a
		// threshold of 0.
		return grid[x][y] >= thresh;
	}

	public boolean isInteriorWORC(short[][] grid, int x, int y) {
		return grid[x][y] >= thresh;
	}
}
