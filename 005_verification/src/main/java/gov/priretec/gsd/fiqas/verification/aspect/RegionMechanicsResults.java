/*
 * Wraps a map from region name to an array of scores and, optionally, an index from threshold
 * values to positions in those arrays. With one threshold list, threshold i maps to position i;
 * with two lists, each pair maps to a flattened position. Lookups return null rather than throwing
 * when a name or threshold is unknown.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RegionMechanicsResults {
	private HashMap<String, double[]> scoreMap;
	private HashMap<Double, Integer> thresholdMap;
	private HashMap<Double, HashMap<Double, Integer>> thresholdMap2D;

	/**
	 * Copies the given map; a HashMap argument instead selects the overload below, which keeps the
	 * caller's map itself.
	 */
	public RegionMechanicsResults(Map<String, double[]> regionMap) {
		scoreMap = new HashMap<String, double[]>(regionMap);
	}

	public RegionMechanicsResults(HashMap<String, double[]> regionMap) {
		this.scoreMap = regionMap;
	}

	/**
	 * A duplicate threshold keeps the index of its last occurrence, since later puts overwrite
	 * earlier ones.
	 */
	public RegionMechanicsResults(HashMap<String, double[]> regionMap,
			double[] thresholds) {
		this.scoreMap = regionMap;
		this.thresholdMap = new HashMap<Double, Integer>();
		for (int i = 0; i < thresholds.length; i++) {
			thresholdMap.put(thresholds[i], i);
		}
	}

	public RegionMechanicsResults(Map<String, double[]> regionMap,
			double[] thresholds1, double[] thresholds2) {
		this(new HashMap<String, double[]>(regionMap), thresholds1, thresholds2);
	}

	/**
	 * The position of (thresholds1[i], thresholds2[j]) is i * thresholds2.length + j; with lengths
	 * 2 and 3, the pair (thresholds1[1], thresholds2[2]) gets 5.
	 */
	public RegionMechanicsResults(HashMap<String, double[]> regionMap,
			double[] thresholds1, double[] thresholds2) {
		this.scoreMap = regionMap;
		this.thresholdMap2D = new HashMap<Double, HashMap<Double, Integer>>();
		int idx = 0;
		for (int i = 0; i < thresholds1.length; i++) {
			HashMap<Double, Integer> thresholdMap = new HashMap<Double, Integer>();
			thresholdMap2D.put(thresholds1[i], thresholdMap);
			for (int j = 0; j < thresholds2.length; j++, idx++) {
				thresholdMap.put(thresholds2[j], idx);
			}
		}
	}

	/**
	 * @return number of elements in this resulting map
	 */
	public int size() {
		// With no one-dimensional threshold map, including the two-list case, each region counts
		// once.
		if (thresholdMap == null) {
			return scoreMap.size();
		}
		return scoreMap.size() * thresholdMap.size();
	}

	/**
	 * @return Returns null if the combination of region name and threshold is invalid.
	 */
	public Double getScore(String regionName, Double threshold) {
		Integer idx;
		// Without a one-dimensional threshold map, the threshold is ignored and the first score is
		// returned. Keys match by Double.equals, so the value must be exactly one of the
		// constructor's thresholds.
		if (thresholdMap == null) {
			idx = 0;
		} else {
			idx = thresholdMap.get(threshold);
		}
		if (idx != null) {
			double[] scores = scoreMap.get(regionName);
			if (scores != null) {
				return scores[idx];
			}

		}
		return null;
	}

	public Double getScore(String regionName, Double threshold1, Double threshold2) {
		Integer idx;
		if (thresholdMap2D == null) {
			idx = 0;
		} else {
			HashMap<Double, Integer> innerMap = thresholdMap2D.get(threshold1);
			idx = innerMap == null ? null : innerMap.get(threshold2);
		}
		if (idx != null) {
			double[] scores = scoreMap.get(regionName);
			if (scores != null) {
				return scores[idx];
			}

		}
		return null;
	}

	/**
	 * @return Returns null if the region name is invalid.
	 */
	public Double getScore(String regionName) {
		double[] scores = scoreMap.get(regionName);
		if (scores != null) {
			return scores[0];
		}
		return null;
	}

	/**
	 * @return Returns null if the region name is invalid.
	 */
	public double[] getScores(String regionName) {
		double[] scores = scoreMap.get(regionName);
		if (scores == null) {
			return null;
		}
		// Returns a copy, so callers cannot change the stored scores through it.
		return Arrays.copyOf(scores, scores.length);
	}

	/**
	 * @return key set of region names for this result map
	 */
	public Set<String> getRegionNameKeySet() {
		return scoreMap.keySet();
	}

	/**
	 * @return key set of thresholds for this result map
	 */
	public Set<Double> getThresholdKeySet() {
		if (thresholdMap != null) {
			return thresholdMap.keySet();
		} else {
			return new HashSet<Double>();
		}
	}

	/**
	 * @return Actual values map of region name to scores
	 */
	public HashMap<String, double[]> getScoreMap() {
		// Returns the stored map itself, so changes made through it affect later lookups.
		return scoreMap;
	}

	@Override
	public String toString() {
		Map<String, double[]> r = getScoreMap();
		// Sorting by region name keeps the output order stable; each line reads like "A: 0.50
		// 0.25".
		r = new TreeMap<String, double[]>(r);
		StringBuilder sb = new StringBuilder();
		for (String key : r.keySet()) {
			double[] d = r.get(key);
			sb.append(key).append(':');
			for (double v : d) {
				sb.append(String.format(" %.2f", v));
			}
			sb.append('\n');

		}
		return sb.toString();
	}
}
