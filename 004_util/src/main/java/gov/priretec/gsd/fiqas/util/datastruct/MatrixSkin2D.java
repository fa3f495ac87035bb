/*
 * Views a rectangular block of an array of double rows: l1 rows starting at row s1, and in each
 * row l2 columns starting at column s2. Two-index access checks the pair against the view's
 * lengths and then shifts it by (s1, s2). Single-index access first splits the index row-major
 * through getIndices, so index 0 is the top-left cell and index l2 starts the second row. The
 * sub-view constructor and newInstance(data, scope) reuse the backing arrays, so their writes are
 * seen by other views of the same cells. A failed construction check leaves a null backing store
 * with every bound 0.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

/** Dimension-restricted MatrixSkin implementation, 2D.
 *  <p>
 *  This enables some functional implementation and performance optimization.
 *  <p>
 *  @see        MatrixSkin
 */
public class MatrixSkin2D
implements MatrixSkin<double[][]>
{
    private final double[][] data;
    private final int s1, s2, l1, l2;

    public MatrixSkin2D(double[][] data)
    {
        // The column length comes from row 0, so this needs a non-empty array whose first row is
        // not null.
        this(data, 0, 0, data.length, data[0].length);
    }

    public MatrixSkin2D(MatrixSkin2D ms, int startD1, int startD2, int lengthD1, int lengthD2)
    {
        // As in the 1D case, starts are relative to the parent and lengths are clamped to the
        // parent's lengths; the final check is against the whole array.
        this(ms.data, startD1 + ms.s1, startD2 + ms.s2, Math.min(lengthD1, ms.l1), Math.min(lengthD2, ms.l2));
    }

    public MatrixSkin2D(double[][] data, int startD1, int startD2, int lengthD1, int lengthD2)
    {
        if ( data != null
        &&   startD1 >= 0
        &&   startD2 >= 0
        &&   lengthD1 > 0
        &&   lengthD2 > 0
        &&   startD1 <= (data.length - lengthD1) )
        {
            // A null row, or a row too short to hold lengthD2 columns from startD2, makes the
            // whole view invalid.
            boolean valid = true;
            // check each row and ensure that sub-rows are valid.
            // if there's a start/len defined, but sub-rows aren't valid, then array is considered invalid.
            for (int i=0; i<lengthD1; ++i)
            {
                if ( data[i] == null
                || ( startD2 > data[i].length - lengthD2 ) )
                {
                    valid = false;
                    break;
                }
            }

            if (valid)
            {
                this.data = data;
                s1 = startD1;
                s2 = startD2;
                l1 = lengthD1;
                l2 = lengthD2;
                // The return skips the invalid-view assignments below, since each final field may
                // be assigned only once on any path.
                return;
            }
        }
        this.data = null;
        l1 = l2 = s1 = s2 = 0;
    }

    @Override
    public MatrixSkin2D copy()
    {
        // Builds a compact l1 by l2 copy of just the viewed block, owned by the new skin.
        double[][] data = new double[l1][];
        for (int i=0; i<l1; ++i)
        {
            data[i] = java.util.Arrays.copyOfRange(this.data[s1 + i], s2, s2 + l2);
        }
        return new MatrixSkin2D(data);
    }


    /** Return a MatrixSkin over a new, zeroed backing-store the size of this
    *  MatrixSkin's backing-store.
    */
    public MatrixSkin2D newInstance()
    {
        return newInstance(this);
    }

    @Override
    public MatrixSkin2D newInstance(int... dims)
    {
        double[][] data = new double[dims[0]][dims[1]];
        return new MatrixSkin2D (data);
    }


    /**
     * Allocates a zeroed store sized like the whole backing array, with every row as long as row
     * 0, and returns a full view of it, so start offsets are not kept.
     */
    public static MatrixSkin2D newInstance(MatrixSkin2D ms)
    {
        double[][] data = new double[ms.data.length][ms.data[0].length];
        return new MatrixSkin2D(data);
    }

    /**
     * Uses the first skin's arrays with the second skin's starts and lengths, re-checked against
     * those arrays. Example: a scope at (1,2) with lengths (3,4) views rows 1 to 3 and columns 2
     * to 5 of the first skin's data.
     */
    public static MatrixSkin2D newInstance(MatrixSkin2D dataMatrixSkin, MatrixSkin2D scopeMatrixSkin)
    {
        return new MatrixSkin2D(dataMatrixSkin.data, scopeMatrixSkin.s1, scopeMatrixSkin.s2, scopeMatrixSkin.l1, scopeMatrixSkin.l2);
    }


    @Override
    public int[] getDims()
    {
        return new int[]{ l1, l2 };
    }

    @Override
    public int getNumDims()
    {
        return 2;
    }

    @Override
    public int getSize()
    {
        // Counts the cells in the view, not in the backing store.
        return l1 * l2;
    }

    @Override
    public int getSize(int dim)
    {
        if (dim==0) return l1;
        if (dim==1) return l2;
        return 0;
    }

    @Override
    public double getValue(int absIndex)
    {
        // Example: with l2 = 4, index 9 maps to row 2, column 1. getIndices returns two entries,
        // so the call reaches the two-index branch and does not loop back here.
        return getValue(getIndices(absIndex));
    }

    @Override
    public double getValue(int... indices)
    {
        // A single-entry array is treated as a row-major view index.
        if (indices.length==1)
        {
            return getValue(indices[0]);
        }

        // Only the first two entries are checked and used.
        if (!indicesValid(indices))
        {
            throw new ArrayIndexOutOfBoundsException("At: " + indices[0] + "," + indices[1]);
        }
        return data[s1 + indices[0]][s2 + indices[1]];
    }

    @Override
    public void setValue(int absIndex, double value)
    {
        setValue(getIndices(absIndex), value);
    }

    @Override
    public void setValue(int[] indices, double value)
    {
        if (!indicesValid(indices))
        {
            throw new ArrayIndexOutOfBoundsException("At: " + indices[0] + "," + indices[1]);
        }
        data[s1 + indices[0]][s2 + indices[1]] = value;
    }

    @Override
    public void setValues(double[] values)
    {
        // Each cell goes through the row-major mapping and the bounds check. Example: a 2 by 3
        // view given 4 values fills row 0 and the first cell of row 1.
        int len = Math.min (getSize(), values.length);
        for (int i=0; i<len; i++)
        {
            setValue(i, values[i]);
        }
    }

    @Override
    public void setValues(int absIndex, double[] values)
    {
        // absIndex is a view-relative, row-major start position.
        int len = Math.min (getSize() - absIndex, values.length);
        for (int i=0; i<len; i++)
        {
            setValue(absIndex + i, values[i]);
        }
    }

    @Override
    public void addToValue(int absIndex, double value)
    {
        addToValue(getIndices(absIndex), value);
    }

    @Override
    public void addToValue(int[] indices, double value)
    {
        if (!indicesValid(indices))
        {
            throw new ArrayIndexOutOfBoundsException("At: " + indices[0] + "," + indices[1]);
        }
        data[s1 + indices[0]][s2 + indices[1]] += value;
    }

    @Override
    public double[][] copyOfData()
    {
        double[][] a = new double[l1][];

        for (int i=0; i<l1; ++i)
        {
            a[i] = java.util.Arrays.copyOfRange(data[s1 + i], s2, s2 + l2);
        }
        return a;
    }

    @Override
    public double[][] getData()
    {
        // The full-view case returns the live backing store; any other view returns a compact
        // copy.
        if (s1==0 && s1==0 && l1==data.length && l2==data[0].length)
        {
            return data;
        }
        return copyOfData();
    }

    @Override
    public double[][] getBackingData()
    {
        return data;
    }

    @Override
    public boolean shareData(MatrixSkin<double[][]> ms)
    {
        // A skin that is not a MatrixSkin2D causes a ClassCastException here.
        return shareData((MatrixSkin2D)ms);
    }

    public boolean shareData(MatrixSkin2D ms)
    {
        if (data != ms.getBackingData())
        {
            return false;
        }

        // cannot share data if does NOT overlap data

        int deltaS1 = s1 - ms.s1;
        // Views overlap only if both their row ranges and their column ranges overlap, each tested
        // as in MatrixSkin1D. Example: rows 0 to 1 against rows 2 to 3 give deltaS1 = -2 with l1 =
        // 2, so they are disjoint.
        if (deltaS1 < 0)
        {
            if (-deltaS1 >= l1) return false;  // disjoint
        }
        else if ( deltaS1 >= ms.l1) return false;  // disjoint

        int deltaS2 = s2 - ms.s2;
        if (deltaS2 < 0)
        {
            if (-deltaS2 >= l2) return false;  // disjoint
        }
        else if ( deltaS2 >= ms.l2) return false;  // disjoint

        return true;
    }

    public void clear()
    {
        fill(0d);
    }

    @Override
    public void fill(double value)
    {
        // Fills only the viewed columns of each viewed row.
        for (int i= s1+l1-1; i>=s1; --i)
        {
            java.util.Arrays.fill(data[i], s2, s2+l2, value);
        }
    }

    @Override
    public void fill(int fromAbsIndex, int toAbsIndex, double value)
    {
        // These bounds are view-relative, row-major indices, and each goes through setValue. Any
        // index at or past getSize(), or any negative index, throws
        // ArrayIndexOutOfBoundsException, and from ≥ to changes nothing.
        for (int i=fromAbsIndex; i<toAbsIndex; ++i)
        {
            setValue(i, value);
        }
    }

    @Override
    public String toString()
    {
        String str = new String();

        {
            // Prints one line per row, with each cell to three decimals.
            for (int i=0; i<l1; ++i)
            {
                for (int j=0; j<l2; ++j)
                {
                    str += String.format("%.3f ", (data[i+s1][j+s2]));
                }
                str += "\n";
            }
        }

        return str;
    }

    private int[] getIndices (int absIndex)
    {
        // row-major split of a view-relative index into (row, column)
        return new int[] { absIndex / l2, absIndex % l2 };
    }

    private boolean indicesValid(int[] indices)
    {
        int i1 = indices[0];
        int i2 = indices[1];
        // The indices are checked against the view's lengths, not the backing array's.
        if (     i1 < 0
        ||      i2 < 0
        ||      i1 >= l1
        ||      i2 >= l2)
        {
            return false;
        }
        return true;
    }


}
