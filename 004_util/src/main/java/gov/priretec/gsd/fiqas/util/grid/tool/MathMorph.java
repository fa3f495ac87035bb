package gov.priretec.gsd.fiqas.util.grid.tool;

/**
 * Binary mathematical morphology with a disk (the {@link RadialHood} of the
 * radius) as structuring element. Cells outside the grid are ignored: a cell
 * is dilated if any cell of its disk inside the grid is set, and eroded
 * unless every cell of its disk inside the grid is set.
 */
public class MathMorph {

	/**
	 * Dilates src by a disk.
	 * 
	 * @param src
	 *            the grid [x][y].
	 * @param radius
	 *            disk radius in cells.
	 * @param dest
	 *            receives the result (at least the size of src), or null to
	 *            allocate one.
	 * @return dest.
	 */
	public static boolean[][] dilate(boolean[][] src, int radius, boolean[][] dest) {
		return morph(src, radius, dest, true);
	}

	/**
	 * Erodes src by a disk.
	 * 
	 * @param src
	 *            the grid [x][y].
	 * @param radius
	 *            disk radius in cells.
	 * @param dest
	 *            receives the result (at least the size of src), or null to
	 *            allocate one.
	 * @return dest.
	 */
	public static boolean[][] erode(boolean[][] src, int radius, boolean[][] dest) {
		return morph(src, radius, dest, false);
	}

	/*
	 * The disk is cut into rows dy with half widths halfWidth[dy]; a count of
	 * the cells equal to value along x in each row tells in O(1) whether a row
	 * of the disk holds one. Dilation looks for a set cell, erosion for an
	 * unset one.
	 */
	private static boolean[][] morph(boolean[][] src, int radius, boolean[][] dest, boolean value) {
		int width = src.length;
		int height = src[0].length;
		if (dest == null) {
			dest = new boolean[width][height];
		}

		int maxDy = 0;
		for (int[] off : RadialHood.getOffsets(radius)) {
			maxDy = Math.max(maxDy, Math.abs(off[1]));
		}
		int[] halfWidth = new int[2 * maxDy + 1];
		for (int[] off : RadialHood.getOffsets(radius)) {
			int i = off[1] + maxDy;
			halfWidth[i] = Math.max(halfWidth[i], Math.abs(off[0]));
		}

		// count[x][y] = number of cells src[0..x-1][y] equal to value
		int[][] count = new int[width + 1][height];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				count[x + 1][y] = count[x][y] + (src[x][y] == value ? 1 : 0);
			}
		}

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				boolean found = false;
				for (int dy = -maxDy; dy <= maxDy && !found; dy++) {
					int yy = y + dy;
					if (yy < 0 || yy >= height) {
						continue;
					}
					int hw = halfWidth[dy + maxDy];
					int x1 = Math.max(0, x - hw);
					int x2 = Math.min(width, x + hw + 1);
					found = count[x2][yy] - count[x1][yy] > 0;
				}
				dest[x][y] = found == value;
			}
		}
		return dest;
	}
}
