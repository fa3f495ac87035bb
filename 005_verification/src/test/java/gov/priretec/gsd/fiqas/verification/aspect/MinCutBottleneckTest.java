/*
 * Tests MinCutBottleneck's scoring and its sub-grid cutting on small synthetic grids. One corridor
 * lies wholly off the grid; another has halves outside a 10 x 10 region but straddling a line of
 * weather. The last case is a sub-grid that reaches past both ends of the source grid, where cells
 * beyond the grid read as 1.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;

/**
 * Min-cut bottleneck: regions made from the corridors themselves, and the
 * sub-grids cut from the probability grid.
 */
class MinCutBottleneckTest {

	@Test
	void corridorsOutsideTheGridGetNoScore() {
		HashMap<String, RegionCorridor[]> corridorMap = new HashMap<>();
		// Both halves run from x 100 to 140, beyond the 50 x 50 grid.
		corridorMap.put("OUT", new RegionCorridor[] {
				new RegionCorridor(new Polyline(new double[] { 100, 10 }, new double[] { 140, 10 }),
						new Polyline(new double[] { 100, 30 }, new double[] { 140, 30 })) });
		boolean[][] weather = new boolean[50][50];
		for (boolean[] column : weather) {
			Arrays.fill(column, true);
		}

		// The region coords map is null here, and the result holds no scores for OUT.
		assertNull(MinCutBottleneck.calculateSimul(weather, null, corridorMap).getScores("OUT"));
	}

	// the corridor halves lie 2 pixels above and below the 10 x 10 region
	@Test
	void corridorHalvesOutsideTheRegionGetAScore() {
		HashMap<String, RegionCorridor> corridorMap = new HashMap<>();
		// The halves lie at y 8 and y 22, while block(10, 10) covers y 10 to 19.
		corridorMap.put("R", new RegionCorridor(new Polyline(new double[] { 5, 8 }, new double[] { 25, 8 }),
				new Polyline(new double[] { 5, 22 }, new double[] { 25, 22 })));
		HashMap<String, RegionCoords> coordsMap = new HashMap<>();
		coordsMap.put("R", new RegionCoords("R", RegionJobsTest.block(10, 10)));
		double[][] prob = new double[40][40];
		for (double[] column : prob) {
			// Setting prob[x][15] in every column makes a full row of weather at y 15, between the
			// two halves.
			column[15] = 1;
		}

		assertEquals(0.1, MinCutBottleneck.calculate(prob, coordsMap, corridorMap).getScore("R"), 1e-9);
	}

	@Test
	void subGridHangingOverTheLowerEdgesIsCopiedToItsEnd() {
		double[][] prob = { { 0.25, 0.5 }, { 0.75, 0 } };

		// one column and row before the grid, one after it
		double[][] sub = MinCutBottleneck.getProbComplementSubGrid(prob, -1, -1, 4, 4);

		assertArrayEquals(new double[] { 1, 1, 1, 1 }, sub[0]);
		// sub[1][1] = 1 - 0.25 and sub[1][2] = 1 - 0.5 come from prob[0].
		assertArrayEquals(new double[] { 1, 0.75, 0.5, 1 }, sub[1]);
		// sub[2][1] = 1 - 0.75 and sub[2][2] = 1 - 0 come from prob[1].
		assertArrayEquals(new double[] { 1, 0.25, 1, 1 }, sub[2]);
		assertArrayEquals(new double[] { 1, 1, 1, 1 }, sub[3]);
	}
}
