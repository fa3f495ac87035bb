/*
 * Shrinks a 2D grid by folding each square block of (2 * radius + 1) cells into one output cell,
 * using a Collator that computes the minimum, maximum, mean or percentile of that block. Each
 * public method picks a Collator and passes it to the private run overload for its element type.
 * The output size is the ceiling of each source dimension divided by the block side, so blocks on
 * the far edges may be partial. Unmasked byte and float grids are split across the shared static
 * ForkJoinPool by ByteRun and FloatRun, while every other overload loops sequentially with a
 * single Collator. Masked variants add only the cells whose mask value is exactly 1.
 */
package gov.priretec.gsd.fiqas.util.grid.tool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;

/**
 * Collection of static methods to down scale a 2d grid.
 * 
 */
public class DownScale {

	public static byte[][] min (byte[][] grid, int radius) {
		Collator coll = new Min ();
		return run (grid, radius, coll);
	}

	/**
	 * With a mask, a block with no cell marked 1 adds nothing, so allNaN stays true and the result
	 * is NaN rather than positive infinity.
	 */
	public static double[][] min (byte[][] mask, double[][] grid, int radius) {
		Collator coll = new Min ();
		return run (mask, grid, radius, coll);
	}

	public static float[][] min (float[][] grid, int radius) {
		Collator coll = new Min ();
		return run (grid, radius, coll);
	}

	public static double[][] min (double[][] grid, int radius) {
		Collator coll = new Min ();
		return run (grid, radius, coll);
	}

	public static byte[][] max (byte[][] grid, int radius) {
		Collator coll = new Max ();
		return run (grid, radius, coll);
	}

	public static double[][] max (byte[][] mask, double[][] grid, int radius) {
		Collator coll = new Max ();
		return run (mask, grid, radius, coll);
	}

	public static float[][] max (float[][] grid, int radius) {
		Collator coll = new Max ();
		return run (grid, radius, coll);
	}

	public static double[][] max (double[][] grid, int radius) {
		Collator coll = new Max ();
		return run (grid, radius, coll);
	}

	/**
	 * Down scales a grid by averaging each block of (2 * radius + 1) by
	 * (2 * radius + 1) cells into one cell.
	 * 
	 * @param grid
	 *            the grid
	 * @param radius
	 *            the block radius
	 * @return the down scaled grid
	 */
	public static byte[][] mean (byte[][] grid, int radius) {
		// The block mean is truncated toward zero by the byte cast in run: for example, the cells
		// 1, 2, 2, 1 give a mean of 1.5, which is stored as 1.
		Collator coll = new Mean ();
		return run (grid, radius, coll);
	}

	public static int[][] mean (int[][] grid, int radius) {
		Collator coll = new Mean ();
		return run (grid, radius, coll);
	}

	public static float[][] mean (float[][] grid, int radius) {
		Collator coll = new Mean ();
		return run (grid, radius, coll);
	}

	public static double[][] mean (double[][] grid, int radius) {
		Collator coll = new Mean ();
		return run (grid, radius, coll);
	}

	/**
	 * A block with no cell marked 1 leaves both sum and count at zero, so the result is 0/0, which
	 * is NaN.
	 */
	public static double[][] mean (byte[][] mask, double[][] grid, int radius) {
		Collator coll = new Mean ();
		return run (mask, grid, radius, coll);
	}

	/**
	 * The percentile is passed to the commons-math Percentile, which rejects values outside (0,
	 * 100] with an IllegalArgumentException when the collator is built.
	 */
	public static byte[][] percentile (byte[][] grid, int radius, double oneToHundred) {
		Collator coll = new Percentile (oneToHundred);
		return run (grid, radius, coll);
	}

	/**
	 * A block with no cell marked 1 is evaluated over an empty range, which gives NaN; the byte
	 * cast then turns it into 0.
	 */
	public static byte[][] percentile (byte[][] mask, byte[][] grid, int radius, double oneToHundred) {
		Collator coll = new Percentile (oneToHundred);
		return run (mask, grid, radius, coll);
	}

	public static int[][] percentile (int[][] grid, int radius, double oneToHundred) {
		Collator coll = new Percentile (oneToHundred);
		return run (grid, radius, coll);
	}

	public static int[][] percentile (byte[][] mask, int[][] grid, int radius, double oneToHundred) {
		Collator coll = new Percentile (oneToHundred);
		return run (mask, grid, radius, coll);
	}

