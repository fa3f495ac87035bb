/*
 * Checks the grid tools on small hand-built grids, with the expected values worked out from the
 * cell formula: min and max and value counts, regridding through index mappings (block, bilinear,
 * nearest neighbour, weighted), downscaling by blocks, casts between element types, and the cell
 * offsets of a disc.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.util.grid.tool.DownScale;
import gov.priretec.gsd.fiqas.util.grid.tool.GridCast;
import gov.priretec.gsd.fiqas.util.grid.tool.GridSummary;
import gov.priretec.gsd.fiqas.util.grid.tool.RadialHood;
import gov.priretec.gsd.fiqas.util.grid.tool.Regrid;
import gov.priretec.gsd.fiqas.util.grid.tool.Regrid.Mapping;
import gov.priretec.gsd.fiqas.util.grid.tool.Regrid.MappingType;

class GridToolsJobsTest {

	/** 6 x 5 grid holding 10 * i + j. */
	static double[][] grid() {
		double[][] g = new double[6][5];
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 5; j++) {
				g[i][j] = 10 * i + j;
			}
		}
		return g;
	}

	@Test
	void summaries() {
		// The grid runs from 0 at [0][0] to 54 at [5][4].
		assertArrayEquals(new double[] {0, 54}, GridSummary.getMinMax(grid()));
		// With 0 also passed, the cell holding 0 is left out and the minimum becomes 1.
		assertArrayEquals(new double[] {1, 54}, GridSummary.getMinMax(grid(), 0));
		assertArrayEquals(new int[] {-3, 7}, GridSummary.getMinMax(new int[][] {{7, -3}, {0, 1}}));
		Map<Integer, Integer> dist = GridSummary.getDistribution(new int[][] {{7, 7}, {0, 7}});
		assertEquals(3, dist.get(7));
		assertEquals(1, dist.get(0));
	}

	@Test
	void distributionsOfAUniformGrid() {
		// The -9 cell is still counted, once, next to three 5s.
		Map<Double, Integer> dist = GridSummary.getDistribution(new double[][] {{5, 5}, {-9, 5}}, 4, -9.0);
		assertEquals(3, dist.get(5.0));
		assertEquals(1, dist.get(-9.0));
		assertEquals(Map.of(5f, 2), GridSummary.getDistribution(new float[][] {{5}, {5}}, 10));
	}

	@Test
	void regridding() {
		double[][] g = grid();
		// Arguments are the input fill, the grid, the output fill and the mapping; the block
		// starts at row 1, column 1 and is 3 rows by 2 columns.
		assertArrayEquals(new double[][] {{11, 12}, {21, 22}, {31, 32}},
				Regrid.getSubGrid(-1, g, -9, new Mapping(1, 1, 3, 2)));
		// Each output cell names a source cell; a null entry has no source and gets the output
		// fill -9.
		int[][][] lut = {{{1, 1}, {1, 2}}, {{2, 1}, null}};
		double[][][] off = {{{.5, .5}, {.5, .5}}, {{.5, .5}, null}};
		// Half a cell from (1, 1) gives the mean of 11, 12, 21 and 22, which is 16.5; (1, 2) gives
		// 17.5 and (2, 1) gives 26.5.
		assertArrayEquals(new double[][] {{16.5, 17.5}, {26.5, -9}},
				Regrid.bilinear(-1, g, -9, new Mapping(MappingType.Bilinear, lut, off)));
		// Nearest neighbour takes the named cells as they are: 11, 12 and 21.
		assertArrayEquals(new double[][] {{11, 12}, {21, -9}},
				Regrid.nearestNeighbor(-1, g, -9, new Mapping(MappingType.NearestNeighbor, lut)));
	}

	@Test
	void weightedSumSkipsNaNFillCells() {
		double[][] g = {{1, Double.NaN}, {3, 5}};
		// One output cell built from four (row, column) pairs, which cover the whole 2 by 2 grid.
		int[][][] block = {{{0, 0, 0, 1, 1, 0, 1, 1}}};
		// The NaN input fill is skipped, so the result is (1 + 3 + 5) / 3 = 3.
		assertArrayEquals(new double[][] {{3}},
				Regrid.weightedSum(Double.NaN, g, -9, new Mapping(MappingType.WeightedSum, block)));
	}

	@Test
	void downScaling() {
		// blocks of 3 x 3 cells (the last column block is 3 x 2)
		assertArrayEquals(new double[][] {{22, 24}, {52, 54}}, DownScale.max(grid(), 1));
		assertArrayEquals(new double[][] {{0, 3}, {30, 33}}, DownScale.min(grid(), 1));
		// The mean of the 3 by 2 block 3, 4, 13, 14, 23, 24 is 13.5.
		assertArrayEquals(new double[][] {{11, 13.5}, {41, 43.5}}, DownScale.mean(grid(), 1));
	}

	@Test
	void casting() {
		assertArrayEquals(new float[][] {{1.5f, 2}}, GridCast.toFloat(new double[][] {{1.5, 2}}));
		// 1.4 gives 1 and -2.2 gives -2.
		assertArrayEquals(new int[][] {{1, -2}}, GridCast.toInt(new double[][] {{1.4, -2.2}}));
		// Each row of chars becomes one string.
		assertArrayEquals(new String[] {"ab", "cd"}, (String[]) GridCast.toString(new char[][] {{'a', 'b'}, {'c', 'd'}}));
		// The full grid is 6 by 5; the box is a start row of 1, a start column of 2, 2 rows and 3
		// columns.
		Object sub = GridCast.subGrid(grid(), new int[] {6, 5}, Double.TYPE, new int[] {1, 2, 2, 3});
		assertArrayEquals(new double[][] {{12, 13, 14}, {22, 23, 24}}, (double[][]) sub);
	}

	@Test
	void radialNeighbourhoods() {
		Set<String> disc = new TreeSet<>();
		// Every offset within radius 2 stays inside x² + y² <= 5, and the disc includes the centre
		// and the four points at distance 2.
		for (int[] xy : RadialHood.getOffsets(2)) {
			assertTrue(xy[0] * xy[0] + xy[1] * xy[1] <= 5, xy[0] + "," + xy[1]);
			disc.add(xy[0] + "," + xy[1]);
		}
		assertTrue(disc.containsAll(Set.of("0,0", "2,0", "-2,0", "0,2", "0,-2", "1,1", "-1,-1")), disc.toString());
		Set<int[]> ring = RadialHood.getOffsets(2, false);
		// With false the centre offset is left out, so there is exactly one fewer.
		assertEquals(disc.size() - 1, ring.size());
	}
}
