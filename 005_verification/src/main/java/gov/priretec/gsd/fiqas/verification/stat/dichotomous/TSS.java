package gov.priretec.gsd.fiqas.verification.stat.dichotomous;

/**
 * True Skill Statistic.
 * 
 * @param yy : Number of yes observations and yes forecasts.
 * @param yn : The number of yes observations and no forecasts.
 * @param ny : The number of no observations and yes forecasts.
 * @param nn : The number of no observations and no forecasts.
 * @return : True Skill Statistic.
 */
public class TSS extends DichoStatAbstract {
	
	@Override
	public double evaluate(double yy, double yn, double ny, double nn) {
		double denominator1 = yy + yn;
		double denominator2 = ny + nn;
		
		// This is PODy minus POFD, so it needs both yes and no observations. For example, yy 3, yn
		// 1, ny 1 and nn 3 give 0.75 - 0.25 = 0.5.
		if (denominator1 != 0 && denominator2 != 0)
			return yy / (yy + yn) - ny / (ny + nn);
		else
			throw new ArithmeticException("divide by zero");
	}

	@Override
	public boolean isEvaluable(double yy, double yn, double ny, double nn) {
		if ((yy + yn) != 0 && (ny + nn) != 0)
			return true;
		
		return false;
	}
}