	public static float[][] percentile (float[][] grid, int radius, double oneToHundred) {
		Collator coll = new Percentile (oneToHundred);
		return run (grid, radius, coll);
	}

	public static float[][] percentile (byte[][] mask, float[][] grid, int radius, double oneToHundred) {
		Collator coll = new Percentile (oneToHundred);
		return run (mask, grid, radius, coll);
	}

	public static double[][] percentile (double[][] grid, int radius, double oneToHundred) {
		Collator coll = new Percentile (oneToHundred);
		return run (grid, radius, coll);
	}

	public static double[][] percentile (byte[][] mask, double[][] grid, int radius, double oneToHundred) {
		Collator coll = new Percentile (oneToHundred);
		return run (mask, grid, radius, coll);
	}

	/**
	 * Assumes a non-empty grid whose rows are all as long as row 0. For example, radius 1 gives a
	 * block side of 3, so a 7 x 5 grid becomes ceil(7/3) = 3 by ceil(5/3) = 2.
	 */
	private static byte[][] run (byte[][] grid, int radius, Collator coll) {
		int twoRadiusPlusOne = 2 * radius + 1;
		int srcD1Len = grid.length;
		int srcD2Len = grid[0].length;
		int destD1Len = (int) Math.ceil ((double) srcD1Len / twoRadiusPlusOne);
		int destD2Len = (int) Math.ceil ((double) srcD2Len / twoRadiusPlusOne);
		byte[][] smallGrid = new byte[destD1Len][destD2Len];
		// invoke blocks until the whole task tree has finished, so smallGrid is fully written when
		// it is returned.
		downScalePool.invoke (new ByteRun (grid, srcD1Len, srcD2Len, twoRadiusPlusOne, 0, destD1Len, 0, destD2Len, coll, smallGrid));
		return smallGrid;
	}

	/**
	 * Fills the destination cells in rows [minD1, maxD1) and columns [minD2, maxD2). ii and jj are
	 * the first source row and column of the current block, and the source loops stop at srcD1Len
	 * and srcD2Len, so an edge block adds only the cells that exist.
	 */
	private static void run (byte[][] grid, int srcD1Len, int srcD2Len, int stride, int minD1, int maxD1, int minD2, int maxD2, Collator coll, byte[][] smallGrid) {
		for (int i = minD1, ii = i * stride; i < maxD1; ++i, ii += stride) {
			for (int j = minD2, jj = j * stride; j < maxD2; ++j, jj += stride) {
				int iiStop = ii + stride;
				for (int iii = ii; iii < iiStop && iii < srcD1Len; ++iii) {
					int jjStop = jj + stride;
					for (int jjj = jj; jjj < jjStop && jjj < srcD2Len; ++jjj) {
						coll.add (grid[iii][jjj]);
					}
				}
				// getResult also resets the collator, so the same instance starts empty for the
				// next block. The narrowing cast drops any fractional part.
				smallGrid[i][j] = (byte) coll.getResult ();
			}
		}
	}

	/**
	 * The mask sets the loop bounds, so grid must be at least as large as the mask. Mask values
	 * other than 1 are skipped.
	 */
	private static byte[][] run (byte[][] mask, byte[][] grid, int radius, Collator coll) {
		int twoRadius = 2 * radius;
		int twoRadiusPlusOne = twoRadius + 1;
		int srcD1Len = mask.length;
		int srcD2Len = mask[0].length;
		int destD1Len = (int) Math.ceil ((double) srcD1Len / twoRadiusPlusOne);
		int destD2Len = (int) Math.ceil ((double) srcD2Len / twoRadiusPlusOne);
		byte[][] smallGrid = new byte[destD1Len][destD2Len];
		for (int i = 0, ii = 0; i < destD1Len; ++i, ii += twoRadiusPlusOne) {
			for (int j = 0, jj = 0; j < destD2Len; ++j, jj += twoRadiusPlusOne) {
				int iiStop = ii + twoRadiusPlusOne;
				for (int iii = ii; iii < iiStop && iii < srcD1Len; ++iii) {
					int jjStop = jj + twoRadiusPlusOne;
					for (int jjj = jj; jjj < jjStop && jjj < srcD2Len; ++jjj) {
						if (mask[iii][jjj] == 1) {
							coll.add (grid[iii][jjj]);
						}
					}
				}
				smallGrid[i][j] = (byte) coll.getResult ();
			}
		}
		return smallGrid;
	}

