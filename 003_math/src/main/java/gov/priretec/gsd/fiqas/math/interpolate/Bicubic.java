/*
 * Estimates a value at a fractional position in a 2-D grid from the 4 x 4 block of samples around
 * it. It uses a polynomial that is cubic along each axis, and each of its sixteen coefficients is
 * a fixed weighted sum of those samples. The int, float and double overloads that take coordinates
 * split each coordinate into an integer cell and a fraction. They then call the cell-based
 * overload of the same type, with the block's corner one cell before the cell in each axis. The
 * int path rounds its result; the masked int path interpolates each bit field separately, clamps
 * it and repacks it. bicubicInterpolate applies the same formula to a fixed 4 x 4 block, and main
 * prints both results for one grid.
 */
package gov.priretec.gsd.fiqas.math.interpolate;

/**
 * Bicubic interpolation methods.
 */
public class Bicubic {
	
	/**
	 * Interpolates from the grid point 1,1
	 *  @param p Must be a 4 x 4 array - surrounding grid points. Access should be P[x+1][y+1]
	 *  @param x must be x0 - 1 where x0 is the site that gets estimated
	 *  @param y must be y0 -1
	 *  @return the interpolated value
	 */
	protected static double bicubicInterpolate (double [][] p, double x, double y) {

		// The weights are the cubic Lagrange weights for samples at offsets -1, 0, 1, 2 from
		// p[1][1] along each axis. Each aij is the product of the x-weight set i and the y-weight
		// set j. The surface therefore passes exactly through all sixteen samples, and at x = y =
		// 0 only a00 is left.
		double a00 = p[1][1];
		// a01..a03 use only row p[1], the cubic along y at x = 0. The slope weights -1/3, -1/2, 1,
		// -1/6 on offsets -1..2 sum to 0, so a row of equal values gets no slope.
		double a01 = p[1][2] - p[1][1] / 2.0 - p[1][0] / 3.0 - p[1][3] / 6.0;
		double a02 = p[1][0] / 2.0 - p[1][1] + p[1][2] / 2.0;
		double a03 = p[1][1] / 2.0 - p[1][0] / 6.0 - p[1][2] / 2.0 + p[1][3] / 6.0;

		// These are the same slope weights as a01, applied along the first index at y offset 0
		// instead of along the second.
		double a10 = p[2][1] - p[1][1] / 2.0 - p[0][1] / 3.0 - p[3][1] / 6.0;
		// Mixed terms are outer products of the two weight sets. For example, the weight of
		// p[0][0] in a11 is (-1/3)(-1/3) = 1/9, and in a22 it is (1/2)(1/2) = 1/4.
		double a11 = p[0][0] / 9.0 + p[0][1] / 6.0 - p[0][2] / 3.0 + p[0][3] / 18.0 + p[1][0] / 6.0 + p[1][1] / 4.0
				- p[1][2] / 2.0 + p[1][3] / 12.0 - p[2][0] / 3.0 - p[2][1] / 2.0 + p[2][2] - p[2][3] / 6.0
				+ p[3][0] / 18.0 + p[3][1] / 12.0 - p[3][2] / 6.0 + p[3][3] / 36.0;
		double a12 = p[0][1] / 3.0 - p[0][0] / 6.0 - p[0][2] / 6.0 - p[1][0] / 4.0 + p[1][1] / 2.0 - p[1][2] / 4.0
				+ p[2][0] / 2.0 - p[2][1] + p[2][2] / 2.0 - p[3][0] / 12.0 + p[3][1] / 6.0 - p[3][2] / 12.0;
		double a13 = p[0][0] / 18.0 - p[0][1] / 6.0 + p[0][2] / 6.0 - p[0][3] / 18.0 + p[1][0] / 12.0 - p[1][1] / 4.0
				+ p[1][2] / 4.0 - p[1][3] / 12.0 - p[2][0] / 6.0 + p[2][1] / 2.0 - p[2][2] / 2.0 + p[2][3] / 6.0
				+ p[3][0] / 36.0 - p[3][1] / 12.0 + p[3][2] / 12.0 - p[3][3] / 36.0;

		// The curvature weights 1/2, -1, 1/2 fall on offsets -1, 0, 1, so a20 is zero for data
		// that is linear in x.
		double a20 = p[0][1] / 2.0 - p[1][1] + p[2][1] / 2.0;
		double a21 = p[0][2] / 2.0 - p[0][1] / 4.0 - p[0][0] / 6.0 - p[0][3] / 12.0 + p[1][0] / 3.0 + p[1][1] / 2.0
				- p[1][2] + p[1][3] / 6.0 - p[2][0] / 6.0 - p[2][1] / 4.0 + p[2][2] / 2.0 - p[2][3] / 12.0;
		double a22 = p[0][0] / 4.0 - p[0][1] / 2.0 + p[0][2] / 4.0 - p[1][0] / 2.0 + p[1][1] - p[1][2] / 2.0
				+ p[2][0] / 4.0 - p[2][1] / 2.0 + p[2][2] / 4.0;
		double a23 = p[0][1] / 4.0 - p[0][0] / 12.0 - p[0][2] / 4.0 + p[0][3] / 12.0 + p[1][0] / 6.0 - p[1][1] / 2.0
				+ p[1][2] / 2.0 - p[1][3] / 6.0 - p[2][0] / 12.0 + p[2][1] / 4.0 - p[2][2] / 4.0 + p[2][3] / 12.0;

		// The cubic weights 1/2, -1/6, -1/2, 1/6 apply to offsets 0, -1, 1, 2; they are zero for
		// any quadratic data.
		double a30 = p[1][1] / 2.0 - p[0][1] / 6.0 - p[2][1] / 2.0 + p[3][1] / 6.0;
		double a31 = p[0][0] / 18.0 + p[0][1] / 12.0 - p[0][2] / 6.0 + p[0][3] / 36.0 - p[1][0] / 6.0 - p[1][1] / 4.0
				+ p[1][2] / 2.0 - p[1][3] / 12.0 + p[2][0] / 6.0 + p[2][1] / 4.0 - p[2][2] / 2.0 + p[2][3] / 12.0
				- p[3][0] / 18.0 - p[3][1] / 12.0 + p[3][2] / 6.0 - p[3][3] / 36.0;
		double a32 = p[0][1] / 6.0 - p[0][0] / 12.0 - p[0][2] / 12.0 + p[1][0] / 4.0 - p[1][1] / 2.0 + p[1][2] / 4.0
				- p[2][0] / 4.0 + p[2][1] / 2.0 - p[2][2] / 4.0 + p[3][0] / 12.0 - p[3][1] / 6.0 + p[3][2] / 12.0;
		double a33 = p[0][0] / 36.0 - p[0][1] / 12.0 + p[0][2] / 12.0 - p[0][3] / 36.0 - p[1][0] / 12.0 + p[1][1] / 4.0
				- p[1][2] / 4.0 + p[1][3] / 12.0 + p[2][0] / 12.0 - p[2][1] / 4.0 + p[2][2] / 4.0 - p[2][3] / 12.0
				- p[3][0] / 36.0 + p[3][1] / 12.0 - p[3][2] / 12.0 + p[3][3] / 36.0;

		// The powers are computed once and reused by all sixteen terms.
		double x2 = x*x;
		double x3 = x2*x;
		double y2 = y*y;
		double y3 = y2*y;

		// x and y in [0, 1] stay inside the cell from p[1][1] to p[2][2]; other values extrapolate
		// with the same cubic.
		return (
				a00 + a01*y  + a02*y2  + a03*y3 +
				a10*x  + a11*x*y  + a12*x*y2  + a13*x*y3 +
				a20*x2 + a21*x2*y + a22*x2*y2 + a23*x2*y3 +
				a30*x3 + a31*x3*y + a32*x3*y2 + a33*x3*y3
		);

	}
	
