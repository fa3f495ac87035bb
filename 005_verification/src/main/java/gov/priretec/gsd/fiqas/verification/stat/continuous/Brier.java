package gov.priretec.gsd.fiqas.verification.stat.continuous;

/**
 * Brier score.
 * 
 * @param obs : Array containing the observations.
 * @param fcst : Array containing a forecast.
 * @return : Single floating point value containing the Brier score.
 */
public class Brier {

	public double evaluate(double[] obs, double[] fcst) {		
		double n = obs.length;
		double sum = 0;
		
		// The length comes from obs, so a shorter fcst throws. An empty obs gives NaN from 0.0 /
		// 0.0.
		for (int i = 0; i < n; i++) {
			double diff = obs[i] - fcst[i];
			sum += diff * diff;
		}
		
		return sum / n;
	}
}