	/**
	 * Runs sequentially with one collator and no task splitting. Every int converts to a double
	 * exactly, and the result is truncated back to an int.
	 */
	private static int[][] run (int[][] grid, int radius, Collator coll) {
		int twoRadius = 2 * radius;
		int twoRadiusPlusOne = twoRadius + 1;
		int srcD1Len = grid.length;
		int srcD2Len = grid[0].length;
		int destD1Len = (int) Math.ceil ((double) srcD1Len / twoRadiusPlusOne);
		int destD2Len = (int) Math.ceil ((double) srcD2Len / twoRadiusPlusOne);
		int[][] smallGrid = new int[destD1Len][destD2Len];
		for (int i = 0, ii = 0; i < destD1Len; ++i, ii += twoRadiusPlusOne) {
			for (int j = 0, jj = 0; j < destD2Len; ++j, jj += twoRadiusPlusOne) {
				int iiStop = ii + twoRadiusPlusOne;
				for (int iii = ii; iii < iiStop && iii < srcD1Len; ++iii) {
					int jjStop = jj + twoRadiusPlusOne;
					for (int jjj = jj; jjj < jjStop && jjj < srcD2Len; ++jjj) {
						coll.add (grid[iii][jjj]);
					}
				}
				smallGrid[i][j] = (int) coll.getResult ();
			}
		}
		return smallGrid;
	}

	private static int[][] run (byte[][] mask, int[][] grid, int radius, Collator coll) {
		int twoRadius = 2 * radius;
		int twoRadiusPlusOne = twoRadius + 1;
		int srcD1Len = mask.length;
		int srcD2Len = mask[0].length;
		int destD1Len = (int) Math.ceil ((double) srcD1Len / twoRadiusPlusOne);
		int destD2Len = (int) Math.ceil ((double) srcD2Len / twoRadiusPlusOne);
		int[][] smallGrid = new int[destD1Len][destD2Len];
		for (int i = 0, ii = 0; i < destD1Len; ++i, ii += twoRadiusPlusOne) {
			for (int j = 0, jj = 0; j < destD2Len; ++j, jj += twoRadiusPlusOne) {
				int iiStop = ii + twoRadiusPlusOne;
				for (int iii = ii; iii < iiStop && iii < srcD1Len; ++iii) {
					int jjStop = jj + twoRadiusPlusOne;
					for (int jjj = jj; jjj < jjStop && jjj < srcD2Len; ++jjj) {
						if (mask[iii][jjj] == 1) {
							coll.add (grid[iii][jjj]);
						}
					}
				}
				smallGrid[i][j] = (int) coll.getResult ();
			}
		}
		return smallGrid;
	}

	/**
	 * Uses the same layout and parallel split as the byte version, with FloatRun as the task type.
	 */
	private static float[][] run (float[][] grid, int radius, Collator coll) {
		int twoRadius = 2 * radius;
		int twoRadiusPlusOne = twoRadius + 1;
		int srcD1Len = grid.length;
		int srcD2Len = grid[0].length;
		int destD1Len = (int) Math.ceil ((double) srcD1Len / twoRadiusPlusOne);
		int destD2Len = (int) Math.ceil ((double) srcD2Len / twoRadiusPlusOne);
		float[][] smallGrid = new float[destD1Len][destD2Len];
		downScalePool.invoke (new FloatRun (grid, srcD1Len, srcD2Len, twoRadiusPlusOne, 0, destD1Len, 0, destD2Len, coll, smallGrid));
		return smallGrid;
	}

	private static void run (float[][] grid, int srcD1Len, int srcD2Len, int stride, int minD1, int maxD1, int minD2, int maxD2, Collator coll,
			float[][] smallGrid) {
		for (int i = minD1, ii = i * stride; i < maxD1; ++i, ii += stride) {
			for (int j = minD2, jj = j * stride; j < maxD2; ++j, jj += stride) {
				int iiStop = ii + stride;
				for (int iii = ii; iii < iiStop && iii < srcD1Len; ++iii) {
					int jjStop = jj + stride;
					for (int jjj = jj; jjj < jjStop && jjj < srcD2Len; ++jjj) {
						coll.add (grid[iii][jjj]);
					}
				}
				smallGrid[i][j] = (float) coll.getResult ();
			}
		}
	}

