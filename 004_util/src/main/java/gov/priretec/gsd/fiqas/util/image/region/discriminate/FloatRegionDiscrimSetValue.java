package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * This class is like a threshold test, where the {@link #init(float[][], int, int)}
 * method can conveniently be used to set the test value.
 * {@link #isInterior(float[][], int, int)} methods simply test that the value at the
 * candidate position matches the test value.
 */
public class FloatRegionDiscrimSetValue implements FloatRegionDiscriminate {
	/**
	 * NaN equals nothing, so a no-arg instance matches no cell until init sets a value. A NaN cell
	 * never matches, even after init reads it.
	 */
	private float setVal = Float.NaN;

	public FloatRegionDiscrimSetValue() {
	}

	public FloatRegionDiscrimSetValue(float setValue) {
		setVal = setValue;
	}

	public boolean init(float[][] grid, int x, int y) {
		setVal = grid[x][y];
		return true;
	}

	public boolean init(float setValue) {
		setVal = setValue;
		return true;
	}

	public boolean isInterior(float[][] grid, int x, int y) {
		if (x < 0 || x >= grid.length || y < 0 || y >= grid[0].length)
			return false;
		return grid[x][y] == setVal;
	}

	public boolean isInteriorWORC(float[][] grid, int x, int y) {
		return grid[x][y] == setVal;
	}
}
