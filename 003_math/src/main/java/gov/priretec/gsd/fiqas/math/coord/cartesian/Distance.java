/*
 * Computes Euclidean distances and closest-point projections on double arrays of any dimension,
 * with shortcuts for two dimensions. The segment and line queries share getU and getResult. getU
 * projects the point onto the line through two end points as a fraction u, and getResult turns u
 * back into coordinates. Segment queries first clamp u to an end point. Every method works on the
 * shortest common length of its arrays, so extra coordinates are ignored.
 */
package gov.priretec.gsd.fiqas.math.coord.cartesian;

public class Distance {

	// [0,1]
	public static double magnitude(double[][] points) {
		// Uses only the first two rows; any further rows are ignored.
		return magnitude(points[0], points[1]);
	}

	public static double magnitude(double[] point1, double[] point2) {		
		// With len 0 the loop is skipped and the distance is 0. For (0,0,0) and (1,2,2) it sums
		// 1+4+4 and returns 3.
		final int len = Math.min(point1.length, point2.length);
		
		if (len == 2) {
			return magnitudeD2(point1, point2);
		} else {
			double sqrSumDiff = 0.0;
			double diff;
			for (int i = len - 1; i >= 0; i--) {
                diff = point2[i] - point1[i];
                sqrSumDiff += diff * diff;
			}
			
			return Math.sqrt(sqrSumDiff);
		}
	}
	
	public static double magnitudeD2(int[] point1, int[] point2) {
		return magnitudeD2(point1[0], point1[1], point2[0], point2[1]);
	}

	public static double magnitudeD2(double[] point1, double[] point2) {
		return magnitudeD2(point1[0], point1[1], point2[0], point2[1]);
	}

	public static double magnitudeD2(double x1, double y1, double x2, double y2) {
		final double d1 = (x2 - x1);
		final double d2 = (y2 - y1);
		
		return Math.sqrt(d1 * d1 + d2 * d2);
	}

	public static double distancePointLineSegment(double[] point, double[] endPoint1, double[] endPoint2) {
		return magnitude(point, closestPointLineSegment(point, endPoint1, endPoint2));
	}

	public static double distancePointLineSegment(double[] point, double[] endPoint1, double[] endPoint2, double[] result) {
		return magnitude(point, closestPointLineSegment(point, endPoint1, endPoint2, result));
	}

	public static double[] closestPointLineSegment(double[] point, double[] endPoint1, double[] endPoint2) {
		return closestPointLineSegment(point, endPoint1, endPoint2, null);
	}

	public static double[] closestPointLineSegment(double[] point, double[] endPoint1, double[] endPoint2, double[] result) {
		final int len = Math.min(Math.min(point.length, endPoint1.length), endPoint2.length);
		// A passed buffer is kept only when it has at least len slots. Callers must use the
		// returned array, because getResult may still replace a longer buffer.
		if (result == null || result.length < len) {
			result = new double[len];
		}

		double u = closestPercentLineSegment(point, endPoint1, endPoint2, len);

		// When u is exactly 0 or 1, whether from clamping or not, the end point is copied directly
		// instead of interpolated.
		if (u == 0) {
			System.arraycopy(endPoint1, 0, result, 0, len);
		} else if (u == 1) {
			System.arraycopy(endPoint2, 0, result, 0, len);
		} else {
			result = getResult(u, endPoint1, endPoint2, len, result);
		}

		return result;
	}

	/**
	 * Where along the line is the closest point specified as a % between [0,1]
	 * from the first line pnt.
	 * 
	 * @param point
	 * @param endPoint1
	 * @param endPoint2
	 * @return
	 */
	public static double closestPercentLineSegment(double[] point, double[] endPoint1, double[] endPoint2) {
		final int len = Math.min(Math.min(point.length, endPoint1.length), endPoint2.length);
		return closestPercentLineSegment(point, endPoint1, endPoint2, len);
	}