	private static float[][] run (byte[][] mask, float[][] grid, int radius, Collator coll) {
		int twoRadius = 2 * radius;
		int twoRadiusPlusOne = twoRadius + 1;
		int srcD1Len = mask.length;
		int srcD2Len = mask[0].length;
		int destD1Len = (int) Math.ceil ((double) srcD1Len / twoRadiusPlusOne);
		int destD2Len = (int) Math.ceil ((double) srcD2Len / twoRadiusPlusOne);
		float[][] smallGrid = new float[destD1Len][destD2Len];
		for (int i = 0, ii = 0; i < destD1Len; ++i, ii += twoRadiusPlusOne) {
			for (int j = 0, jj = 0; j < destD2Len; ++j, jj += twoRadiusPlusOne) {
				int iiStop = ii + twoRadiusPlusOne;
				for (int iii = ii; iii < iiStop && iii < srcD1Len; ++iii) {
					int jjStop = jj + twoRadiusPlusOne;
					for (int jjj = jj; jjj < jjStop && jjj < srcD2Len; ++jjj) {
						if (mask[iii][jjj] == 1) {
							coll.add (grid[iii][jjj]);
						}
					}
				}
				smallGrid[i][j] = (float) coll.getResult ();
			}
		}
		return smallGrid;
	}

	/**
	 * Runs sequentially; the collator result is stored without any cast.
	 */
	private static double[][] run (double[][] grid, int radius, Collator coll) {
		int twoRadius = 2 * radius;
		int twoRadiusPlusOne = twoRadius + 1;
		int srcD1Len = grid.length;
		int srcD2Len = grid[0].length;
		int destD1Len = (int) Math.ceil ((double) srcD1Len / twoRadiusPlusOne);
		int destD2Len = (int) Math.ceil ((double) srcD2Len / twoRadiusPlusOne);
		double[][] smallGrid = new double[destD1Len][destD2Len];
		for (int i = 0, ii = 0; i < destD1Len; ++i, ii += twoRadiusPlusOne) {
			for (int j = 0, jj = 0; j < destD2Len; ++j, jj += twoRadiusPlusOne) {
				int iiStop = ii + twoRadiusPlusOne;
				for (int iii = ii; iii < iiStop && iii < srcD1Len; ++iii) {
					int jjStop = jj + twoRadiusPlusOne;
					for (int jjj = jj; jjj < jjStop && jjj < srcD2Len; ++jjj) {
						coll.add (grid[iii][jjj]);
					}
				}
				smallGrid[i][j] = coll.getResult ();
			}
		}
		return smallGrid;
	}

	private static double[][] run (byte[][] mask, double[][] grid, int radius, Collator coll) {
		int twoRadius = 2 * radius;
		int twoRadiusPlusOne = twoRadius + 1;
		int srcD1Len = mask.length;
		int srcD2Len = mask[0].length;
		int destD1Len = (int) Math.ceil ((double) srcD1Len / twoRadiusPlusOne);
		int destD2Len = (int) Math.ceil ((double) srcD2Len / twoRadiusPlusOne);
		double[][] smallGrid = new double[destD1Len][destD2Len];
		for (int i = 0, ii = 0; i < destD1Len; ++i, ii += twoRadiusPlusOne) {
			for (int j = 0, jj = 0; j < destD2Len; ++j, jj += twoRadiusPlusOne) {
				int iiStop = ii + twoRadiusPlusOne;
				for (int iii = ii; iii < iiStop && iii < srcD1Len; ++iii) {
					int jjStop = jj + twoRadiusPlusOne;
					for (int jjj = jj; jjj < jjStop && jjj < srcD2Len; ++jjj) {
						if (mask[iii][jjj] == 1) {
							coll.add (grid[iii][jjj]);
						}
					}
				}
				smallGrid[i][j] = coll.getResult ();
			}
		}
		return smallGrid;
	}

	/**
	 * A stateful accumulator: add is called once for each cell in a block, and getResult returns
	 * the block value and resets the state. clone returns a fresh, empty collator of the same
	 * kind, so parallel tasks never share running state.
	 */
	static interface Collator {

		Collator clone ();

		void add (double value);

		double getResult ();
	}

	static class Min implements Collator {

