/*
 * Trilinear interpolation over a 3D grid indexed [x][y][z], for int, float and double grids. The
 * coordinate overloads split a position into a cell index and a fraction and pass both to the
 * index overloads. Those build the eight trilinear coefficients from the cell's corners and
 * evaluate the polynomial. Int results are rounded, and an int grid can instead be blended
 * separately for each bit field chosen by a mask.
 */
package gov.priretec.gsd.fiqas.math.interpolate;

public class Trilinear {

    public static void main(String[] args) {
        double[][][] grid = new double[2][2][2];
        grid[0][0][0] = 0;
        grid[1][0][0] = 1;
        grid[0][1][0] = 0;
        grid[0][0][1] = 0;
        grid[1][1][0] = 1;
        grid[1][0][1] = 1;
        grid[0][1][1] = 0;
        grid[1][1][1] = 1;

        // Uses the double overload with cell (0,0,0) and fractions (0.8,0.4,0.4); every corner
        // equals its x index, so only the x coefficient is non-zero and 0.8 is printed.
        System.out.println(interpolate(grid, 0, 0, 0, 0.8, 0.4, 0.4));
    }

    /**
     * The cast gives the cell and the remainder gives the fraction, e.g. x = 2.75 gives cell 2 and
     * fraction 0.75; with no masks the bit-field overload falls back to plain rounding.
     */
    public static int interpolate(int[][][] grid, double x, double y, double z, int ... masks) {
        int xInt = (int) x;
        int yInt = (int) y;
        int zInt = (int) z;
        return interpolate(grid, xInt, yInt, zInt, x-xInt, y-yInt, z-zInt, masks);
    }

    /**
     * Same scheme as the double overload on int corners; adding 0.5 before the cast rounds a
     * non-negative result to nearest, e.g. 2.5 becomes 3.
     */
    private static int interpolate(int[][][] grid, int x, int y, int z, double deltaX, double deltaY, double deltaZ) {
        int x1, y1, z1;

        // An axis reads its upper neighbour only when its fraction is non-zero, so a point exactly
        // on the last index of an axis never reads past the array end, and that axis's terms are
        // multiplied by zero anyway.
        if (deltaX == 0) {
            x1 = x;
            if (deltaY == 0) {
                y1 = y;
                // All fractions zero means the point is a grid node, so its value is returned as
                // is.
                if (deltaZ == 0) return grid[x][y][z];
                else z1 = z+1;
            } else {
                y1 = y+1;
                if (deltaZ == 0) z1 = z;
                else z1 = z+1;
            }
        } else {
            x1 = x+1;
            if (deltaY == 0) {
                y1 = y;
                if (deltaZ == 0) z1 = z;
                else z1 = z+1;
            } else {
                y1 = y+1;
                if (deltaZ == 0) z1 = z;
                else z1 = z+1;
            }
        }

        // Coefficients are built in place: diffY, diffZ and diffXZ first hold raw corner values
        // that later lines subtract, and the corrections below turn each into its coefficient,
        // e.g. diffXY ends as c110 - c010 - c100 + c000.
        double base = grid[x][y][z];
        double diffX = grid [x1][y][z] - base;
        double diffY = grid [x][y1][z];
        double diffZ = grid [x][y][z1];
        double diffXZ = grid [x1][y][z1];
        double diffYZ = grid [x][y1][z1] - diffZ;
        double diffXY = grid [x1][y1][z] - diffY - diffX;
        double diffXYZ = grid [x1][y1][z1] - diffXY - diffYZ - diffXZ;

        // Order matters: diffXZ must subtract the raw diffZ, so diffZ is reduced last, while
        // diffYZ needs diffY after its correction.
        diffY -= base;
        diffXZ -= (diffZ + diffX);
        diffYZ -= diffY;
        diffZ -= base;

        return (int) (base + deltaX*diffX + deltaY*diffY + deltaZ*diffZ
                + deltaX*deltaY*diffXY + deltaX*deltaZ*diffXZ + deltaY*deltaZ*diffYZ
                + deltaX*deltaY*deltaZ*diffXYZ + 0.5);
    }

