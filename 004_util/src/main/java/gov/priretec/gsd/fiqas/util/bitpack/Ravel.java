/*
 * Reshapes a flat array read in row-major order into a nested 2D, 3D or 4D array of the same
 * element type, either keeping the axis order or reversing it so that the last flat axis becomes
 * the outermost one. Each public entry allocates the destination, hands a root RecursiveAction
 * covering the whole outer range to the static pool, and returns once invoke has finished. The
 * tasks halve their range through invokeAll until a piece is small by the split threshold, then
 * call the matching private serial loop, which copies its slice of the flat array. The pool and
 * threshold are static and shared by every call, so the two setters affect all later conversions
 * in the process.
 */
package gov.priretec.gsd.fiqas.util.bitpack;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;

/**
 * All members are static. The pool and split threshold below are process-wide settings rather than
 * per-call state.
 */
public class Ravel {
	
	// single dimension ravel into 2D array
		
	public static byte[][] unravel(byte[] data, int d1, int d2) {
		// The destination is allocated before any task runs, so the tasks only fill existing rows
		// and never create them. A negative d1 or d2 makes this allocation throw before the pool
		// is touched.
		byte[][] ans = new byte[d1][d2];
		// The root task covers rows 0 to d1, and invoke blocks until every subtask has finished,
		// so the returned array is complete. With d1=2, d2=3 and data a,b,c,d,e,f the result is
		// [[a,b,c],[d,e,f]]. A data array shorter than d1*d2 makes the copy index past its end;
		// any extra trailing elements are never read.
		fjp.invoke(new ByteUnravel1DTo2D(data,d1,d2,0,d1,ans));
		return ans;
	}
	
	/**
	 * Serial worker for rows sD1 up to, but not including, eD1. Tasks call it once their piece is
	 * too small to split further.
	 */
	private static void unravel(byte[] data, int d1, int d2, int sD1, int eD1, byte[][] dest) {
		// In row-major order row i starts at i*d2, so the copy begins at the first element of the
		// task's first row. For example, sD1=3 and d2=100 start at data[300]. From there the index
		// only moves forward, because the rows are contiguous.
		int idx = sD1*d2;
		for (int i=sD1; i<eD1; ++i) {
			for (int j=0; j<d2; ++j) {
				dest[i][j] = data[idx];
				++idx;
			}
		}
	}
	
	/**
	 * The shape is swapped to d2 by d1 because the result is the transpose of the plain unravel.
	 * With d1=2, d2=3 and data a,b,c,d,e,f the result is [[a,d],[b,e],[c,f]].
	 */
	public static byte[][] unravelPermute(byte[] data, int d1, int d2) {
		byte[][] ans = new byte[d2][d1];
		// Splitting is still done over d1, the source row count, not over the destination's outer
		// length d2. Each task therefore owns a set of destination columns rather than rows.
		fjp.invoke(new ByteUnravelPermute1DTo2D(data,d1,d2,0,d1,ans));
		return ans;
	}
	
	/**
	 * Reads the flat array in the same order as the plain unravel, but swaps the indices on write.
	 */
	private static void unravelPermute(byte[] data, int d1, int d2, int sD1, int eD1, byte[][] dest) {
		int idx = sD1*d2;
		for (int i=sD1; i<eD1; ++i) {
			for (int j=0; j<d2; ++j) {
				// Each source row i lands in column i of every destination row. Tasks holding
				// different i ranges write different elements of the same inner arrays, so no two
				// tasks write the same slot.
				dest[j][i] = data[idx];
				++idx;
			}
		}
	}
	
	/**
	 * Chooses between the transposed and the plain layout. The data and dimensions are passed
	 * through unchanged.
	 */
	public static byte[][] unravel(byte[] data, int d1, int d2, boolean permute) {
		if (permute)
			return unravelPermute(data, d1, d2);
		return unravel(data, d1, d2);
	}
	
	/**
	 * Same row-major reshape as the byte version, for char elements.
	 */
	public static char[][] unravel(char[] data, int d1, int d2) {
		char[][] ans = new char[d1][d2];
		fjp.invoke(new CharUnravel1DTo2D(data,d1,d2,0,d1,ans));
		return ans;
	}
	
	private static void unravel(char[] data, int d1, int d2, int sD1, int eD1, char[][] dest) {
		// The start offset has the same meaning as in the byte loop: rows sD1 to eD1 occupy one
		// contiguous run of d2*(eD1-sD1) elements.
		int idx = sD1*d2;
		for (int i=sD1; i<eD1; ++i) {
			for (int j=0; j<d2; ++j) {
				dest[i][j] = data[idx];
				++idx;
			}
		}
	}
	
	public static char[][] unravelPermute(char[] data, int d1, int d2) {
		// The result has shape d2 by d1, so ans[j][i] holds source element (i,j).
		char[][] ans = new char[d2][d1];
		fjp.invoke(new CharUnravelPermute1DTo2D(data,d1,d2,0,d1,ans));
		return ans;
	}
	
	private static void unravelPermute(char[] data, int d1, int d2, int sD1, int eD1, char[][] dest) {
		int idx = sD1*d2;
		for (int i=sD1; i<eD1; ++i) {
			for (int j=0; j<d2; ++j) {
				dest[j][i] = data[idx];
				++idx;
			}
		}
	}
	
