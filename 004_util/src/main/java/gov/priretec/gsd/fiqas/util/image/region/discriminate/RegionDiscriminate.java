package gov.priretec.gsd.fiqas.util.image.region.discriminate;

/**
 * <h3>Overview</h3>
 * This interface, {@link RegionDiscriminate} and derivative types provides a
 * generic way of detecting points interior to a region of arbitrary shape in a
 * rectilinear grid.
 * </p>
 * Not all interior points may be reachable from an arbitrary interior point
 * traversing contiguous paths through the interior points alone.
 * </p>
 * The test is realized through a combination of a stateful initialization
 * method ({@link #init(Object, int, int)}) and the
 * {@link #isInterior(Object, int, int)} and
 * {@link #isInteriorWORC(Object, int, int)} methods.
 * 
 * @param <K>
 *            the typed, two-dimensional array reference, one of:
 * 			<ul> 
 * 				<li><code>boolean[][]</code>
 *              <li><code>byte[][]</code>
 *              <li><code>short[][]</code>
 *              <li><code>int[][]</code>
 *              <li><code>float[][]</code>
 *              <li><code>double[][]</code>
 * 			</ul>
 */
public interface RegionDiscriminate<K> {
	/**
	 * Initialize as needed before testing whether an arbitrary point in a grid is
	 * within the interior of a region. This method is separate from the
	 * {@link #isInterior} method, allowing this step to not be repeated for each
	 * test of a point.
	 * 
	 * @param x
	 *            sample column
	 * @param y
	 *            sample row
	 * @return false if had trouble initializing. True otherwise.
	 */
	public boolean init(K grid, int x, int y);

	/**
	 * Test whether the point (x, y) is inside a region. The point may not be
	 * contiguous with other region interior points. This method provides no
	 * way of telling that status, only that this point is of interest.
	 * 
	 * @param x
	 *            sample column
	 * @param y
	 *            sample row
	 * @return true if (x, y) is in interior.
	 */
	public boolean isInterior(K grid, int x, int y);
	
	/**
	 * Test whether a point is inside a region, without range checking
	 * (WORC), the point (x, y). The point may not be contiguous with other
	 * region interior points. This method provides no way of telling that
	 * status, only that this point is of interest.
	 * 
	 * @param x
	 *            sample column
	 * @param y
	 *            sample row
	 * @return true if (x, y) is in interior.
	 */
	public boolean isInteriorWORC(K grid, int x, int y);
}
