package gov.priretec.gsd.fiqas.verification.stat.dichotomous;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Scores read the cells as DichoAggregator produces them: yn is a miss, ny a
 * false alarm.
 */
class DichoStatTest {

	@Test
	void scoresOfTextbookTable() {
		// 3 hits, 1 miss, 2 false alarms, 4 correct negatives
		float[] obs = { 1, 1, 1, 1, 0, 0, 0, 0, 0, 0 };
		float[] fcst = { 1, 1, 1, 0, 1, 1, 0, 0, 0, 0 };
		// Misses and false alarms are unequal here, so PODy and FAR pin the cell order: hits,
		// misses, false alarms, correct negatives.
		double[] c = DichoAggregator.aggregate(obs, 0.5, fcst, 0.5);

		assertEquals(3 / 4.0, new PODy().evaluate(c[0], c[1], c[2], c[3]), 1e-12);
		assertEquals(4, new PODy().getDenominator(c[0], c[1], c[2], c[3]), 1e-12);
		assertEquals(2 / 5.0, new FAR().evaluate(c[0], c[1], c[2], c[3]), 1e-12);
		assertEquals(2 / 6.0, new POFD().evaluate(c[0], c[1], c[2], c[3]), 1e-12);
		assertEquals(4 / 6.0, new PODn().evaluate(c[0], c[1], c[2], c[3]), 1e-12);
		assertEquals(3 / 4.0 - 2 / 6.0, new TSS().evaluate(c[0], c[1], c[2], c[3]), 1e-12);
		// Bias = (hits + false alarms) / (hits + misses) = 5 / 4.
		assertEquals(5 / 4.0, new Bias().evaluate(c[0], c[1], c[2], c[3]), 1e-12);
	}

	@Test
	void evaluableFollowsTheDenominators() {
		// no event observed, two false alarms: no POD, but a FAR
		assertFalse(new PODy().isEvaluable(0, 0, 2, 8));
		// TSS uses PODy, so it needs hits + misses > 0.
		assertFalse(new TSS().isEvaluable(0, 0, 2, 8));
		assertTrue(new FAR().isEvaluable(0, 0, 2, 8));
		// only misses: no event-free cell, so no POFD or PODn
		assertFalse(new POFD().isEvaluable(0, 2, 0, 0));
		assertFalse(new PODn().isEvaluable(0, 2, 0, 0));
		// The PODn denominator is false alarms + correct negatives, so false alarms alone make it
		// evaluable.
		assertTrue(new PODn().isEvaluable(0, 0, 2, 0));
	}
}