	/**
	 * Permute selects the transposed char layout; otherwise the plain layout is returned.
	 */
	public static char[][] unravel(char[] data, int d1, int d2, boolean permute) {
		if (permute)
			return unravelPermute(data, d1, d2);
		return unravel(data, d1, d2);
	}
	
	// single dimension ravel into a 3D array
	
	public static char[][][] unravel(char[] data, int d1, int d2, int d3) {
		// The 3D result is filled one outer slab at a time. Each index i covers d2*d3 consecutive
		// source elements.
		char[][][] ans = new char[d1][d2][d3];
		// Only the first axis is divided between tasks. The inner d2 and d3 axes are always copied
		// whole by one serial call.
		fjp.invoke(new CharUnravel1DTo3D(data,d1,d2,d3,0,d1,ans));
		return ans;
	}
	
	private static void unravel(char[] data, int d1, int d2, int d3, int sD1, int eD1, char[][][] dest) {
		// A slab of d2*d3 elements precedes each outer index. For example, with d2=4 and d3=5,
		// sD1=2 starts at data[40].
		int idx = sD1*d2*d3;
		for (int i=sD1; i<eD1; ++i)
			for (int j=0; j<d2; ++j)
				for (int k=0; k<d3; ++k) {
					// The innermost k moves fastest, matching the flat row-major order, so idx
					// simply advances by one per element.
					dest[i][j][k] = data[idx];
					++idx;
				}
	}
	
	public static char[][][] unravelPermute(char[] data, int d1, int d2, int d3) {
		// Every axis is reversed, giving shape d3 by d2 by d1. Source element (i,j,k) ends up at
		// ans[k][j][i].
		char[][][] ans = new char[d3][d2][d1];
		fjp.invoke(new CharUnravelPermute1DTo3D(data,d1,d2,d3,0,d1,ans));
		return ans;
	}
	
	/**
	 * Reads in the same order as the plain 3D loop; only the write indices are reversed.
	 */
	private static void unravelPermute(char[] data, int d1, int d2, int d3, int sD1, int eD1, char[][][] dest) {
		int idx = sD1*d2*d3;
		for (int i=sD1; i<eD1; ++i)
			for (int j=0; j<d2; ++j)
				for (int k=0; k<d3; ++k) {
					// Tasks own distinct i values, so they write distinct innermost slots even
					// though they share all the outer arrays.
					dest[k][j][i] = data[idx];
					++idx;
				}
	}
	
	/**
	 * Permute selects the fully reversed axis order for the 3D char case.
	 */
	public static char[][][] unravel(char[] data, int d1, int d2, int d3, boolean permute) { 
		if (permute)
			return unravelPermute(data,d1,d2,d3);
		return unravel(data,d1,d2,d3);
	}
	
	// single dimension ravel into 2D array
	
	public static short[][] unravel(short[] data, int d1, int d2) {
		// Short-typed counterpart of the 2D reshape; the splitting and copying are the same as for
		// bytes.
		short[][] ans = new short[d1][d2];
		fjp.invoke(new ShortUnravel1DTo2D(data,d1,d2,0,d1,ans));
		return ans;
	}
	
	private static void unravel(short[] data, int d1, int d2, int sD1, int eD1, short[][] dest) {
		// Start offset of row sD1 in the flat array, as in the other 2D loops.
		int idx = sD1*d2;
		for (int i=sD1; i<eD1; ++i) {
			for (int j=0; j<d2; ++j) {
				dest[i][j] = data[idx];
				++idx;
			}
		}
	}
	
	public static short[][] unravelPermute(short[] data, int d1, int d2) {
		// The transposed short result is d2 by d1; tasks still split over the source rows d1.
		short[][] ans = new short[d2][d1];
		fjp.invoke(new ShortUnravelPermute1DTo2D(data,d1,d2,0,d1,ans));
		return ans;
	}
	
	private static void unravelPermute(short[] data, int d1, int d2, int sD1, int eD1, short[][] dest) {
		int idx = sD1*d2;
		for (int i=sD1; i<eD1; ++i) {
			for (int j=0; j<d2; ++j) {
				dest[j][i] = data[idx];
				++idx;
			}
		}
	}
	
	/**
	 * Chooses between the two short 2D layouts.
	 */
	public static short[][] unravel(short[] data, int d1, int d2, boolean permute) {
		if (permute)
			return unravelPermute(data, d1, d2);
		return unravel(data, d1, d2);
	}
	
	// single dimension ravel into a 3D array
	
	public static short[][][] unravel(short[] data, int d1, int d2, int d3) {
		// Short-typed 3D reshape, split over the first axis only.
		short[][][] ans = new short[d1][d2][d3];
		fjp.invoke(new ShortUnravel1DTo3D(data,d1,d2,d3,0,d1,ans));
		return ans;
	}
	
	private static void unravel(short[] data, int d1, int d2, int d3, int sD1, int eD1, short[][][] dest) {
		// Each outer index spans d2*d3 source elements, so this is the first element of slab sD1.
		int idx = sD1*d2*d3;
		for (int i=sD1; i<eD1; ++i)
			for (int j=0; j<d2; ++j)
				for (int k=0; k<d3; ++k) {
					dest[i][j][k] = data[idx];
					++idx;
				}
	}
	
