/*
 * Checks each interpolator on inputs with known exact answers: linear data, a plane and a single
 * hot corner. It also checks int grids whose bytes are interpolated separately under masks.
 */
package gov.priretec.gsd.fiqas.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.math.interpolate.Bezier;
import gov.priretec.gsd.fiqas.math.interpolate.Bicubic;
import gov.priretec.gsd.fiqas.math.interpolate.Bilinear;
import gov.priretec.gsd.fiqas.math.interpolate.Cubic;
import gov.priretec.gsd.fiqas.math.interpolate.Linear;
import gov.priretec.gsd.fiqas.math.interpolate.Trilinear;

class InterpolationJobsTest {

	@Test
	void linearAndCubic() {
		// Fractional index 1.5 falls halfway between elements 1 and 2, so the value is halfway
		// between 2 and 3.
		assertEquals(2.5, Linear.interpolate(new double[] {1, 2, 3, 4}, 1.5), 1e-12);
		assertEquals(2.5f, Linear.interpolate(new float[] {1, 2, 3, 4}, 1.5), 1e-6f);
		// a cubic through points on a straight line stays on it
		assertEquals(2.5f, Cubic.interpolate(1, 2, 3, 4, 0.5), 1e-6f);
	}

	@Test
	void linearAtTheLastIndexGivesTheLastValue() {
		// An index equal to the last index must return the last element without reading beyond the
		// array.
		assertEquals(3f, Linear.interpolate(new float[] {1, 2, 3}, 2.0), 1e-6f);
		assertEquals(3.0, Linear.interpolate(new double[] {1, 2, 3}, 2.0), 1e-12);
	}

	@Test
	void gridsOfFloatsAndDoubles() {
		double[][] p = {{0, 10}, {20, 30}};
		// The first index moves between rows 0 and 20 and the second between columns 0 and 10, so
		// 0.5 * 20 + 0.25 * 10 = 12.5.
		assertEquals(12.5, Bilinear.interpolate(p, 0.5, 0.25), 1e-9);
		assertEquals(12.5f, Bilinear.interpolate(new float[][] {{0, 10}, {20, 30}}, 0.5, 0.25), 1e-5f);
		double[][] plane = new double[4][4];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				plane[i][j] = 2 * i + j;
			}
		}
		// Bicubic reproduces the plane 2i + j exactly, giving 4.25 at (1.5, 1.25).
		assertEquals(2 * 1.5 + 1.25, Bicubic.interpolate(plane, 1.5, 1.25), 1e-9);
		double[][][] cube = new double[2][2][2];
		cube[1][1][1] = 8;
		// Only corner (1, 1, 1) is non-zero, and its weight at the centre is 0.5 cubed, so the
		// result is 1.
		assertEquals(8 * 0.5 * 0.5 * 0.5, Trilinear.interpolate(cube, 0.5, 0.5, 0.5), 1e-9);
	}

	@Test
	void maskedIntGridInterpolatesEachPackedByte() {
		int[][] p = {{0x0A01, 0x0A03}, {0x1401, 0x1403}};
		// Each mask selects a byte that is interpolated on its own: the low byte gives (1 + 3) / 2
		// = 2 and the next gives (0x0A + 0x14) / 2 = 0x0F, packed back as 0x0F02.
		assertEquals(0x0F02, Bilinear.interpolate(p, 0.5, 0.5, 0x00FF, 0xFF00));
	}

	@Test
	void maskedTopByteIsInterpolatedAsUnsigned() {
		int lo = 0x7F000000;
		int hi = 0x80000000;
		// The top bytes are 127 and 128, and 128 sets the int's sign bit; treating it as unsigned
		// keeps the result at 127 or 128 by position, rather than wrapping through negative
		// values.
		int[][] p = {{lo, lo, lo, lo}, {lo, lo, lo, lo}, {hi, hi, hi, hi}, {hi, hi, hi, hi}};
		assertEquals(hi, Bicubic.interpolate(p, 1.75, 1.5, 0xFF000000));
		assertEquals(lo, Bilinear.interpolate(new int[][] {{lo, lo}, {hi, hi}}, 0.25, 0.5, 0xFF000000));
		assertEquals(lo, Trilinear.interpolate(new int[][][] {{{lo, lo}, {lo, lo}}, {{hi, hi}, {hi, hi}}}, 0.25, 0.5, 0.5, 0xFF000000));
	}

	@Test
	void bezierCurveRunsFromFirstToLastControlPoint() {
		// Five samples put t at 0, 0.25, 0.5, 0.75 and 1; at t = 0.5 the quadratic gives 0.25 (0,
		// 0) + 0.5 (1, 2) + 0.25 (2, 0) = (1, 1).
		double[][] curve = Bezier.eval(new double[][] {{0, 0}, {1, 2}, {2, 0}}, 5);
		assertEquals(5, curve.length);
		assertArrayEquals(new double[] {0, 0}, curve[0], 1e-9);
		assertArrayEquals(new double[] {1, 1}, curve[2], 1e-9);
		assertArrayEquals(new double[] {2, 0}, curve[4], 1e-9);
	}
}
