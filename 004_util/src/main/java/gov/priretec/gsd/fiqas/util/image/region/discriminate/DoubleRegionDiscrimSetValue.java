package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * This class is like a threshold test, where the {@link #init(double[][], int, int)}
 * method can conveniently be used to set the test value.
 * {@link #isInterior(double[][], int, int)} methods simply test that the value at the
 * candidate position matches the test value.
 */
public class DoubleRegionDiscrimSetValue implements DoubleRegionDiscriminate {
	/**
	 * NaN equals nothing, so a no-arg instance matches no cell until init sets a value. A NaN cell
	 * never matches, even after init reads it.
	 */
	private double setVal = Double.NaN;

	public DoubleRegionDiscrimSetValue() {
	}

	public DoubleRegionDiscrimSetValue(double setValue) {
		setVal = setValue;
	}

	public boolean init(double[][] grid, int x, int y) {
		setVal = grid[x][y];
		return true;
	}

	public boolean init(double setValue) {
		setVal = setValue;
		return true;
	}

	public boolean isInterior(double[][] grid, int x, int y) {
		if (x < 0 || x >= grid.length || y < 0 || y >= grid[0].length)
			return false;
		return grid[x][y] == setVal;
	}

	public boolean isInteriorWORC(double[][] grid, int x, int y) {
		return grid[x][y] == setVal;
	}
}
