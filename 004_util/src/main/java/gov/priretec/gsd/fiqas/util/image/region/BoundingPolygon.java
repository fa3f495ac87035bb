package gov.priretec.gsd.fiqas.util.image.region;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Traces the outer boundary of an object in a grid: the 8-connected set cells
 * (non-zero values) that hold a start cell. The boundary is found by Moore
 * neighbour tracing, so it is the ordered list of the object's border cells,
 * walked once around the object.
 * <p>
 * The grid is read when a boundary is traced, so one BoundingPolygon can trace
 * objects that are pasted into the grid one after the other.
 */
public class BoundingPolygon {

	/* the eight neighbours in cyclic order, starting west */
	private static final int[][] DIRS = { { -1, 0 }, { -1, -1 }, { 0, -1 }, { 1, -1 }, { 1, 0 }, { 1, 1 }, { 0, 1 },
			{ -1, 1 } };

	interface CellTest {
		boolean isSet(int x, int y);
	}

	private final int width;
	private final int height;
	private final CellTest test;

	public BoundingPolygon(int[][] grid) {
		this(grid.length, grid[0].length, (x, y) -> grid[x][y] != 0);
	}

	public BoundingPolygon(double[][] grid) {
		this(grid.length, grid[0].length, (x, y) -> grid[x][y] != 0 && !Double.isNaN(grid[x][y]));
	}

	BoundingPolygon(boolean[][] grid) {
		this(grid.length, grid[0].length, (x, y) -> grid[x][y]);
	}

	private BoundingPolygon(int width, int height, CellTest test) {
		this.width = width;
		this.height = height;
		this.test = test;
	}

	/**
	 * Traces the boundary of the object that holds (x, y).
	 * 
	 * @param x
	 *            start cell on the border of the object, e.g. the first set
	 *            cell found by {@link FindNext}.
	 * @param y
	 *            start cell.
	 * @param closed
	 *            if true the list ends with the start cell again.
	 * @return the border cells in walking order; empty if (x, y) is not set.
	 */
	public List<Point> getBoundingPolygon(int x, int y, boolean closed) {
		List<Point> list = new ArrayList<>();
		if (!isSet(x, y)) {
			return list;
		}
		Point start = new Point(x, y);
		list.add(start);

		// backtrack: a cell outside the object next to the start, west if possible
		int back = -1;
		for (int d = 0; d < 8 && back < 0; d++) {
			if (!isSet(x + DIRS[d][0], y + DIRS[d][1])) {
				back = d;
			}
		}
		if (back < 0) {
			back = 0;
		}

		Point cur = start;
		Point second = null;
		while (true) {
			Point next = null;
			int d = back;
			for (int k = 1; k <= 8; k++) {
				d = (back + k) % 8;
				if (isSet(cur.x + DIRS[d][0], cur.y + DIRS[d][1])) {
					next = new Point(cur.x + DIRS[d][0], cur.y + DIRS[d][1]);
					break;
				}
			}
			if (next == null) {
				// a single cell
				break;
			}
			if (second == null) {
				second = next;
			} else if (cur.equals(start) && next.equals(second)) {
				break;
			}
			// the cell checked before next, seen from next, is the new backtrack
			int[] prev = DIRS[(d + 7) % 8];
			back = direction(cur.x + prev[0] - next.x, cur.y + prev[1] - next.y);
			list.add(next);
			cur = next;
		}

		// the walk ends back on the start cell
		if (list.size() > 1) {
			list.remove(list.size() - 1);
		}
		if (closed) {
			list.add(new Point(start));
		}
		return list;
	}

	private boolean isSet(int x, int y) {
		return x >= 0 && x < width && y >= 0 && y < height && test.isSet(x, y);
	}

	private static int direction(int dx, int dy) {
		for (int d = 0; d < 8; d++) {
			if (DIRS[d][0] == dx && DIRS[d][1] == dy) {
				return d;
			}
		}
		throw new IllegalStateException("not a neighbour: " + dx + ", " + dy);
	}
}
