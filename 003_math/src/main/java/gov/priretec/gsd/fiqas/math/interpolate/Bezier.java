/*
 * Evaluates Bezier curves of any dimension at evenly spaced parameter values. Each public eval
 * overload turns its input into a flat array holding each control point's coordinates one after
 * another, passes it to evalCore, and unpacks the flat result the same way. evalCore steps t from
 * 0 to 1, and getPoint forms each vertex as a sum of control points weighted by bernstain, which
 * builds the binomial coefficient step by step. B, fact, P and test evaluate the same curve with
 * factorials and print to standard error wherever the two weights differ.
 */
package gov.priretec.gsd.fiqas.math.interpolate;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Point;

import java.awt.geom.Point2D;

public class Bezier {

	/**
	 * Demo: evaluates one Bernstein weight of degree 104 between two prints.
	 */
	public static void main(final String[] args) {
		System.out.println("start");
		Bezier.bernstain(104, 4, 0.85);
		System.out.println("end");
	}

	public static int defaultNumVertices = 100;

	/**
	 * Arguments arrive as dimensions and then control-point count, and are passed to evalCore in
	 * the reverse order it expects.
	 */
	public static double[] eval(final double[] controlPoints,
			final int numDims, final int numCtrlPnts, final int numVertices) {
		return evalCore(controlPoints, numCtrlPnts, numDims, numVertices, null);
	}

	/**
	 * Writes into the given result, which needs room for numDims * numVertices values.
	 */
	public static double[] eval(final double[] controlPoints,
			final int numDims, final int numCtrlPnts, final int numVertices,
			final double[] result) {
		return evalCore(controlPoints, numCtrlPnts, numDims, numVertices,
				result);
	}

	public static double[] eval(final double[] controlPoints,
			final int numDims, final int numVertices) {
		// Takes the control-point count as the array length divided by numDims, e.g. 8 values in
		// 2-D make 4 points.
		return evalCore(controlPoints, controlPoints.length / numDims, numDims,
				numVertices, null);
	}

	/**
	 * Reads the dimension from the first row and flattens every row with that length, then splits
	 * the flat result into numVertices rows.
	 */
	public static double[][] eval(final double[][] controlPoints,
			final int numVertices) {
		final int numPnts = controlPoints.length;
		final int numDims = controlPoints[0].length;

		final double[] cntrlPnts = new double[controlPoints.length * numDims];
		int idx = 0;
		for (int i = 0; i < numPnts; i++) {
			for (int j = 0; j < numDims; j++) {
				cntrlPnts[idx] = controlPoints[i][j];
				idx++;
			}
		}

		final double[] result = evalCore(cntrlPnts, numPnts, numDims,
				numVertices, null);

		final double[][] rslt = new double[numVertices][numDims];
		int idx1 = 0;
		for (int i = 0; i < numVertices; i++) {
			for (int j = 0; j < numDims; j++) {
				rslt[i][j] = result[idx1];
				idx1++;
			}
		}
		return rslt;
	}

	public static Point[] eval(final Point[] controlPoints,
			final int numVertices) {
		final int numPnts = controlPoints.length;
		final int numDims = 2;

		final double[] cntrlPnts = new double[controlPoints.length * numDims];
		int idx = 0;
		for (int i = 0; i < numPnts; i++) {
			cntrlPnts[idx++] = controlPoints[i].x;
			cntrlPnts[idx++] = controlPoints[i].y;
		}

		final double[] result = evalCore(cntrlPnts, numPnts, numDims,
				numVertices, null);

		final Point[] rslt = new Point[numVertices];
		for (int i = 0, idx1 = 0; i < numVertices; i++, idx1 += 2) {
			rslt[i] = new Point(result[idx1], result[idx1 + 1]);
		}
		return rslt;
	}

	public static Point2D[] eval(final Point2D[] controlPoints,
			final int numVertices) {
		final int numPnts = controlPoints.length;
		final int numDims = 2;
		final double[] cntrlPnts = new double[controlPoints.length * numDims];
		int idx = 0;
		for (int i = 0; i < numPnts; i++) {
			cntrlPnts[idx++] = controlPoints[i].getX();
			cntrlPnts[idx++] = controlPoints[i].getY();
		}
		final double[] result = evalCore(cntrlPnts, numPnts, numDims,
				numVertices, null);

		final Point2D[] rslt = new Point2D[numVertices];
		for (int i = 0, idx1 = 0; i < numVertices; i++, idx1 += 2) {
			rslt[i] = new Point2D.Double(result[idx1], result[idx1 + 1]);
		}
		return rslt;
	}

	private static double[] evalCore(final double[] controlPoints,
			int numCtrlPnts, final int numDims, final int numVertices,
			double[] result) {
		// Vertices sit at t = i/(numVertices - 1), e.g. 5 vertices give t = 0, 0.25, 0.5, 0.75 and
		// 1; with one vertex the loop is skipped and only the end point is written.
		final double stepSize = 1.0 / (numVertices - 1);
		if (result == null) {
			result = new double[numDims * numVertices];
		}
		int idx = 0;
		for (double i = 0, stop = numVertices - 1; i < stop; i++, idx += numDims) {
			Bezier.getPoint(controlPoints, numDims, numCtrlPnts, i * stepSize,
					result, idx);
		}
		// The last vertex is set at exactly t = 1, so it is copied from the last control point
		// rather than summed.
		Bezier.getPoint(controlPoints, numDims, numCtrlPnts, 1, result, idx);
		return result;
	}

