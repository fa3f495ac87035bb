package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * A <code>short[][]</code> specific version of the {@link RegionDiscriminate}
 * interface.
 */
public interface ShortRegionDiscriminate extends RegionDiscriminate<short[][]> {
	/**
	 * Binds K to short[][]. These override the RegionDiscriminate methods.
	 */
	public boolean init(short[][] grid, int x, int y);

	public boolean isInterior(short[][] grid, int x, int y);

	public boolean isInteriorWORC(short[][] grid, int x, int y);
}