	/**
	 * Truncates each coordinate to find the cell, e.g. x = 5.25 gives block corner X = 4 and
	 * fraction 0.25, reading columns 4..7. For a valid index x must be at least 1 and (int)x + 2
	 * must be below the array length. The masks are passed on unchanged, and with none given the
	 * unmasked path runs.
	 */
	public static int interpolate (int [][] p, double x, double y, int ...masks) {
		return interpolate(p, (int)x-1, (int)y-1, x-(int)x, y-(int)y, masks);
	}
	
	private static int interpolate (int [][] p, int X, int Y, double x, double y) {

		// A point exactly on a grid sample returns that stored sample unchanged, which is also
		// what the polynomial gives there.
		if(x == 0.0 && y == 0.0) return p[X+1][Y+1];
		// Xm1 holds X+1, Xp1 holds X+2 and Xp2 holds X+3, and the Y names follow the same pattern.
		// The block spans indices X..X+3, and the interpolated cell starts at X+1, Y+1.
		int Xm1 = X+1;
		int Ym1 = Y+1;
		int Xp1 = X+2;
		int Yp1 = Y+2;
		int Xp2 = X+3;
		int Yp2 = Y+3;


		// An index outside the grid throws ArrayIndexOutOfBoundsException at these reads.
		double     pXY =   p[X  ][Y  ];
		double   pXYp1 =   p[X  ][Ym1];
		double   pXYp2 =   p[X  ][Yp1];
		double   pXYp3 =   p[X  ][Yp2];
		
		double pXm1Y   = p[Xm1][Y  ];
		double pXm1Yp1 = p[Xm1][Ym1];
		double pXm1Yp2 = p[Xm1][Yp1];
		double pXm1Yp3 = p[Xm1][Yp2];
		
		double pXp1Y   = p[Xp1][Y  ];
		double pXp1Yp1 = p[Xp1][Ym1];
		double pXp1Yp2 = p[Xp1][Yp1];
		double pXp1Yp3 = p[Xp1][Yp2];
		
		double pXp2Y   = p[Xp2][Y  ];
		double pXp2Yp1 = p[Xp2][Ym1];
		double pXp2Yp2 = p[Xp2][Yp1];
		double pXp2Yp3 = p[Xp2][Yp2];
		
		// These are the bicubicInterpolate coefficients, with p[i][j] there read here as the
		// sample at X+i, Y+j.
		double a00 = pXm1Yp1;
		double a01 = pXm1Yp2 - pXm1Yp1 / 2.0 - pXm1Y / 3.0 - pXm1Yp3 / 6.0;
		double a02 = pXm1Y / 2.0 - pXm1Yp1 + pXm1Yp2 / 2.0;
		double a03 = pXm1Yp1 / 2.0 - pXm1Y / 6.0 - pXm1Yp2 / 2.0 + pXm1Yp3 / 6.0;

		double a10 = pXp1Yp1 - pXm1Yp1 / 2.0 - pXYp1 / 3.0 - pXp2Yp1 / 6.0;
		double a11 = pXY / 9.0 + pXYp1 / 6.0 - pXYp2 / 3.0 + pXYp3 / 18.0 + pXm1Y / 6.0 + pXm1Yp1 / 4.0 - pXm1Yp2 / 2.0
				+ pXm1Yp3 / 12.0 - pXp1Y / 3.0 - pXp1Yp1 / 2.0 + pXp1Yp2 - pXp1Yp3 / 6.0 + pXp2Y / 18.0 + pXp2Yp1 / 12.0
				- pXp2Yp2 / 6.0 + pXp2Yp3 / 36.0;
		double a12 = pXYp1 / 3.0 - pXY / 6.0 - pXYp2 / 6.0 - pXm1Y / 4.0 + pXm1Yp1 / 2.0 - pXm1Yp2 / 4.0 + pXp1Y / 2.0
				- pXp1Yp1 + pXp1Yp2 / 2.0 - pXp2Y / 12.0 + pXp2Yp1 / 6.0 - pXp2Yp2 / 12.0;
		double a13 = pXY / 18.0 - pXYp1 / 6.0 + pXYp2 / 6.0 - pXYp3 / 18.0 + pXm1Y / 12.0 - pXm1Yp1 / 4.0 + pXm1Yp2 / 4.0
				- pXm1Yp3 / 12.0 - pXp1Y / 6.0 + pXp1Yp1 / 2.0 - pXp1Yp2 / 2.0 + pXp1Yp3 / 6.0 + pXp2Y / 36.0
				- pXp2Yp1 / 12.0 + pXp2Yp2 / 12.0 - pXp2Yp3 / 36.0;

		double a20 = pXYp1 / 2.0 - pXm1Yp1 + pXp1Yp1 / 2.0;
		double a21 = pXYp2 / 2.0 - pXYp1 / 4.0 - pXY / 6.0 - pXYp3 / 12.0 + pXm1Y / 3.0 + pXm1Yp1 / 2.0 - pXm1Yp2
				+ pXm1Yp3 / 6.0 - pXp1Y / 6.0 - pXp1Yp1 / 4.0 + pXp1Yp2 / 2.0 - pXp1Yp3 / 12.0;
		double a22 = pXY / 4.0 - pXYp1 / 2.0 + pXYp2 / 4.0 - pXm1Y / 2.0 + pXm1Yp1 - pXm1Yp2 / 2.0 + pXp1Y / 4.0
				- pXp1Yp1 / 2.0 + pXp1Yp2 / 4.0;
		double a23 = pXYp1 / 4.0 - pXY / 12.0 - pXYp2 / 4.0 + pXYp3 / 12.0 + pXm1Y / 6.0 - pXm1Yp1 / 2.0 + pXm1Yp2 / 2.0
				- pXm1Yp3 / 6.0 - pXp1Y / 12.0 + pXp1Yp1 / 4.0 - pXp1Yp2 / 4.0 + pXp1Yp3 / 12.0;

		double a30 = pXm1Yp1 / 2.0 - pXYp1 / 6.0 - pXp1Yp1 / 2.0 + pXp2Yp1 / 6.0;
		double a31 = pXY / 18.0 + pXYp1 / 12.0 - pXYp2 / 6.0 + pXYp3 / 36.0 - pXm1Y / 6.0 - pXm1Yp1 / 4.0 + pXm1Yp2 / 2.0
				- pXm1Yp3 / 12.0 + pXp1Y / 6.0 + pXp1Yp1 / 4.0 - pXp1Yp2 / 2.0 + pXp1Yp3 / 12.0 - pXp2Y / 18.0
				- pXp2Yp1 / 12.0 + pXp2Yp2 / 6.0 - pXp2Yp3 / 36.0;
		double a32 = pXYp1 / 6.0 - pXY / 12.0 - pXYp2 / 12.0 + pXm1Y / 4.0 - pXm1Yp1 / 2.0 + pXm1Yp2 / 4.0 - pXp1Y / 4.0
				+ pXp1Yp1 / 2.0 - pXp1Yp2 / 4.0 + pXp2Y / 12.0 - pXp2Yp1 / 6.0 + pXp2Yp2 / 12.0;
		double a33 = pXY / 36.0 - pXYp1 / 12.0 + pXYp2 / 12.0 - pXYp3 / 36.0 - pXm1Y / 12.0 + pXm1Yp1 / 4.0 - pXm1Yp2 / 4.0
				+ pXm1Yp3 / 12.0 + pXp1Y / 12.0 - pXp1Yp1 / 4.0 + pXp1Yp2 / 4.0 - pXp1Yp3 / 12.0 - pXp2Y / 36.0
				+ pXp2Yp1 / 12.0 - pXp2Yp2 / 12.0 + pXp2Yp3 / 36.0;

		// The powers are shared by all sixteen terms.
		double xx = x*x;
		double xxx = xx*x;
		double yy = y*y;
		double yyy = yy*y;

		// Adding 0.5 before the int cast rounds non-negative results, e.g. 4.6 becomes 5 and 4.4
		// becomes 4. No clamping is done here, so cubic overshoot can leave the range of the
		// samples.
		return (int)(
				a00 + a01*y  + a02*yy  + a03*yyy +
				a10*x  + a11*x*y  + a12*x*yy  + a13*x*yyy +
				a20*xx + a21*xx*y + a22*xx*yy + a23*xx*yyy +
				a30*xxx + a31*xxx*y + a32*xxx*yy + a33*xxx*yyy
				+ .5
				);

	} 
	
