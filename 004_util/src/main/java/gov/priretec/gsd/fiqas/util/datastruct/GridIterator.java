/*
 * Walks a width by height by depth space with x changing fastest, then y, then z, and each next
 * returns this iterator for reading its coordinates.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

public class GridIterator {

   /**
    * x starts at -1 so that the first next lands on (0, 0, 0).
    */
   private int width, x = -1;
   private int height, y = 0;
   private int depth, z = 0;

   GridIterator(int w, int h, int d) {
      width = w;
      height = h;
      depth = d;
   }

   public GridIterator next() {
      x++;
      if (x == width) {
         x = 0;
         y++;
         if (y == height) {
            y = 0;
            z++;
            if (z == depth) {
               // Stepping past the last cell sets every coordinate to -1. For 2 by 2 by 1, next
               // gives (0,0), (1,0), (0,1), (1,1), and hasNext turns false at (1,1).
               z = y = x = -1;
            }
         }
      }
      return this;
   }

   public boolean hasNext() {
      if (x + 1 == width && y + 1 == height && z + 1 == depth) {
         return false;
      }
      return true;
   }

   public void restart() {
      x = -1;
      y = z = 0;
   }

   int getX() {
      return x;
   }

   int getY() {
      return y;
   }

   int getZ() {
      return z;
   }
}
