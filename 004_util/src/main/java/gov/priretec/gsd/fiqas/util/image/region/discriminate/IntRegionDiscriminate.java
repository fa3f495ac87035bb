package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * An <code>int[][]</code> specific version of the {@link RegionDiscriminate}
 * interface.
 */
public interface IntRegionDiscriminate extends RegionDiscriminate<int[][]> {
	/**
	 * Binds K to int[][]. These override the RegionDiscriminate methods.
	 */
	public boolean init(int[][] grid, int x, int y);

	public boolean isInterior(int[][] grid, int x, int y);

	public boolean isInteriorWORC(int[][] grid, int x, int y);
}
