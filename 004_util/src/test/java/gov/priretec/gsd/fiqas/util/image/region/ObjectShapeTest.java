/*
 * Builds small objects as cell lists and grids, then checks ObjectSummary moments and polygon
 * cells, and BoundingPolygon and EdgeWalk traces. Grids are indexed [x][y], and y grows downward,
 * which sets the sign of each orientation. The helpers cells and assertAdjacent build the inputs
 * and check that each trace moves one cell at a time.
 */
package gov.priretec.gsd.fiqas.util.image.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Polygon;
import gov.priretec.gsd.fiqas.util.grid.tool.RadialHood;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * ObjectSummary moments and polygon cells, BoundingPolygon and EdgeWalk
 * boundary tracing.
 */
class ObjectShapeTest {

	/**
	 * Returns n cells from (x0, y0), stepping by (dx, dy).
	 */
	private static List<int[]> cells(int n, int x0, int dx, int y0, int dy) {
		List<int[]> list = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			list.add(new int[] { x0 + i * dx, y0 + i * dy });
		}
		return list;
	}

	@Test
	void summaryGivesCentroidOrientationAndMinorAxis() {
		List<int[]> bar = cells(10, 0, 1, 0, 0);
		// Two rows of ten, at y = 0 and y = 1, have their centroid at (4.5, 0.5).
		bar.addAll(cells(10, 0, 1, 1, 0));
		ObjectSummary os = new ObjectSummary(bar);
		assertEquals(4.5, os.getCenterX(), 1e-9);
		assertEquals(0.5, os.getCenterY(), 1e-9);
		assertEquals(0.0, os.getOrientation(), 1e-9);
		// same-second-moment ellipse of a 2-pixel-high bar: 4/sqrt(3)
		assertEquals(4 / Math.sqrt(3), os.getMinorAxisLength(), 1e-9);

		// A vertical line at x = 3 has orientation 90.
		assertEquals(90.0, new ObjectSummary(cells(10, 3, 0, 0, 1)).getOrientation(), 1e-9);
		// y points down: a line rising to the right on the image is +45
		assertEquals(45.0, new ObjectSummary(cells(10, 0, 1, 9, -1)).getOrientation(), 1e-9);
		// A line where y grows with x falls to the right on the image, so it gives -45.
		assertEquals(-45.0, new ObjectSummary(cells(10, 0, 1, 0, 1)).getOrientation(), 1e-9);
	}

	@Test
	void polygonCellsAreClippedWithTheirMbr() {
		// A rectangle from (1, 1) to (6, 4), both ends inclusive.
		Polygon square = new Polygon(new double[][] { { 1, 1 }, { 6, 1 }, { 6, 4 }, { 1, 4 } });
		int[] mbr = new int[4];
		Set<int[]> all = ObjectSummary.getCoords(square, new int[0], mbr);
		// With no limits, 6 x 4 = 24 cells, and the mbr is (1, 1, 6, 4).
		assertEquals(6 * 4, all.size());
		assertEquals(List.of(1, 1, 6, 4), List.of(mbr[0], mbr[1], mbr[2], mbr[3]));

		// Limits (4, 3) keep x 1 to 3 and y 1 to 2, so there are 3 x 2 = 6 cells and the mbr
		// becomes (1, 1, 3, 2).
		Set<int[]> clipped = ObjectSummary.getCoords(square, new int[] { 4, 3 }, mbr);
		assertEquals(3 * 2, clipped.size());
		assertEquals(List.of(1, 1, 3, 2), List.of(mbr[0], mbr[1], mbr[2], mbr[3]));

		// Limits (1, 1) leave no cells: the mbr form returns null, the two-argument form an empty
		// set, and null limits mean no clipping.
		assertNull(ObjectSummary.getCoords(square, new int[] { 1, 1 }, mbr));
		assertTrue(ObjectSummary.getCoords(square, new int[] { 1, 1 }).isEmpty());
		assertEquals(24, ObjectSummary.getCoords(square, null).size());
	}

	@Test
	void boundingPolygonTracesTheObjectOfTheStartCell() {
		// A 3 x 3 block at 1 to 3, plus a separate cell at (5, 5).
		int[][] grid = new int[6][6];
		for (int x = 1; x <= 3; x++) {
			for (int y = 1; y <= 3; y++) {
				grid[x][y] = 1;
			}
		}
		grid[5][5] = 1; // another object
		// The first hit of the scan is a cell of the block.
		Point start = FindNext.newInstance(grid, 1).next();
		List<Point> ring = new BoundingPolygon(grid).getBoundingPolygon(start.x, start.y, true);
		// Nine points: the eight border cells, plus the first one repeated to close the ring.
		assertEquals(9, ring.size());
		assertEquals(ring.get(0), ring.get(8));
		Set<Point> cells = new HashSet<>(ring);
		assertEquals(8, cells.size());
		// The inner cell and the other object must not be part of the ring.
		assertTrue(!cells.contains(new Point(2, 2)) && !cells.contains(new Point(5, 5)));
		assertAdjacent(ring);

		// a line is walked there and back; the grid is read at each call
		double[][] objGrid = new double[5][3];
		BoundingPolygon bp = new BoundingPolygon(objGrid);
		// Set after construction, to show the grid is read when getBoundingPolygon is called.
		objGrid[1][1] = objGrid[2][1] = objGrid[3][1] = 1;
		assertEquals(List.of(new Point(1, 1), new Point(2, 1), new Point(3, 1), new Point(2, 1)),
				bp.getBoundingPolygon(1, 1, false));
		objGrid[2][1] = objGrid[3][1] = 0;
		// A lone cell gives just itself.
		assertEquals(List.of(new Point(1, 1)), bp.getBoundingPolygon(1, 1, false));
	}

	@Test
	void edgeWalkFindsEveryEdgeCellOfADisk() {
		boolean[][] grid = new boolean[13][13];
		// A disk of radius 4 centred at (6, 6), so x and y stay within 2 to 10 and every neighbour
		// read below is in range.
		for (int[] off : RadialHood.getOffsets(4)) {
			grid[6 + off[0]][6 + off[1]] = true;
		}
		Set<Point> expected = new HashSet<>();
		for (int x = 0; x < 13; x++) {
			for (int y = 0; y < 13; y++) {
				// An edge cell is set and has at least one of its four neighbours unset.
				if (grid[x][y] && !(grid[x - 1][y] && grid[x + 1][y] && grid[x][y - 1] && grid[x][y + 1])) {
					expected.add(new Point(x, y));
				}
			}
		}
		int x = 6;
		// Walks left along row 6 to the leftmost disk cell, used as the start.
		while (grid[x - 1][6]) {
			x--;
		}
		List<Point> edge = new EdgeWalk(grid).getEdge(x, 6);
		assertEquals(expected, new HashSet<>(edge));
		// Equal sizes mean each edge cell is listed once.
		assertEquals(expected.size(), edge.size());
		assertAdjacent(edge);
	}

	/**
	 * Consecutive points must be 8-neighbours, at a Chebyshev distance of exactly 1.
	 */
	private static void assertAdjacent(List<Point> list) {
		for (int i = 1; i < list.size(); i++) {
			Point a = list.get(i - 1);
			Point b = list.get(i);
			assertTrue(Math.max(Math.abs(a.x - b.x), Math.abs(a.y - b.y)) == 1, a + " -> " + b);
		}
	}
}
