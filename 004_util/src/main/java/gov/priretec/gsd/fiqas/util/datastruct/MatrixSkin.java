package gov.priretec.gsd.fiqas.util.datastruct;

/** A MatrixSkin is a View of a Matrix.
 *  <p>
 *  A MatrixSkin can view the Data of a backing-store and/or share a Data view from another MatrixSkin.
 *  <p>
 *  New instances of MatrixSkin can be created:
 *  <ul><li>as a copy of the viewed data</li>
 *      <li>with a new backing-store (i.e., new data)</li>
 *      <li>as a view of another MatrixSkin [sharing the backing-store]</li>
 *      <li>an intersecting subview of the above</li>
 *  </ul>
 *  As all MatrixSkins share functionality, whether they are 1D, 2D, etc., the MatrixSkin API
 *  resides on the MatrixSkin<T> interface, ala a Java "skin".
 *  <p>
 *  The generic <T> allows the code to specify what structure the backing-store of the MatrixSkin uses.
 *  E.g., double[] for the 1D case, and double[][] for 2D.
 *  <p>
 *  MatrixSkins are NOT thread-safe.
 *  <p>
 *  Key terms/idioms used throughout the API:
 *  <ul><li>"dim" [~index] or "plane" [~axis]: i.e., the axis of a matrix</li>
 *      <li>starting location within data : upper-left, by convention</li>
 *      <li>the length/size/span of a dimension/plane : excludes the starting location</li>
 *      <li>data: the backing-store of a MatrixSkin</li>
 *      <li>data-index (1D): MatrixSkin provides a syntax-sugar 1D ~ 2D API by providing a 1D absolute offset for the 2D data</li>
 *  </ul>
 *
 *  @param	<T>     the underlying backing-store Data View structure (e.g., double[] for 1D and double[][] for 2D)
 *
 *  @see MatrixSkin1D
 *  @see MatrixSkin2D
 */
public interface MatrixSkin<T>
{
    /** A copy of the data viewed by this MatrixSkin.
     *
     *  @return a new MatrixSkin over a copy of the viewed data.
     */
    public MatrixSkin<T> copy();

    /** A new instance with the properties of this MatrixSkin, but over a new, zeroed backing-store.
     *
     *  @return a new MatrixSkin.
     */
    public MatrixSkin<T> newInstance();

    /** A new instance over a new, zeroed backing-store with the provided dimensions.
     *
     *  @param  dims    integer array of dimension lengths (e.g., 5, 4, 3, ...).
     *  @return a new MatrixSkin.
     */
    public MatrixSkin<T> newInstance(int... dims);


    /**
     * Number of axes of this view, which equals the length of getDims().
     */
    public int getNumDims ();

    /** Get the size of each data block/plane for each dimension.
     *  @return length of each dimension
     */
    public int[] getDims();

    /** Get the size of the underlying data plane ("length") of this MatrixSkin's dimensions.
     *
     *  @return total number of elements
     */
    public int getSize();

    /** Get the size of the data plane ("length") of a specific dimension.  The dimension num is zero-based.
     *
     *  @param dim The zero-based dimension (e.g., ~ 0=X, 1=Y, 2=Z)
     *  @return number of elements a particular dimension
     */
    public int getSize(int dim);

    /** Get the double value of this matrix location/index.
     *
     *  @return double value of element at index
     */
    public double getValue(int absIndex);

    /** Get the double value of this matrix location/index.
     *
     *  @return double value of element at index[s]
     */
    public double getValue(int... indices);

    /** Set the double value of this matrix location/index.
     *
     *  @param  absIndex    the index into the underlying data-structure
     *  @param  value       set this index to this value
     */
    public void setValue(int absIndex, double value);

    /** Set the double value of this matrix location/index[s].
     *
     *  @param  indices     the index along each dimension
     *  @param  value       set this location to this value
     */
    public void setValue(int[] indices, double value);

    /** N-1 set values, starting from first index. Not all of the values from the values array might be set.
     *
     *  @param   values   values to set starting from the first index.
     */
    public void setValues(double[] values);

    /** N-1 set values, starting from offset index. Not all of the values from the values array might be set.
     *
     *  @param  absIndex  index to start setting values from
     *  @param   values   values to set starting from the zero index.
     */
    public void setValues(int absIndex, double[] values);

    /**
     * Adds value to the element at the view-relative absolute index, the same index space as
     * getValue(int).
     */
    public void addToValue(int index, double value);
    /**
     * Adds value to the element located by one view-relative index per dimension.
     */
    public void addToValue(int[] indices, double value);


    /** Return a data structure (1D/2D/etc) that's a copy of the backing-store,
     *  sub-viewable by the MatrixSkin.
     *
     *  @return copy of underlying data for this MatrixSkin view
     */
    public T copyOfData();

    /** Return a data structure (1D/2D/etc) that's a copy of the backing-store,
     *  sub-viewable by the MatrixSkin.  If not a sub-view, this will return
     *  the backing-store.
     *
     *  @return copy of underlying data for this MatrixSkin view
     */
    public T getData();

    /** Get the T related to this MatrixSkin.
     *  Warning, this object may be much larger than this matrix due to slicing.
     *
     *  @return  generically get the backing data
     */
    public T getBackingData();

    /** Does this MatrixSkin share data with another MatrixSkin, i.e., do they provide a view of the same
     *  "backing-store".
     *
     *  @param  ms MatrixSkin to test for data sharing
     *  @return true if both MatrixSkins are views of the same backing-store
     */
    public boolean shareData (MatrixSkin<T> ms);

    /**
     * Sets every element inside the view to val. Backing-store elements outside the view are left
     * unchanged.
     */
    public void fill(double val);
    /**
     * Fills the half-open range [fromAbsIndex, toAbsIndex). How the indices are interpreted is up
     * to each implementation.
     */
    public void fill(int fromAbsIndex, int toAbsIndex, double value);

}  // MatrixSkin
