package gov.priretec.gsd.fiqas.verification.stat.dichotomous;

/**
 * PODy statistic.
 * 
 * @param yy : Number of yes observations and yes forecasts.
 * @param yn : The number of yes observations and no forecasts.
 * @param ny : The number of no observations and yes forecasts.
 * @param nn : The number of no observations and no forecasts.
 * @return : PODy statistic.
 */
public class PODy extends DichoStatAbstract {

	@Override
	public double evaluate(double yy, double yn, double ny, double nn) {
		// For example, 3 hits and 1 miss give 0.75.
		double denominator = yy + yn;
		
		if (denominator == 0)
			throw new ArithmeticException("divide by zero");
		else
			return yy / denominator;
	}

	@Override
	public boolean isEvaluable(double yy, double yn, double ny, double nn) {
		return (yy + yn) != 0;
	}
	
	/**
	 * Denominator of the podY statistic. Accessed indirectly for use in 
	 * weighted averaging of same with other skill scores.
	 * 
	 * @param yy : Number of yes observations and yes forecasts.
	 * @param yn : The number of yes observations and no forecasts.
	 * @param ny : The number of no observations and yes forecasts.
	 * @param nn : The number of no observations and no forecasts.
	 * @return : Denominator of the podY statistic.
	 */
	public double getDenominator(double yy, double yn, double ny, double nn) {
		// Weighting each set's PODy by this and dividing by the total reduces to pooled yy over
		// pooled yy + yn, so the averaged and pooled scores agree.
		return yy + yn;
	}
	
	/**
	 * Prints the pooled-count score beside the denominator-weighted mean; for PODy the two agree
	 * up to rounding.
	 */
	public static void main(String args[]) {
		double[] yy = {575, 894, 1230, 466};
		double[] yn = {20208, 5654, 14629, 7557};
		double[] ny = {2120, 2898, 2589, 1910};
		double[] nn = {692617, 706074, 697072, 705587};
		double YY = 0, YN = 0, NY = 0, NN = 0;
		PODy podY = new PODy();
		double[] stats = new double[4];
		double[] denoms = new double[4];
		
		for (int i = 0; i < 4; i++) {
			YY += yy[i];
			YN += yn[i];
			NY += ny[i];
			NN += nn[i];
			stats[i] = podY.evaluate(yy[i], yn[i], ny[i], nn[i]);
			denoms[i] = podY.getDenominator(yy[i], yn[i], ny[i], nn[i]);
		}
		
		double sum = 0;
		
		for (int i = 0; i < 4; i++)
			sum += denoms[i];
		
		double[] weights = new double[4];
		
		for (int i = 0; i < 4; i++)
			weights[i] = denoms[i] / sum;
		
		double ans = 0;
		
		for (int i = 0; i < 4; i++)
			ans += stats[i] * weights[i];
		
		System.out.println(podY.evaluate(YY, YN, NY, NN) + ", " + ans);
		
		// Combine entries 0, 2 and twice entry 3
		YY = yy[0] + yy[2] + 2*yy[3];
		YN = yn[0] + yn[2] + 2*yn[3];
		NY = ny[0] + ny[2] + 2*ny[3];
		NN = nn[0] + nn[2] + 2*nn[3];
		// Weights were normalized over all four sets, so the subset mean divides by its own weight
		// total.
		ans = (stats[0] * weights[0] + stats[2] * weights[2] + 2 * stats[3] * weights[3]) /
			  (weights[0] + weights[2] + 2 * weights[3]);
		System.out.println(podY.evaluate(YY, YN, NY, NN) + ", " + ans);
	}
}
