package gov.priretec.gsd.fiqas.verification.stat.dichotomous;

/**
 * Aggregates dichotomous values to four statistics that are returned in an array containing respective: 
 * 
 * yy: (number yes observations, number yes forecasts)
 * yn: (number yes observations, number no forecasts)
 * ny: (number no observations, number yes forecasts)
 * nn: (number no observations, number no forecasts)
 */
public class DichoAggregator {
	/**
	 * Aggregates respective values between two 1D arrays of floats into four statistics:
	 * yy: (number yes observations, number yes forecasts)
	 * yn: (number yes observations, number no forecasts)
	 * ny: (number no observations, number yes forecasts)
	 * nn: (number no observations, number no forecasts)
	 *
	 * @param values1 1D array of floats
	 * @param thresh1 Observation threshold
	 * @param values2 1D array of floats
	 * @param thresh2 Forecast threshold
	 * @return Array containing yy, yn, ny, and nn contingency statistics.
	 */
	public static double[] aggregate(final float[] values1, double thresh1,
			final float[] values2, double thresh2) {
		// Counts are doubles so the result feeds DichoStat.evaluate directly and matches the
		// weighted overloads, where weights add fractional amounts.
		double yy = 0.0, yn = 0.0, ny = 0.0, nn = 0.0;	
		int len = values1.length;
		
		// Only the common prefix is compared. Trailing elements of the longer array are ignored,
		// and an empty array gives all zeros.
		if (len > values2.length)
			len = values2.length;
		
		for (int i = 0; i < len; i++) {
			// Widening float to double is exact, so these comparisons match those of the double
			// overloads for the same values.
			double num1 = values1[i];
			double num2 = values2[i];
			
			// A value equal to its threshold counts as yes. NaN fails every comparison, so a NaN
			// observation or forecast counts as no. For example, with both thresholds 1, obs {0.5,
			// 2, 3} and fcst {1, 0, 4} give ny, yn and yy, so the result is {1, 1, 1, 0}.
			if (num1 >= thresh1)
				if (num2 >= thresh2)
					yy++;
				else
					yn++;
			else
				if (num2 >= thresh2)
					ny++;
				else
					nn++;
		}
		
		// The order yy, yn, ny, nn matches the indices DichoStatAbstract unpacks.
		return new double[]{yy, yn, ny, nn};
	}
	
