/*
 * Checks Factorial and the Choose variants on small values, covariance and Pearson's r on five
 * points, and that Multinomial draws track the count proportions.
 */
package gov.priretec.gsd.fiqas.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.math.distribution.Multinomial;
import gov.priretec.gsd.fiqas.math.stat.bivariate.Covariance;
import gov.priretec.gsd.fiqas.math.stat.bivariate.PearsonR;

class StatisticsJobsTest {

	@Test
	void chooseAndFactorial() {
		assertEquals(120, Factorial.eval(5), 0);
		assertEquals(1, Factorial.eval(0), 0);
		assertEquals(10, Choose.eval(5, 2));
		assertEquals(10, Choose.eval1(5, 3));
		assertEquals(184756, Choose.eval0(20, 10), 0);
	}

	@Test
	void covarianceAndPearsonR() {
		double[][] xy = {{1, 2}, {2, 4}, {3, 5}, {4, 4}, {5, 5}};
		// sums: mean x 3, mean y 4; sum of (dx*dy) = 6
		assertEquals(1.5, new Covariance().evaluate(xy), 1e-12);
		assertEquals(1.2, new Covariance(false).evaluate(xy), 1e-12);
		double[] x = new double[xy.length];
		double[] y = new double[xy.length];
		for (int i = 0; i < xy.length; i++) {
			x[i] = xy[i][0];
			y[i] = xy[i][1];
		}
		// r = 6 / sqrt(10 * 6)
		assertEquals(6 / Math.sqrt(60), new PearsonR().evaluate(x, y), 1e-12);
	}

	@Test
	void multinomialDrawsFractionsNearTheProbabilities() {
		// The counts total 279325 trials, and each probability is its count over that total; each
		// of five draws must give fractions within 0.01 of those probabilities that sum to 1.
		Multinomial multi = new Multinomial(1827, 39607, 853, 237038);
		double[] probs = multi.getProbabilityOfSuccess();
		assertEquals(279325, multi.getNumberOfTrials());
		assertEquals(237038 / 279325.0, probs[3], 1e-12);
		for (int k = 0; k < 5; k++) {
			double[] draw = multi.random();
			double sum = 0;
			for (int i = 0; i < 4; i++) {
				assertEquals(probs[i], draw[i], 0.01);
				sum += draw[i];
			}
			assertEquals(1, sum, 1e-4);
		}
	}
}
