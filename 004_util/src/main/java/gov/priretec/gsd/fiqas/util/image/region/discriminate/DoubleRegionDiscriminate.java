package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * A <code>double[][]</code> specific version of the
 * {@link RegionDiscriminate} interface.
 */
public interface DoubleRegionDiscriminate extends RegionDiscriminate<double[][]> {
	/**
	 * Binds K to double[][]. These override the RegionDiscriminate methods rather than overload
	 * them.
	 */
	public boolean init(double[][] grid, int x, int y);

	public boolean isInterior(double[][] grid, int x, int y);

	public boolean isInteriorWORC(double[][] grid, int x, int y);
}
