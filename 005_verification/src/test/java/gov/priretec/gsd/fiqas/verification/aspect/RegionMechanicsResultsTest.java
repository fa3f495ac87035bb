/*
 * Checks that the region percent coverage prints one line per region with two decimals, even when
 * each region has only one score.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Results printed whatever the number of scores per region.
 */
class RegionMechanicsResultsTest {

	@Test
	void coverageWithOneScorePrints() {
		HashMap<String, RegionCoords> coordsMap = new HashMap<>();
		coordsMap.put("ZDC", new RegionCoords("ZDC", List.of(new int[] { 0, 0 }, new int[] { 0, 1 })));
		double[][] data = { { 1, 0 } };

		// ZDC covers cells [0,0] and [0,1], and data holds 1 and 0 there, so one cell of two is
		// covered, which prints as "ZDC: 0.50" followed by a newline.
		assertEquals(String.format("ZDC: %.2f\n", 0.5), RegionPercentCoverage.calculate(data, coordsMap).toString());
	}
}