	public static short[][][] unravelPermute(short[] data, int d1, int d2, int d3) {
		// Reversed-axis short result of shape d3 by d2 by d1.
		short[][][] ans = new short[d3][d2][d1];
		fjp.invoke(new ShortUnravelPermute1DTo3D(data,d1,d2,d3,0,d1,ans));
		return ans;
	}
	
	private static void unravelPermute(short[] data, int d1, int d2, int d3, int sD1, int eD1, short[][][] dest) {
		int idx = sD1*d2*d3;
		for (int i=sD1; i<eD1; ++i)
			for (int j=0; j<d2; ++j)
				for (int k=0; k<d3; ++k) {
					// Source (i,j,k) is stored at [k][j][i]. Distinct i ranges per task keep
					// writes apart.
					dest[k][j][i] = data[idx];
					++idx;
				}
	}
	
	public static short[][][] unravel(short[] data, int d1, int d2, int d3, boolean permute) { 
		if (permute)
			return unravelPermute(data,d1,d2,d3);
		return unravel(data,d1,d2,d3);
	}
	
	// single dimension ravel into 2D array
		
	public static int[][] unravel(int[] data, int d1, int d2) {
		// Int-typed 2D reshape; the same contract as the other element types.
		int[][] ans = new int[d1][d2];
		fjp.invoke(new IntUnravel1DTo2D(data,d1,d2,0,d1,ans));
		return ans;
	}
	
	private static void unravel(int[] data, int d1, int d2, int sD1, int eD1, int[][] dest) {
		// Row sD1 begins at sD1*d2 in the flat int array.
		int idx = sD1*d2;
		for (int i=sD1; i<eD1; ++i) {
			for (int j=0; j<d2; ++j) {
				dest[i][j] = data[idx];
				++idx;
			}
		}
	}
	
	public static int[][] unravelPermute(int[] data, int d1, int d2) {
		// The int transpose has shape d2 by d1, and source element (i,j) is read back at
		// ans[j][i].
		int[][] ans = new int[d2][d1];
		fjp.invoke(new IntUnravelPermute1DTo2D(data,d1,d2,0,d1,ans));
		return ans;
	}
	
	private static void unravelPermute(int[] data, int d1, int d2, int sD1, int eD1, int[][] dest) {
		int idx = sD1*d2;
		for (int i=sD1; i<eD1; ++i) {
			for (int j=0; j<d2; ++j) {
				dest[j][i] = data[idx];
				++idx;
			}
		}
	}
	
	public static int[][] unravel(int[] data, int d1, int d2, boolean permute) {
		if (permute)
			return unravelPermute(data, d1, d2);
		return unravel(data, d1, d2);
	}
	
	// single dimension ravel into a 3D array
	
	public static int[][][] unravel(int[] data, int d1, int d2, int d3) {
		// Int-typed 3D reshape in the original axis order.
		int[][][] ans = new int[d1][d2][d3];
		fjp.invoke(new IntUnravel1DTo3D(data,d1,d2,d3,0,d1,ans));
		return ans;
	}
	
	private static void unravel(int[] data, int d1, int d2, int d3, int sD1, int eD1, int[][][] dest) {
		// For example, d2=3 and d3=4 give 12 elements per slab, so sD1=5 starts at data[60].
		int idx = sD1*d2*d3;
		for (int i=sD1; i<eD1; ++i)
			for (int j=0; j<d2; ++j)
				for (int k=0; k<d3; ++k) {
					dest[i][j][k] = data[idx];
					++idx;
				}
	}
	
	public static int[][][] unravelPermute(int[] data, int d1, int d2, int d3) {
		// Fully reversed int 3D layout, shape d3 by d2 by d1.
		int[][][] ans = new int[d3][d2][d1];
		fjp.invoke(new IntUnravelPermute1DTo3D(data,d1,d2,d3,0,d1,ans));
		return ans;
	}
	
	private static void unravelPermute(int[] data, int d1, int d2, int d3, int sD1, int eD1, int[][][] dest) {
		int idx = sD1*d2*d3;
		for (int i=sD1; i<eD1; ++i)
			for (int j=0; j<d2; ++j)
				for (int k=0; k<d3; ++k) {
					// Writes to the reversed position while reading sequentially, so the source is
					// scanned once in order.
					dest[k][j][i] = data[idx];
					++idx;
				}
	}
	
	public static int[][][] unravel(int[] data, int d1, int d2, int d3, boolean permute) { 
		if (permute)
			return unravelPermute(data,d1,d2,d3);
		return unravel(data,d1,d2,d3);
	}
	
	// single dimension ravel into a 4D array
	
	public static int[][][][] unravel(int[] data, int d1, int d2, int d3, int d4) {
		// Unlike the lower-rank versions, the 4D task carries a start and an end for every axis,
		// because it may split along any of them. The root covers the full box from 0,0,0,0 to
		// d1,d2,d3,d4.
		int[][][][] ans = new int[d1][d2][d3][d4];
		fjp.invoke(new IntUnravel1DTo4D(data,d1,d2,d3,d4,0,0,0,0,d1,d2,d3,d4,ans));
		return ans;
	}
	
