/*
 * Checks MathMorph dilation and erosion on boolean grids, comparing sets of true cells.
 */
package gov.priretec.gsd.fiqas.util.grid.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MathMorphTest {

	/**
	 * Collects the (x, y) of every true cell; the grid is taken to be rectangular.
	 */
	private static Set<List<Integer>> setCells(boolean[][] grid) {
		Set<List<Integer>> set = new HashSet<>();
		for (int x = 0; x < grid.length; x++) {
			for (int y = 0; y < grid[0].length; y++) {
				if (grid[x][y]) {
					set.add(List.of(x, y));
				}
			}
		}
		return set;
	}

	@Test
	void dilateDrawsTheDiskAndErodeTakesItBack() {
		boolean[][] grid = new boolean[11][11];
		grid[5][5] = true;
		// Dilating one cell by radius 3 must set exactly the RadialHood offsets of radius 3 around
		// it.
		boolean[][] disk = MathMorph.dilate(grid, 3, null);
		Set<List<Integer>> expected = new HashSet<>();
		for (int[] off : RadialHood.getOffsets(3)) {
			expected.add(List.of(5 + off[0], 5 + off[1]));
		}
		assertEquals(expected, setCells(disk));
		// Eroding that disk by the same radius leaves only the centre.
		assertEquals(Set.of(List.of(5, 5)), setCells(MathMorph.erode(disk, 3, new boolean[11][11])));
	}

	@Test
	void closingFillsAGapAndTheBorderDoesNotErode() {
		boolean[][] grid = new boolean[12][9];
		for (int x = 0; x < 12; x++) {
			// A row of 12 cells with a gap at x = 6.
			if (x != 6) {
				grid[x][4] = true;
			}
		}
		// Dilation followed by erosion (a closing) must fill the gap and add no other cell, hence
		// 12.
		boolean[][] closed = MathMorph.erode(MathMorph.dilate(grid, 2, null), 2, null);
		assertTrue(closed[6][4]);
		assertEquals(12, setCells(closed).size());

		boolean[][] full = new boolean[4][4];
		for (boolean[] row : full) {
			java.util.Arrays.fill(row, true);
		}
		// A fully set 4 x 4 grid stays full, so cells beyond the border are not taken as
		// background.
		assertEquals(16, setCells(MathMorph.erode(full, 2, null)).size());
	}
}
