package gov.priretec.gsd.fiqas.math.interpolate;

public class Cubic {

	/**
	 * Implements Catmull-Rom algorithm.  Given four points p1, p2, p3, and p4,
	 * returns the value on the line p2 to p3 given parametric value x.
	 * @param p values, where p[(int) x] is p2
	 * @param x position within p
	 * @return value interpolated at x
	 */
	public static float interpolate(final float[] p, final double x) {
		// p1 is the element before p[intX], so x must be at least 1 and p must reach index intX +
		// 2.
		final int intX = (int) x;
		return interpolate(p, intX-1, x - intX);
	}

	public static float interpolate(final float[] p, final int firstIdx, final double delta) {
		return interpolate(p[firstIdx], p[firstIdx+1], p[firstIdx+2], p[firstIdx+3], delta);
	}

	public static float interpolate(final float p1, final float p2, final float p3, final float p4, final double delta) {
		if (delta == 0) {
			return p2;
		} else if (delta == 1) {
			return p3;
		}
		// Horner form of the Catmull-Rom cubic; four equal values c give c for any delta.
		return (float)(p2+0.5*delta*
				((p3-p1)+delta*
				((2*p1-5*p2+4*p3-p4)+delta*(3*(p2-p3)+p4-p1))));


	}

}