	/**
	 * Copies a sub-box [s1,e1) x [s2,e2) x [s3,e3) x [s4,e4). A sub-box is generally not
	 * contiguous in the flat array, so the loop cannot run one counter from a single start offset.
	 */
	private static void unravel(int[] data, int d1, int d2, int d3, int d4, int s1, int s2, int s3, int s4, int e1, int e2, int e3, int e4, int[][][][] dest) {
		// These are the row-major strides: d34 elements per step in the third-from-last index and
		// d234 per step in the first.
		int d34 = d3*d4;
		int d234 = d2*d34;
		for (int i=s1; i<e1; ++i)
			for (int j=s2; j<e2; ++j)
				for (int k=s3; k<e3; ++k) {
					// The offset is recomputed for every (i,j,k) because splitting on the last
					// axis leaves gaps between runs. For example, d2=3, d3=4, d4=5 give strides 60
					// and 20, and (1,2,3) with s4=2 gives 60+40+15+2=117. Within one run the l
					// values are contiguous, so idx only increments.
					int idx = i*d234 + j*d34 + k*d4 + s4;
					for (int l=s4; l<e4; ++l) {
						dest[i][j][k][l] = data[idx];
						++idx;
					}
				}
	}
	
	public static int[][][][] unravelPermute(int[] data, int d1, int d2, int d3, int d4) {
		// Reversed 4D layout: source element (i,j,k,l) ends up at ans[l][k][j][i].
		int[][][][] ans = new int[d4][d3][d2][d1];
		fjp.invoke(new IntUnravelPermute1DTo4D(data,d1,d2,d3,d4,0,0,0,0,d1,d2,d3,d4,ans));
		return ans;
	}
	
	/**
	 * Same sub-box walk and offsets as the plain 4D loop; only the write position is mirrored.
	 */
	private static void unravelPermute(int[] data, int d1, int d2, int d3, int d4, int s1, int s2, int s3, int s4, int e1, int e2, int e3, int e4, int[][][][] dest) {
		int d34 = d3*d4;
		int d234 = d2*d34;
		for (int i=s1; i<e1; ++i)
			for (int j=s2; j<e2; ++j)
				for (int k=s3; k<e3; ++k) {
					int idx = i*d234 + j*d34 + k*d4 + s4;
					for (int l=s4; l<e4; ++l) {
						// Sub-boxes produced by splitting are disjoint, so no destination slot is
						// written by two tasks.
						dest[l][k][j][i] = data[idx];
						++idx;
					}
				}
	}
	
	/**
	 * Chooses between the plain and the reversed 4D int layouts.
	 */
	public static int[][][][] unravel(int[] data, int d1, int d2, int d3, int d4, boolean permute) { 
		if (permute)
			return unravelPermute(data,d1,d2,d3,d4);
		return unravel(data,d1,d2,d3,d4);
	}
	
	// single dimension ravel into 2D array
	
	public static float[][] unravel(float[] data, int d1, int d2) {
		// Float-typed 2D reshape; it splits over rows like the other 2D forms.
		float[][] ans = new float[d1][d2];
		fjp.invoke(new FloatUnravel1DTo2D(data,d1,d2,0,d1,ans));
		return ans;
	}
	
	private static void unravel(float[] data, int d1, int d2, int sD1, int eD1, float[][] dest) {
		int idx = sD1*d2;
		for (int i=sD1; i<eD1; ++i) {
			for (int j=0; j<d2; ++j) {
				dest[i][j] = data[idx];
				++idx;
			}
		}
	}
	
	public static float[][] unravelPermute(float[] data, int d1, int d2) {
		// Transposed float result, shape d2 by d1.
		float[][] ans = new float[d2][d1];
		fjp.invoke(new FloatUnravelPermute1DTo2D(data,d1,d2,0,d1,ans));
		return ans;
	}
	
	private static void unravelPermute(float[] data, int d1, int d2, int sD1, int eD1, float[][] dest) {
		int idx = sD1*d2;
		for (int i=sD1; i<eD1; ++i) {
			for (int j=0; j<d2; ++j) {
				dest[j][i] = data[idx];
				++idx;
			}
		}
	}
	
	/**
	 * Chooses between the two float 2D layouts.
	 */
	public static float[][] unravel(float[] data, int d1, int d2, boolean permute) {
		if (permute)
			return unravelPermute(data, d1, d2);
		return unravel(data, d1, d2);
	}
	
	// single dimension ravel into 2D array
	
	public static double[][] unravel(double[] data, int d1, int d2) {
		// Double-typed 2D reshape in row-major order.
		double[][] ans = new double[d1][d2];
		fjp.invoke(new DoubleUnravel1DTo2D(data,d1,d2,0,d1,ans));
		return ans;
	}
	
	private static void unravel(double[] data, int d1, int d2, int sD1, int eD1, double[][] dest) {
		int idx = sD1*d2;
		for (int i=sD1; i<eD1; ++i) {
			for (int j=0; j<d2; ++j) {
				dest[i][j] = data[idx];
				++idx;
			}
		}
	}
	
	public static double[][] unravelPermute(double[] data, int d1, int d2) {
		// Transposed double result of shape d2 by d1, still split over the source rows.
		double[][] ans = new double[d2][d1];
		fjp.invoke(new DoubleUnravelPermute1DTo2D(data,d1,d2,0,d1,ans));
		return ans;
	}
	
