package gov.priretec.gsd.fiqas.math.interpolate;

/**
 *
 * Given four pixels, {p1, p2, p3, p4}, we assume these four neighbors define a unit square in a 2-D space where x goes
 * from 0 -> 1 and y goes from 0 -> 1.  p1 is at (0,0), p2 at (1,0), p3 at (0,1) and p4 at (1, 1).  Pixels p3 and p4
 * (in terms of the image) are visually above p1 and p2, respectively.  If the value p1, p2, p3 and p4 represent
 * time series for four locations (0, 1, 2 and 3) in time, then a bilinear interpolants exists to estimate the value
 * at any point, (x,y), between the four locations (1, 2, 3 and 4) in time series of data
 *
 *
 * WARNING: Uses &(ed) with bits(!) so must be used with extreme caution.
 *
 *
 */
public class Bilinear {
  public static void main(String[] args) {
    double[][] p = {{1,1},{0,0}};
    System.out.println(Bilinear.interpolate(p, 0.5, 0.6));
  }
  

  /**
   * Value at the centre of the 2×2 block starting at p[0][0].
   */
  public static double interpolate(int[][] p) {
    return interpolate(p, 0, 0, 0.5, 0.5);
  }

  public static int interpolate(int[][] p, double x, double y, int... masks) {
    int xInt = (int) x;
    int yInt = (int) y;
    return interpolate(p,  xInt, yInt, x-xInt, y-yInt, masks);
  }

  private static int interpolate(int[][] p, int x, int y, double deltaX, double deltaY) {
    // A zero fraction reuses the same row or column, so a point exactly on the last grid line
    // never reads index + 1.
    final int x1 = deltaX == 0d ? x : x+1;
    final int y1 = deltaY == 0d ? y : y+1;
    double b1 = p[x][y];
    double b2 = p[x1][y];
    double b3 = p[x][y1] - b1;
    double b4 = p[x1][y1] - b2 - b3;
    // b2 becomes p10 - p00 only after b4 has used the raw p10, giving b4 = p11 - p10 - p01 + p00.
    b2 -= b1;
    return (int) (b1 + deltaX*b2 + deltaY*b3 + deltaX*deltaY*b4+0.5);  // round to nearest
  }

  public static int interpolate(int[][] p, int x, int y, double deltaX, double deltaY, int... masks) {
    if (masks == null || masks.length == 0) {
      return interpolate(p, x, y, deltaX, deltaY);
    }
    // On an exact grid point the whole pixel is returned, including bits outside every mask.
    if (deltaX == 0d && deltaY == 0d) {
      return p[x][y];
    }
    final int x1 = deltaX == 0d ? x : x+1;
    final int y1 = deltaY == 0d ? y : y+1;
    final int numMasks = masks.length;
    int[] parts = new int[numMasks];
    // Each field is interpolated in place, without shifting down; the mask clears any fractional
    // bits below it when the fields are combined.
    for (int i = 0; i < numMasks; i++) {
      // Widening to long and masking with 0xFFFFFFFF reads the field as unsigned, so a mask that
      // includes bit 31 gives a positive value.
      double b1 = masks[i] & p[x][y] & 0xFFFFFFFFL;
      double b2 = masks[i] & p[x1][y] & 0xFFFFFFFFL;
      double b3 = (masks[i] & p[x][y1] & 0xFFFFFFFFL) - b1;
      double b4 = (masks[i] & p[x1][y1] & 0xFFFFFFFFL) - b2 - b3;
      b2 -= b1;
      // Casting through long keeps the low 32 bits; a direct int cast would clamp values above
      // Integer.MAX_VALUE.
      parts[i] = (int)(long)(b1 + deltaX*b2 + deltaY*b3 + deltaX*deltaY*b4+0.5);
    }
    int ans = 0;
    for (int i = 0; i < numMasks; i++) {
      // Fields are combined by addition, so the masks are expected not to overlap.
      ans += masks[i] & parts[i];
    }
    return ans;
  }


  public static double interpolate(float[][] p) {
    return interpolate(p, 0, 0, 0.5, 0.5);
  }

  public static float interpolate(float[][] p, double x, double y) {
    int xInt = (int) x;
    int yInt = (int) y;
    return interpolate(p,  xInt, yInt, x-xInt, y-yInt);
  }

  public static float interpolate(float[][] p, int x, int y, double deltaX, double deltaY) {
    final int x1 = deltaX == 0d ? x : x+1;
    final int y1 = deltaY == 0d ? y : y+1;
    float b1 = p[x][y];
    float b2 = p[x1][y];
    float b3 = p[x][y1] - b1;
    float b4 = p[x1][y1] - b2 - b3;
    b2 -= b1;
    return (float) (b1 + deltaX*b2 + deltaY*b3 + deltaX*deltaY*b4);
  }



  public static double interpolate(double[][] p) {
    return interpolate(p, 0, 0, 0.5, 0.5);
  }

  public static double interpolate(double[][] p, double x, double y) {
    int xInt = (int) x;
    int yInt = (int) y;
    return interpolate(p,  xInt, yInt, x-xInt, y-yInt);
  }
                                   // init x, init y, diff x, diff y
  public static double interpolate(double[][] p, int x, int y, double deltaX, double deltaY) {
    final int x1 = deltaX == 0d ? x : x+1;
    final int y1 = deltaY == 0d ? y : y+1;
    double b1 = p[x][y];
    double b2 = p[x1][y];
    double b3 = p[x][y1] - b1;
    double b4 = p[x1][y1] - b2 - b3;
    b2 -= b1;
    return (b1 + deltaX*b2 + deltaY*b3 + deltaX*deltaY*b4);
  }

}
