/*
 * Returns n! as a double by multiplying n down to 1; 0 gives 1 and negative n throws.
 */
package gov.priretec.gsd.fiqas.math;

public class Factorial {

	public static double eval(int n) {
		if (n < 0) {
			throw new RuntimeException("Invalid argument (" + n + ") must be greater than zero");
		}
		double ans = 1;
		while (n > 0) {
			ans *= n--;
		}
		return ans;
	}

}
