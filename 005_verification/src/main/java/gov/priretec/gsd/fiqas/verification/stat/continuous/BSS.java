package gov.priretec.gsd.fiqas.verification.stat.continuous;

/**
 * Brier Skill Score.
 * 
 * @param obs : Array containing the observations.
 * @param refFcst : Array containing the reference forecast.
 * @param fcst : Array containing a forecast.
 * @return : Single floating point value containing the score.
 */
public class BSS {

	public double evaluate(double[] obs, double[] refFcst, double[] fcst) {
		Brier brier = new Brier();
		
		double bs = brier.evaluate(obs, fcst);
		double bsRef = brier.evaluate(obs, refFcst);
		
		// A perfect reference leaves no room for skill: a perfect forecast then scores 0, and any
		// other forecast scores negative infinity.
		if (bsRef == 0)
			if (bs == 0)
				return 0;
			else
				return Double.NEGATIVE_INFINITY;
		else
			return 1 - bs / bsRef;
	}
}
