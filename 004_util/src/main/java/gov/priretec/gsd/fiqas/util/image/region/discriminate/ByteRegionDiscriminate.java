package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * A <code>byte[][]</code> specific version of the {@link RegionDiscriminate}
 * interface.
 */
public interface ByteRegionDiscriminate extends RegionDiscriminate<byte[][]> {
	/**
	 * Binds K to byte[][]. These override the RegionDiscriminate methods.
	 */
	public boolean init(byte[][] grid, int x, int y);

	public boolean isInterior(byte[][] grid, int x, int y);

	public boolean isInteriorWORC(byte[][] grid, int x, int y);
}
