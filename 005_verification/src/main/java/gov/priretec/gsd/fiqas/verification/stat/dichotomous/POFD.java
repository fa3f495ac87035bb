package gov.priretec.gsd.fiqas.verification.stat.dichotomous;

/**
 * POFD statistic.
 * 
 * @param yy : Number of yes observations and yes forecasts.
 * @param yn : The number of yes observations and no forecasts.
 * @param ny : The number of no observations and yes forecasts.
 * @param nn : The number of no observations and no forecasts.
 * @return : POFD statistic.
 */
public class POFD extends DichoStatAbstract {

	@Override
	public double evaluate(double yy, double yn, double ny, double nn) {
		// This is the fraction of no observations forecast yes. For example, ny 1 and nn 3 give
		// 0.25, so PODn + POFD is 1 whenever both evaluate.
		double denominator = ny + nn;
		
		if (denominator == 0)
			throw new ArithmeticException("divide by zero");
		else
			return ny / denominator;
	}

	@Override
	public boolean isEvaluable(double yy, double yn, double ny, double nn) {
		return (ny + nn) != 0;
	}
}
