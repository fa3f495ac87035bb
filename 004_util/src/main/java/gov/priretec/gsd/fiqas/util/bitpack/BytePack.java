/*
 * Converts 2-D float or double grids to bytes using a linear scale and offset, and converts byte
 * grids back to doubles. Each public pack overload fills in defaults and ends at the six-argument
 * pack. That method picks a NaN-testing or equality-testing core and a straight or transposed
 * ([d2][d1]) layout. Only the float path with a non-NaN fill runs on the shared static
 * ForkJoinPool through BP_2D_Float; every other path loops on the calling thread. Missing cells
 * become destFill, -128 by default, and unpack turns that byte back into NaN when a fill is
 * configured.
 */
package gov.priretec.gsd.fiqas.util.bitpack;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;

/*
 Used to convert float data to byte-sized data.
 */

public class BytePack {
	/**
	 * Byte written for missing cells. When scaleOffsetFill[2] isn't NaN, unpack reads this byte
	 * back as NaN, so a real value that rounds to -128 can't be told apart from a missing one.
	 */
	static final byte defaultByteFill = Byte.MIN_VALUE;

	/**
	 * Rounds (v - offset) / scalar to the nearest whole step, then narrows long to int to byte, so
	 * results outside -128..127 wrap rather than clamp. With scalar 0.1 and offset 0, 12.7 gives
	 * 127 but 13.0 gives 130, which wraps to -126. A NaN input rounds to 0.
	 */
	public static byte pack(double v, double scalar, double offset) {
      return (byte) (int) Math.round((v - offset) / scalar);
	}
	/**
	 * Inverse of pack up to rounding: byte 127 with scalar 0.1 and offset 0 gives about 12.7.
	 */
	public static double unpack(double v, double scalar, double offset) {
		return (v * scalar) + offset;
	}
	/**
	 * scaleOffsetFill holds scale, offset and fill in that order. A NaN fill keeps the NaN-testing
	 * cores; otherwise the fill is narrowed to float so it compares against float cells as they
	 * are stored.
	 */
	public static byte[][] pack(float [][] data, double [] scaleOffsetFill, boolean permute) {
		float fill = Float.NaN;
		if (!Double.isNaN(scaleOffsetFill[2])) {
			fill = (float) scaleOffsetFill[2];
		}
		return pack(data, fill, scaleOffsetFill[0], scaleOffsetFill[1], defaultByteFill, permute);
	}
	public static byte [][] pack(float [][] data, double scalar, double offset) {
		// Uses Float.MAX_VALUE as srcFill, so cells equal to it become -128, and NaN cells go
		// through pack and become 0.
		return pack(data, Float.MAX_VALUE, scalar, offset, false);
	}
	public static byte[][] pack(float[][] data, float srcFill, double scalar, double offset) {
		return pack(data, srcFill, scalar, offset, false);
	}
	public static byte[][] pack(float[][] data, float srcFill, double scalar, double offset, boolean permute) {
		// default destFill is Byte.MIN_VALUE (-128)
		return pack(data, srcFill, scalar, offset, defaultByteFill, permute);
	}
	public static byte[][] pack(float [][] data, float srcFill, double scalar, double offset, byte destFill) {
		return pack(data, srcFill, scalar, offset, destFill, false);
	}
	public static byte[][] pack(float [][] data, float srcFill, double scalar, double offset, byte destFill, boolean permute) {
		// NaN never equals itself, so a NaN srcFill is detected with isNaN and routed to cores
		// that test each cell with isNaN, because an == test would never match.
		if (Float.isNaN(srcFill))
			if (permute)
				return packPermuteCore(data, scalar, offset, destFill);
			else
				return packCore(data, scalar, offset, destFill);
		else
			if (permute)
				return packPermuteCore(data, srcFill, scalar, offset, destFill);
			else
				return packCore(data, srcFill, scalar, offset, destFill);
	}
	/**
	 * Transposed output: ans is [d2][d1] and cell [i][j] lands at [j][i]. The width comes from
	 * data[0], so an empty outer array fails there, and every row needs at least data[0].length
	 * entries.
	 */
	private static byte[][] packPermuteCore(float [][] data, double scalar, double offset, byte destFill) {
			int d1 = data.length;
			int d2 = data[0].length;
			byte [][] ans = new byte [d2][d1];
			packPermuteCore(0, d1, data, scalar, offset, destFill, ans);
			return ans;
	}
	/**
	 * Walks source rows from strIdx up to but not including endIdx, so a row range can be handed
	 * to a task; it returns the same dest it was given.
	 */
	private static byte[][] packPermuteCore(int strIdx, int endIdx, float [][] src, double scalar, double offset, byte destFill, byte [][] dest) {
			int d2 = src[0].length;
			for (int i = strIdx; i < endIdx; i++)
				for (int j = 0; j < d2; j++) {
					float v = src[i][j];
					if (Float.isNaN(v))
						dest[j][i] = destFill;
					else
						dest[j][i] = pack(v, scalar, offset);
				}
			return dest;
	}
	private static byte[][] packCore(float [][] data, double scalar, double offset, byte destFill) {
			int d1 = data.length;
			int d2 = data[0].length;
			byte [][] ans = new byte [d1][d2];
			return packCore(0, d1, data, scalar, offset, destFill, ans);
	}
	/**
	 * Same row-range walk as the transposed core but keeps [i][j]; BP_2D_Float calls this when its
	 * fill is NaN.
	 */
	private static byte[][] packCore(int strIdx, int endIdx, float [][] data, double scalar, double offset, byte destFill, byte [][] ans) {
			int d2 = data[0].length;
			for (int i = strIdx; i < endIdx; i++)
				for (int j = 0; j < d2; j++) {
					float v = data[i][j];
					if (Float.isNaN(v))
						ans[i][j] = destFill;
					else
						ans[i][j] = pack(v, scalar, offset);
				}
			return ans;
	}
	private static byte[][] packPermuteCore(float [][] data, float srcFill, double scalar, double offset, byte destFill) {
			int d1 = data.length;
			int d2 = data[0].length;
			byte [][] dest = new byte [d2][d1];
			return packPermuteCore(0, d1, data, srcFill, scalar, offset, destFill, dest);
	}
	/**
	 * Uses an exact float == test, so -0.0 matches a 0.0 fill, while a NaN cell never matches and
	 * packs to 0.
	 */
	private static byte[][] packPermuteCore(int strIdx, int endIdx, float [][] src, float srcFill, double scalar, double offset, byte destFill, byte [][] dest) {
			int d2 = src[0].length;
			for (int i = strIdx; i < endIdx; i++)
				for (int j = 0; j < d2; j++)
					if (src[i][j] == srcFill)
						dest[j][i] = destFill;
					else
						dest[j][i] = pack(src[i][j], scalar, offset);
			return dest;
	}
	private static byte[][] packCore(float [][] data, float srcFill, double scalar, double offset, byte destFill) {
			int d1 = data.length;
			int d2 = data[0].length;
			byte [][] ans = new byte [d1][d2];
			// This is the only pack path that uses bytePackPool. invoke blocks until every row
			// range is written, and the tasks write disjoint rows of ans, so they need no locking.
			bytePackPool.invoke(new BP_2D_Float(data, 0, d1, srcFill, scalar, offset, destFill, ans));
			return ans;
	}
	private static byte[][] packCore(int strIdx, int endIdx, float [][] src, float srcFill, double scalar, double offset, byte destFill, byte [][] dest) {
			int d2 = src[0].length;
			for (int i = strIdx; i < endIdx; i++)
				for (int j = 0; j < d2; j++)
					if (src[i][j] == srcFill)
						dest[i][j] = destFill;
					else
						dest[i][j] = pack(src[i][j], scalar, offset);
			return dest;
	}
/*
 *  double versions
 */
	public static byte[][] pack(double [][] data, double [] scaleOffsetFill, boolean permute) {
		// Same scale, offset and fill layout as the float version, but the fill stays a double
		// with no narrowing.
		Double fill = Double.NaN;
		if (!Double.isNaN(scaleOffsetFill[2])) {
			fill = scaleOffsetFill[2];
		}
		return pack(data, fill.doubleValue(), scaleOffsetFill[0], scaleOffsetFill[1], defaultByteFill, permute);
	}
	public static byte[][] pack(double[][] data, double srcFill, double scalar, double offset) {
		return pack(data, srcFill, scalar, offset, false);
	}
	public static byte[][] pack(double[][] data, double srcFill, double scalar, double offset, boolean permute) {
		// default destFill is Byte.MIN_VALUE (-128)
		return pack(data, srcFill, scalar, offset, defaultByteFill, permute);
	}
	public static byte[][] pack(double [][] data, double srcFill, double scalar, double offset, byte destFill) {
		return pack(data, srcFill, scalar, offset, destFill, false);
	}
	public static byte[][] pack(double [][] data, double srcFill, double scalar, double offset, byte destFill, boolean permute) {
		// Same dispatch as the float version, but every double core runs on the calling thread.
		if (Double.isNaN(srcFill))
			if (permute)
				return packPermuteCore(data, scalar, offset, destFill);
			else
				return packCore(data, scalar, offset, destFill);
		else
			if (permute)
				return packPermuteCore(data, srcFill, scalar, offset, destFill);
			else
				return packCore(data, srcFill, scalar, offset, destFill);
	}
	private static byte[][] packPermuteCore(double [][] data, double scalar, double offset, byte destFill) {
			int d1 = data.length;
			int d2 = data[0].length;
			byte [][] ans = new byte [d2][d1];
			packPermuteCore(0, d1, data, scalar, offset, destFill, ans);
			return ans;
	}
	/**
	 * Mirrors the float transposed NaN core with double cells.
	 */
	private static byte[][] packPermuteCore(int strIdx, int endIdx, double [][] src, double scalar, double offset, byte destFill, byte [][] dest) {
			int d2 = src[0].length;
			for (int i = strIdx; i < endIdx; i++)
				for (int j = 0; j < d2; j++) {
					double v = src[i][j];
					if (Double.isNaN(v))
						dest[j][i] = destFill;
					else
						dest[j][i] = pack(v, scalar, offset);
				}
			return dest;
	}
	private static byte[][] packCore(double [][] data, double scalar, double offset, byte destFill) {
			int d1 = data.length;
			int d2 = data[0].length;
			byte [][] ans = new byte [d1][d2];
			return packCore(0, d1, data, scalar, offset, destFill, ans);
	}
	private static byte[][] packCore(int strIdx, int endIdx, double [][] data, double scalar, double offset, byte destFill, byte [][] ans) {
			int d2 = data[0].length;
			for (int i = strIdx; i < endIdx; i++)
				for (int j = 0; j < d2; j++) {
					double v = data[i][j];
					if (Double.isNaN(v))
						ans[i][j] = destFill;
					else
						ans[i][j] = pack(v, scalar, offset);
				}
			return ans;
	}
	private static byte[][] packPermuteCore(double [][] data, double srcFill, double scalar, double offset, byte destFill) {
			int d1 = data.length;
			int d2 = data[0].length;
			byte [][] dest = new byte [d2][d1];
			return packPermuteCore(0, d1, data, srcFill, scalar, offset, destFill, dest);
	}
	private static byte[][] packPermuteCore(int strIdx, int endIdx, double [][] src, double srcFill, double scalar, double offset, byte destFill, byte [][] dest) {
			int d2 = src[0].length;
			for (int i = strIdx; i < endIdx; i++)
				for (int j = 0; j < d2; j++)
					if (src[i][j] == srcFill)
						dest[j][i] = destFill;
					else
						dest[j][i] = pack(src[i][j], scalar, offset);
			return dest;
	}
	private static byte[][] packCore(double [][] data, double srcFill, double scalar, double offset, byte destFill) {
			int d1 = data.length;
			int d2 = data[0].length;
			byte [][] ans = new byte [d1][d2];
			return packCore(0, d1, data, srcFill, scalar, offset, destFill, ans);
	}
	/**
	 * Sequential counterpart of the float fork-join path; packCore covers the whole grid in one
	 * call.
	 */
	private static byte[][] packCore(int strIdx, int endIdx, double [][] src, double srcFill, double scalar, double offset, byte destFill, byte [][] dest) {
			int d2 = src[0].length;
			for (int i = strIdx; i < endIdx; i++)
				for (int j = 0; j < d2; j++)
					if (src[i][j] == srcFill)
						dest[i][j] = destFill;
					else
						dest[i][j] = pack(src[i][j], scalar, offset);
			return dest;
	}

/*
 *   Unpack
 */
	public static double [][] unpack(byte [] data, int d1, int d2,double [] scaleOffsetFill, boolean permute) {
		// data is the grid flattened row by row, so cell (i, j) is read at i*d2 + j and data needs
		// at least d1*d2 bytes. A NaN fill slot means no byte is treated as missing; otherwise
		// only the byte -128 becomes NaN, whatever number is in scaleOffsetFill[2].
		if (Double.isNaN(scaleOffsetFill[2]))
			if (permute)
				return byteUnPackPermute(data, d1, d2, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
			else
				return byteUnNanPack(data, d1, d2, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
		else
			if (permute)
				return byteUnPackPermute(data, d1, d2, defaultByteFill, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
			else
				return byteUnPack(data, d1, d2, defaultByteFill, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
	}
	public static double [][] byteUnPack(byte [][] data, double [] scaleOffsetFill, boolean permute) {
		// Same choice as the flat unpack, but for a byte[][] grid whose shape comes from
		// data.length and data[0].length; permute gives [d2][d1].
		if (Double.isNaN(scaleOffsetFill[2]))
			if (permute)
				return byteUnPackPermute(data, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
			else
				return byteUnNanPack(data, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
		else
			if (permute)
				return byteUnPackPermute(data, defaultByteFill, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
			else
				return byteUnPack(data, defaultByteFill, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
	}
	private static double[][] byteUnPackPermute(byte [] data, int d1, int d2, double scalar, double offset, double destFill) {
			double [][] ans = new double [d2][d1];
			// idx advances with j and carries over between rows, which walks the flat array in row
			// order; for example, d2 = 3 puts cell (1, 0) at idx 3.
			for (int i = 0,idx = 0; i < d1; i++)
				for (int j = 0; j < d2; j++,idx++)
					ans[j][i] = (data[idx] * scalar) + offset;
			return ans;
	}
	private static double[][] byteUnNanPack(byte [] data, int d1, int d2, double scalar, double offset, double destFill) {
			double [][] ans = new double [d1][d2];
		for (int i = 0,idx = 0; i < d1; i++)
				for (int j = 0; j < d2; j++,idx++)
					ans[i][j] = (data[idx] * scalar) + offset;
			return ans;
	}
	private static double[][] byteUnPackPermute(byte[] data, int d1, int d2, byte srcFill, double scalar, double offset, double destFill) {
			double [][] ans = new double [d2][d1];
			for (int i = 0,idx=0; i < d1; i++)
				for (int j = 0; j < d2; j++,idx++) {
					byte v = data[idx];
					// A matching byte becomes destFill, which is NaN when called from unpack. Any
					// other byte is scaled: -127 with scalar 0.1 and offset 0 gives about -12.7.
					if (v == srcFill)
						ans[j][i] = destFill;
					else
						ans[j][i] = (v * scalar) + offset;
				}
			return ans;
	}
	private static double[][] byteUnPack(byte[] data, int d1, int d2, byte srcFill, double scalar, double offset, double destFill) {
		double [][] ans = new double [d1][d2];
		for (int i = 0,idx=0; i < d1; i++)
			for (int j = 0; j < d2; j++,idx++) {
				byte v = data[idx];
				if (v == srcFill)
					ans[i][j] = destFill;
				else
					ans[i][j] = (v * scalar) + offset;
			}
		return ans;
	}
	private static double[][] byteUnPackPermute(byte[][] data, double scalar, double offset, double destFill) {
			int d1 = data.length;
			int d2 = data[0].length;
			double [][] ans = new double [d2][d1];
			for (int i = 0; i < d1; i++)
				for (int j = 0; j < d2; j++)
						ans[j][i] = (data[i][j] * scalar) + offset;
			return ans;
	}
	private static double[][] byteUnNanPack(byte[][] data, double scalar, double offset, double destFill) {
			int d1 = data.length;
			int d2 = data[0].length;
			double [][] ans = new double [d1][d2];
			for (int i = 0; i < d1; i++)
				for (int j = 0; j < d2; j++)
					ans[i][j] = (data[i][j] * scalar) + offset;
			return ans;
	}
	private static double[][] byteUnPackPermute(byte[][] data, byte srcFill, double scalar, double offset, double destFill) {
			int d1 = data.length;
			int d2 = data[0].length;
			double [][] ans = new double [d2][d1];
			for (int i = 0; i < d1; i++)
				for (int j = 0; j < d2; j++) {
					if (data[i][j] == srcFill)
						ans[j][i] = destFill;
					else
						ans[j][i] = (data[i][j] * scalar) + offset;
				}
		return ans;
	}
	private static double[][] byteUnPack(byte[][] data, byte srcFill, double scalar, double offset, double destFill) {
			int d1 = data.length;
			int d2 = data[0].length;
			double [][] ans = new double [d1][d2];
			for (int i = 0; i < d1; i++)
				for (int j = 0; j < d2; j++) {
					if (data[i][j] == srcFill)
						ans[i][j] = destFill;
					else
						ans[i][j] = (data[i][j] * scalar) + offset;
				}
			return ans;
	}
	
	
	public static void bytePack(double[] src, int srcStrIdx, int srcLen, double srcFill, 
			double scalar, double offset, byte destFill, int destStrIdx, int destStride, byte[] dest) {
	}
	
	public static void byteUnpack(double[] src, int srcStrIdx, int srcStride, double srcFill, 
			double scalar, double offset, byte destFill, int destStrIdx, int len, byte[] dest) {
	}
	
	/**
	 * Replaces the pool for every later float pack with a non-NaN fill, across the whole process;
	 * the previous pool isn't shut down here.
	 */
	public static void setForkJoinPool(ForkJoinPool fjp) {
		bytePackPool = fjp;
	}

	/**
	 * Shared by every caller and created when the class initializes.
	 */
	static ForkJoinPool bytePackPool = new ForkJoinPool();

	/**
	 * Count below which a task works on its range directly instead of splitting; all three task
	 * types read it.
	 */
	static int splitThreshold = 500;

	/**
	 * Fork-join task that reads a 1-D double source contiguously and writes dest with a stride. It
	 * halves the element count until a part is below splitThreshold, then hands that part to
	 * bytePack.
	 */
	static class BPD1D extends RecursiveAction {
		final double [] src;
		final int srcStrIdx, destStrIdx, destStride, len;
		final double srcFill, scalar, offset;
		final byte destFill;
		final byte [] dest;
		
		BPD1D(double [] src, int srcStrIdx, int srcLen, double srcFill, 
				double scalar, double offset, byte destFill, int destStrIdx, int destStride, byte [] dest) {
			this.src = src;
			this.srcStrIdx = srcStrIdx;
			this.len = srcLen;
			this.srcFill =  srcFill;
			this.destFill = destFill;
			this.scalar = scalar;
			this.offset = offset;
			this.destStrIdx = destStrIdx;
			this.destStride = destStride;
			this.dest = dest;
		}
		@Override
		protected void compute() {
			if (len < splitThreshold)
				bytePack(src, srcStrIdx, len, srcFill, scalar, offset, destFill, destStrIdx, destStride, dest);
			else {
				// len1 is len / 2 and len2 takes the odd element, so len 1001 splits into 500 and
				// 501. The second half starts len1 elements later in src and destStride * len1
				// slots later in dest.
				int len1 = len >>> 1;
				int len2 = len - len1;
				int srcStrIdx2 = srcStrIdx + len1;
				int destStrIdx2 = destStrIdx + (destStride * len1);
				invokeAll(new BPD1D(src, srcStrIdx, len1, srcFill, scalar, offset, destFill, destStrIdx, destStride, dest),
						  new BPD1D(src, srcStrIdx2, len2, srcFill, scalar, offset, destFill, destStrIdx2, destStride, dest));
			}
		}
	}
	/**
	 * Mirror of BPD1D with the stride on the source side and a contiguous destination; leaves go
	 * to byteUnpack.
	 */
	static class BUD1D extends RecursiveAction {
		final double [] src;
		final int srcStrIdx, srcStride, destStrIdx, len;
		final double srcFill, scalar, offset;
		final byte destFill;
		final byte [] dest;

		BUD1D(double [] src, int srcStrIdx, int srcStride, double srcFill,
				double scalar, double offset, byte destFill, int destStrIdx, int len, byte [] dest) {
			this.src = src;
			this.srcStrIdx = srcStrIdx;
			this.srcStride = srcStride;
			this.srcFill =  srcFill;
			this.destFill = destFill;
			this.scalar = scalar;
			this.offset = offset;
			this.destStrIdx = destStrIdx;
			this.len = len;
			this.dest = dest;
		}
		@Override
		protected void compute() {
			if (len < splitThreshold)
				byteUnpack(src, srcStrIdx, srcStride, srcFill, scalar, offset, destFill, destStrIdx, len, dest);
			else {
				int len1 = len >>> 1;
				int len2 = len - len1;
				// The source offset scales by srcStride and the dest offset by one per element:
				// with srcStride 4 and len 1000, the second half starts 2000 into src and 500 into
				// dest.
				int srcStrIdx2 = srcStrIdx + (srcStride * len1);
				int destStrIdx2 = destStrIdx + len1;
				invokeAll(new BUD1D(src, srcStrIdx, srcStride, srcFill, scalar, offset, destFill, destStrIdx, len1, dest),
						  new BUD1D(src, srcStrIdx2, srcStride, srcFill, scalar, offset, destFill, destStrIdx2, len2, dest));
			}
		}
	}
	/**
	 * Row-range task behind packCore: strIdx..endIdx are rows of src, and d2 is the row width read
	 * from src[0] at construction.
	 */
	static class BP_2D_Float extends RecursiveAction {
	    final float [][] src;
	    final int strIdx, endIdx, d2;
	    final float srcFill;
	    final double scalar, offset;
	    final byte destFill;
	    final byte [][] dest;

	    BP_2D_Float(float [][] src, int strIdx, int endIdx, float srcFill, double scalar, double offset, byte destFill, byte [][] dest) {
	    	this.src = src;
	    	this.dest = dest;
	    	this.strIdx = strIdx;
	    	this.endIdx = endIdx;
	    	this.srcFill = srcFill;
	    	this.destFill = destFill;
	    	this.scalar = scalar;
	    	this.offset = offset;
			d2 = src[0].length;
	    }
		@Override
		protected void compute() {
			// split the rows in half until the block is small enough to pack directly
			if (endIdx - strIdx <= 1 || d2 * (endIdx - strIdx) < splitThreshold) {
				// Tests for NaN again so the task also handles a NaN fill, although packCore only
				// starts it with a non-NaN fill.
				if (Float.isNaN(srcFill))
					packCore(strIdx, endIdx, src, scalar, offset, destFill, dest);
				else
					packCore(strIdx, endIdx, src, srcFill, scalar, offset, destFill, dest);
			}
			else {
				// Integer midpoint; for an odd count the upper half gets the extra row, so rows
				// 0..5 split into 0..2 and 2..5.
				int idx = strIdx + ((endIdx - strIdx) / 2);
				invokeAll(new BP_2D_Float(src, strIdx, idx, srcFill, scalar, offset, destFill, dest),
						new BP_2D_Float(src, idx, endIdx, srcFill, scalar, offset, destFill, dest));
			}
		}
	}
}
