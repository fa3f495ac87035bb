package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * This class is like a threshold test. The
 * {@link #isInterior(byte[][], int, int)} methods simply test that the value
 * at the candidate position matches the test value given at construction.
 */
public class ByteRegionDiscrimSetValue implements ByteRegionDiscriminate {
	private byte setVal;
	/**
	 * This is true only when a value was given at construction, and then init never changes
	 * setVal. A no-arg instance starts at 1, and every init replaces it.
	 */
	private boolean hasSetVal = false;

	public ByteRegionDiscrimSetValue() {
		setVal = (byte) 1;
	}

	public ByteRegionDiscrimSetValue(byte setValue) {
		setVal = setValue;
		hasSetVal = true;
	}

	public boolean init(byte[][] grid, int x, int y) {
		return init(grid[x][y]);
	}

	public boolean init(byte setValue) {
		if (!hasSetVal)
			setVal = setValue;
		return true;
	}

	public boolean isInterior(byte[][] grid, int x, int y) {
		if (x < 0 || x >= grid.length || y < 0 || y >= grid[0].length)
			return false;
		return grid[x][y] == setVal;
	}

	public boolean isInteriorWORC(byte[][] grid, int x, int y) {
		return grid[x][y] == setVal;
	}
}