	/**
	 * Interpolates each bit field selected by a mask separately and packs the
	 * results back into a single int.
	 */
	public static int interpolate (int [][] p, int X, int Y, double x, double y, int ...masks) {
		// A null or empty mask list interpolates the whole int as one number.
		if(masks == null || masks.length == 0) return interpolate(p, X, Y, x, y);
		// This shortcut returns the full packed sample, bits outside every mask included. The
		// general path below keeps only the bits inside the masks.
		if(x == 0.0 && y == 0.0) return p[X+1][Y+1];
		int Xm1 = X+1;
		int Ym1 = Y+1;
		int Xp1 = X+2;
		int Yp1 = Y+2;
		int Xp2 = X+3;
		int Yp2 = Y+3;


		// ans keeps each field's result and leftshifts keeps each field's shift, so the packing
		// loop can rebuild the int after every field is done.
		int numMasks = masks.length;
		int [] ans = new int[numMasks];
		int [] leftshifts = new int[numMasks];
		
		for(int n = 0; n < numMasks; ++n) {
			
			int maskN = masks[n];
			// The trailing zero count is the position of the mask's lowest set bit, e.g.
			// 0x0000FF00 gives 8. A zero mask gives 32, and Java uses only the low five bits of a
			// shift count for int, so that shift acts as 0.
			int leftshiftN = Integer.numberOfTrailingZeros( maskN );
			leftshifts[n] = leftshiftN;
			
			// Each sample's field is isolated and moved down to bit 0. The unsigned shift keeps a
			// field that includes the sign bit non-negative, e.g. mask 0xFF000000 yields 0..255.
			double 
				pXY =   (maskN&p[X  ][Y  ]) >>> leftshiftN, 
				pXYp1 = (maskN&p[X  ][Ym1])  >>> leftshiftN,
				pXYp2 = (maskN&p[X  ][Yp1])  >>> leftshiftN,
				pXYp3 = (maskN&p[X  ][Yp2])  >>> leftshiftN,

				pXm1Y   = (maskN&p[Xm1][Y  ])  >>> leftshiftN,
				pXm1Yp1 = (maskN&p[Xm1][Ym1])  >>> leftshiftN,
				pXm1Yp2 = (maskN&p[Xm1][Yp1])  >>> leftshiftN,
				pXm1Yp3 = (maskN&p[Xm1][Yp2])  >>> leftshiftN,

				pXp1Y   = (maskN&p[Xp1][Y  ])  >>> leftshiftN,
				pXp1Yp1 = (maskN&p[Xp1][Ym1])  >>> leftshiftN,
				pXp1Yp2 = (maskN&p[Xp1][Yp1])  >>> leftshiftN,
				pXp1Yp3 = (maskN&p[Xp1][Yp2])  >>> leftshiftN,

				pXp2Y   = (maskN&p[Xp2][Y  ])  >>> leftshiftN,
				pXp2Yp1 = (maskN&p[Xp2][Ym1])  >>> leftshiftN,
				pXp2Yp2 = (maskN&p[Xp2][Yp1])  >>> leftshiftN,
				pXp2Yp3 = (maskN&p[Xp2][Yp2])  >>> leftshiftN;

			// The coefficients match the unmasked overloads and are computed again for each field.
			double a00 = pXm1Yp1;
			double a01 = pXm1Yp2 - pXm1Yp1 / 2.0 - pXm1Y / 3.0 - pXm1Yp3 / 6.0;
			double a02 = pXm1Y / 2.0 - pXm1Yp1 + pXm1Yp2 / 2.0;
			double a03 = pXm1Yp1 / 2.0 - pXm1Y / 6.0 - pXm1Yp2 / 2.0 + pXm1Yp3 / 6.0;

			double a10 = pXp1Yp1 - pXm1Yp1 / 2.0 - pXYp1 / 3.0 - pXp2Yp1 / 6.0;
			double a11 = pXY / 9.0 + pXYp1 / 6.0 - pXYp2 / 3.0 + pXYp3 / 18.0 + pXm1Y / 6.0 + pXm1Yp1 / 4.0 - pXm1Yp2 / 2.0
					+ pXm1Yp3 / 12.0 - pXp1Y / 3.0 - pXp1Yp1 / 2.0 + pXp1Yp2 - pXp1Yp3 / 6.0 + pXp2Y / 18.0 + pXp2Yp1 / 12.0
					- pXp2Yp2 / 6.0 + pXp2Yp3 / 36.0;
			double a12 = pXYp1 / 3.0 - pXY / 6.0 - pXYp2 / 6.0 - pXm1Y / 4.0 + pXm1Yp1 / 2.0 - pXm1Yp2 / 4.0 + pXp1Y / 2.0
					- pXp1Yp1 + pXp1Yp2 / 2.0 - pXp2Y / 12.0 + pXp2Yp1 / 6.0 - pXp2Yp2 / 12.0;
			double a13 = pXY / 18.0 - pXYp1 / 6.0 + pXYp2 / 6.0 - pXYp3 / 18.0 + pXm1Y / 12.0 - pXm1Yp1 / 4.0 + pXm1Yp2 / 4.0
					- pXm1Yp3 / 12.0 - pXp1Y / 6.0 + pXp1Yp1 / 2.0 - pXp1Yp2 / 2.0 + pXp1Yp3 / 6.0 + pXp2Y / 36.0
					- pXp2Yp1 / 12.0 + pXp2Yp2 / 12.0 - pXp2Yp3 / 36.0;

			double a20 = pXYp1 / 2.0 - pXm1Yp1 + pXp1Yp1 / 2.0;
			double a21 = pXYp2 / 2.0 - pXYp1 / 4.0 - pXY / 6.0 - pXYp3 / 12.0 + pXm1Y / 3.0 + pXm1Yp1 / 2.0 - pXm1Yp2
					+ pXm1Yp3 / 6.0 - pXp1Y / 6.0 - pXp1Yp1 / 4.0 + pXp1Yp2 / 2.0 - pXp1Yp3 / 12.0;
			double a22 = pXY / 4.0 - pXYp1 / 2.0 + pXYp2 / 4.0 - pXm1Y / 2.0 + pXm1Yp1 - pXm1Yp2 / 2.0 + pXp1Y / 4.0
					- pXp1Yp1 / 2.0 + pXp1Yp2 / 4.0;
			double a23 = pXYp1 / 4.0 - pXY / 12.0 - pXYp2 / 4.0 + pXYp3 / 12.0 + pXm1Y / 6.0 - pXm1Yp1 / 2.0 + pXm1Yp2 / 2.0
					- pXm1Yp3 / 6.0 - pXp1Y / 12.0 + pXp1Yp1 / 4.0 - pXp1Yp2 / 4.0 + pXp1Yp3 / 12.0;

			double a30 = pXm1Yp1 / 2.0 - pXYp1 / 6.0 - pXp1Yp1 / 2.0 + pXp2Yp1 / 6.0;
			double a31 = pXY / 18.0 + pXYp1 / 12.0 - pXYp2 / 6.0 + pXYp3 / 36.0 - pXm1Y / 6.0 - pXm1Yp1 / 4.0 + pXm1Yp2 / 2.0
					- pXm1Yp3 / 12.0 + pXp1Y / 6.0 + pXp1Yp1 / 4.0 - pXp1Yp2 / 2.0 + pXp1Yp3 / 12.0 - pXp2Y / 18.0
					- pXp2Yp1 / 12.0 + pXp2Yp2 / 6.0 - pXp2Yp3 / 36.0;
			double a32 = pXYp1 / 6.0 - pXY / 12.0 - pXYp2 / 12.0 + pXm1Y / 4.0 - pXm1Yp1 / 2.0 + pXm1Yp2 / 4.0 - pXp1Y / 4.0
					+ pXp1Yp1 / 2.0 - pXp1Yp2 / 4.0 + pXp2Y / 12.0 - pXp2Yp1 / 6.0 + pXp2Yp2 / 12.0;
			double a33 = pXY / 36.0 - pXYp1 / 12.0 + pXYp2 / 12.0 - pXYp3 / 36.0 - pXm1Y / 12.0 + pXm1Yp1 / 4.0 - pXm1Yp2 / 4.0
					+ pXm1Yp3 / 12.0 + pXp1Y / 12.0 - pXp1Yp1 / 4.0 + pXp1Yp2 / 4.0 - pXp1Yp3 / 12.0 - pXp2Y / 36.0
					+ pXp2Yp1 / 12.0 - pXp2Yp2 / 12.0 + pXp2Yp3 / 36.0;

			double xx = x*x;
			double xxx = xx*x;
			double yy = y*y;
			double yyy = yy*y;

			// This uses the same half-up rounding as the unmasked int path.
			int ansN = (int)(
					a00 + a01*y  + a02*yy  + a03*yyy +
					a10*x  + a11*x*y  + a12*x*yy  + a13*x*yyy +
					a20*xx + a21*xx*y + a22*xx*yy + a23*xx*yyy +
					a30*xxx + a31*xxx*y + a32*xxx*yy + a33*xxx*yyy
					+ .5
					);
			
			// maxN is the field's largest value when the mask bits are contiguous, e.g. 0xFF00 >>>
			// 8 = 255. Clamping keeps overshoot inside the field, so 270 becomes 255 and -3
			// becomes 0, and it cannot spill into neighbouring fields.
			int maxN = maskN >>> leftshiftN;
			if(ansN < 0) ansN = 0;
			else if(ansN > maxN) ansN = maxN;
			ans[n] = ansN;

		}
	
		// Each field is shifted back into place and masked. With masks that do not overlap, adding
		// the fields gives the same result as a bitwise OR.
		int sum = 0;
		
		for(int n = 0; n < numMasks; ++n) {
			
			int maskN = masks[n];
			int ansN = ans[n];
			
			// The shift binds before the &, so for example 200 with mask 0xFF00 becomes 200 << 8 =
			// 0xC800, and then the mask is applied.
			sum += maskN&ansN<<leftshifts[n];
			
		}

		return sum;
		
	} 
	
