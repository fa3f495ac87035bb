/*
 * Rasterizes polylines and polygons given as double vertex coordinates, either onto 2-D primitive
 * grids or into a set of int points. Every form ends in addPolyline or addPolygon, with a
 * DrawPointHandler that receives each point. The wrapper forms build a Polyline or Polygon from a
 * raw double[][] and pick the handler for the target type. They then either allocate a fresh
 * width-by-height grid or write into the caller's grid. Polylines are drawn segment by segment
 * through LineDrawler, and polygons are filled row by row with an even-odd span fill and then
 * outlined through the same polyline path.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

import gov.priretec.gsd.fiqas.math.coord.cartesian.LineSegment;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polygon;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PolyDrawler {

	/**
	 * Shorthand that draws with the value true onto a newly allocated grid.
	 */
	public static boolean[][] drawPolyline(double[][] poly, int width,
			int height) {
		return drawPolyline(new Polyline(poly, true), width, height);
	}

	public static boolean[][] drawPolyline(Polyline poly, int width, int height) {
		return drawPolyline(poly, true, width, height);
	}

	public static boolean[][] drawPolyline(Polyline poly, boolean value,
			int width, int height) {
		// Each allocating form returns the grid only when every point was accepted; otherwise the
		// partly drawn grid is discarded and null is returned.
		boolean[][] grid = new boolean[width][height];
		if (drawPolyline(poly, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawPolyline(double[][] poly, boolean[][] grid) {
		return drawPolyline(new Polyline(poly, true), grid);
	}

	public static boolean drawPolyline(Polyline poly, boolean[][] grid) {
		return drawPolyline(poly, true, grid);
	}

	public static boolean drawPolyline(double[][] poly, boolean value,
			boolean[][] grid) {
		return drawPolyline(new Polyline(poly, true), value, grid);
	}

	public static boolean drawPolyline(Polyline poly, boolean value,
			boolean[][] grid) {
		DrawPointHandler dph = new DrawPointOnBooleanGrid(grid);
		// The handler takes a double, so true is passed as 1.0 and false as 0.0; the boolean
		// polygon forms use the same mapping.
		double v = 1.0;
		if (!value) {
			v = 0.0;
		}
		return addPolyline(poly, v, dph);
	}

	public static byte[][] drawPolyline(double[][] poly, byte value,
			int width, int height) {
		return drawPolyline(new Polyline(poly, true), value, width, height);
	}

	public static byte[][] drawPolyline(Polyline poly, byte value, int width,
			int height) {
		byte[][] grid = new byte[width][height];
		if (drawPolyline(poly, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawPolyline(Polyline poly, byte value, byte[][] grid) {
		DrawPointHandler dph = new DrawPointOnByteGrid(grid);
		// The byte value widens to double here, and the int, short and float forms below do the
		// same.
		return addPolyline(poly, value, dph);
	}

	public static int[][] drawPolyline(double[][] poly, int value, int width,
			int height) {
		return drawPolyline(new Polyline(poly, true), value, width, height);
	}

	public static int[][] drawPolyline(Polyline poly, int value, int width,
			int height) {
		int[][] grid = new int[width][height];
		if (drawPolyline(poly, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawPolyline(Polyline poly, int value, int[][] grid) {
		DrawPointHandler dph = new DrawPointOnIntGrid(grid);
		return addPolyline(poly, value, dph);
	}

	public static short[][] drawPolyline(double[][] poly, short value,
			int width, int height) {
		return drawPolyline(new Polyline(poly, true), value, width, height);
	}

	public static short[][] drawPolyline(Polyline poly, short value, int width,
			int height) {
		short[][] grid = new short[width][height];
		if (drawPolyline(poly, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawPolyline(Polyline poly, short value,
			short[][] grid) {
		DrawPointHandler dph = new DrawPointOnShortGrid(grid);
		return addPolyline(poly, value, dph);
	}

	public static float[][] drawPolyline(double[][] poly, float value,
			int width, int height) {
		return drawPolyline(new Polyline(poly, true), value, width, height);
	}

	public static float[][] drawPolyline(Polyline poly, float value, int width,
			int height) {
		float[][] grid = new float[width][height];
		if (drawPolyline(poly, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawPolyline(Polyline poly, float value,
			float[][] grid) {
		DrawPointHandler dph = new DrawPointOnFloatGrid(grid);
		return addPolyline(poly, value, dph);
	}

	public static double[][] drawPolyline(double[][] poly, double value,
			int width, int height) {
		return drawPolyline(new Polyline(poly, true), value, width, height);
	}

	public static double[][] drawPolyline(Polyline poly, double value,
			int width, int height) {
		double[][] grid = new double[width][height];
		if (drawPolyline(poly, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawPolyline(Polyline poly, double value,
			double[][] grid) {
		DrawPointHandler dph = new DrawPointOnDoubleGrid(grid);
		return addPolyline(poly, value, dph);
	}

	/**
	 * Collects the drawn points in a new set instead of a grid, using the default value 1.0.
	 */
	public static Set<int[]> drawPolyline(Polyline poly) {
		Set<int[]> set = new HashSet<int[]>();
		DrawPointHandler dph = new DrawPointToIntSet(set);
		if (addPolyline(poly, dph)) {
			return set;
		} else {
			return null;
		}
	}

	public static boolean drawPolyline(Polyline poly,
			Set<int[]> set) {
		DrawPointHandler dph = new DrawPointToIntSet(set);
		return addPolyline(poly, dph);
	}

	public static boolean addPolyline(double[][] poly, DrawPointHandler dph) {
		return addPolyline(new Polyline(poly, true), dph);
	}

	public static boolean addPolyline(Polyline poly, DrawPointHandler dph) {
		return addPolyline(poly, 1.0, dph);
	}

	public static boolean addPolyline(double[][] poly, double value,
			DrawPointHandler dph) {
		return addPolyline(new Polyline(poly, true), value, dph);
	}

	public static boolean addPolyline(Polyline poly, double value,
			DrawPointHandler dph) {
		// success can only go from true to false, and one failing segment does not stop the
		// remaining segments from being drawn.
		boolean success = true;
		double[] vertex;
		int x1, y1, x2, y2;
		for (LineSegment seg : poly) {
			vertex = seg.getFirst();
			// Endpoints are floored rather than cast, so a coordinate of -0.5 maps to -1 rather
			// than 0. This matches the flooring of rows in addPolygon.
			x1 = (int) Math.floor(vertex[0]);
			y1 = (int) Math.floor(vertex[1]);
			vertex = seg.getSecond();
			x2 = (int) Math.floor(vertex[0]);
			y2 = (int) Math.floor(vertex[1]);
			if (!LineDrawler.addLine(x1, y1, x2, y2, value, dph)) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Shorthand that fills with the value true onto a newly allocated grid.
	 */
	public static boolean[][] drawPolygon(double[][] poly, int width,
			int height) {
		return drawPolygon(poly, true, width, height);
	}

	public static boolean[][] drawPolygon(double[][] poly, boolean value,
			int width, int height) {
		return drawPolygon(new Polygon(poly, true), value, width, height);
	}

	public static boolean[][] drawPolygon(Polygon poly, boolean value,
			int width, int height) {
		boolean[][] grid = new boolean[width][height];
		if (drawPolygon(poly, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawPolygon(double[][] poly, boolean[][] grid) {
		return drawPolygon(new Polygon(poly), true, grid);
	}

	public static boolean drawPolygon(Polygon poly, boolean[][] grid) {
		return drawPolygon(poly, true, grid);
	}

	public static boolean drawPolygon(Polygon poly, boolean value,
			boolean[][] grid) {
		DrawPointHandler dph = new DrawPointOnBooleanGrid(grid);
		double v = 1.0;
		if (!value) {
			v = 0.0;
		}
		return addPolygon(poly, v, dph);
	}

	public static byte[][] drawPolygon(double[][] poly, byte value, int width,
			int height) {
		return drawPolygon(new Polygon(poly, true), value, width, height);
	}

	public static byte[][] drawPolygon(Polygon poly, byte value, int width,
			int height) {
		byte[][] grid = new byte[width][height];
		if (drawPolygon(poly, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawPolygon(Polygon poly, byte value, byte[][] grid) {
		DrawPointHandler dph = new DrawPointOnByteGrid(grid);
		return addPolygon(poly, value, dph);
	}

	public static int[][] drawPolygon(double[][] poly, int value, int width,
			int height) {
		return drawPolygon(new Polygon(poly, true), value, width, height);
	}

	public static int[][] drawPolygon(Polygon poly, int value, int width,
			int height) {
		int[][] grid = new int[width][height];
		if (drawPolygon(poly, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawPolygon(Polygon poly, int value, int[][] grid) {
		DrawPointHandler dph = new DrawPointOnIntGrid(grid);
		return addPolygon(poly, value, dph);
	}

	public static short[][] drawPolygon(double[][] poly, short value,
			int width, int height) {
		return drawPolygon(new Polygon(poly, true), value, width, height);
	}

	public static short[][] drawPolygon(Polygon poly, short value, int width,
			int height) {
		short[][] grid = new short[width][height];
		if (drawPolygon(poly, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawPolygon(Polygon poly, short value, short[][] grid) {
		DrawPointHandler dph = new DrawPointOnShortGrid(grid);
		return addPolygon(poly, value, dph);
	}

	public static float[][] drawPolygon(double[][] poly, float value,
			int width, int height) {
		return drawPolygon(new Polygon(poly, true), value, width, height);
	}

	public static float[][] drawPolygon(Polygon poly, float value, int width,
			int height) {
		float[][] grid = new float[width][height];
		if (drawPolygon(poly, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawPolygon(Polygon poly, float value,
			float[][] grid) {
		DrawPointHandler dph = new DrawPointOnFloatGrid(grid);
		return addPolygon(poly, value, dph);
	}

	public static double[][] drawPolygon(double[][] poly, double value,
			int width, int height) {
		return drawPolygon(new Polygon(poly, true), value, width, height);
	}

	public static double[][] drawPolygon(Polygon poly, double value, int width,
			int height) {
		double[][] grid = new double[width][height];
		if (drawPolygon(poly, value, grid)) {
			return grid;
		} else {
			return null;
		}
	}

	public static boolean drawPolygon(Polygon poly, double value,
			double[][] grid) {
		DrawPointHandler dph = new DrawPointOnDoubleGrid(grid);
		return addPolygon(poly, value, dph);
	}

	/**
	 * Collects the filled and outlined points in a new set, using the default value 1.0.
	 */
	public static Set<int[]> drawPolygon(Polygon poly) {
		Set<int[]> set = new HashSet<int[]>();
		DrawPointHandler dph = new DrawPointToIntSet(set);
		if (addPolygon(poly, dph)) {
			return set;
		} else {
			return null;
		}
	}

	public static boolean drawPolygon(Polygon poly,
			Set<int[]> set) {
		DrawPointHandler dph = new DrawPointToIntSet(set);
		return addPolygon(poly, dph);
	}

	public static boolean addPolygon(double[][] poly, DrawPointHandler dph) {
		return addPolygon(new Polygon(poly, true), dph);
	}

	public static boolean addPolygon(Polygon poly, DrawPointHandler dph) {
		return addPolygon(poly, 1.0, dph);
	}

	public static boolean addPolygon(double[][] poly, double value,
			DrawPointHandler dph) {
		return addPolygon(new Polygon(poly, true), value, dph);
	}

	/**
	 * Fills the polygon scanline by scanline, then draws its outline. 1.1
	 * Shift x values by xOffset, so they are non-negative. 2.1 Check Y
	 * bounding box of edge. 2.2 Find slope, compute intersection.
	 */
	public static boolean addPolygon(Polygon poly, double value,
			DrawPointHandler dph) {
		// The bounding box is read with the minimum x and y in mbr[0] and the maximum in mbr[1];
		// only rows yMin through yMax are scanned.
		double[][] mbr = poly.getMbr();
		// An int cast truncates toward zero, so shifting x to positive values makes truncation act
		// as floor. Example: a minimum x of -2.3 gives xOffset = (int) 3.3 = 3. A crossing at -2.3
		// becomes 0.7, truncates to 0, and subtracting 3 yields -3, the floor of -2.3, where a
		// plain cast would give -2.
		final int xOffset = mbr[0][0] < 0 ? (int) (1 - mbr[0][0]) : 0;
		int yMin = (int) Math.floor(mbr[0][1]);
		int yMax = (int) Math.floor(mbr[1][1]);
		double[][] vertices = poly.getVertices();
		int numVerts = vertices.length;
		int numEdges = 0;
		// Each vertex contributes at most one edge, so numVerts slots are enough; numEdges counts
		// the filled ones.
		double[][] edges = new double[numVerts][];
		double x1, y1, x2, y2, tmp, slope;
		int y1Int, y2Int, intTmp;
		// ii follows i and wraps to 0 at the last vertex, so the closing edge from the last vertex
		// back to the first is included.
		for (int i = 0, ii = 1; i < numVerts; ++i, ++ii) {
			if (ii == numVerts) {
				ii = 0;
			}
			x1 = vertices[i][0];
			y1 = vertices[i][1];
			x2 = vertices[ii][0];
			y2 = vertices[ii][1];
			y1Int = (int) Math.floor(y1);
			y2Int = (int) Math.floor(y2);
			// Edges whose endpoints floor to the same row can never pass the half-open row test
			// below, so they are skipped here; the outline pass at the end still draws them.
			if (y1Int != y2Int) {
				// Orders the edge bottom-up so the stored start row is the lower one and the slope
				// is walked with increasing y.
				if (y1Int > y2Int) {
					intTmp = y1Int;
					y1Int = y2Int;
					y2Int = intTmp;
					tmp = y1;
					y1 = y2;
					y2 = tmp;
					tmp = x1;
					x1 = x2;
					x2 = tmp;
				}
				// The slope is the change in x per unit of y, taken from the exact coordinates; y2
				// - y1 cannot be zero because the floored rows differ.
				slope = (x2 - x1) / (y2 - y1);
				// Edge layout: start row, end row, shifted x at the start vertex, shifted x at the
				// end vertex, slope.
				edges[numEdges++] = new double[] { y1Int, y2Int, x1 + xOffset,
						x2 + xOffset, slope };
			}
		}

		// xArray is reused for every row and holds at most one crossing per edge; only its first
		// numX entries belong to the current row.
		int[] xArray = new int[numEdges];
		boolean ans = true;
		for (int y = yMin; y <= yMax; ++y) {
			int numX = 0;
			double[] edge;
			for (int i = 0; i < numEdges; ++i) {
				edge = edges[i];
				// The half-open row range counts a vertex once when one edge ends there and
				// another starts there, so crossings pair up. No edge passes on row yMax, because
				// no end row exceeds it.
				if ((edge[0] <= y) && (y < edge[1])) {
					// x is measured from the edge's floored start row, not its exact y1. Example:
					// an edge from (0,0) to (4,8) has slope 0.5, so with xOffset 0 it crosses row
					// 4 at x = 2.
					xArray[numX++] = (int) (edge[2] + (y - edge[0]) * edge[4]);
				}
			}
			// Only this row's crossings are sorted; entries past numX left from earlier rows are
			// not touched.
			Arrays.parallelSort(xArray, 0, numX);
			// Crossings are taken in pairs as entry and exit, and each inclusive span between them
			// is filled. Example: crossings 2, 5, 9 and 12 fill x 2 to 5 and 9 to 12.
			for (int i = 0, j = 1; i < numX; i += 2, j += 2) {
				// Subtracting xOffset returns the span to the polygon's own x coordinates.
				int xStart = xArray[i] - xOffset;
				int xStop = xArray[j] - xOffset;
				for (int x = xStart; x <= xStop; ++x) {
					if (!dph.addPoint(x, y, value)) {
						ans = false;
					}
				}
			}
		}
		// The non-short-circuit & makes the outline draw even after a failed fill. The outline
		// adds the boundary points, including the flat edges and the top row that the fill leaves
		// out. The Polygon is passed where a Polyline is taken, so its segments are drawn through
		// LineDrawler.
		return ans & addPolyline(poly, value, dph);
	}
}
