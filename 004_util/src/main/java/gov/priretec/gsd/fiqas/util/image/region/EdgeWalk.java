package gov.priretec.gsd.fiqas.util.image.region;

import java.awt.Point;
import java.util.List;

/**
 * Walks the outer edge of a blob of true cells in a boolean grid, see
 * {@link BoundingPolygon}.
 */
public class EdgeWalk {

	private final BoundingPolygon bp;

	public EdgeWalk(boolean[][] grid) {
		bp = new BoundingPolygon(grid);
	}

	/**
	 * @param x
	 *            a cell on the edge of the blob (its west neighbour is false).
	 * @param y
	 *            a cell on the edge of the blob.
	 * @return the edge cells of the blob, in walking order, each step to one
	 *         of the eight neighbours; empty if (x, y) is false.
	 */
	public List<Point> getEdge(int x, int y) {
		return bp.getBoundingPolygon(x, y, false);
	}
}
