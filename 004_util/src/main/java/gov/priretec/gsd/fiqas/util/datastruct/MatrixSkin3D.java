package gov.priretec.gsd.fiqas.util.datastruct;

import java.util.Arrays;

/**
 * <p>
 * This is a wrapper for a three dimensional matrices of
 * a <tt>double[][][]</tt> primative. It may cover the whole backing array or
 * only a rectangular block of it.
 * </p>
 * 
 */
public class MatrixSkin3D implements MatrixSkin<double[][][]> {

	private final double[][][] data;
	private final int s1;
	private final int s2;
	private final int s3;
	private final int l1;
	private final int l2;
	private final int l3;

	/**
	 * <p>
	 * Matrix wrapping the whole of a 3 dimensional matrix.
	 * </p>
	 * 
	 */
	public MatrixSkin3D(double[][][] data) {
		// Sizes come from the first row and first column only, so a ragged array is measured by
		// its first elements; the general constructor then checks the other rows.
		this(data, 0, 0, 0, data.length, data[0].length, data[0][0].length);
	}

	/**
	 * Matrix wrapping 3 dimensional matrices. Constructor which defines the
	 * bounds for the top left most corner of the matrix for the data to be
	 * wrapped. Invalid bounds leave the wrapper empty.
	 * 
	 * @param data
	 *            - The matrix to be wrapped.
	 * @param startD1
	 *            - The starting index, inclusive, of the first demension.
	 * @param startD2
	 *            - The starting index, inclusive, of the second demension.
	 * @param startD3
	 *            - The starting index, inclusive, of the third demension.
	 * @param lengthD1
	 *            - The length of the first demension.
	 * @param lengthD2
	 *            - The length of the second demension.
	 * @param lengthD3
	 *            - The length of the third demension.
	 */
	public MatrixSkin3D(double[][][] data, int startD1, int startD2, int startD3,
			int lengthD1, int lengthD2, int lengthD3)
	{
		// Any rejected bound leaves data null and every length zero, so getSize is 0 and setValues
		// and fill(double) loop over nothing.
		if (data == null || startD1 < 0 || startD2 < 0 ||
				lengthD1 <= 0 || lengthD2 <= 0 || startD1 > data.length -
				lengthD1)
		{
			this.data = null;
			this.s1 = 0;
			this.s2 = 0;
			this.s3 = 0;
			this.l1 = 0;
			this.l2 = 0;
			this.l3 = 0;
		}
		else {
			boolean valid = true;
			outer:
			for (int i = 0; i < lengthD1; i++)
				if (data[i] == null || startD2 > data[i].length - lengthD2) {
					valid = false;
					break;
				}
				else
					for (int j = 0; j < lengthD2; j++) {
						if (data[i][j] == null || startD3 > data[i][j].length -
							lengthD3)
						{
							valid = false;
							break outer;
						}
					}
			if (valid) {
				this.data = data;
				s1 = startD1;
				s2 = startD2;
				s3 = startD3;
				l1 = lengthD1;
				l2 = lengthD2;
				l3 = lengthD3;
			}
			else {
				this.data = null;
				this.s1 = 0;
				this.s2 = 0;
				this.s3 = 0;
				this.l1 = 0;
				this.l2 = 0;
				this.l3 = 0;
			}
		}
	}

	@Override
	public MatrixSkin3D copy() {
		// The copy starts at index zero and has exactly l1 by l2 by l3 elements, so writes to it
		// never reach this skin's backing array.
		double[][][] data = new double[l1][l2][];
		for (int i = 0; i < l1; i++)
			for (int j = 0; j < l2; j++)
				data[i][j] = Arrays.copyOfRange(this.data[s1 + i][s2 + j], s3, s3 +
					l3);
		return new MatrixSkin3D(data);
	}

	@Override
	public MatrixSkin3D newInstance() {
		return MatrixSkin3D.newInstance(this);
	}

	@Override
	public MatrixSkin3D newInstance(int... dims) {
		final double[][][] data = new double[dims[0]][dims[1]][dims[2]];
		return new MatrixSkin3D(data);
	}

	public static MatrixSkin3D newInstance(MatrixSkin3D ms) {
		// The result has a new zeroed array shaped like this skin's whole backing array, measured
		// from its first row, and keeps the same window offsets and lengths.
		final double[][][] data = new double[ms.data.length][ms.data[0].length][ms.data[0][0].length];
		return new MatrixSkin3D(data, ms.s1, ms.s2, ms.s3, ms.l1, ms.l2, ms.l3);
	}

	public boolean overlap(MatrixSkin<double[][][]> matrix) {
		System.err.println("MatrixSkin3D.overlap: function not yet implemented");
		return true;
	}

	@Override
	public int[] getDims() {
		return new int[] { l1, l2, l3 };
	}

	@Override
	public int getNumDims() {
		return 3;
	}

	@Override
	public int getSize() {
		return l1 * l2 * l3;
	}

	@Override
	public int getSize(int dim) {
		if (dim == 0)
			return l1;
		else if (dim == 1)
			return l2;
		else if (dim == 2)
			return l3;
		return 0;
	}