	/**
	 * Where along the line is the closest point specified as a % between [0,1]
	 * from the first line pnt.
	 * 
	 * @param point
	 * @param endPoint1
	 * @param endPoint2
	 * @param len
	 * @return
	 */
	public static double closestPercentLineSegment(double[] point, double[] endPoint1, double[] endPoint2, int len) {
		double u = getU(point, endPoint1, endPoint2, len);
		// NaN appears when both end points coincide (0/0). For segment (0,0)-(2,0) and point
		// (3,1), u = 6/4 = 1.5. The point (2,0) is nearer, so u becomes 1. On equal distances the
		// second end point wins.
		if (u < 0 || u > 1 || Double.isNaN(u)) {
			// pick the closest point, seg end pnts.
			if (magnitude(point, endPoint1) < magnitude(point, endPoint2)) {
				u = 0;
			} else {
				u = 1;
			}
		}
		return u;
	}

	public static double distancePointLine(double[] point, double[] endPoint1, double[] endPoint2) {
		return magnitude(point, closestPointLine(point, endPoint1, endPoint2));
	}

	public static double distancePointLine(double[] point, double[] endPoint1, double[] endPoint2, double[] result) {
		return magnitude(point, closestPointLine(point, endPoint1, endPoint2, result));
	}

	public static double[] closestPointLine(double[] point, double[] endPoint1, double[] endPoint2) {
		return closestPointLine(point, endPoint1, endPoint2, null);
	}

	public static double[] closestPointLine(double[] point, double[] endPoint1, double[] endPoint2, double[] result) {
		final int len = Math.min(Math.min(point.length, endPoint1.length), endPoint2.length);
		// Unlike the segment version, u is not clamped, so the result can lie beyond either end
		// point. A zero-length line gives NaN coordinates.
		if (result == null) {
			result = new double[len];
		}
		return getResult(getU(point, endPoint1, endPoint2, len), endPoint1, endPoint2, len, result);
	}

	/**
	 * Is where along the line that is the closest point specified as a % between [0,1]
	 * from the first pnt.
	 * 
	 * @param point
	 * @param endPoint1
	 * @param endPoint2
	 * @return
	 */
	private static double getU(double[] point, double[] endPoint1, double[] endPoint2, int len) {
		if (len == 2) {
			return getUD2(point, endPoint1, endPoint2);
		}

		double n = 0;
		for (int i = len - 1; i >= 0; i--) {
			// Forms the dot product of (point - endPoint1) and (endPoint2 - endPoint1). Dividing
			// it by the squared length gives the projection fraction; for example, point (1,5) on
			// (0,0)-(2,0) gives 2/4 = 0.5.
			n += (point[i] - endPoint1[i]) * (endPoint2[i] - endPoint1[i]);
		}
		double lineMag = magnitude(endPoint1, endPoint2);
		return n / (lineMag * lineMag);
	}

	private static double getUD2(double[] point, double[] endPoint1, double[] endPoint2) {
		double n = (point[0] - endPoint1[0]) * (endPoint2[0] - endPoint1[0])
				+ (point[1] - endPoint1[1]) * (endPoint2[1] - endPoint1[1]);

		double lineMag = magnitudeD2(endPoint1, endPoint2);

		return n / (lineMag * lineMag);
	}

	public static double[] getResult(double u, double[] endPoint1, double[] endPoint2) {
		final int len = Math.min(endPoint1.length, endPoint2.length);
		final double[] result = new double[len];
		return getResult(u, endPoint1, endPoint2, len, result);
	}

	public static double[] getResult(double u, double[] endPoint1, double[] endPoint2, int len, double[] result) {
		// Any buffer whose length differs from len is replaced by a new array.
		if (result.length != len) {
			result = new double[len];
		}

		// 'u % between [0,1]' % along the shortest line.
		for (int i = len - 1; i >= 0; i--) {
			// Linear interpolation: u=0 gives endPoint1, u=1 gives endPoint2 and u=0.5 gives the
			// midpoint.
			result[i] = endPoint1[i] + u * (endPoint2[i] - endPoint1[i]);
		}
		return result;
	}
}