	private static void unravelPermute(double[] data, int d1, int d2, int sD1, int eD1, double[][] dest) {
		int idx = sD1*d2;
		for (int i=sD1; i<eD1; ++i) {
			for (int j=0; j<d2; ++j) {
				dest[j][i] = data[idx];
				++idx;
			}
		}
	}
	
	/**
	 * Chooses between the two double 2D layouts.
	 */
	public static double[][] unravel(double[] data, int d1, int d2, boolean permute) {
		if (permute)
			return unravelPermute(data, d1, d2);
		return unravel(data, d1, d2);
	}
	
	/**
	 * Set the ForkJoinPool instance to use for scheduling parallel computation.
	 * The default is an instance of ForkJoinPool.
	 * @param fjp The ForkJoinPool ravel instance to use.
	 */
	public static void setForkJoinPool(ForkJoinPool fjp) {
		// Later calls submit their root task to this pool. Calls already under way keep the pool
		// they were given.
		Ravel.fjp = fjp;
	}
	/**
	 * Set the threshold for splitting the Ravel computation.  The recursive calls will continue
	 * to subdivide the computation until the size of the computation drops below this level, at
	 * which time serial (non-parallel) computation will be done.  Defaults to 500.
	 * @param splitThresh If more than 1, the new threshold for splitting the computation.
	 */
	public static void setSplitThreshold(int splitThresh) {
		// Values of 1 or less are silently ignored, so the threshold stays at least 2. The 4D
		// split relies on this, because a box of at least 2 elements has some axis of extent 2 or
		// more to halve.
		if (splitThresh > 1)
			splitThreshold = splitThresh;
	}
	
	/**
	 * A pool built with no arguments takes its parallelism from the number of available
	 * processors.
	 */
	private static ForkJoinPool fjp = new ForkJoinPool();
	/**
	 * The threshold is compared against the number of elements a task would copy. The 2D tasks
	 * compute that count as rows times d2.
	 */
	private static int splitThreshold = 500;
	
	// One-dimensional ravel to 2D
	
	static class ByteUnravel1DTo2D extends RecursiveAction {
		
		/**
		 * The tasks share one source and one destination array and differ only in their row range.
		 */
		final int d1;
		final int d2;
		final int sD1;
		final int eD1;
		final byte[] data;
		final byte[][] dest;
		
		ByteUnravel1DTo2D(byte[] data, int d1, int d2, int sD1, int eD1, byte[][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Divides only while the range holds more than one row, so a single very wide row is
		 * always copied serially. For example, with d2=100, 10 rows give len 1000 and are split, 5
		 * rows give 500 and are split again, and 2 rows give 200 and are copied directly.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				// The midpoint rounds down, so for rows 0 to 7 the halves are [0,3) and [3,7),
				// which together cover every row exactly once.
				int m = sD1+(diff/2);
				invokeAll(new ByteUnravel1DTo2D(data,d1,d2,sD1,m,dest),
						  new ByteUnravel1DTo2D(data,d1,d2,m,eD1,dest));
				
			} else
				
				unravel(data,d1,d2,sD1,eD1,dest);
		}
	}
	
	static class ByteUnravelPermute1DTo2D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int sD1;
		final int eD1;
		final byte[] data;
		final byte[][] dest;
		
