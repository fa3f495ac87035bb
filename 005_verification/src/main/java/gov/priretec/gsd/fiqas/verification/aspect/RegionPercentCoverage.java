/*
 * Turns a grid of values into per-region scores by visiting each region's cells, indexed as
 * dataGrid[coord[0]][coord[1]].
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import java.util.HashMap;
import java.util.List;

public class RegionPercentCoverage {

	public static RegionMechanicsResults calculate(double[][] dataGrid,
			HashMap<String, RegionCoords> coordsMap) {
		HashMap<String, double[]> percentMap = new HashMap<String, double[]>();
		for (String key : coordsMap.keySet()) {
			List<int[]> coords = coordsMap.get(key).getCoords();
			double sum = 0;
			for (int[] coord : coords) {
				double  value = dataGrid[coord[0]][coord[1]];
				if (!Double.isNaN(value) && (value > 0.0)) {
					sum += value;
				}
			}
			// NaN and non-positive cells count as zero but still join the denominator: values 2,
			// NaN, -1, 4 give 6 / 4 = 1.5.
			percentMap.put(key, new double[] {sum / coords.size() });
		}
		return new RegionMechanicsResults(percentMap);
	}

	public static RegionMechanicsResults calculate(double[][] dataGrid,
			HashMap<String, RegionCoords> coordsMap, double... thresholds) {

		int len = thresholds.length;
		HashMap<String, double[]> percentMap = new HashMap<String, double[]>();

		for (String key : coordsMap.keySet()) {
			List<int[]> coords = coordsMap.get(key).getCoords();
			double[] counts = new double[len];

			for (int[] coord : coords) {
				double value = dataGrid[coord[0]][coord[1]];
				// NaN never satisfies >=, so it is never counted; values 2, 4, NaN, 0 with
				// thresholds {1, 3} give {2, 1} / 4 = {0.5, 0.25}.
				for (int j = len - 1; j >= 0; --j)
					if (value >= thresholds[j]) {
						counts[j] += 1;
					}
			}

			double size = coords.size();
			for (int i = len - 1; i >= 0; --i)
				counts[i] /= size;

			percentMap.put(key, counts);
		}

		return new RegionMechanicsResults(percentMap, thresholds);
	}

}
