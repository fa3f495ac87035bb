package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * A <code>float[][]</code> specific version of the {@link RegionDiscriminate}
 * interface.
 */
public interface FloatRegionDiscriminate extends RegionDiscriminate<float[][]> {
	/**
	 * Binds K to float[][]. These override the RegionDiscriminate methods.
	 */
	public boolean init(float[][] grid, int x, int y);

	public boolean isInterior(float[][] grid, int x, int y);

	public boolean isInteriorWORC(float[][] grid, int x, int y);
}
