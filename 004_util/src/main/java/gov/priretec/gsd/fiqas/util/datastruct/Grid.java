package gov.priretec.gsd.fiqas.util.datastruct;

/**
 * Two-dimensional store of samples, addressed by x in 0..width-1 and y in 0..height-1. Methods
 * taking arrays pass all samples of one cell together; DoubleGrid, with depth 1, uses only index
 * 0.
 */
public interface Grid<T> {

   /**
    * The factory methods let callers create another grid of the same concrete type without naming
    * it. In DoubleGrid the no-argument form is empty, reporting width, height and depth 0.
    */
   public Grid<T> newInstance();

   /**
    * In DoubleGrid a width of 0 or less yields an empty, unallocated grid instead of an exception.
    */
   public Grid<T> newInstance(int w, int h);

   /**
    * Builds a grid around prebuilt array data through replaceData. DoubleGrid returns null when
    * the data is rejected, so callers should check the result before use.
    */
   public Grid<T> newInstance(Object gridData);

   /**
    * @return an iterator that iterates over the grid in a left to right, top to
    *         bottom, breadth wise, frontmost to back most fashion. Used with
    *         getSample(GridIterator git) for efficient reads.
    */
   public GridIterator getIterator();

   /**
    * @return the name of the class used to store the grid data.
    */
   public String getClassName();

   /**
    * @return the class simple name (no package included) of the class used to
    *         store the grid data.
    */
   public String getClassSimpleName();

   /**
    * @return the width of the grid.
    */
   public int getWidth();

   /**
    * @return the height of the grid.
    */
   public int getHeight();

   /**
    * @return the depth of the grid.
    */
   public int getDepth();

   /**
    * Used to make repeated reads more efficient.
    * 
    * @param git
    * @return the grid value at the location represented by the supplied
    *         iterator.
    */
   public T getSample(GridIterator git);

   /**
    * Convenience function, not recommend for repeated reads.
    * 
    * @param x
    * @param y
    * @return the sample at the x,y coordinate location.
    */
   public T getSample(int x, int y);

   /**
    * Convenience function, not recommend for repeated reads.
    * 
    * @param x
    * @param y
    * @return the samples at the x,y coordinate location.
    */
   public T[] getSamples(int x, int y);

   /**
    * Convenience function, not recommend for repeated writes.
    * 
    * @param x
    * @param y
    * @param s
    */
   public void setSample(int x, int y, T s);

   /**
    * Convenience function, not recommend for repeated writes.
    * 
    * @param x
    * @param y
    * @param s
    */
   public void setSamples(int x, int y, T[] s);

   /**
    * Convenience function, not recommend for repeated writes.
    * 
    * @param x
    * @param y
    * @param s
    */
   public void addSample(int x, int y, T s);

   /**
    * Convenience function, not recommend for repeated writes.
    * 
    * @param x
    * @param y
    * @param s
    */
   public void addSamples(int x, int y, T[] s);

   /**
    * Convenience function, not recommend for repeated writes.
    * 
    * @param x
    * @param y
    * @param s
    */
   public void removeSample(int x, int y, T s);

   /**
    * Convenience function, not recommend for repeated writes.
    * 
    * @param x
    * @param y
    * @param s
    */
   public void removeSamples(int x, int y, T[] s);

   /**
    * Adds one to the current sample value if the sample type is compatible.
    * 
    * @param x
    * @param y
    */
   public void incrementSample(int x, int y);

   /**
    * Adds s a sample to the current sample value if the sample type is
    * compatible.
    * 
    * @param x
    * @param y
    * @param s
    */
   public void incrementSample(int x, int y, T s);

   /**
    * Adds s samples to the current sample values if the sample types are
    * compatible.
    * 
    * @param x
    * @param y
    * @param s
    */
   public void incrementSamples(int x, int y, T[] s);

   /**
    * Used to quickly insert a prebuilt 2D array of the inner type into the
    * grid.
    * 
    * @param gridData
    * @return true upon success, false otherwise.
    */
   public boolean replaceData(Object gridData);
   
   /**
    * Used to quickly copy from another grid of the inner type into this grid.
    * 
    * @param fromGrid
    */
   public void copyFrom(Grid<T> fromGrid);   
}