	@Override
	public double getValue(int absIndex) {
		return getValue(getIndices(absIndex));
	}

	@Override
	public double getValue(int... indices) {
		// A single index is read as an absolute index, the same as getValue(int).
		if (indices.length == 1)
			return getValue(indices[0]);
		if (!indicesValid(indices))
			throw new ArrayIndexOutOfBoundsException();
		return data[s1 + indices[0]][s2 + indices[1]][s3 + indices[2]];
	}

	@Override
	public void setValue(int absIndex, double value) {
		setValue(getIndices(absIndex), value);
	}

	@Override
	public void setValue(int[] indices, double value) {
		if (!indicesValid(indices))
			throw new ArrayIndexOutOfBoundsException("At: " + indices[0] + "," +
				indices[1] + ", " + indices[2]);
		data[s1 + indices[0]][s2 + indices[1]][s3 + indices[2]] = value;
	}

	@Override
	public void setValues(double[] values) {
		// Values beyond getSize() are ignored.
		final int len = Math.min(getSize(), values.length);
		for (int i = 0; i < len; i++)
			setValue(i, values[i]);
	}

	@Override
	public void setValues(int absIndex, double[] values) {
		// Writing stops at the end of the view, so surplus values are dropped.
		final int len = Math.min(getSize() - absIndex, values.length);
		for (int i = 0; i < len; i++)
			setValue(absIndex + i, values[i]);
	}

	@Override
	public void addToValue(int absIndex, double value) {
		addToValue(getIndices(absIndex), value);
	}

	@Override
	public void addToValue(int[] indices, double value) {
		if (!indicesValid(indices))
			throw new ArrayIndexOutOfBoundsException("At: " + indices[0] + "," +
				indices[1] + ", " + indices[2]);
		data[s1 + indices[0]][s2 + indices[1]][s3 + indices[2]] += value;
	}

	/**
	 * Absolute indices are row-major with the third index varying fastest, e.g. l2=3, l3=4,
	 * absIndex 17 gives idx 4 and {1, 1, 1}, since 1*12 + 1*4 + 1 = 17.
	 */
	private int[] getIndices(int absIndex) {
		final int idx = absIndex / l3;
		return new int[] { idx / l2, idx % l2, absIndex % l3 };
	}

	@Override
	public double[][][] copyOfData() {
		final double[][][] a = new double[l1][l2][];
		for (int i = 0; i < l1; i++)
			for (int j = 0; j < l2; j++)
				a[i][j] = Arrays.copyOfRange(data[s1 + i][s2 + j], s3, s3 + l3);
		return a;
	}

	@Override
	public double[][][] getData() {
		// The backing array itself is returned only when the view covers all of it. Otherwise a
		// copy is returned, and writes to that copy do not reach the skin.
		if (s1 == 0 && s2 == 0 && s3 == 0 && l1 == data.length &&
			l2 == data[0].length && l3 == data[0][0].length)
			return data;
		return copyOfData();
	}

	@Override
	public double[][][] getBackingData() {
		return data;
	}

	@Override
	public boolean shareData(MatrixSkin<double[][][]> ms) {
		return shareData((MatrixSkin3D)ms);
	}

	/**
	 * Returns true only when both skins use the same backing array and their ranges intersect in
	 * all three dimensions, e.g. s1=2, l1=3 against ms.s1=5 gives deltaS1 -3, and 3 >= 3 means
	 * they are disjoint.
	 */
	public boolean shareData(MatrixSkin3D ms) {
		if (data != ms.getBackingData())
			return false;
		// If one starts before the other
		int deltaS1 = s1 - ms.s1;
		if (deltaS1 < 0) {
			if (-deltaS1 >= l1)
				return false;
		}
		else if (deltaS1 >= ms.l1)
			return false;
		int deltaS2 = s2 - ms.s2;
		if (deltaS2 < 0) {
			if (-deltaS2 >= l2)
				return false;
		}
		else if (deltaS2 >= ms.l2)
			return false;
		int deltaS3 = s3 - ms.s3;
		if (deltaS3 < 0) {
			if (-deltaS3 >= l3)
				return false;
		}
		else if (deltaS3 >= ms.l3)
			return false;
		return true;
	}

	@Override
	public void fill(double value) {
		for (int i = s1; i < s1 + l1; i++)
			for (int j = s2; j < s2 + l2; j++)
				Arrays.fill(data[i][j], s3, s3 + l3, value);
	}

	@Override
	public void fill(int fromAbsIndex, int toAbsIndex, double value) {
		for (int i = fromAbsIndex; i < toAbsIndex; i++)
			setValue(i, value);
	}

	/**
	 * Bounds are checked against the view, not the backing array, and s1..s3 are added afterwards
	 * by the callers.
	 */
	private boolean indicesValid(int[] indices) {
		final int index1 = indices[0];
		final int index2 = indices[1];
		final int index3 = indices[2];
		if (index1 < 0 || index2 < 0 || index1 >= l1 || index2 >= l2 || index3 <
			0 || index3 >= l3)
		{
			return false;
		}
		return true;
	}

}
