package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * A <code>boolean[][]</code> specific version of the
 * {@link RegionDiscriminate} interface.
 */
public interface BooleanRegionDiscriminate extends RegionDiscriminate<boolean[][]> {
	/**
	 * Binds K to boolean[][]. These override the RegionDiscriminate methods rather than overload
	 * them.
	 */
	public boolean init(boolean[][] grid, int x, int y);

	public boolean isInterior(boolean[][] grid, int x, int y);

	public boolean isInteriorWORC(boolean[][] grid, int x, int y);
}