	/**
	 * Splits each coordinate into cell and fraction, e.g. 2.75 gives cell 2 and fraction 0.75, and
	 * passes block corner 1 on.
	 */
	public static float interpolate (float [][] p, double xFP, double yFP) {
		int x = (int)xFP;
		int y = (int)yFP;
		xFP -= x;
		yFP -= y;
		return interpolate(p, x-1, y-1, xFP, yFP);
	}
	
	/**
	 * The float samples are widened to double and the whole sum is computed in double. It is cast
	 * to float once, with no rounding step and no clamping.
	 */
	public static float interpolate (float [][] p, int X, int Y, double x, double y) {

		if(x == 0.0 && y == 0.0) return p[X+1][Y+1];
		int Xm1 = X+1;
		int Ym1 = Y+1;
		int Xp1 = X+2;
		int Yp1 = Y+2;
		int Xp2 = X+3;
		int Yp2 = Y+3;


		double     pXY =   p[X  ][Y  ];
		double   pXYp1 =   p[X  ][Ym1];
		double   pXYp2 =   p[X  ][Yp1];
		double   pXYp3 =   p[X  ][Yp2];

		double pXm1Y   = p[Xm1][Y  ];
		double pXm1Yp1 = p[Xm1][Ym1];
		double pXm1Yp2 = p[Xm1][Yp1];
		double pXm1Yp3 = p[Xm1][Yp2];

		double pXp1Y   = p[Xp1][Y  ];
		double pXp1Yp1 = p[Xp1][Ym1];
		double pXp1Yp2 = p[Xp1][Yp1];
		double pXp1Yp3 = p[Xp1][Yp2];

		double pXp2Y   = p[Xp2][Y  ];
		double pXp2Yp1 = p[Xp2][Ym1];
		double pXp2Yp2 = p[Xp2][Yp1];
		double pXp2Yp3 = p[Xp2][Yp2];

		double a00 = pXm1Yp1;
		double a01 = pXm1Yp2 - pXm1Yp1 / 2.0 - pXm1Y / 3.0 - pXm1Yp3 / 6.0;
		double a02 = pXm1Y / 2.0 - pXm1Yp1 + pXm1Yp2 / 2.0;
		double a03 = pXm1Yp1 / 2.0 - pXm1Y / 6.0 - pXm1Yp2 / 2.0 + pXm1Yp3 / 6.0;

		double a10 = pXp1Yp1 - pXm1Yp1 / 2.0 - pXYp1 / 3.0 - pXp2Yp1 / 6.0;
		double a11 = pXY / 9.0 + pXYp1 / 6.0 - pXYp2 / 3.0 + pXYp3 / 18.0 + pXm1Y / 6.0 + pXm1Yp1 / 4.0 - pXm1Yp2 / 2.0
				+ pXm1Yp3 / 12.0 - pXp1Y / 3.0 - pXp1Yp1 / 2.0 + pXp1Yp2 - pXp1Yp3 / 6.0 + pXp2Y / 18.0 + pXp2Yp1 / 12.0
				- pXp2Yp2 / 6.0 + pXp2Yp3 / 36.0;
		double a12 = pXYp1 / 3.0 - pXY / 6.0 - pXYp2 / 6.0 - pXm1Y / 4.0 + pXm1Yp1 / 2.0 - pXm1Yp2 / 4.0 + pXp1Y / 2.0
				- pXp1Yp1 + pXp1Yp2 / 2.0 - pXp2Y / 12.0 + pXp2Yp1 / 6.0 - pXp2Yp2 / 12.0;
		double a13 = pXY / 18.0 - pXYp1 / 6.0 + pXYp2 / 6.0 - pXYp3 / 18.0 + pXm1Y / 12.0 - pXm1Yp1 / 4.0 + pXm1Yp2 / 4.0
				- pXm1Yp3 / 12.0 - pXp1Y / 6.0 + pXp1Yp1 / 2.0 - pXp1Yp2 / 2.0 + pXp1Yp3 / 6.0 + pXp2Y / 36.0
				- pXp2Yp1 / 12.0 + pXp2Yp2 / 12.0 - pXp2Yp3 / 36.0;

		double a20 = pXYp1 / 2.0 - pXm1Yp1 + pXp1Yp1 / 2.0;
		double a21 = pXYp2 / 2.0 - pXYp1 / 4.0 - pXY / 6.0 - pXYp3 / 12.0 + pXm1Y / 3.0 + pXm1Yp1 / 2.0 - pXm1Yp2
				+ pXm1Yp3 / 6.0 - pXp1Y / 6.0 - pXp1Yp1 / 4.0 + pXp1Yp2 / 2.0 - pXp1Yp3 / 12.0;
		double a22 = pXY / 4.0 - pXYp1 / 2.0 + pXYp2 / 4.0 - pXm1Y / 2.0 + pXm1Yp1 - pXm1Yp2 / 2.0 + pXp1Y / 4.0
				- pXp1Yp1 / 2.0 + pXp1Yp2 / 4.0;
		double a23 = pXYp1 / 4.0 - pXY / 12.0 - pXYp2 / 4.0 + pXYp3 / 12.0 + pXm1Y / 6.0 - pXm1Yp1 / 2.0 + pXm1Yp2 / 2.0
				- pXm1Yp3 / 6.0 - pXp1Y / 12.0 + pXp1Yp1 / 4.0 - pXp1Yp2 / 4.0 + pXp1Yp3 / 12.0;

		double a30 = pXm1Yp1 / 2.0 - pXYp1 / 6.0 - pXp1Yp1 / 2.0 + pXp2Yp1 / 6.0;
		double a31 = pXY / 18.0 + pXYp1 / 12.0 - pXYp2 / 6.0 + pXYp3 / 36.0 - pXm1Y / 6.0 - pXm1Yp1 / 4.0 + pXm1Yp2 / 2.0
				- pXm1Yp3 / 12.0 + pXp1Y / 6.0 + pXp1Yp1 / 4.0 - pXp1Yp2 / 2.0 + pXp1Yp3 / 12.0 - pXp2Y / 18.0
				- pXp2Yp1 / 12.0 + pXp2Yp2 / 6.0 - pXp2Yp3 / 36.0;
		double a32 = pXYp1 / 6.0 - pXY / 12.0 - pXYp2 / 12.0 + pXm1Y / 4.0 - pXm1Yp1 / 2.0 + pXm1Yp2 / 4.0 - pXp1Y / 4.0
				+ pXp1Yp1 / 2.0 - pXp1Yp2 / 4.0 + pXp2Y / 12.0 - pXp2Yp1 / 6.0 + pXp2Yp2 / 12.0;
		double a33 = pXY / 36.0 - pXYp1 / 12.0 + pXYp2 / 12.0 - pXYp3 / 36.0 - pXm1Y / 12.0 + pXm1Yp1 / 4.0 - pXm1Yp2 / 4.0
				+ pXm1Yp3 / 12.0 + pXp1Y / 12.0 - pXp1Yp1 / 4.0 + pXp1Yp2 / 4.0 - pXp1Yp3 / 12.0 - pXp2Y / 36.0
				+ pXp2Yp1 / 12.0 - pXp2Yp2 / 12.0 + pXp2Yp3 / 36.0;

		double xx = x*x;
		double xxx = xx*x;
		double yy = y*y;
		double yyy = yy*y;

		// The narrowing to float happens only here, on the final sum.
		return (float)(
				a00 + a01*y  + a02*yy  + a03*yyy +
				a10*x  + a11*x*y  + a12*x*yy  + a13*x*yyy +
				a20*xx + a21*xx*y + a22*xx*yy + a23*xx*yyy +
				a30*xxx + a31*xxx*y + a32*xxx*yy + a33*xxx*yyy
				);

	} 
	