		/**
		 * Starts at positive infinity so that the first real value replaces it. Any comparison
		 * with NaN is false, so a NaN cell never becomes the minimum.
		 */
		double min = Double.POSITIVE_INFINITY;

		/**
		 * Stays true until a non-NaN value is added, so a block that is empty or all NaN reports
		 * NaN instead of positive infinity.
		 */
		boolean allNaN = true;

		@Override
		public Min clone () {
			return new Min ();
		}

		@Override
		public void add (double value) {
			if (min > value) {
				min = value;
			}
			if (!Double.isNaN (value)) {
				allNaN = false;
			}
		}

		@Override
		public double getResult () {
			double ans = min;
			if (allNaN) {
				ans = Double.NaN;
			}
			// Resets both fields so that the next block starts empty.
			min = Double.POSITIVE_INFINITY;
			allNaN = true;
			return ans;
		}
	}

	static class Max implements Collator {

		/**
		 * Starts at negative infinity; as in Min, NaN cells never win the comparison.
		 */
		double max = Double.NEGATIVE_INFINITY;
		boolean allNaN = true;

		@Override
		public Max clone () {
			return new Max ();
		}

		@Override
		public void add (double value) {
			if (max < value) {
				max = value;
			}
			if (!Double.isNaN (value)) {
				allNaN = false;
			}
		}

		@Override
		public double getResult () {
			double ans = max;
			if (allNaN) {
				ans = Double.NaN;
			}
			// Resets both fields so that the next block starts empty.
			max = Double.NEGATIVE_INFINITY;
			allNaN = true;
			return ans;
		}
	}

	static class Mean implements Collator {

		double sum = 0;
		/**
		 * The count is a double, so the division is floating-point; a single NaN cell makes the
		 * whole block mean NaN.
		 */
		double cnt = 0;

		@Override
		public Mean clone () {
			return new Mean ();
		}

		@Override
		public void add (double value) {
			sum += value;
			cnt += 1.0;
		}

		@Override
		public double getResult () {
			double ans = sum / cnt;
			cnt = 0.0;
			sum = 0.0;
			return ans;
		}
	}

	static class Percentile implements Collator {

		/**
		 * Keeps the configured quantile between blocks; only the buffered values change.
		 */
		final org.apache.commons.math.stat.descriptive.rank.Percentile p;

		/**
		 * Holds the values of the current block until getResult copies them out.
		 */
		List<Double> list = new ArrayList<Double> ();

		/**
		 * A scratch array that only ever grows and is reused across blocks. Only its first len
		 * entries are evaluated, so stale values from an earlier, larger block are ignored. For
		 * example, after a block of 9 cells and then one of 4, the array still has length 9 but
		 * evaluate reads entries 0 to 3.
		 */
		double[] data = new double[0];

		Percentile (double oneToHundred) {
			p = new org.apache.commons.math.stat.descriptive.rank.Percentile (oneToHundred);
		}

		@Override
		public Percentile clone () {
			// Builds the copy from the quantile already set, so a parallel task computes the same
			// percentile.
			return new Percentile (p.getQuantile ());
		}

		@Override
		public void add (double value) {
			list.add (value);
		}

		@Override
		public double getResult () {
			int len = list.size ();
			if (data.length < len) {
				data = new double[len];
			}
			int idx = 0;
			for (double d : list) {
				data[idx++] = d;
			}
			double ans = p.evaluate (data, 0, len);
			list.clear ();
			return ans;
		}

	}

	/**
	 * Replaces the static pool used by later unmasked byte and float calls; the field is read when
	 * run calls invoke.
	 */
	public static void setForkJoinPool (ForkJoinPool fjp) {
		downScalePool = fjp;
	}

	/**
	 * Stops splitting once a task covers fewer source cells than this. For example, with stride 3,
	 * a 10 x 10 destination range covers 10 * 10 * 9 = 900 cells and runs directly.
	 */
	private static int splitThreshold = 1000;

	static ForkJoinPool downScalePool = new ForkJoinPool ();

	/**
	 * Each task owns a rectangle of destination cells, and sibling tasks get disjoint row ranges,
	 * so they write to the shared smallGrid without overlapping.
	 */
	static class ByteRun extends RecursiveAction {

		final byte[][] grid;

		final byte[][] smallGrid;

		final int srcD1Len;

		final int srcD2Len;

		final int stride;

