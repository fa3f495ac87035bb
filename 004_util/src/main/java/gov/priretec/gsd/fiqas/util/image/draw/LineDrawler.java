/*
 * Draws a straight segment between two integer points by passing each computed point to a
 * DrawPointHandler, which writes a value into an int or double grid or adds the point to a set.
 * Every wrapper ends in the int-coordinate addLine that takes a value. A false result, or null
 * from the forms that allocate a grid, means the handler rejected at least one point.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

import java.util.HashSet;
import java.util.Set;

public class LineDrawler {

	/**
	 * Returns the new width-by-height grid only if every point was accepted; otherwise it returns
	 * null.
	 */
	public static int[][] drawLineSegment(int x1, int y1, int x2, int y2,
			int value, int width, int height) {
		int[][] grid = new int[width][height];
		if (drawLineSegment(x1, y1, x2, y2, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawLineSegment(int x1, int y1, int x2, int y2,
			int value, int[][] grid) {
		DrawPointHandler dph = new DrawPointOnIntGrid(grid);
		return LineDrawler.addLine(x1, y1, x2, y2, value, dph);
	}

	public static double[][] drawLineSegment(int x1, int y1, int x2, int y2,
			double value, int width, int height) {
		double[][] grid = new double[width][height];
		if (drawLineSegment(x1, y1, x2, y2, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawLineSegment(int x1, int y1, int x2, int y2,
			double value, double[][] grid) {
		DrawPointHandler dph = new DrawPointOnDoubleGrid(grid);
		return LineDrawler.addLine(x1, y1, x2, y2, value, dph);
	}

	public static Set<int[]> drawLineSegment(int x1, int y1, int x2, int y2) {
		Set<int[]> set = new HashSet<int[]>();
		DrawPointHandler dph = new DrawPointToIntSet(set);

		if (LineDrawler.addLine(x1, y1, x2, y2, dph)) {
			return set;
		} else {
			return null;
		}
	}

	public static boolean drawLineSegment(int x1, int y1, int x2, int y2,
			Set<int[]> set) {
		DrawPointHandler dph = new DrawPointToIntSet(set);
		return LineDrawler.addLine(x1, y1, x2, y2, dph);
	}

	/**
	 * The pair forms read x from index 0 and y from index 1, and the forms without a value use
	 * 1.0.
	 */
	public static boolean addLine(int[] xy1, int[] xy2, DrawPointHandler dph) {
		return LineDrawler.addLine(xy1[0], xy1[1], xy2[0], xy2[1], 1.0, dph);
	}

	public static boolean addLine(int x1, int y1, int x2, int y2,
			DrawPointHandler dph) {
		return LineDrawler.addLine(x1, y1, x2, y2, 1.0, dph);
	}

	public static boolean addLine(int[] xy1, int[] xy2, double value,
			DrawPointHandler dph) {
		return LineDrawler.addLine(xy1[0], xy1[1], xy2[0], xy2[1], value, dph);
	}

	// Steps along x for shallow lines (|slope| <= 1), otherwise along y.
	public static boolean addLine(int x1, int y1, int x2, int y2, double value,
			DrawPointHandler dph) {
		boolean ans = true;
		int dx = x2 - x1;
		int dy = y2 - y1;
		float m, b;
		// The start point is drawn before stepping, and each loop stops on reaching x2 or y2, so
		// both ends are drawn. A rejected point clears ans, but drawing goes on.
		if (!dph.addPoint(x1, y1, value)) {
			ans = false;
		}
		// Example (0,0) to (4,2): m = 0.5 and b = 0, and Math.round rounds halves up, so the
		// points after the start are (1,1), (2,1), (3,2) and (4,2).
		if (dx != 0 && -1 <= (m = dy / (float) dx) && m <= 1) {
			b = y1 - m * x1;
			dx = x2 > x1 ? 1 : -1;
			while (x1 != x2) {
				x1 += dx;
				y1 = Math.round(m * x1 + b);
				if (!dph.addPoint(x1, y1, value)) {
					ans = false;
				}
			}
		} else {
			// When the endpoints are equal, m is NaN, but the loop never runs, so only the start
			// point is drawn.
			m = dx / (float) dy;
			b = x1 - m * y1;
			dy = y2 > y1 ? 1 : -1;
			while (y1 != y2) {
				y1 += dy;
				x1 = Math.round(m * y1 + b);
				if (!dph.addPoint(x1, y1, value)) {
					ans = false;
				}
			}
		}
		return ans;
	}

}