    // Interpolates each bit field selected by a mask separately, then recombines the masked results.
    public static int interpolate(int[][][] grid, int x, int y, int z, double deltaX, double deltaY, double deltaZ, int ... masks) {
        if (masks == null || masks.length == 0) return interpolate(grid, x, y, z, deltaX, deltaY, deltaZ);
        int x1, y1, z1;

        if (deltaX == 0) {
            x1 = x;
            if (deltaY == 0) {
                y1 = y;
                // On a grid node the stored value is returned whole, with no mask applied.
                if (deltaZ == 0) return grid[x][y][z];
                else z1 = z+1;
            } else {
                y1 = y+1;
                if (deltaZ == 0) z1 = z;
                else z1 = z+1;
            }
        } else {
            x1 = x+1;
            if (deltaY == 0) {
                y1 = y;
                if (deltaZ == 0) z1 = z;
                else z1 = z+1;
            } else {
                y1 = y+1;
                if (deltaZ == 0) z1 = z;
                else z1 = z+1;
            }
        }

        int numMasks = masks.length;
        int[] parts = new int[numMasks];
        for (int i = 0; i < numMasks; i++) {
            // ANDing with a long promotes the value and keeps only its low 32 bits, so a field
            // holding the sign bit, e.g. under mask 0xFF000000, reads as a positive amount.
            double base = masks[i] & grid[x][y][z] & 0xFFFFFFFFL;
            double diffX = (masks[i] & grid [x1][y][z] & 0xFFFFFFFFL) - base;
            double diffY = masks[i] & grid [x][y1][z] & 0xFFFFFFFFL;
            double diffZ = masks[i] & grid [x][y][z1] & 0xFFFFFFFFL;
            double diffXZ = masks[i] & grid [x1][y][z1] & 0xFFFFFFFFL;
            double diffYZ = (masks[i] & grid [x][y1][z1] & 0xFFFFFFFFL) - diffZ;
            double diffXY = (masks[i] & grid [x1][y1][z] & 0xFFFFFFFFL) - diffY - diffX;
            double diffXYZ = (masks[i] & grid [x1][y1][z1] & 0xFFFFFFFFL) - diffXY - diffYZ - diffXZ;

            diffY -= base;
            diffXZ -= (diffZ + diffX);
            diffYZ -= diffY;
            diffZ -= base;

            // Going through long keeps the low 32 bits of values up to 2^32 - 1. For mask 0xFF00
            // between corners 0x1200 and 0x3400 at deltaX 0.5, with the other fractions zero, the
            // part is 0x2300.
            parts[i] = (int) (long) (base + deltaX*diffX + deltaY*diffY + deltaZ*diffZ
                    + deltaX*deltaY*diffXY + deltaX*deltaZ*diffXZ + deltaY*deltaZ*diffYZ
                    + deltaX*deltaY*deltaZ*diffXYZ + 0.5);
        }

        int ans = 0;
        // Masking each part again drops bits that rounding spilled outside its field before the
        // parts are summed.
        for (int i = 0; i < numMasks; i++) ans+=(masks[i] & parts[i]);

        return ans;
    }

    public static float interpolate(float[][][] grid, double x, double y, double z) {
        int xInt = (int) x;
        int yInt = (int) y;
        int zInt = (int) z;
        return interpolate(grid, xInt, yInt, zInt, x-xInt, y-yInt, z-zInt);
    }

    public static float interpolate(float[][][] grid, int x, int y, int z, double deltaX, double deltaY, double deltaZ) {
        int x1, y1, z1;

        if (deltaX == 0) {
            x1 = x;
            if (deltaY == 0) {
                y1 = y;
                if (deltaZ == 0) return grid[x][y][z];
                else z1 = z+1;
            } else {
                y1 = y+1;
                if (deltaZ == 0) z1 = z;
                else z1 = z+1;
            }
        } else {
            x1 = x+1;
            if (deltaY == 0) {
                y1 = y;
                if (deltaZ == 0) z1 = z;
                else z1 = z+1;
            } else {
                y1 = y+1;
                if (deltaZ == 0) z1 = z;
                else z1 = z+1;
            }
        }

        double base = grid[x][y][z];
        double diffX = grid [x1][y][z] - base;
        double diffY = grid [x][y1][z];
        double diffZ = grid [x][y][z1];
        double diffXZ = grid [x1][y][z1];
        double diffYZ = grid [x][y1][z1] - diffZ;
        double diffXY = grid [x1][y1][z] - diffY - diffX;
        double diffXYZ = grid [x1][y1][z1] - diffXY - diffYZ - diffXZ;

        diffY -= base;
        diffXZ -= (diffZ + diffX);
        diffYZ -= diffY;
        diffZ -= base;

        // Evaluated in double and narrowed to float only at the end, with no rounding offset.
        return (float) (base + deltaX*diffX + deltaY*diffY + deltaZ*diffZ
                + deltaX*deltaY*diffXY + deltaX*deltaZ*diffXZ + deltaY*deltaZ*diffYZ
                + deltaX*deltaY*deltaZ*diffXYZ);
    }

    public static double interpolate(double[][][] grid, double x, double y, double z) {
        int xInt = (int) x;
        int yInt = (int) y;
        int zInt = (int) z;
        return interpolate(grid, xInt, yInt, zInt, x-xInt, y-yInt, z-zInt);
    }

    public static double interpolate(double[][][] grid, int x, int y, int z, double deltaX, double deltaY, double deltaZ) {
        int x1, y1, z1;

        if (deltaX == 0) {
            x1 = x;
            if (deltaY == 0) {
                y1 = y;
                if (deltaZ == 0) return grid[x][y][z];
                else z1 = z+1;
            } else {
                y1 = y+1;
                if (deltaZ == 0) z1 = z;
                else z1 = z+1;
            }
        } else {
            x1 = x+1;
            if (deltaY == 0) {
                y1 = y;
                if (deltaZ == 0) z1 = z;
                else z1 = z+1;
            } else {
                y1 = y+1;
                if (deltaZ == 0) z1 = z;
                else z1 = z+1;
            }
        }

        double base = grid[x][y][z];
        double diffX = grid [x1][y][z] - base;
        double diffY = grid [x][y1][z];
        double diffZ = grid [x][y][z1];
        double diffXZ = grid [x1][y][z1];
        double diffYZ = grid [x][y1][z1] - diffZ;
        double diffXY = grid [x1][y1][z] - diffY - diffX;
        double diffXYZ = grid [x1][y1][z1] - diffXY - diffYZ - diffXZ;

        diffY -= base;
        diffXZ -= (diffZ + diffX);
        diffYZ -= diffY;
        diffZ -= base;

        return (base + deltaX*diffX + deltaY*diffY + deltaZ*diffZ
                + deltaX*deltaY*diffXY + deltaX*deltaZ*diffXZ + deltaY*deltaZ*diffYZ
                + deltaX*deltaY*deltaZ*diffXYZ);
    }
}