	private static void getPoint(final double[] controlPoints,
			final int numDims, int n, final double t, final double[] result,
			int idx) {

		// Both end cases copy a control point. The t == 0 loop writes from idx up to numDims,
		// which covers one whole point only when idx is 0, as it is for evalCore's first vertex.
		if (t == 0f) {
			for (; idx < numDims; idx++) {
				result[idx] = controlPoints[idx];
			}
		} else if (t == 1.0f) {
			final int stop = n * numDims;
			for (int i = stop - numDims; i < stop; i++) {
				result[idx++] = controlPoints[i];
			}
		} else {
			// The degree is one less than the control-point count.
			n--;
			// Clears this vertex's slots because the loop below adds into them.
			for (int i = idx, stop = i + numDims; i < stop; i++) {
				result[i] = 0d;
			}
			for (int i = 0, ii = 0; i <= n; i++, ii += numDims) {
				final double b = Bezier.bernstain(n, i, t);

				for (int j = 0; j < numDims; j++) {
					result[idx + j] += b * controlPoints[ii + j];
				}
			}
		}
	}

	/**
	 * Computes the binomial coeficient (n r) = n!/(r! (n-r)!) so as to minimize
	 * risk of overflow. In order to prevent over flow, we first shift n and k as
	 * far as possible so that the product of n and k together is the minimum,
	 * which is the half way point. Once we have reduced n and k we multiply up
	 * numbers when ans is <= 1. This will prevent ans from getting two big.
	 *
	 * @param n
	 *            super set from all n r's can me taken
	 * @param r
	 *            subset size
	 * @param t
	 *            point along Bezier spline
	 * @return (n r) * t^r * (1-t)^(n-r)
	 */
	private static double bernstain(double n, final double r, final double t) {
		// Multiplies by n/k while decrementing both, k = n - r times in all, which builds C(n, r)
		// = n!/(r!k!). Applying the two powers halfway keeps the product from growing. For n = 4,
		// r = 2, t = 0.5: 4/2 gives 2, the powers bring it to 0.125, then 3/1 gives 0.375, which
		// is 6 * 0.0625.
		double ans = 1d;
		double k = n - r;
		final double halfway = r + k / 2;
		final double e1 = Math.pow(t, r);
		final double e2 = Math.pow(1 - t, n - r);
		while (n > halfway) {
			ans *= n / k;
			k--;
			n--;
		}

		ans *= e1;
		ans *= e2;

		while (n > r) {
			ans *= n / k;
			k--;
			n--;
		}
		return ans;
	}

	/**
	 * Recursive factorial on doubles; each call lowers k by one until it reaches 0 or 1.
	 */
	private static double fact(final double k) {
		if (k == 0 || k == 1) {
			return 1;
		}
		return k * fact(k - 1);
	}

	// B(i,n,t) = (n \atop i) * t^i * (1-t)^(n-i)
	private static double B(final double i, final double n, final double t) {
		// Direct factorial form of the Bernstein weight, which P compares against bernstain.
		return fact(n) / (fact(i) * fact(n - i)) * Math.pow(t, i)
				* Math.pow(1 - t, n - i);
	}

	// t is a value between 0 and 1
	private static double[] P(final double t, final double[][] points) {
		final double[] r = { 0f, 0f };
		final int n = points.length - 1;
		for (int i = 0; i <= n; i++) {
			final double b = Bezier.bernstain(n, i, t);
			final double bb = Bezier.B(i, n, t);
			final double diff = Math.abs(b - bb);
			// Prints weights that differ by more than 1e-9; the returned point uses the factorial
			// weight bb either way.
			if (diff > 0.000000001) {
				System.err.println(i + ": " + b + " vs " + bb);
				System.err.println(i + "," + n + "," + t);
			}
			r[0] += points[i][0] * bb;
			r[1] += points[i][1] * bb;
		}
		return r;
	}

	public static double[][] test(final double[] controlPoints, final int n) {
		// Pairs consecutive values into 2-D points; a trailing odd value is ignored.
		final double[][] cp = new double[controlPoints.length / 2][2];
		int ii = 0;
		for (int i = 0; i < cp.length; i++) {
			cp[i][0] = controlPoints[ii++];
			cp[i][1] = controlPoints[ii++];
		}
		return test(cp, n);
	}

	public static double[][] test(final double[][] controlPoints, final int n) {
		final double[][] ans = new double[n][];
		// Samples n points at t = i/(n - 1) through P.
		final double delta = 1.0 / (n - 1);
		for (int i = 0; i < n; i++) {
			ans[i] = Bezier.P(i * delta, controlPoints);
		}
		return ans;
	}

}
