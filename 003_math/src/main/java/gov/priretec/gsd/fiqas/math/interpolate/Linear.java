package gov.priretec.gsd.fiqas.math.interpolate;

public class Linear {

  /**
   * Interpolate between p[(int) x] and p[(int) x + 1] at the fractional part of x.  If the
   * fractional part is 0 or 1, then the first or second point is returned, respectively.
   * @param p     values along line
   * @param x     position within p
   * @return      value interpolated at x.
   */
  public static float interpolate(final float[] p, final double x) {
  	final int intX = (int) x;
  	return interpolate(p, intX, x - intX);
  }
  
  public static float interpolate(final float[] p, final int firstIdx, final double delta) {
  	// A zero fraction returns p[firstIdx] without reading the next element, so x = 3.0 works on an
  	// array of length 4.
  	if (delta == 0) {
  		return p[firstIdx];
  	}
  	return interpolate(p[firstIdx], p[firstIdx+1], delta);
  }
  
	public static float interpolate(final float p1, final float p2, final double delta) {
		if (delta == 0) {
			return p1;
		} else if (delta == 1) {
			return p2;
		}
		return (float) ((1.0-delta)*p1 + delta*p2);
	}

  public static double interpolate(double[] p, double x) {
  	final int intX = (int) x;
  	return interpolate(p, intX, x - intX);
  }
  
  public static double interpolate(final double[] p, final int firstIdx, final double delta) {
  	if (delta == 0) {
  		return p[firstIdx];
  	}
  	return interpolate(p[firstIdx], p[firstIdx+1], delta);
  }
  
	/**
	 * At delta 0 or 1 the other value is never multiplied, so an infinite or NaN neighbour cannot
	 * turn the result into NaN.
	 */
	public static double interpolate(final double p1, final double p2, final double delta) {
		if (delta == 0) {
			return p1;
		} else if (delta == 1) {
			return p2;
		} else if (delta == .5) {
			return (p1+p2)/2;
		}
		return p1*(1.0-delta) + p2*delta;
	}

}
