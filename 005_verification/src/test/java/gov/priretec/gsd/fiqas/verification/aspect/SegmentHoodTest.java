/*
 * Checks that SegmentHood treats an orientation difference and its supplement alike when it
 * adjusts a distance weight, so 120 degrees weighs as 60 does.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Distance weights adjusted by the angle between two line orientations.
 */
class SegmentHoodTest {

	@Test
	void obtuseOrientationDifferencesFoldToAcute() {
		SegmentHood hood = new SegmentHood(10, new HashMap<>(), 2);

		assertEquals(hood.adjustDistanceWeightWithOrientation(0.5, 60, 0),
				hood.adjustDistanceWeightWithOrientation(0.5, 120, 0), 1e-12);
		// The order of the two orientations does not matter: 0 against 170 differs by 170, which
		// folds to 10.
		assertEquals(hood.adjustDistanceWeightWithOrientation(0.5, 10, 0),
				hood.adjustDistanceWeightWithOrientation(0.5, 0, 170), 1e-12);
	}
}
