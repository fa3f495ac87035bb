package gov.priretec.gsd.fiqas.verification.stat.dichotomous;

/**
 * PODn statistic.
 * 
 * @param yy : Number of yes observations and yes forecasts.
 * @param yn : The number of yes observations and no forecasts.
 * @param ny : The number of no observations and yes forecasts.
 * @param nn : The number of no observations and no forecasts.
 * @return : PODn statistic.
 */
public class PODn extends DichoStatAbstract {

	@Override
	public double evaluate(double yy, double yn, double ny, double nn) {
		// This is the fraction of no observations forecast no. For example, ny 1 and nn 3 give
		// 0.75, which is 1 - POFD for the same counts.
		double denominator = ny + nn;
		
		if (denominator == 0)
			throw new ArithmeticException("divide by zero");
		else
			return nn / denominator;
	}

	@Override
	public boolean isEvaluable(double yy, double yn, double ny, double nn) {
		return (ny + nn) != 0;
	}
}