		final int minD1;

		final int maxD1;

		final int minD2;

		final int maxD2;

		final Collator coll;

		ByteRun (byte[][] grid, int srcD1Len, int srcD2Len, int stride, int minD1, int maxD1, int minD2, int maxD2, Collator coll, byte[][] smallGrid) {
			this.grid = grid;
			this.stride = stride;
			this.srcD1Len = srcD1Len;
			this.srcD2Len = srcD2Len;
			this.minD1 = minD1;
			this.maxD1 = maxD1;
			this.minD2 = minD2;
			this.maxD2 = maxD2;
			this.coll = coll;
			this.smallGrid = smallGrid;
		}

		@Override
		protected void compute () {
			int deltaD1 = maxD1 - minD1;
			// A single destination row cannot be split further along the first axis.
			if (deltaD1 == 1) {
				/* One row on the axis one. */
				DownScale.run (grid, srcD1Len, srcD2Len, stride, minD1, maxD1, minD2, maxD2, coll, smallGrid);
			} else {
				int deltaD2 = maxD2 - minD2;
				// The product is the number of source cells this task covers, counting edge blocks
				// as full blocks.
				if (deltaD2 == 1 || deltaD1 * deltaD2 * stride * stride < splitThreshold) {
					/* One row on the axis two or below the split threshold. */
					DownScale.run (grid, srcD1Len, srcD2Len, stride, minD1, maxD1, minD2, maxD2, coll, smallGrid);
				} else {
					// Addition binds tighter than >>>, so this is (maxD1 + minD1) >>> 1, the row
					// midpoint. Only the row range is split; the column range stays whole.
					int midD1 = maxD1 + minD1 >>> 1;
					// Each half gets its own cloned collator because collators hold running state;
					// invokeAll runs both halves and waits for them.
					invokeAll (
							new ByteRun (grid, srcD1Len, srcD2Len, stride, minD1, midD1, minD2, maxD2, coll.clone (), smallGrid),
							new ByteRun (grid, srcD1Len, srcD2Len, stride, midD1, maxD1, minD2, maxD2, coll.clone (), smallGrid));
				}
			}
		}
	}

	/**
	 * Mirrors ByteRun for float grids, with the same split rule and threshold.
	 */
	static class FloatRun extends RecursiveAction {

		final float[][] grid;

		final float[][] smallGrid;

		final int srcD1Len;

		final int srcD2Len;

		final int stride;

		final int minD1;

		final int maxD1;

		final int minD2;

		final int maxD2;

		final Collator coll;

		FloatRun (float[][] grid, int srcD1Len, int srcD2Len, int stride, int minD1, int maxD1, int minD2, int maxD2, Collator coll,
				float[][] smallGrid) {
			this.grid = grid;
			this.stride = stride;
			this.srcD1Len = srcD1Len;
			this.srcD2Len = srcD2Len;
			this.minD1 = minD1;
			this.maxD1 = maxD1;
			this.minD2 = minD2;
			this.maxD2 = maxD2;
			this.coll = coll;
			this.smallGrid = smallGrid;
		}

		@Override
		protected void compute () {
			int deltaD1 = maxD1 - minD1;
			if (deltaD1 == 1) {
				/* One row on the axis one. */
				DownScale.run (grid, srcD1Len, srcD2Len, stride, minD1, maxD1, minD2, maxD2, coll, smallGrid);
			} else {
				int deltaD2 = maxD2 - minD2;
				// Stops splitting for a single column, or below the threshold, because splitting
				// then gains little.
				if (deltaD2 == 1 || deltaD1 * deltaD2 * stride * stride < splitThreshold) {
					/* One row on the axis two or below the split threshold. */
					DownScale.run (grid, srcD1Len, srcD2Len, stride, minD1, maxD1, minD2, maxD2, coll, smallGrid);

				} else {
					int midD1 = maxD1 + minD1 >>> 1;
					// Each half again gets a fresh collator, and the halves write to disjoint rows
					// of smallGrid.
					invokeAll (
							new FloatRun (grid, srcD1Len, srcD2Len, stride, minD1, midD1, minD2, maxD2, coll.clone (), smallGrid),
							new FloatRun (grid, srcD1Len, srcD2Len, stride, midD1, maxD1, minD2, maxD2, coll.clone (), smallGrid));
				}
			}
		}
	}
}
