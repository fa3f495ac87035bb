package gov.priretec.gsd.fiqas.verification.aspect.corridor;

/**
 * Names the regions of the gridded FCI (Flow Constraint Index) hexagons. The
 * FCI is given per hexagon of eight interleaved hex projections; a region is
 * the hexagon at column x and row y of the hex projection with index
 * hexProjIdx.
 */
public class FciHexCorridor {

	/**
	 * Builds the region name (the key of an FCI impact map) of a hexagon.
	 * 
	 * @param hexProjIdx
	 *            index of the hex projection (0..7).
	 * @param x
	 *            column of the hexagon in that projection.
	 * @param y
	 *            row of the hexagon in that projection.
	 * @return "hexProjIdx_x_y", never null.
	 */
	public static String buildRegionName(int hexProjIdx, int x, int y) {
		return hexProjIdx + "_" + x + "_" + y;
	}
}