	/**
	 * Aggregates respective values between two 2D arrays of floats into four statistics:
	 * yy: (number yes observations, number yes forecasts)
	 * yn: (number yes observations, number no forecasts)
	 * ny: (number no observations, number yes forecasts)
	 * nn: (number no observations, number no forecasts)
	 *
	 * @param values1 2D array of floats
	 * @param thresh1 Observation threshold
	 * @param values2 2D array of floats
	 * @param thresh2 Forecast threshold
	 * @return Array containing yy, yn, ny, and nn contingency statistics.
	 */
	public static double[] aggregate(final float[][] values1, double thresh1,
			final float[][] values2, double thresh2) {
		double yy = 0.0, yn = 0.0, ny = 0.0, nn = 0.0;	
		int width = values1.length;
		// Dimensions come from row 0 only. Every row must be as long as the first, and an empty
		// outer array throws here.
		int height = values1[0].length;
		
		// Unlike the 1D overloads, a shape mismatch returns null instead of trimming, so callers
		// must check for null before evaluating.
		if (width != values2.length || height != values2[0].length)
			return null;
		
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				double num1 = values1[i][j];
				double num2 = values2[i][j];
				
				if (num1 >= thresh1)
					if (num2 >= thresh2)
						yy++;
					else
						yn++;
				else
					if (num2 >= thresh2)
						ny++;
					else
						nn++;
			}
		}
		
		return new double[]{yy, yn, ny, nn};
	}
	
	/**
	 * Aggregates respective values between two 2D arrays of floats into four statistics:
	 * yy: (number yes observations, number yes forecasts)
	 * yn: (number yes observations, number no forecasts)
	 * ny: (number no observations, number yes forecasts)
	 * nn: (number no observations, number no forecasts)
	 *
	 * @param values1 2D array of floats
	 * @param thresh1 Observation threshold
	 * @param values2 2D array of floats
	 * @param thresh2 Forecast threshold
	 * @param mask 2D array of booleans where values set to false are ignored in the calculations. 
	 * @return Array containing yy, yn, ny, and nn contingency statistics.
	 */
	public static double[] aggregate(final float[][] values1, double thresh1,
			final float[][] values2, double thresh2, final boolean[][] mask) {
		double yy = 0.0, yn = 0.0, ny = 0.0, nn = 0.0;	
		int width = values1.length;
		int height = values1[0].length;
		
		if (width != values2.length || height != values2[0].length)
			return null;
		
		if (width != mask.length || height != mask[0].length)
			return null;
		
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {			
				// False cells are skipped outright, so the four counts sum to the number of true
				// mask cells, not width times height.
				if (mask[i][j] == true) {
					double num1 = values1[i][j];
					double num2 = values2[i][j];
					
					if (num1 >= thresh1)
						if (num2 >= thresh2)
							yy++;
						else
							yn++;
					else
						if (num2 >= thresh2)
							ny++;
						else
							nn++;
				}
			}
		}
		
		return new double[]{yy, yn, ny, nn};
	}
	
	/**
	 * Aggregates respective values between two arrays, one of doubles the other a boolean array, 
	 * into four statistics for use in calculating goodness-of-fit values:
	 * yy: number yes observations and yes forecasts
	 * yn: number yes observations and no forecasts
	 * ny: number no observations and yes forecasts
	 * nn: number no observations and no forecasts
	 * For example, goodness-of-fit might consist of observations and first differences
	 * of observations where the latter is the boolean array.
	 * 
	 * @param values1 Array containing the observations
	 * @param thresh1 Observation threshold
	 * @param values2 A boolean array, typically first differences of observations.
	 * @return Array containing yy, yn, ny, and nn contingency statistics.
	 */
	public static double[] aggregate(final double[] values1, double thresh1, final boolean[] values2) {
		double yy = 0.0, yn = 0.0, ny = 0.0, nn = 0.0;	
		int len = values1.length;
		
		if (len > values2.length)
			len = values2.length;
		
		for (int i = 0; i < len; i++) {
			double num = values1[i];
			boolean boo = values2[i];
			
			// The boolean is used directly as the forecast yes or no, with no threshold; thresh1
			// applies only to values1.
			if (num >= thresh1)
				if (boo == true)
					yy++;
				else
					yn++;
			else
				if (boo == true)
					ny++;
				else
					nn++;
		}
		
		return new double[]{yy, yn, ny, nn};
	}
	
	/**
	 * Aggregates respective values between two 1D arrays of double floats
	 * into four statistics that are returned in an array containing respectively: 
	 * yy: (number yes observations, number yes forecasts)
	 * yn: (number yes observations, number no forecasts)
	 * ny: (number no observations, number yes forecasts)
	 * nn: (number no observations, number no forecasts)
	 * 
	 * @param values1 1D array of double floats
	 * @param thresh1 Observation threshold
	 * @param values2 1D array of double floats
	 * @param thresh2 Forecast threshold
	 * @return Array containing yy, yn, ny, and nn contingency statistics.
	 */
	public static double[] aggregate(double[] values1, double thresh1,
			double[] values2, double thresh2) {
		double yy = 0.0, yn = 0.0, ny = 0.0, nn = 0.0;
		int len = values1.length;
		
		if (len > values2.length)
			len = values2.length;
		
		for (int i = 0; i < len; i++) {
			double num1 = values1[i];
			double num2 = values2[i];
			
			if (num1 >= thresh1)
				if (num2 >= thresh2)
					yy++;
				else
					yn++;
			else
				if (num2 >= thresh2)
					ny++;
				else
					nn++;
		}
		
		return new double[]{yy, yn, ny, nn};
	}
	
	/**
	 * Aggregates respective values between two 2D arrays of double floats
	 * into four statistics that are returned in an array containing respectively: 
	 * yy: (number yes observations, number yes forecasts)
	 * yn: (number yes observations, number no forecasts)
	 * ny: (number no observations, number yes forecasts)
	 * nn: (number no observations, number no forecasts)
	 * 
	 * @param values1 2D array of double floats
	 * @param thresh1 Observation threshold
	 * @param values2 2D array of double floats
	 * @param thresh2 Forecast threshold
	 * @return Array containing yy, yn, ny, and nn contingency statistics.
	 */
	public static double[] aggregate(double[][] values1, double thresh1,
			double[][] values2, double thresh2) {
		double yy = 0.0, yn = 0.0, ny = 0.0, nn = 0.0;
		int width = values1.length;
		int height = values1[0].length;
		
		if (width != values2.length || height != values2[0].length)
			return null;
		
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				double num1 = values1[i][j];
				double num2 = values2[i][j];
				
				if (num1 >= thresh1)
					if (num2 >= thresh2)
						yy++;
					else
						yn++;
				else
					if (num2 >= thresh2)
						ny++;
					else
						nn++;
			}
		}
		
		return new double[]{yy, yn, ny, nn};
	}
	
	/**
	 * Aggregates respective values between two 2D arrays of double floats
	 * into four statistics that are returned in an array containing respectively: 
	 * yy: (number yes observations, number yes forecasts)
	 * yn: (number yes observations, number no forecasts)
	 * ny: (number no observations, number yes forecasts)
	 * nn: (number no observations, number no forecasts)
	 * 
	 * @param values1 2D array of double floats
	 * @param thresh1 Observation threshold
	 * @param values2 2D array of double floats
	 * @param thresh2 Forecast threshold
	 * @param mask 2D array of booleans where values set to false are ignored in the calculations.
	 * @return Array containing yy, yn, ny, and nn contingency statistics.
	 */
	public static double[] aggregate(double[][] values1, double thresh1,
			double[][] values2, double thresh2, final boolean[][] mask) {
		double yy = 0.0, yn = 0.0, ny = 0.0, nn = 0.0;
		int width = values1.length;
		int height = values1[0].length;
		
		if (width != values2.length || height != values2[0].length)
			return null;
		
		if (width != mask.length || height != mask[0].length)
			return null;
		
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				if (mask[i][j] == true) {
					double num1 = values1[i][j];
					double num2 = values2[i][j];
					
					if (num1 >= thresh1)
						if (num2 >= thresh2)
							yy++;
						else
							yn++;
					else
						if (num2 >= thresh2)
							ny++;
						else
							nn++;
				}
			}
		}
		
		return new double[]{yy, yn, ny, nn};
	}
	
	/**
	 * Aggregates respective weighted values between two 1D arrays of double floats
	 * into four statistics that are returned in an array containing respectively: 
	 * yy: weighted number yes observations, number yes forecasts
	 * yn: weighted number yes observations, number no forecasts
	 * ny: weighted number no observations, number yes forecasts
	 * nn: weighted number no observations, number no forecasts
	 * 
	 * @param values1 1D array of double floats
	 * @param thresh1 Observation threshold
	 * @param values2 1D array of double floats
	 * @param thresh2 Forecast threshold
	 * @param weights 1D array of weights
	 * @return Array containing yy, yn, ny, and nn weighted contingency statistics.
	 */
	public static double[] aggregate(double[] values1, double thresh1,
			double[] values2, double thresh2, double[] weights) {
		double yy = 0.0, yn = 0.0, ny = 0.0, nn = 0.0;
		int len = values1.length;
		
		if (len > values2.length)
			len = values2.length;
		
		// The weights array also limits the length, so a short weights array drops trailing pairs
		// instead of throwing.
		if (len > weights.length)
			len = weights.length;
		
		for (int i = 0; i < len; i++) {
			double num1 = values1[i];
			double num2 = values2[i];
			
			// Each pair adds its weight rather than one, so the four sums total the weights used.
			// A zero weight has the same effect as leaving the pair out, and negative weights are
			// added as they are.
			if (num1 >= thresh1)
				if (num2 >= thresh2)
					yy += weights[i];
				else
					yn += weights[i];
			else
				if (num2 >= thresh2)
					ny += weights[i];
				else
					nn += weights[i];
		}
		
		return new double[]{yy, yn, ny, nn};
	}
	
	/**
	 * Aggregates respective weighted values between two 2D arrays of double floats
	 * into four statistics that are returned in an array containing respectively: 
	 * yy: number yes observations and yes forecasts
	 * yn: number yes observations and no forecasts
	 * ny: number no observations and yes forecasts
	 * nn: number no observations and no forecasts
	 * 
	 * @param values1 2D array of double floats
	 * @param thresh1 Observation threshold
	 * @param values2 2D array of double floats
	 * @param thresh2 Forecast threshold
	 * @param weights 2D array of weights
	 * @return Array containing yy, yn, ny, and nn weighted contingency statistics.
	 */
	public static double[] aggregate(double[][] values1, double thresh1,
			double[][] values2, double thresh2, double[][] weights) {
		double yy = 0.0, yn = 0.0, ny = 0.0, nn = 0.0;
		int width = values1.length;
		int height = values1[0].length;
		
		if (width != values2.length || height != values2[0].length)
			return null;
		
		// Weights must match the value shape exactly, or null is returned.
		if (width != weights.length || height != weights[0].length)
			return null;
		
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				double num1 = values1[i][j];
				double num2 = values2[i][j];
				
				if (num1 >= thresh1)
					if (num2 >= thresh2)
						yy += weights[i][j];
					else
						yn += weights[i][j];
				else
					if (num2 >= thresh2)
						ny += weights[i][j];
					else
						nn += weights[i][j];
			}
		}
		
		return new double[]{yy, yn, ny, nn};
	}
	
	/**
	 * Aggregates respective values between two 2D arrays of double floats
	 * into four statistics that are returned in an array containing respectively: 
	 * yy: number yes observations and yes forecasts
	 * yn: number yes observations and no forecasts
	 * ny: number no observations and yes forecasts
	 * nn: number no observations and no forecasts
	 * 
	 * @param values1 2D array of double floats
	 * @param thresh1 Observation threshold
	 * @param values2 2D array of double floats
	 * @param thresh2 Forecast threshold
	 * @param weights 2D array of weights
	 * @param mask 2D array of booleans where values set to false are ignored in the calculations.
	 * @return Array containing yy, yn, ny, and nn weighted contingency statistics.
	 */
	public static double[] aggregate(double[][] values1, double thresh1,
			double[][] values2, double thresh2, double[][] weights,
			final boolean[][] mask) {
		// All three shapes are checked before any counting, so null is returned without partial
		// results.
		double yy = 0.0, yn = 0.0, ny = 0.0, nn = 0.0;
		int width = values1.length;
		int height = values1[0].length;
		
		if (width != values2.length || height != values2[0].length)
			return null;
		
		if (width != weights.length || height != weights[0].length)
			return null;
		
		if (width != mask.length || height != mask[0].length)
			return null;
		
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				// Masked-out cells contribute no weight, so a mask of all true gives the same
				// result as the unmasked weighted overload.
				if (mask[i][j] == true) {
					double num1 = values1[i][j];
					double num2 = values2[i][j];
					
					if (num1 >= thresh1)
						if (num2 >= thresh2)
							yy += weights[i][j];
						else
							yn += weights[i][j];
					else
						if (num2 >= thresh2)
							ny += weights[i][j];
						else
							nn += weights[i][j];
				}
			}
		}
		
		return new double[]{yy, yn, ny, nn};
	}
}
