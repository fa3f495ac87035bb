/*
 * Presents a contiguous run of a double array as a one-dimensional matrix, given by a start offset
 * and a length over a backing array. Every index-based read, write, add, fill and copy adds the
 * start offset, so index 0 means the view's first element. Views can be cut from other views,
 * widened left or right within the same backing array, or made over new zeroed arrays. Several
 * views may share one backing array, and shareData reports whether two of them overlap. Bounds
 * that fail the constructor's checks give an empty view with a null backing array instead of an
 * exception.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

/** Dimension-restricted MatrixSkin implementation, 1D.
 *  <p>
 *  This enables some functional implementation and performance optimization.
 *  <p>
 *  @see        MatrixSkin
 */
public class MatrixSkin1D
implements MatrixSkin<double[]>
{
    private final double[] data;
    private final int s1, l1;

    public MatrixSkin1D(double[] data)
    {
        this(data, 0, data.length);
    }

    public MatrixSkin1D(MatrixSkin1D ms, int startD1, int lengthD1)
    {
        // startD1 is relative to the parent, so it is shifted by the parent's start; the length is
        // capped only at the parent's length, e.g. parent s1=2,l1=5 with startD1=3,lengthD1=5 asks
        // for start 5, length 5.
        this(ms.data, startD1 + ms.s1, Math.min(lengthD1, ms.l1));
    }

    public MatrixSkin1D(double[] data, int startD1, int lengthD1)
    {
        // All four checks must hold, e.g. backing length 10 accepts start 7 with length 3 (7 <= 7)
        // but not start 8; a length of 0 also fails.
        if ( data != null
        &&   startD1 >= 0
        &&   lengthD1 > 0
        &&   startD1 <= (data.length - lengthD1) )
        {
            this.data = data;
            s1 = startD1;
            l1 = lengthD1;
        }
        else
        {
            this.data = null;
            l1 = s1 = 0;
        }
    }

    @Override
    public MatrixSkin1D copy()
    {
        // Only the viewed slice is copied, so the copy starts at 0 and its backing array is
        // exactly l1 long.
        double[] data = java.util.Arrays.copyOfRange(this.data, s1, s1 + l1);
        return new MatrixSkin1D(data);
    }


    /** Return a MatrixSkin with the same view bounds as this MatrixSkin,
    *  but over a new, zeroed backing-store of the same length.
    */
    public MatrixSkin1D newInstance()
    {
        return newInstance(this);
    }

    @Override
    public MatrixSkin1D newInstance(int... dims)
    {
        // Only the first dimension is read, and a size of 0 gives the empty null-data view.
        double[] data = new double[dims[0]];
        return new MatrixSkin1D(data);
    }


    public static MatrixSkin1D newInstance(MatrixSkin1D ms)
    {
        // Keeps the full backing length and the same start and length, so the bounds match ms; an
        // empty ms throws NullPointerException here.
        double[] data = new double[ms.data.length];
        return new MatrixSkin1D(data, ms.s1, ms.l1);
    }

    /** Grow LEFT by 'amount'
     *
     *  On the LEFT of the matrix, the matrix starts and ends in the
     *  "negative" direction, but it's length gets incremented in the positive direction.
     *
     *  @param amount   number to increase by
     */
    public MatrixSkin1D growLeft(int amount)
    {
        // The start can move down at most to 0, e.g. s1=3 allows growing by up to 3; larger
        // amounts return null.
        if (amount <= s1)
        {
            return new MatrixSkin1D(data, s1 - amount, l1 + amount);
        }
        return null;
    }

    /** Grow RIGHT by 'amount'
     *
     *  On the RIGHT of the matrix, the starting position is same, but l1 grows.
     *
     *  @param amount   number to increase by
     */
    public MatrixSkin1D growRight(int amount)
    {
        // The new end s1+l1+amount must fit, e.g. backing length 10 with s1=2,l1=5 allows amount
        // up to 3.
        if (data.length - amount >= (s1 + l1))
        {
            return new MatrixSkin1D(data, s1, l1 + amount);
        }
        return null;
    }

    @Override
    public int[] getDims()
    {
        return new int[]{ l1 };
    }

    @Override
    public int getNumDims()
    {
        return 1;
    }

    @Override
    public int getSize()
    {
        return l1;
    }

    @Override
    public int getSize(int dim)
    {
        return (dim==0) ? l1 : 0;
    }

    @Override
    public double getValue(int absIndex)
    {
        return data[s1 + absIndex];
    }

    @Override
    public double getValue(int... indices)
    {
        return getValue(indices[0]);
    }

    @Override
    public void setValue(int absIndex, double value)
    {
        data[s1 + absIndex] = value;
    }

    @Override
    public void setValue(int[] indices, double value)
    {
        data[s1 + indices[0]] = value;
    }

    @Override
    public void setValues(double[] values)
    {
        int len = Math.min (l1, values.length);
        for (int i=0; i<len; i++)
        {
            data[s1 + i] = values[i];
        }
    }

    @Override
    public void setValues(int absIndex, double[] values)
    {
        // Writing begins at absIndex inside the view and stops at the view's end or the end of
        // values, whichever comes first.
        int len = Math.min (l1 - absIndex, values.length);
        for (int i=0; i<len; i++)
        {
            data[s1 + absIndex + i] = values[i];
        }
    }

    @Override
    public void addToValue(int absIndex, double value)
    {
        data[s1 + absIndex] += value;
    }

    @Override
    public void addToValue(int[] indices, double value)
    {
        data[s1 + indices[0]] += value;
    }

    @Override
    public double[] copyOfData()
    {
        return java.util.Arrays.copyOfRange(data, s1, s1 + l1);
    }

    public double[] copyOfData(int length)
    {
        return java.util.Arrays.copyOfRange(data, s1, s1 + length);
    }

    public double[] copyOfData(int from, int to)
    {
        // from and to are backing-array positions, not shifted by s1 as the other copy methods
        // are.
        return java.util.Arrays.copyOfRange(data, from, to);
    }

    @Override
    public double[] getData()
    {
        // The backing array itself is returned only when the view covers all of it, so writes to
        // the result reach this view.
        if (s1==0 && l1==data.length)
        {
            return data;
        }
        return copyOfData();
    }

    @Override
    public double[] getBackingData()
    {
        return data;
    }

    @Override
    public boolean shareData(MatrixSkin<double[]> ms)
    {
        // A MatrixSkin of another class makes this cast throw ClassCastException.
        return shareData((MatrixSkin1D)ms);
    }

    public boolean shareData(MatrixSkin1D ms)
    {
        if (data != ms.getBackingData())
        {
            return false;
        }

        // cannot share data if does NOT overlap data

        int deltaS1 = s1 - ms.s1;
        // A negative delta means this view starts first, so they overlap only if ms starts before
        // this view ends, e.g. s1=2,l1=3 and ms.s1=5 gives 3 >= 3, disjoint.
        if (deltaS1 < 0)
        {
            if (-deltaS1 >= l1) return false;  // disjoint
        }
        else if ( deltaS1 >= ms.l1) return false;  // disjoint

        return true;
    }

    @Override
    public void fill(double val)
    {
        java.util.Arrays.fill(data, s1, s1+l1, val);
    }

    @Override
    public void fill(int fromAbsIndex, int toAbsIndex, double value)
    {
        // Bounds are clamped to the view, then shifted to backing positions, e.g. s1=4,l1=6 and
        // fill(-2, 9) fills backing 4 to 9.
        fromAbsIndex = s1 + Math.max(fromAbsIndex, 0);
        toAbsIndex = s1 + Math.min(toAbsIndex, l1);
        java.util.Arrays.fill(data, fromAbsIndex, toAbsIndex, value);
    }

    @Override
    public String toString()
    {
        String str = new String();

        for (int i=0; i<l1; ++i)
        {
            // Each value gets three decimals and a trailing space.
            str += String.format("%.3f ", (data[i+s1]));
        }
        str += "\n";

        return str;
    }


}
