package gov.priretec.gsd.fiqas.verification.stat.dichotomous;

/**
 * False Alarm Rate statistic.
 * 
 * @param yy : Number of yes observations and yes forecasts.
 * @param yn : The number of yes observations and no forecasts.
 * @param ny : The number of no observations and yes forecasts.
 * @param nn : The number of no observations and no forecasts.
 * @return : False Alarm Rate statistic.
 */
public class FAR extends DichoStatAbstract {
	
	@Override
	public double evaluate(double yy, double yn, double ny, double nn) {
		// This is the share of yes forecasts that were false alarms, so 2 hits and 1 false alarm
		// give 1 / 3. Unlike POFD, it divides by yes forecasts.
		double denominator = yy + ny;
		
		if (denominator == 0)
			throw new ArithmeticException("divide by zero");
		else
			return ny / denominator;
	}

	@Override
	public boolean isEvaluable(double yy, double yn, double ny, double nn) {
		if ((yy + ny) == 0)
			return false;
		
		return true;
	}
}
