/*
 * Checks that interpolating from (40, -100) to (45, -80) at fraction 1.0, with 0.01 as the last
 * argument, lands within 0.01 km of the end point.
 */
package gov.priretec.gsd.fiqas.cartography;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Interpolation along a great circle.
 */
class GreatCircleTest {

	@Test
	void interpolateAtTheEndGivesTheEndPoint() {
		double[] end = GreatCircle.interpolate(40, -100, 45, -80, 1.0, 0.01);

		assertTrue(GreatCircle.getDistance(end[0], end[1], 45, -80) < 0.01);
	}
}