		ByteUnravelPermute1DTo2D(byte[] data, int d1, int d2, int sD1, int eD1, byte[][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * The split rule is the same as for the plain byte task. The halves own disjoint source
		 * rows, and therefore disjoint destination columns.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);

			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new ByteUnravelPermute1DTo2D(data,d1,d2,sD1,m,dest),
						  new ByteUnravelPermute1DTo2D(data,d1,d2,m,eD1,dest));
				
			} else
				
				unravelPermute(data,d1,d2,sD1,eD1,dest);
		}
	}
	
	static class CharUnravel1DTo2D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int sD1;
		final int eD1;
		final char[] data;
		final char[][] dest;
		
		CharUnravel1DTo2D(char[] data, int d1, int d2, int sD1, int eD1, char[][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * The same halving on rows as the byte tasks, ending in the char serial loop.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new CharUnravel1DTo2D(data,d1,d2,sD1,m,dest),
						  new CharUnravel1DTo2D(data,d1,d2,m,eD1,dest));
				
			} else
				
				unravel(data,d1,d2,sD1,eD1,dest);
		}
	}
	
	static class CharUnravelPermute1DTo2D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int sD1;
		final int eD1;
		final char[] data;
		final char[][] dest;
		
		CharUnravelPermute1DTo2D(char[] data, int d1, int d2, int sD1, int eD1, char[][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Row-range halving for the transposed char case; the leaves call the permuting loop.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new CharUnravelPermute1DTo2D(data,d1,d2,sD1,m,dest),
						  new CharUnravelPermute1DTo2D(data,d1,d2,m,eD1,dest));
				
			} else
				
				unravelPermute(data,d1,d2,sD1,eD1,dest);
		}
	}
	
	static class CharUnravel1DTo3D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int d3;
		final int sD1;
		final int eD1;
		final char[] data;
		final char[][][] dest;
		
		CharUnravel1DTo3D(char[] data, int d1, int d2, int d3, int sD1, int eD1, char[][][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.d3 = d3;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Halves the range of outer slabs. The inner axes go whole into each leaf's serial loop.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				// Both children keep the full d2 and d3 and split only sD1 to eD1.
				int m = sD1+(diff/2);
				invokeAll(new CharUnravel1DTo3D(data,d1,d2,d3,sD1,m,dest),
						  new CharUnravel1DTo3D(data,d1,d2,d3,m,eD1,dest));
				
			} else
				
				unravel(data,d1,d2,d3,sD1,eD1,dest);
		}
	}
	
	static class CharUnravelPermute1DTo3D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int d3;
		final int sD1;
		final int eD1;
		final char[] data;
		final char[][][] dest;
		
		CharUnravelPermute1DTo3D(char[] data, int d1, int d2, int d3, int sD1, int eD1, char[][][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.d3 = d3;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Splits the outer slabs exactly as the plain 3D task does; the leaves write to the
		 * reversed positions.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new CharUnravelPermute1DTo3D(data,d1,d2,d3,sD1,m,dest),
						  new CharUnravelPermute1DTo3D(data,d1,d2,d3,m,eD1,dest));
				
			} else
				
				unravelPermute(data,d1,d2,d3,sD1,eD1,dest);
		}
	}
	
	static class ShortUnravel1DTo2D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int sD1;
		final int eD1;
		final short[] data;
		final short[][] dest;
		
		ShortUnravel1DTo2D(short[] data, int d1, int d2, int sD1, int eD1, short[][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Row-range halving for shorts, ending in the short serial copy.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new ShortUnravel1DTo2D(data,d1,d2,sD1,m,dest),
						  new ShortUnravel1DTo2D(data,d1,d2,m,eD1,dest));
				
			} else
				
				unravel(data,d1,d2,sD1,eD1,dest);
		}
	}
	
	static class ShortUnravelPermute1DTo2D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int sD1;
		final int eD1;
		final short[] data;
		final short[][] dest;
		
		ShortUnravelPermute1DTo2D(short[] data, int d1, int d2, int sD1, int eD1, short[][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Transposed short case with the same split and stop rule.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new ShortUnravelPermute1DTo2D(data,d1,d2,sD1,m,dest),
						  new ShortUnravelPermute1DTo2D(data,d1,d2,m,eD1,dest));
				
			} else
				
				unravelPermute(data,d1,d2,sD1,eD1,dest);
		}
	}
	
	static class ShortUnravel1DTo3D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int d3;
		final int sD1;
		final int eD1;
		final short[] data;
		final short[][][] dest;
		
		ShortUnravel1DTo3D(short[] data, int d1, int d2, int d3, int sD1, int eD1, short[][][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.d3 = d3;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Splits short 3D work over the outer slabs only.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new ShortUnravel1DTo3D(data,d1,d2,d3,sD1,m,dest),
						  new ShortUnravel1DTo3D(data,d1,d2,d3,m,eD1,dest));
				
			} else
				
				unravel(data,d1,d2,d3,sD1,eD1,dest);
		}
	}
	
	static class ShortUnravelPermute1DTo3D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int d3;
		final int sD1;
		final int eD1;
		final short[] data;
		final short[][][] dest;
		
		ShortUnravelPermute1DTo3D(short[] data, int d1, int d2, int d3, int sD1, int eD1, short[][][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.d3 = d3;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Reversed-axis short 3D task that splits the same way as the plain one.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new ShortUnravelPermute1DTo3D(data,d1,d2,d3,sD1,m,dest),
						  new ShortUnravelPermute1DTo3D(data,d1,d2,d3,m,eD1,dest));
				
			} else
				
				unravelPermute(data,d1,d2,d3,sD1,eD1,dest);
		}
	}
	
	static class IntUnravel1DTo2D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int sD1;
		final int eD1;
		final int data[];
		final int dest[][];
		
		IntUnravel1DTo2D(int data[], int d1, int d2, int sD1, int eD1, int dest[][]) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Int 2D task: halve the rows while more than one remains and the piece is large enough.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new IntUnravel1DTo2D(data,d1,d2,sD1,m,dest),
						  new IntUnravel1DTo2D(data,d1,d2,m,eD1,dest));
				
			} else
				
				unravel(data,d1,d2,sD1,eD1,dest);
		}
	}
	
	static class IntUnravelPermute1DTo2D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int sD1;
		final int eD1;
		final int data[];
		final int dest[][];
		
		IntUnravelPermute1DTo2D(int data[], int d1, int d2, int sD1, int eD1, int dest[][]) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Transposed int case; the leaves write columns of the destination.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new IntUnravelPermute1DTo2D(data,d1,d2,sD1,m,dest),
						  new IntUnravelPermute1DTo2D(data,d1,d2,m,eD1,dest));
				
			} else
				
				unravelPermute(data,d1,d2,sD1,eD1,dest);
		}
	}
	
	static class IntUnravel1DTo3D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int d3;
		final int sD1;
		final int eD1;
		final int data[];
		final int dest[][][];
		
		IntUnravel1DTo3D(int data[], int d1, int d2, int d3, int sD1, int eD1, int dest[][][]) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.d3 = d3;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Int 3D task, split over the outer index only.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new IntUnravel1DTo3D(data,d1,d2,d3,sD1,m,dest),
						  new IntUnravel1DTo3D(data,d1,d2,d3,m,eD1,dest));
				
			} else
				
				unravel(data,d1,d2,d3,sD1,eD1,dest);
		}
	}
	
	static class IntUnravelPermute1DTo3D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int d3;
		final int sD1;
		final int eD1;
		final int data[];
		final int dest[][][];
		
		IntUnravelPermute1DTo3D(int data[], int d1, int d2, int d3, int sD1, int eD1, int dest[][][]) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.d3 = d3;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Reversed-axis int 3D task with the same split rule as the plain one.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new IntUnravelPermute1DTo3D(data,d1,d2,d3,sD1,m,dest),
						  new IntUnravelPermute1DTo3D(data,d1,d2,d3,m,eD1,dest));
				
			} else
				
				unravelPermute(data,d1,d2,d3,sD1,eD1,dest);
		}
	}
	
	/**
	 * Carries a box of bounds for all four axes, so a subtask can be any sub-box of the
	 * destination.
	 */
	static class IntUnravel1DTo4D extends RecursiveAction {
		
		final int d1, d2, d3, d4;
		final int s1, s2, s3, s4;
		final int e1, e2, e3, e4;
		final int data[];
		final int dest[][][][];
		
		IntUnravel1DTo4D(int data[], int d1, int d2, int d3, int d4, int s1, int s2, int s3, int s4, int e1, int e2, int e3, int e4, int dest[][][][]) {
			this.data = data;
			this.dest = dest;
			this.d1 = d1; this.s1 = s1; this.e1 = e1;
			this.d2 = d2; this.s2 = s2; this.e2 = e2;
			this.d3 = d3; this.s3 = s3; this.e3 = e3;
			this.d4 = d4; this.s4 = s4; this.e4 = e4;
		}
		
		/**
		 * Chooses the leaf case by element count, not by the width of any one axis. Here len is
		 * the exact product of all four extents.
		 */
		protected void compute() {
			
			int delta1 = e1-s1;
			int delta2 = e2-s2;
			int delta3 = e3-s3;
			int delta4 = e4-s4;
			int len = delta1*delta2*delta3*delta4;
			
			// A box smaller than the threshold is copied directly. This includes any empty box,
			// where some extent is 0.
			if (len < splitThreshold)
				unravel(data,d1,d2,d3,d4,s1,s2,s3,s4,e1,e2,e3,e4,dest);
			
			else  {
	
				// Splits the longest axis; ties go to the earliest axis. For example, extents
				// 4,8,8,2 split axis 2 into 4 and 4.
				if (delta1 >= delta2 && delta1 >= delta3 && delta1 >= delta4) {
					
					// Left child ends axis 1 at m, right child starts there; other axes are
					// unchanged, so the halves are disjoint and cover the box.
					int m = s1+(delta1/2);
					invokeAll(new IntUnravel1DTo4D(data,d1,d2,d3,d4,s1,s2,s3,s4,m,e2,e3,e4,dest),
							  new IntUnravel1DTo4D(data,d1,d2,d3,d4,m,s2,s3,s4,e1,e2,e3,e4,dest));
					
				} else if (delta2 >= delta3 && delta2 >= delta4) {
					
					// Second axis is the longest among those left; halve it and keep the other
					// bounds.
					int m = s2+(delta2/2);
					invokeAll(new IntUnravel1DTo4D(data,d1,d2,d3,d4,s1,s2,s3,s4,e1,m,e3,e4,dest),
							  new IntUnravel1DTo4D(data,d1,d2,d3,d4,s1,m,s3,s4,e1,e2,e3,e4,dest));
					
				} else if (delta3 >= delta4) {
					
					// Third axis halved when it is at least as long as the fourth.
					int m = s3+(delta3/2);
					invokeAll(new IntUnravel1DTo4D(data,d1,d2,d3,d4,s1,s2,s3,s4,e1,e2,m,e4,dest),
							  new IntUnravel1DTo4D(data,d1,d2,d3,d4,s1,s2,m,s4,e1,e2,e3,e4,dest));
					
				} else {
					
					// Only reached when the fourth axis is strictly longest, so it is halved.
					int m = s4+(delta4/2);
					invokeAll(new IntUnravel1DTo4D(data,d1,d2,d3,d4,s1,s2,s3,s4,e1,e2,e3,m,dest),
							  new IntUnravel1DTo4D(data,d1,d2,d3,d4,s1,s2,s3,m,e1,e2,e3,e4,dest));
					
				}
			}
		}
	}
	
	/**
	 * Same box-splitting task as the plain 4D version, but its leaves write to the reversed
	 * [l][k][j][i] layout.
	 */
	static class IntUnravelPermute1DTo4D extends RecursiveAction {
		
		final int d1, d2, d3, d4;
		final int s1, s2, s3, s4;
		final int e1, e2, e3, e4;
		final int data[];
		final int dest[][][][];
		
		IntUnravelPermute1DTo4D(int data[], int d1, int d2, int d3, int d4, int s1, int s2, int s3, int s4, int e1, int e2, int e3, int e4, int dest[][][][]) {
			this.data = data;
			this.dest = dest;
			this.d1 = d1; this.s1 = s1; this.e1 = e1;
			this.d2 = d2; this.s2 = s2; this.e2 = e2;
			this.d3 = d3; this.s3 = s3; this.e3 = e3;
			this.d4 = d4; this.s4 = s4; this.e4 = e4;
		}
		
		/**
		 * Same stopping rule: the product of the four extents is compared with the shared
		 * threshold.
		 */
		protected void compute() {
			
			int delta1 = e1-s1;
			int delta2 = e2-s2;
			int delta3 = e3-s3;
			int delta4 = e4-s4;
			int len = delta1*delta2*delta3*delta4;
			
			if (len < splitThreshold)
				unravelPermute(data,d1,d2,d3,d4,s1,s2,s3,s4,e1,e2,e3,e4,dest);
			
			else  {
	
				// Chooses the axis to halve in the same order as the plain 4D task, longest first
				// with ties to the earlier axis.
				if (delta1 >= delta2 && delta1 >= delta3 && delta1 >= delta4) {
					
					int m = s1+(delta1/2);
					invokeAll(new IntUnravelPermute1DTo4D(data,d1,d2,d3,d4,s1,s2,s3,s4,m,e2,e3,e4,dest),
							  new IntUnravelPermute1DTo4D(data,d1,d2,d3,d4,m,s2,s3,s4,e1,e2,e3,e4,dest));
					
				} else if (delta2 >= delta3 && delta2 >= delta4) {
					
					int m = s2+(delta2/2);
					invokeAll(new IntUnravelPermute1DTo4D(data,d1,d2,d3,d4,s1,s2,s3,s4,e1,m,e3,e4,dest),
							  new IntUnravelPermute1DTo4D(data,d1,d2,d3,d4,s1,m,s3,s4,e1,e2,e3,e4,dest));
					
				} else if (delta3 >= delta4) {
					
					// Third-axis split; both children keep the first, second and fourth bounds.
					int m = s3+(delta3/2);
					invokeAll(new IntUnravelPermute1DTo4D(data,d1,d2,d3,d4,s1,s2,s3,s4,e1,e2,m,e4,dest),
							  new IntUnravelPermute1DTo4D(data,d1,d2,d3,d4,s1,s2,m,s4,e1,e2,e3,e4,dest));
					
				} else {
					
					// Fourth-axis split, taken only when that axis is strictly the longest.
					int m = s4+(delta4/2);
					invokeAll(new IntUnravelPermute1DTo4D(data,d1,d2,d3,d4,s1,s2,s3,s4,e1,e2,e3,m,dest),
							  new IntUnravelPermute1DTo4D(data,d1,d2,d3,d4,s1,s2,s3,m,e1,e2,e3,e4,dest));
					
				}
			}
		}
	}
	
	static class FloatUnravel1DTo2D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int sD1;
		final int eD1;
		final float[] data;
		final float[][] dest;
		
		FloatUnravel1DTo2D(float[] data, int d1, int d2, int sD1, int eD1, float[][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Float 2D task, halving rows until a piece is a single row or below the threshold.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new FloatUnravel1DTo2D(data,d1,d2,sD1,m,dest),
						  new FloatUnravel1DTo2D(data,d1,d2,m,eD1,dest));
				
			} else
				
				unravel(data,d1,d2,sD1,eD1,dest);
		}
	}
	
	static class FloatUnravelPermute1DTo2D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int sD1;
		final int eD1;
		final float[] data;
		final float[][] dest;
		
		FloatUnravelPermute1DTo2D(float[] data, int d1, int d2, int sD1, int eD1, float[][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Transposed float case with the same row halving.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new FloatUnravelPermute1DTo2D(data,d1,d2,sD1,m,dest),
						  new FloatUnravelPermute1DTo2D(data,d1,d2,m,eD1,dest));
				
			} else
				
				unravelPermute(data,d1,d2,sD1,eD1,dest);
		}
	}
	
	static class DoubleUnravel1DTo2D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int sD1;
		final int eD1;
		final double[] data;
		final double[][] dest;
		
		DoubleUnravel1DTo2D(double[] data, int d1, int d2, int sD1, int eD1, double[][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Double 2D task with the same row-halving rule as the other 2D tasks.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new DoubleUnravel1DTo2D(data,d1,d2,sD1,m,dest),
						  new DoubleUnravel1DTo2D(data,d1,d2,m,eD1,dest));
				
			} else
				
				unravel(data,d1,d2,sD1,eD1,dest);
		}
	}
	
	static class DoubleUnravelPermute1DTo2D extends RecursiveAction {
		
		final int d1;
		final int d2;
		final int sD1;
		final int eD1;
		final double[] data;
		final double[][] dest;
		
		DoubleUnravelPermute1DTo2D(double[] data, int d1, int d2, int sD1, int eD1, double[][] dest) {
			this.data = data;
			this.d1 = d1;
			this.d2 = d2;
			this.sD1 = sD1;
			this.eD1 = eD1;
			this.dest = dest;
		}
		
		/**
		 * Transposed double case; the leaves hand their row range to the permuting serial loop.
		 */
		protected void compute() {
			
			int diff = eD1-sD1;
			int len = d2*(eD1-sD1);
			
			if (diff > 1 && len >= splitThreshold) {
				
				int m = sD1+(diff/2);
				invokeAll(new DoubleUnravelPermute1DTo2D(data,d1,d2,sD1,m,dest),
						  new DoubleUnravelPermute1DTo2D(data,d1,d2,m,eD1,dest));
				
			} else
				
				unravelPermute(data,d1,d2,sD1,eD1,dest);
		}
	}
}