	/**
	 * Same split as the float overload, with x - 1 and y - 1 as the block corner.
	 */
	public static double interpolate (double [][] p, double xFP, double yFP) {
		int x = (int)xFP;
		int y = (int)yFP;
		xFP -= x;
		yFP -= y;
		return interpolate(p, x-1, y-1, xFP, yFP);
	}
	
	/**
	 * Same arithmetic as the float version, returned in full double precision.
	 */
	public static double interpolate (double [][] p, int X, int Y, double x, double y) {

		if(x == 0.0 && y == 0.0) return p[X+1][Y+1];
		int Xm1 = X+1;
		int Ym1 = Y+1;
		int Xp1 = X+2;
		int Yp1 = Y+2;
		int Xp2 = X+3;
		int Yp2 = Y+3;


		double     pXY =   p[X  ][Y  ];
		double   pXYp1 =   p[X  ][Ym1];
		double   pXYp2 =   p[X  ][Yp1];
		double   pXYp3 =   p[X  ][Yp2];

		double pXm1Y   = p[Xm1][Y  ];
		double pXm1Yp1 = p[Xm1][Ym1];
		double pXm1Yp2 = p[Xm1][Yp1];
		double pXm1Yp3 = p[Xm1][Yp2];

		double pXp1Y   = p[Xp1][Y  ];
		double pXp1Yp1 = p[Xp1][Ym1];
		double pXp1Yp2 = p[Xp1][Yp1];
		double pXp1Yp3 = p[Xp1][Yp2];

		double pXp2Y   = p[Xp2][Y  ];
		double pXp2Yp1 = p[Xp2][Ym1];
		double pXp2Yp2 = p[Xp2][Yp1];
		double pXp2Yp3 = p[Xp2][Yp2];

		double a00 = pXm1Yp1;
		double a01 = pXm1Yp2 - pXm1Yp1 / 2.0 - pXm1Y / 3.0 - pXm1Yp3 / 6.0;
		double a02 = pXm1Y / 2.0 - pXm1Yp1 + pXm1Yp2 / 2.0;
		double a03 = pXm1Yp1 / 2.0 - pXm1Y / 6.0 - pXm1Yp2 / 2.0 + pXm1Yp3 / 6.0;

		double a10 = pXp1Yp1 - pXm1Yp1 / 2.0 - pXYp1 / 3.0 - pXp2Yp1 / 6.0;
		double a11 = pXY / 9.0 + pXYp1 / 6.0 - pXYp2 / 3.0 + pXYp3 / 18.0 + pXm1Y / 6.0 + pXm1Yp1 / 4.0 - pXm1Yp2 / 2.0
				+ pXm1Yp3 / 12.0 - pXp1Y / 3.0 - pXp1Yp1 / 2.0 + pXp1Yp2 - pXp1Yp3 / 6.0 + pXp2Y / 18.0 + pXp2Yp1 / 12.0
				- pXp2Yp2 / 6.0 + pXp2Yp3 / 36.0;
		double a12 = pXYp1 / 3.0 - pXY / 6.0 - pXYp2 / 6.0 - pXm1Y / 4.0 + pXm1Yp1 / 2.0 - pXm1Yp2 / 4.0 + pXp1Y / 2.0
				- pXp1Yp1 + pXp1Yp2 / 2.0 - pXp2Y / 12.0 + pXp2Yp1 / 6.0 - pXp2Yp2 / 12.0;
		double a13 = pXY / 18.0 - pXYp1 / 6.0 + pXYp2 / 6.0 - pXYp3 / 18.0 + pXm1Y / 12.0 - pXm1Yp1 / 4.0 + pXm1Yp2 / 4.0
				- pXm1Yp3 / 12.0 - pXp1Y / 6.0 + pXp1Yp1 / 2.0 - pXp1Yp2 / 2.0 + pXp1Yp3 / 6.0 + pXp2Y / 36.0
				- pXp2Yp1 / 12.0 + pXp2Yp2 / 12.0 - pXp2Yp3 / 36.0;

		double a20 = pXYp1 / 2.0 - pXm1Yp1 + pXp1Yp1 / 2.0;
		double a21 = pXYp2 / 2.0 - pXYp1 / 4.0 - pXY / 6.0 - pXYp3 / 12.0 + pXm1Y / 3.0 + pXm1Yp1 / 2.0 - pXm1Yp2
				+ pXm1Yp3 / 6.0 - pXp1Y / 6.0 - pXp1Yp1 / 4.0 + pXp1Yp2 / 2.0 - pXp1Yp3 / 12.0;
		double a22 = pXY / 4.0 - pXYp1 / 2.0 + pXYp2 / 4.0 - pXm1Y / 2.0 + pXm1Yp1 - pXm1Yp2 / 2.0 + pXp1Y / 4.0
				- pXp1Yp1 / 2.0 + pXp1Yp2 / 4.0;
		double a23 = pXYp1 / 4.0 - pXY / 12.0 - pXYp2 / 4.0 + pXYp3 / 12.0 + pXm1Y / 6.0 - pXm1Yp1 / 2.0 + pXm1Yp2 / 2.0
				- pXm1Yp3 / 6.0 - pXp1Y / 12.0 + pXp1Yp1 / 4.0 - pXp1Yp2 / 4.0 + pXp1Yp3 / 12.0;

		double a30 = pXm1Yp1 / 2.0 - pXYp1 / 6.0 - pXp1Yp1 / 2.0 + pXp2Yp1 / 6.0;
		double a31 = pXY / 18.0 + pXYp1 / 12.0 - pXYp2 / 6.0 + pXYp3 / 36.0 - pXm1Y / 6.0 - pXm1Yp1 / 4.0 + pXm1Yp2 / 2.0
				- pXm1Yp3 / 12.0 + pXp1Y / 6.0 + pXp1Yp1 / 4.0 - pXp1Yp2 / 2.0 + pXp1Yp3 / 12.0 - pXp2Y / 18.0
				- pXp2Yp1 / 12.0 + pXp2Yp2 / 6.0 - pXp2Yp3 / 36.0;
		double a32 = pXYp1 / 6.0 - pXY / 12.0 - pXYp2 / 12.0 + pXm1Y / 4.0 - pXm1Yp1 / 2.0 + pXm1Yp2 / 4.0 - pXp1Y / 4.0
				+ pXp1Yp1 / 2.0 - pXp1Yp2 / 4.0 + pXp2Y / 12.0 - pXp2Yp1 / 6.0 + pXp2Yp2 / 12.0;
		double a33 = pXY / 36.0 - pXYp1 / 12.0 + pXYp2 / 12.0 - pXYp3 / 36.0 - pXm1Y / 12.0 + pXm1Yp1 / 4.0 - pXm1Yp2 / 4.0
				+ pXm1Yp3 / 12.0 + pXp1Y / 12.0 - pXp1Yp1 / 4.0 + pXp1Yp2 / 4.0 - pXp1Yp3 / 12.0 - pXp2Y / 36.0
				+ pXp2Yp1 / 12.0 - pXp2Yp2 / 12.0 + pXp2Yp3 / 36.0;

		double xx = x*x;
		double xxx = xx*x;
		double yy = y*y;
		double yyy = yy*y;

		// The sum is returned as is. Fractions in [0, 1) keep the estimate within the cell from
		// X+1, Y+1 to X+2, Y+2.
		return 
				a00 + a01*y  + a02*yy  + a03*yyy +
				a10*x  + a11*x*y  + a12*x*yy  + a13*x*yyy +
				a20*xx + a21*xx*y + a22*xx*yy + a23*xx*yyy +
				a30*xxx + a31*xxx*y + a32*xxx*yy + a33*xxx*yyy
				;

	} 

	/**
	 * Each grid value is its first index plus 1 and does not change along the second index, so the
	 * exact answer at first index 1.8 is 2.8.
	 */
	public static void main (String [] args) {
		
		double [][] p = { {1.,1.,1.,1.},{2.,2.,2.,2.}, {3.,3.,3.,3.}, {4., 4., 4., 4.} };
		double x = 1.8;
		double y = 1.1;
		// x = 1.8 gives block corner X = 0 with fraction 0.8, and y = 1.1 gives Y = 0 with
		// fraction 0.1. The cubic weights reproduce linear data, so the result is 2.8 up to
		// floating-point rounding.
		double d = interpolate(p, x, y);
		System.out.println(d);
		// Here the block is fixed and the offsets are 0.8 and 0.1. This gives a00 = 2 and a10 = 3
		// - 1 - 1/3 - 4/6 = 1; a20, a30 and every y term are 0. The result is 2 + 0.8 = 2.8,
		// matching the line above.
		d = bicubicInterpolate(p, x-1., y-1.);
		System.out.println(d);
		
	}
}
