/*
 * Finds and edits regions of grid cells chosen by a value, a threshold, a range or a set. FindNext
 * scans cells row by row and returns their positions as points (row, column); CutCopyPaste
 * collects the connected region around one cell, using rook or queen neighbours, clears it in the
 * grid it was given, and pastes a value back.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.util.image.region.CutCopyPaste;
import gov.priretec.gsd.fiqas.util.image.region.FindNext;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.ByteRegionDiscrimThreshold;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.FloatRegionDiscrimRange;
import gov.priretec.gsd.fiqas.util.image.region.discriminate.IntRegionDiscrimSetValue;

class RegionJobsTest {

	/**
	 * The 5s form one connected patch at the top; the 7s are (2, 3), (3, 2), (3, 3) and the lone
	 * (3, 0).
	 */
	static int[][] grid() {
		return new int[][] {
			{0, 5, 5, 0},
			{0, 5, 0, 0},
			{0, 0, 0, 7},
			{7, 0, 7, 7}};
	}

	/**
	 * Calls next until it returns null; each point is copied before it is stored, so later calls
	 * cannot change stored entries.
	 */
	static List<Point> all(FindNext fn) {
		List<Point> found = new ArrayList<>();
		Point p;
		while ((p = fn.next()) != null) {
			found.add(new Point(p));
		}
		return found;
	}

	@Test
	void findNextScansRowByRow() {
		// Points are (row, column) in row-major order: (0, 1) and (0, 2), then (1, 1).
		assertEquals(List.of(new Point(0, 1), new Point(0, 2), new Point(1, 1)), all(FindNext.newInstance(grid(), 5)));
		// The value 7 appears in four cells.
		assertEquals(4, all(FindNext.newInstance(grid(), new IntRegionDiscrimSetValue(7))).size());
		assertEquals(List.of(new Point(1, 0)), all(FindNext.newInstance(new boolean[][] {{false}, {true}})));
	}

	@Test
	void cutClearsTheConnectedRegionAndPasteRestoresIt() {
		int[][] g = grid();
		CutCopyPaste ccp = new CutCopyPaste(g);
		// cut returns the three connected 5s and sets them to 0 in g itself; the 7 at (3, 0) is
		// left alone.
		Set<Point> region = ccp.cut(0, 1);
		assertEquals(Set.of(new Point(0, 1), new Point(0, 2), new Point(1, 1)), region);
		assertEquals(0, g[0][1]);
		assertEquals(0, g[1][1]);
		assertEquals(7, g[3][0]);
		// Writing 5 into every point of the region restores the grid.
		CutCopyPaste.paste(region, 5, g);
		assertEquals(5, g[1][1]);

		// at least 7, rook neighbours: (3,0) is apart from the other three
		assertEquals(3, new CutCopyPaste(grid(), 7).getRegion(3, 3).size());
		CutCopyPaste queen = new CutCopyPaste(grid(), 7);
		queen.setNeighborhoodAsQueen();
		// With queen neighbours (2, 3) still reaches only three cells, since (3, 0) touches none
		// of them, even diagonally.
		assertEquals(3, queen.getRegion(2, 3).size());
		// Clearing from (3, 3) sets the cells of its region to 0, including (2, 3).
		assertTrue(queen.clearRegion(3, 3));
		assertEquals(0, ((int[][]) queen.getGrid())[2][3]);
	}

	@Test
	void discriminators() {
		float[][] f = {{0.5f, 1.5f, 1.9f}, {2.5f, 1.0f, 0.9f}};
		// Values from 1 to 2 count, 1.0 included, so the region from (0, 1) is 1.5, 1.9 and 1.0;
		// 0.5, 2.5 and 0.9 are left out.
		Set<Point> inRange = new CutCopyPaste(f, new FloatRegionDiscrimRange(1, 2)).getRegion(0, 1);
		assertEquals(Set.of(new Point(0, 1), new Point(0, 2), new Point(1, 1)), inRange);
		byte[][] b = {{3, 4}, {1, 9}};
		// With threshold 3 the cells 3, 4 and 9 count and 1 does not; the three are joined through
		// (0, 1).
		assertEquals(Set.of(new Point(0, 0), new Point(0, 1), new Point(1, 1)),
				new CutCopyPaste(b, new ByteRegionDiscrimThreshold((byte) 3)).getRegion(0, 0));
		assertFalse(new ByteRegionDiscrimThreshold((byte) 3).isInterior(b, 1, 0));
		// A row beyond the 2-row grid gives false rather than an exception.
		assertFalse(new ByteRegionDiscrimThreshold((byte) 3).isInterior(b, 2, 0));
	}
}
