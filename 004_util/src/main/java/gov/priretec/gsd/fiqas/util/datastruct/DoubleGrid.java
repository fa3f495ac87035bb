/*
 * Keeps a two-dimensional grid of doubles as double[x][y]: width is the outer length, height is
 * the length of the first column, and depth is 1 once data exists. Single-value Grid calls map
 * straight onto array cells, while the array forms of set, add, remove and increment use only
 * element 0. A grid built without valid sizes holds no array and reports 0 for every dimension.
 * Sample calls on such a grid throw NullPointerException until replaceData or copyFrom supplies an
 * array.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import java.lang.reflect.Array;

public class DoubleGrid implements Grid<Double> {

   private double[][] grid = null;

   public DoubleGrid() {}

   public DoubleGrid(int w, int h) {
      // Width must be positive and height non-negative; otherwise the grid stays empty.
      if ((w > 0) && (h >= 0))
         init(w, h);
   }

   @Override
   public Grid<Double> newInstance() {
      return new DoubleGrid();
   }

   @Override
   public Grid<Double> newInstance(int w, int h) {
      return new DoubleGrid(w, h);
   }

   @Override
   public Grid<Double> newInstance(Object gridData) {
      Grid<Double> intGrid = new DoubleGrid();
      // Returns null rather than an empty grid when the data is rejected.
      if (intGrid.replaceData(gridData))
         return intGrid;
      else
         return null;
   }

   private void init(int w, int h) {
      // Allocates only when no array exists, so a repeated call never discards data.
      if (grid == null)
         grid = new double[w][h];
   }

   @Override
   public GridIterator getIterator() {
      return new GridIterator(getWidth(), getHeight(), getDepth());
   }

   @Override
   public String getClassName() {
      return getClass().getName();
   }

   @Override
   public String getClassSimpleName() {
      return getClass().getSimpleName();
   }
   
   @Override
   public int getWidth() {
      if (grid != null)
         return grid.length;
      else
         return 0;
   }

   @Override
   public int getHeight() {
      // Height comes from column 0, so all columns are taken to share its length.
      if (grid != null && grid[0] != null)
         return grid[0].length;
      else
         return 0;
   }

   @Override
   public int getDepth() {
      if (grid != null)
         return 1;
      else
         return 0;
   }

   @Override
   public Double getSample(GridIterator git) {
      return grid[git.getX()][git.getY()];
   }

   @Override
   public Double getSample(int x, int y) {
      return grid[x][y];
   }

   @Override
   public Double[] getSamples(int x, int y) {
      Double[] list = { grid[x][y] };
      return list;
   }

   @Override
   public void setSample(int x, int y, Double s) {
      // Unboxes, so a null value throws NullPointerException.
      grid[x][y] = s;
   }

   @Override
   public void setSamples(int x, int y, Double[] s) {
      grid[x][y] = s[0];
   }

   @Override
   public void addSample(int x, int y, Double s) {
      grid[x][y] += s;
   }

   @Override
   public void addSamples(int x, int y, Double[] s) {
      grid[x][y] += s[0];
   }

   @Override
   public void removeSample(int x, int y, Double s) {
      grid[x][y] -= s;
   }

   @Override
   public void removeSamples(int x, int y, Double[] s) {
      grid[x][y] -= s[0];
   }

   @Override
   public void incrementSample(int x, int y) {
      incrementSample(x, y, Double.valueOf(1.0));
   }

   @Override
   public void incrementSample(int x, int y, Double s) {
      grid[x][y] += s;
   }

   @Override
   public void incrementSamples(int x, int y, Double[] s) {
      grid[x][y] += s[0];
   }

   @Override
   public boolean replaceData(Object gridData) {
      boolean ans = false;
      Object outer = gridData;
      // Requires a non-empty outer array whose first element is a non-empty array before
      // attempting the cast.
      if (outer != null && outer.getClass().isArray() && Array.getLength(outer) > 0) {
         Object inner = Array.get(outer, 0);
         if (inner != null && inner.getClass().isArray() && Array.getLength(inner) > 0) {
            try {
               // The caller's array becomes the storage without copying, so later writes through
               // either reference are shared. A non-double[][] such as int[][] raises
               // ClassCastException, which leaves grid unchanged and returns false.
               grid = (double[][]) gridData;
               ans = true;
            } catch (ClassCastException e) {
            }
         }
      }
      return ans;
   }

   @Override
   public void copyFrom(Grid<Double> fromGrid) {
      int width = fromGrid.getWidth();
      int height = fromGrid.getHeight();
      // Replaces any existing array with a fresh one sized from the source, so the sizes need not
      // match beforehand.
      grid = new double[width][height];
      for (int i = 0; i < width; i++) {
         for (int j = 0; j < height; j++)
            grid[i][j] = (double) fromGrid.getSample(i, j);
      }
   }   
}
