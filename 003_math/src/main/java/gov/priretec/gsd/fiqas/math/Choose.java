/*
 * Computes the binomial coefficient three independent ways: eval1 and eval0 work in doubles and
 * round to a whole number, while eval uses BigDecimal and returns an exact long.
 */
package gov.priretec.gsd.fiqas.math;

import java.math.BigDecimal;

/**
 * Binomial coefficient (n choose r) evaluations.
 */
public class Choose {

	public static long eval1(int n, int k) {
		double coeff = 1;
		for (double i = n - k + 1; i <= n; i++) {
			coeff *= i;
		}
		for (double i = 1; i <= k; i++) {
			coeff /= i;
		}
		return Math.round(coeff);
	}

	public static long eval(int n, int r) {
		BigDecimal t = BigDecimal.ONE;
		BigDecimal rr = new BigDecimal(r);
		BigDecimal m = new BigDecimal(n).subtract(rr);
		if (rr.compareTo(m) < 0) {
			rr = m;
		}

		// The loop stops at max(r, n-r). For n=5, r=2 it runs i=5, j=1 and then i=4, j=2, giving
		// t=5 and then 10. Each partial t is itself a binomial coefficient, so every divide is
		// exact.
		for (double i = n, j = 1; i > rr.doubleValue(); i--, j++) {
			t = t.multiply(new BigDecimal(i)).divide(new BigDecimal(j));
		}

		return t.longValueExact();
	}

	
	public static double eval0(int n, int r) {
		double t = 1;
		double nn = (double)n;
		double rr = (double)r;
		double m = nn - rr;
		if (rr < m) {
			rr = m;
		}

		for (double i = nn, j = 1.0; i > rr; i--, j++) {
			t = t * i / j;
		}
		return Math.round(t);
	}

}
