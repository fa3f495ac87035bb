/*
 * Converts grids, meaning nested primitive arrays of rank 1 to 3, between element types. It also
 * renders them as String grids, cuts windows out of them, allocates zero-filled ones and copies
 * one rank-2 grid into another. Each public Object-typed entry point compares the element Class
 * with primitive classes such as Integer.TYPE, casts g to the array shape for the given rank and
 * hands it to a typed overload. Typed overloads take their shape from the first row and plane, so
 * inputs are expected to be rectangular. Same-type casts, String input to toString and full
 * windows return the caller's own object; other conversions build new results. All methods are
 * static and the class keeps no state.
 */
package gov.priretec.gsd.fiqas.util.grid.tool;

import java.util.Arrays;

/*
 * Cast functions
 */
public class GridCast {

    /*
     * FUNCTIONS that recast the following Java-native Types.
     * 
     * + byte:  GOTO: toByte()
     * + short: GOTO: toShort()
     * + int:   GOTO: toInt()
     * + float: GOTO: toFloat()
     * + double:GOTO: toDouble()
     * 
     * The Object variants take a grid of rank 1 to 3, its rank and its
     * element type, and return the grid recast to the target type.
     */
    
    public static Object toByte(Object g, int rank, Class<?> type) {
        // The match is against primitive classes, so a grid described with the boxed Byte.class or
        // Short.class falls through to the exception branch. A null type throws
        // NullPointerException at the first equals call. The same-type branch returns g without
        // looking at rank, so even rank 0 or 4 passes through untouched here.
        if (type.equals(Byte.TYPE)) {
            return g;
        } else if (type.equals(Short.TYPE)) {
            // The cast to short[], short[][] or short[][][] throws ClassCastException when g does
            // not have the shape that rank claims. For example, rank 2 with a short[] argument
            // fails before any conversion starts.
            switch (rank) {
            case 1:
                return toByte((short[]) g);
            case 2:
                return toByte((short[][]) g);
            case 3:
                return toByte((short[][][]) g);
            }
        } else if (type.equals(Integer.TYPE)) {
            switch (rank) {
            case 1:
                return toByte((int[]) g);
            case 2:
                return toByte((int[][]) g);
            case 3:
                return toByte((int[][][]) g);
            }
        } else if (type.equals(Float.TYPE)) {
            switch (rank) {
            case 1:
                return toByte((float[]) g);
            case 2:
                return toByte((float[][]) g);
            case 3:
                return toByte((float[][][]) g);
            }
        } else if (type.equals(Double.TYPE)) {
            switch (rank) {
            case 1:
                return toByte((double[]) g);
            case 2:
                return toByte((double[][]) g);
            case 3:
                return toByte((double[][][]) g);
            }
        } else {
            // Reached for any element type not tested above, such as char, long, boolean or
            // String. This differs from an unsupported rank, which does not throw.
            throw new UnsupportedOperationException();
        }
        // Reached only when the type matched but the rank was not 1, 2 or 3. For example,
        // toByte(g, 4, Short.TYPE) leaves the switch without a case and returns null rather than
        // throwing.
        return null; 
    }
    
    /**
     * Returns the argument itself, so writes to the result also change the caller's array, and a
     * null argument comes back as null. The converting overloads below, in contrast, allocate a
     * new array.
     */
    public static byte[] toByte(byte[] g) {
        return g;
    }
    
    /**
     * The byte cast keeps only the low 8 bits of each short. For example, 300 becomes 44 (300
     * minus 256) and 200 becomes -56. A null grid returns null, and a zero-length grid returns a
     * new empty array.
     */
    public static byte[] toByte(short[] g) {
        if (g == null) return null;
        int d1 = g.length; byte[] ans = new byte[d1];
        for (int i = 0; i < d1; i++) { ans[i] = (byte) g[i]; }
        return ans;
    }
    
    /**
     * Each int is narrowed the same way, keeping the low 8 bits. For example, 256 becomes 0 and
     * -129 becomes 127, so values outside -128..127 wrap without any error.
     */
    public static byte[] toByte(int[] g) {
        if (g == null) return null;
        int d1 = g.length; byte[] ans = new byte[d1];
        for (int i = 0; i < d1; i++) { ans[i] = (byte) g[i]; }
        return ans;
    }
    
    /**
     * A float-to-byte cast first truncates toward zero to an int and then keeps the low 8 bits.
     * For example, 300.7f gives 300 and then 44, -1.5f gives -1, NaN gives 0, and 1e10f saturates
     * to Integer.MAX_VALUE, whose low byte is -1.
     */
    public static byte[] toByte(float[] g) {
        if (g == null) return null;
        int d1 = g.length; byte[] ans = new byte[d1];
        for (int i = 0; i < d1; i++) { ans[i] = (byte) g[i]; }
        return ans;
    }
    
    /**
     * Doubles take the same two-step path as floats. For example, 255.9 truncates to 255 and then
     * wraps to -1, while -0.4 truncates to 0.
     */
    public static byte[] toByte(double[] g) {
        if (g == null) return null;
        int d1 = g.length; byte[] ans = new byte[d1];
        for (int i = 0; i < d1; i++) { ans[i] = (byte) g[i]; }
        return ans;
    }

    public static byte[][] toByte(byte[][] g) {
        return g;
    }
    
    /**
     * The column count comes from g[0] and is applied to every row. A later row shorter than g[0]
     * throws ArrayIndexOutOfBoundsException, a longer one is silently cut to g[0]'s length, and an
     * outer length of 0 throws at g[0] even though the null check passed. For example, rows of
     * lengths 3 and 2 give d2 = 3, and reading g[1][2] fails.
     */
    public static byte[][] toByte(short[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        // The result gets its own rows here, so it never shares storage with g even when every
        // value already fits in a byte.
        byte[][] ans = new byte[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = (byte) g[i][j];
            }
        }
        return ans;
    }
    
    public static  byte[][] toByte(int[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        byte[][] ans = new byte[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = (byte) g[i][j];
            }
        }
        return ans;
    }
    
    public static  byte[][] toByte(float[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        byte[][] ans = new byte[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = (byte) g[i][j];
            }
        }
        return ans;
    }
    
    public static  byte[][] toByte(double[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        byte[][] ans = new byte[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = (byte) g[i][j];
            }
        }
        return ans;
    }
    
    public static byte[][][] toByte(byte[][][] g) {
        return g;
    }
    
    /**
     * The third extent comes from g[0][0], so every innermost row must be at least that long. A
     * 2x3x4 grid yields 24 narrowed values in a new 2x3x4 byte grid, filled in i, j, k order.
     */
    public static byte[][][] toByte(short[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        byte[][][] ans = new byte[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = (byte) g[i][j][k];
                }
            }
        }
        return ans;
    }
    
    public static byte[][][] toByte(int[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        byte[][][] ans = new byte[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = (byte) g[i][j][k];
                }
            }
        }
        return ans;
    }
    
    public static byte[][][] toByte(float[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        byte[][][] ans = new byte[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = (byte) g[i][j][k];
                }
            }
        }
        return ans;
    }
    
    public static byte[][][] toByte(double[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        byte[][][] ans = new byte[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = (byte) g[i][j][k];
                }
            }
        }
        return ans;
    }

    /**
     * The type tests run in the order byte, short, int, float, double. The short branch returns g
     * at any rank, while the other four branches build a new grid only for ranks 1 to 3 and
     * otherwise fall to the null return.
     */
    public static Object toShort(Object g, int rank, Class<?> type) {
        if (type.equals(Byte.TYPE)) {
            switch (rank) {
                case 1:
                    return toShort((byte[]) g);
                case 2:
                    return toShort((byte[][]) g);
                case 3:
                    return toShort((byte[][][]) g);
            }
        } else if (type.equals(Short.TYPE)) {
            return g;
        } else if (type.equals(Integer.TYPE)) {
            switch (rank) {
                case 1:
                    return toShort((int[]) g);
                case 2:
                    return toShort((int[][]) g);
                case 3:
                    return toShort((int[][][]) g);
            }
        } else if (type.equals(Float.TYPE)) {
            switch (rank) {
                case 1:
                    return toShort((float[]) g);
                case 2:
                    return toShort((float[][]) g);
                case 3:
                    return toShort((float[][][]) g);
            }
        } else if (type.equals(Double.TYPE)) {
            switch (rank) {
                case 1:
                    return toShort((double[]) g);
                case 2:
                    return toShort((double[][]) g);
                case 3:
                    return toShort((double[][][]) g);
            }
        } else {
            throw new UnsupportedOperationException();
        }
        return null; 
    }

    /**
     * Widening from byte to short is exact and keeps the sign. For example, -128 stays -128 rather
     * than becoming 128, so byte data that was meant to be unsigned is not reinterpreted here.
     */
    public static short[] toShort(byte[] g) {
        if (g == null) return null;
        int d1 = g.length; short[] ans = new short[d1];
        for (int i = 0; i < d1; i++) { ans[i] = (short) g[i]; }
        return ans;
    }

    public static short[] toShort(short[] g) {
        return g;
    }

    /**
     * Keeps the low 16 bits of each int. For example, 70000 becomes 4464 (70000 minus 65536) and
     * 40000 becomes -25536, so values outside -32768..32767 wrap around.
     */
    public static short[] toShort(int[] g) {
        if (g == null) return null;
        int d1 = g.length; short[] ans = new short[d1];
        for (int i = 0; i < d1; i++) { ans[i] = (short) g[i]; }
        return ans;
    }

    /**
     * Each float is truncated toward zero to an int and then cut to its low 16 bits. For example,
     * 40000.9f gives 40000 and then -25536, and NaN gives 0.
     */
    public static short[] toShort(float[] g) {
        if (g == null) return null;
        int d1 = g.length; short[] ans = new short[d1];
        for (int i = 0; i < d1; i++) { ans[i] = (short) g[i]; }
        return ans;
    }

    /**
     * Same path as the float variant. For example, -2.99 gives -2 and 65536.0 gives 0 after the
     * wrap.
     */
    public static short[] toShort(double[] g) {
        if (g == null) return null;
        int d1 = g.length; short[] ans = new short[d1];
        for (int i = 0; i < d1; i++) { ans[i] = (short) g[i]; }
        return ans;
    }

    public static short[][] toShort(byte[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        short[][] ans = new short[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = (short) g[i][j];
            }
        }
        return ans;
    }

    public static short[][] toShort(short[][] g) {
        return g;
    }

    /**
     * Each cell is narrowed on its own, with no clamping and no overflow check, so a grid of mixed
     * small and large ints can come back with scattered sign flips.
     */
    public static short[][] toShort(int[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        short[][] ans = new short[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = (short) g[i][j];
            }
        }
        return ans;
    }

    public static short[][] toShort(float[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        short[][] ans = new short[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = (short) g[i][j];
            }
        }
        return ans;
    }

    public static short[][] toShort(double[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        short[][] ans = new short[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = (short) g[i][j];
            }
        }
        return ans;
    }

    /**
     * Values are exact after widening; only the shape rules apply, with d2 taken from g[0] and d3
     * taken from g[0][0].
     */
    public static short[][][] toShort(byte[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        short[][][] ans = new short[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = (short) g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static short[][][] toShort(short[][][] g) {
        return g;
    }

    public static short[][][] toShort(int[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        short[][][] ans = new short[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = (short) g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static short[][][] toShort(float[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        short[][][] ans = new short[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = (short) g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static short[][][] toShort(double[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        short[][][] ans = new short[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = (short) g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static Object toInt(Object g, int rank, Class<?> type) {
        if (type.equals(Byte.TYPE)) {
            switch (rank) {
                case 1:
                    return toInt((byte[]) g);
                case 2:
                    return toInt((byte[][]) g);
                case 3:
                    return toInt((byte[][][]) g);
            }
        } else if (type.equals(Short.TYPE)) {
            switch (rank) {
                case 1:
                    return toInt((short[]) g);
                case 2:
                    return toInt((short[][]) g);
                case 3:
                    return toInt((short[][][]) g);
            }
        } else if (type.equals(Integer.TYPE)) {
            return g;
        } else if (type.equals(Float.TYPE)) {
            switch (rank) {
                case 1:
                    return toInt((float[]) g);
                case 2:
                    return toInt((float[][]) g);
                case 3:
                    return toInt((float[][][]) g);
            }
        } else if (type.equals(Double.TYPE)) {
            switch (rank) {
                case 1:
                    return toInt((double[]) g);
                case 2:
                    return toInt((double[][]) g);
                case 3:
                    return toInt((double[][][]) g);
            }
        } else {
            throw new UnsupportedOperationException();
        }
        return null; 
    }

    /**
     * Byte-to-int widening is sign-extending. For example, a byte holding the bit pattern 0xFF
     * reads as -1, not 255.
     */
    public static int[] toInt(byte[] g) {
        if (g == null) return null;
        int d1 = g.length; int[] ans = new int[d1];
        for (int i = 0; i < d1; i++) { ans[i] = g[i]; }
        return ans;
    }

    public static int[] toInt(short[] g) {
        if (g == null) return null;
        int d1 = g.length; int[] ans = new int[d1];
        for (int i = 0; i < d1; i++) { ans[i] = g[i]; }
        return ans;
    }

    public static int[] toInt(int[] g) {
        return g;
    }

    /**
     * Each float is truncated toward zero and saturated at the int limits. For example, 3.9f gives
     * 3, -3.9f gives -3, 3e9f gives 2147483647, negative infinity gives -2147483648 and NaN gives
     * 0.
     */
    public static int[] toInt(float[] g) {
        if (g == null) return null;
        int d1 = g.length; int[] ans = new int[d1];
        for (int i = 0; i < d1; i++) { ans[i] = (int) g[i]; }
        return ans;
    }

    /**
     * Truncation, not rounding: 2.5 and 2.9 both give 2, and -0.5 gives 0. Out-of-range doubles
     * saturate at Integer.MIN_VALUE or Integer.MAX_VALUE.
     */
    public static int[] toInt(double[] g) {
        if (g == null) return null;
        int d1 = g.length; int[] ans = new int[d1];
        for (int i = 0; i < d1; i++) { ans[i] = (int) g[i]; }
        return ans;
    }

    /**
     * No explicit cast is needed because byte widens to int implicitly, so the copy is exact for
     * every element.
     */
    public static int[][] toInt(byte[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        int[][] ans = new int[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = g[i][j];
            }
        }
        return ans;
    }

    public static int[][] toInt(short[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        int[][] ans = new int[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = g[i][j];
            }
        }
        return ans;
    }

    public static int[][] toInt(int[][] g) {
        return g;
    }

    public static int[][] toInt(float[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        int[][] ans = new int[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = (int) g[i][j];
            }
        }
        return ans;
    }

    public static int[][] toInt(double[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        int[][] ans = new int[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = (int) g[i][j];
            }
        }
        return ans;
    }

    public static int[][][] toInt(byte[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        int[][][] ans = new int[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static int[][][] toInt(short[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        int[][][] ans = new int[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static int[][][] toInt(int[][][] g) {
        return g;
    }

    /**
     * Each of the d1*d2*d3 cells is truncated toward zero independently. Row shapes follow the
     * first plane and row as in the other rank-3 overloads.
     */
    public static int[][][] toInt(float[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        int[][][] ans = new int[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = (int) g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static int[][][] toInt(double[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        int[][][] ans = new int[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = (int) g[i][j][k];
                }
            }
        }
        return ans;
    }

    /**
     * In this dispatcher the float type is the one returned unchanged. Every listed source type is
     * converted for ranks 1 to 3, and any other rank returns null.
     */
    public static Object toFloat(Object g, int rank, Class<?> type) {
        if (type.equals(Byte.TYPE)) {
            switch (rank) {
                case 1:
                    return toFloat((byte[]) g);
                case 2:
                    return toFloat((byte[][]) g);
                case 3:
                    return toFloat((byte[][][]) g);
            }
        } else if (type.equals(Short.TYPE)) {
            switch (rank) {
                case 1:
                    return toFloat((short[]) g);
                case 2:
                    return toFloat((short[][]) g);
                case 3:
                    return toFloat((short[][][]) g);
            }
        } else if (type.equals(Integer.TYPE)) {
            switch (rank) {
                case 1:
                    return toFloat((int[]) g);
                case 2:
                    return toFloat((int[][]) g);
                case 3:
                    return toFloat((int[][][]) g);
            }
        } else if (type.equals(Float.TYPE)) {
            return g;
        } else if (type.equals(Double.TYPE)) {
            switch (rank) {
                case 1:
                    return toFloat((double[]) g);
                case 2:
                    return toFloat((double[][]) g);
                case 3:
                    return toFloat((double[][][]) g);
            }
        } else {
            throw new UnsupportedOperationException();
        }
        return null; 
    }

    /**
     * Every byte value fits exactly in a float, so no rounding occurs.
     */
    public static float[] toFloat(byte[] g) {
        if (g == null) return null;
        int d1 = g.length; float[] ans = new float[d1];
        for (int i = 0; i < d1; i++) { ans[i] = g[i]; }
        return ans;
    }

    public static float[] toFloat(short[] g) {
        if (g == null) return null;
        int d1 = g.length; float[] ans = new float[d1];
        for (int i = 0; i < d1; i++) { ans[i] = g[i]; }
        return ans;
    }

    /**
     * int-to-float is a widening conversion but can round. Values up to 16777216 in magnitude are
     * exact, while 16777217 becomes 16777216.0f.
     */
    public static float[] toFloat(int[] g) {
        if (g == null) return null;
        int d1 = g.length; float[] ans = new float[d1];
        for (int i = 0; i < d1; i++) { ans[i] = g[i]; }
        return ans;
    }

    public static float[] toFloat(float[] g) {
        return g;
    }

    /**
     * Each double is rounded to the nearest float. For example, 0.1 becomes the float nearest 0.1,
     * 1e39 overflows to Infinity, and NaN stays NaN.
     */
    public static float[] toFloat(double[] g) {
        if (g == null) return null;
        int d1 = g.length; float[] ans = new float[d1];
        for (int i = 0; i < d1; i++) { ans[i] = (float) g[i]; }
        return ans;
    }

    /**
     * byte and short widen to float exactly, so the rank-2 and rank-3 variants of those two types
     * lose no information.
     */
    public static float[][] toFloat(byte[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        float[][] ans = new float[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = g[i][j];
            }
        }
        return ans;
    }

    public static float[][] toFloat(short[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        float[][] ans = new float[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = g[i][j];
            }
        }
        return ans;
    }

    /**
     * Per-cell rounding follows the rank-1 rule: int values above 16777216 in magnitude may land
     * on a neighbouring float.
     */
    public static float[][] toFloat(int[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        float[][] ans = new float[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = g[i][j];
            }
        }
        return ans;
    }

    public static float[][] toFloat(float[][] g) {
        return g;
    }

    /**
     * Cells that exceed the float range become positive or negative Infinity rather than raising
     * an error.
     */
    public static float[][] toFloat(double[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        float[][] ans = new float[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = (float) g[i][j];
            }
        }
        return ans;
    }

    public static float[][][] toFloat(byte[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        float[][][] ans = new float[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static float[][][] toFloat(short[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        float[][][] ans = new float[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static float[][][] toFloat(int[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        float[][][] ans = new float[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static float[][][] toFloat(float[][][] g) {
        return g;
    }

    public static float[][][] toFloat(double[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        float[][][] ans = new float[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = (float) g[i][j][k];
                }
            }
        }
        return ans;
    }

    /**
     * The double type is tested first and returned as is at any rank. This dispatcher is the only
     * one that also accepts Long.TYPE.
     */
    public static Object toDouble(Object g, int rank, Class<?> type) {
        if (type.equals(Double.TYPE)) {
            return g;
        } else if (type.equals(Byte.TYPE)) {
            switch (rank) {
                case 1:
                    return toDouble((byte[]) g);
                case 2:
                    return toDouble((byte[][]) g);
                case 3:
                    return toDouble((byte[][][]) g);
            }
        } else if (type.equals(Short.TYPE)) {
            switch (rank) {
                case 1:
                    return toDouble((short[]) g);
                case 2:
                    return toDouble((short[][]) g);
                case 3:
                    return toDouble((short[][][]) g);
            }
        } else if (type.equals(Integer.TYPE)) {
            switch (rank) {
                case 1:
                    return toDouble((int[]) g);
                case 2:
                    return toDouble((int[][]) g);
                case 3:
                    return toDouble((int[][][]) g);
            }
        } else if (type.equals(Long.TYPE)) {
            switch (rank) {
                case 1:
                    return toDouble((long[]) g);
                case 2:
                    return toDouble((long[][]) g);
                case 3:
                    return toDouble((long[][][]) g);
            }
        } else if (type.equals(Float.TYPE)) {
            switch (rank) {
                case 1:
                    return toDouble((float[]) g);
                case 2:
                    return toDouble((float[][]) g);
                case 3:
                    return toDouble((float[][][]) g);
            }
        } else {
            throw new UnsupportedOperationException();
        }
        return null; 
    }

    public static double[] toDouble(byte[] g) {
        if (g == null) return null;
        int d1 = g.length; double[] ans = new double[d1];
        for (int i = 0; i < d1; i++) { ans[i] = g[i]; }
        return ans;
    }

    public static double[] toDouble(short[] g) {
        if (g == null) return null;
        int d1 = g.length; double[] ans = new double[d1];
        for (int i = 0; i < d1; i++) { ans[i] = g[i]; }
        return ans;
    }

    public static double[] toDouble(int[] g) {
        if (g == null) return null;
        int d1 = g.length; double[] ans = new double[d1];
        for (int i = 0; i < d1; i++) { ans[i] = g[i]; }
        return ans;
    }

    /**
     * long-to-double is exact up to 9007199254740992 in magnitude. Beyond that it rounds; for
     * example, 9007199254740993L becomes 9007199254740992.0.
     */
    public static double[] toDouble(long[] g) {
        if (g == null) return null;
        int d1 = g.length; double[] ans = new double[d1];
        for (int i = 0; i < d1; i++) { ans[i] = g[i]; }
        return ans;
    }

    /**
     * float-to-double is exact, so 0.1f becomes 0.10000000149011612, the float's true value, and
     * not the double nearest 0.1.
     */
    public static double[] toDouble(float[] g) {
        if (g == null) return null;
        int d1 = g.length; double[] ans = new double[d1];
        for (int i = 0; i < d1; i++) { ans[i] = g[i]; }
        return ans;
    }

    public static double[] toDouble(double[] g) {
        return g;
    }

    public static double[][] toDouble(byte[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        double[][] ans = new double[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = g[i][j];
            }
        }
        return ans;
    }

    public static double[][] toDouble(short[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        double[][] ans = new double[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = g[i][j];
            }
        }
        return ans;
    }

    public static double[][] toDouble(int[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        double[][] ans = new double[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = g[i][j];
            }
        }
        return ans;
    }

    /**
     * Each long is rounded separately under the same 2^53 limit, so large neighbouring values can
     * collapse to the same double.
     */
    public static double[][] toDouble(long[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        double[][] ans = new double[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = g[i][j];
            }
        }
        return ans;
    }

    public static double[][] toDouble(float[][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length;
        double[][] ans = new double[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = g[i][j];
            }
        }
        return ans;
    }

    public static double[][] toDouble(double[][] g) {
        return g;
    }

    public static double[][][] toDouble(byte[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        double[][][] ans = new double[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static double[][][] toDouble(short[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        double[][][] ans = new double[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static double[][][] toDouble(int[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        double[][][] ans = new double[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = g[i][j][k];
                }
            }
        }
        return ans;
    }

    /**
     * The shape comes from g[0] and g[0][0] as in the other rank-3 overloads. Each long cell is
     * rounded to the nearest double.
     */
    public static double[][][] toDouble(long[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        double[][][] ans = new double[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static double[][][] toDouble(float[][][] g) {
        if (g == null) return null;
        int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
        double[][][] ans = new double[d1][d2][d3];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    ans[i][j][k] = g[i][j][k];
                }
            }
        }
        return ans;
    }

    public static double[][][] toDouble(double[][][] g) {
        return g;
    }

    /**
     * String.class is compared as a class, not a primitive type, and its grid is returned
     * unchanged. byte, short and long are not listed and throw UnsupportedOperationException. Rank
     * 0, meaning one boxed scalar, is accepted only for int, float and double.
     */
    public static Object toString(Object g, int rank, Class<?> type) {
        if (type.equals(String.class)) {
            return g;
        } else if (type.equals(Character.TYPE)) {
            // For char grids the last dimension turns into the characters of one String, so the
            // result rank drops by one. Rank 1 yields a single String, rank 2 a String[] and rank
            // 3 a String[][].
            switch (rank) {
            case 1:
                return toString((char[]) g);
            case 2:
                return toString((char[][]) g);
            case 3:
                return toString((char[][][]) g);
            }
        } else if (type.equals(Integer.TYPE)) {
            switch (rank) {
            // At rank 0, g must be a boxed Integer. Any other object throws ClassCastException,
            // and a null g throws NullPointerException during unboxing.
            case 0:
                return toString(((Integer) g).intValue());
            case 1:
                return toString((int[]) g);
            case 2:
                return toString((int[][]) g);
            case 3:
                return toString((int[][][]) g);
            }
        } else if (type.equals(Float.TYPE)) {
            switch (rank) {
            case 0:
                return toString(((Float) g).floatValue());
            case 1:
                return toString((float[]) g);
            case 2:
                return toString((float[][]) g);
            case 3:
                return toString((float[][][]) g);
            }
        } else if (type.equals(Double.TYPE)) {
            switch (rank) {
            case 0:
                return toString(((Double) g).doubleValue());
            case 1:
                return toString((double[]) g);
            case 2:
                return toString((double[][]) g);
            case 3:
                return toString((double[][][]) g);
            }
        } else {
            throw new UnsupportedOperationException();
        }
        // Reached for a char grid of rank 0 and for any listed type with rank above 3.
        return null; 
    }

   /**
    * There is no null check here, unlike the cast overloads, so a null array throws
    * NullPointerException. The String gets its own copy of the characters, so later edits to g do
    * not change it.
    */
   private static Object toString(char[] g) {
       return new String(g);
   }

   /**
    * Each row uses its own length, so the rows of a char[][] may differ in length. For example,
    * {{'a','b'},{'c','d','e'}} gives {"ab","cde"}.
    */
   public static Object toString(char[][] g) {
       int len = g.length; String[] strings = new String[len];
       for (int i = 0; i < len; i++) { strings[i] = new String(g[i]); }
       return strings;
   }

   /**
    * The second extent comes from g[0], so every plane must have at least g[0].length rows. The
    * innermost char rows may still differ in length, because each one becomes a String of its own
    * size.
    */
   private static Object toString(char[][][] g) {
       int d1 = g.length; int d2 = g[0].length;
       String[][] strings = new String[d1][d2];
       for (int i = 0; i < d1; i++) {
           for (int j = 0; j < d2; j++) {
               strings[i][j] = new String(g[i][j]);
           }
       }
       return strings;
   }

   private static Object toString(int g) {
       // Produces the decimal form with a leading minus sign for negatives. For example, -42 gives
       // "-42".
       return Integer.toString(g);
   }

   /**
    * The result has the same length as g, and an empty array gives an empty String[]. Unlike the
    * numeric casts, a null grid throws instead of returning null.
    */
   private static Object toString(int[] g) {
       int len = g.length; String[] strings = new String[len];
       for (int i = 0; i < len; i++) { strings[i] = Integer.toString(g[i]); }
       return strings;
   }

   /**
    * Like the numeric rank-2 casts, the width comes from g[0], so the grid must be rectangular up
    * to that width.
    */
   private static Object toString(int[][] g) {
       int d1 = g.length; int d2 = g[0].length;
       String[][] strings = new String[d1][d2];
       for (int i = 0; i < d1; i++) {
           for (int j = 0; j < d2; j++) {
               strings[i][j] = Integer.toString(g[i][j]);
           }
       }
       return strings;
   }

   private static Object toString(int[][][] g) {
       int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
       String[][][] strings = new String[d1][d2][d3];
       for (int i = 0; i < d1; i++) {
           for (int j = 0; j < d2; j++) {
               for (int k = 0; k < d3; k++) {
                   strings[i][j][k] = Integer.toString(g[i][j][k]);
               }
           }
       }
       return strings;
   }

   private static Object toString(float g) {
       // Float.toString always shows a decimal point or exponent. For example, 1.0f gives "1.0",
       // 1e10f gives "1.0E10", and NaN gives "NaN".
       return Float.toString(g);
   }

   private static Object toString(float[] g) {
       int len = g.length; String[] strings = new String[len];
       for (int i = 0; i < len; i++) { strings[i] = Float.toString(g[i]); }
       return strings;
   }

   private static Object toString(float[][] g) {
       int d1 = g.length; int d2 = g[0].length;
       String[][] strings = new String[d1][d2];
       for (int i = 0; i < d1; i++) {
           for (int j = 0; j < d2; j++) {
               strings[i][j] = Float.toString(g[i][j]);
           }
       }
       return strings;
   }

   /**
    * A 2x2x2 grid gives a String[2][2][2] in which each cell holds the text form of the matching
    * float.
    */
   private static Object toString(float[][][] g) {
       int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
       String[][][] strings = new String[d1][d2][d3];
       for (int i = 0; i < d1; i++) {
           for (int j = 0; j < d2; j++) {
               for (int k = 0; k < d3; k++) {
                   strings[i][j][k] = Float.toString(g[i][j][k]);
               }
           }
       }
       return strings;
   }

   private static Object toString(double g) {
       // Double.toString switches to scientific notation outside 0.001 up to 10^7. For example,
       // 0.001 gives "0.001", 1e-4 gives "1.0E-4", and 1e7 gives "1.0E7".
       return Double.toString(g);
   }

   private static Object toString(double[] g) {
       int len = g.length; String[] strings = new String[len];
       for (int i = 0; i < len; i++) { strings[i] = Double.toString(g[i]); }
       return strings;
   }

   /**
    * Cells are converted one by one with no rounding to a fixed width, so the strings in a row can
    * differ in length.
    */
   private static Object toString(double[][] g) {
       int d1 = g.length; int d2 = g[0].length;
       String[][] strings = new String[d1][d2];
       for (int i = 0; i < d1; i++) {
           for (int j = 0; j < d2; j++) {
               strings[i][j] = Double.toString(g[i][j]);
           }
       }
       return strings;
   }

   private static Object toString(double[][][] g) {
       int d1 = g.length; int d2 = g[0].length; int d3 = g[0][0].length;
       String[][][] strings = new String[d1][d2][d3];
       for (int i = 0; i < d1; i++) {
           for (int j = 0; j < d2; j++) {
               for (int k = 0; k < d3; k++) {
                   strings[i][j][k] = Double.toString(g[i][j][k]);
               }
           }
       }
       return strings;
   }
    
    
    /*
     * DOES: subgrids from g
     * 
     * offAndExtent holds the offsets of all dimensions followed by their
     * extents. When these cover the whole grid, g itself is returned.
     */
    public static Object subGrid(Object g, int[] dimSize, Class<?> gtype,
                                          int[] offAndExtent) {
        // offAndExtent must hold 2*rank values: all the offsets first, then all the extents. A
        // shorter array throws ArrayIndexOutOfBoundsException in the check below.
        int rank = dimSize.length;
        boolean isFull = true;
        // i walks the offsets and j the matching extents, in step. For example, dimSize {4,5} with
        // {0,0,4,5} stays full, while {1,0,2,5} stops at i = 0 because the first offset is 1.
        for  (int i = 0, j = rank; i < rank; i++, j++) {
            if (offAndExtent[i] != 0 ||
                    offAndExtent[j] != dimSize[i]) {
                isFull=false; break;
            }
        }
        // A full window returns g itself, so the result aliases the caller's grid. Any other
        // window is a fresh copy, so writes to the result reach g only in the full case.
        if (isFull) return g;
        // Only byte, short, int, float and double grids are cut. The chosen private overload is
        // selected by the array type cast here, not by gtype alone.
        if (gtype.equals(Byte.TYPE)) {
            switch(rank) {
                case 1:
                    return subGrid((byte[]) g, offAndExtent);
                case 2:
                    return subGrid((byte[][]) g, offAndExtent);
                case 3:
                    return subGrid((byte[][][]) g, offAndExtent);
            } 
        } else if (gtype.equals(Short.TYPE)) {
            switch(rank) {
                case 1:
                    return subGrid((short[]) g, offAndExtent);
                case 2:
                    return subGrid((short[][]) g, offAndExtent);
                case 3:
                    return subGrid((short[][][]) g, offAndExtent);
            } 
        } else if (gtype.equals(Integer.TYPE)) {
            switch(rank) {
                case 1:
                    return subGrid((int[]) g, offAndExtent);
                case 2:
                    return subGrid((int[][]) g, offAndExtent);
                case 3:
                    return subGrid((int[][][]) g, offAndExtent);
            } 
        } else if (gtype.equals(Float.TYPE)) {
            switch(rank) {
                case 1:
                    return subGrid((float[]) g, offAndExtent);
                case 2:
                    return subGrid((float[][]) g, offAndExtent);
                case 3:
                    return subGrid((float[][][]) g, offAndExtent);
            } 
        } else if (gtype.equals(Double.TYPE)) {
            switch(rank) {
                case 1:
                    return subGrid((double[]) g, offAndExtent);
                case 2:
                    return subGrid((double[][]) g, offAndExtent);
                case 3:
                    return subGrid((double[][][]) g, offAndExtent);
            } 
        } else {
            throw new UnsupportedOperationException();
        }
        return null;
    }
    
    /*
     * Creates a zero-filled grid of the given element type and shape.
     */
    public static Object newInstance(Class<?> gtype, int... dshape) {
        // An empty dshape throws ArrayIndexOutOfBoundsException at dshape[0]. Entries beyond the
        // third are ignored, and a length above 3 then falls through to the null return.
        int rank = dshape.length;
        int d1 = dshape[0];
        int d2 = 0;
        int d3 = 0;
        // d2 and d3 are read only when the rank has those dimensions; their zero defaults are
        // never passed to an allocation.
        if (rank > 1) d2 = dshape[1];
        if (rank > 2) d3 = dshape[2];
        if (gtype.equals(Byte.TYPE)) {
            switch(rank) {
                case 1:
                    // With an array and plain int arguments, Java picks the private varargs
                    // subGrid, not the public four-argument one. The window covers the whole fresh
                    // array, so the result is a zero-filled copy of shape d1. A negative size
                    // throws NegativeArraySizeException.
                    return subGrid(new byte[d1], 0, d1);
                case 2:
                    return subGrid(new byte[d1][d2], 0, 0, d1, d2);
                case 3:
                    return subGrid(new byte[d1][d2][d3], 0, 0, 0, d1, d2, d3);
            } 
        } else if (gtype.equals(Short.TYPE)) {
            switch(rank) {
                case 1:
                    return subGrid(new short[d1], 0, d1);
                case 2:
                    return subGrid(new short[d1][d2], 0, 0, d1, d2);
                case 3:
                    return subGrid(new short[d1][d2][d3], 0, 0, 0, d1, d2, d3);
            } 
        } else if (gtype.equals(Integer.TYPE)) {
            switch(rank) {
                case 1:
                    return subGrid(new int[d1], 0, d1);
                case 2:
                    return subGrid(new int[d1][d2], 0, 0, d1, d2);
                case 3:
                    return subGrid(new int[d1][d2][d3], 0, 0, 0, d1, d2, d3);
            } 
        } else if (gtype.equals(Float.TYPE)) {
            switch(rank) {
                case 1:
                    return subGrid(new float[d1], 0, d1);
                case 2:
                    return subGrid(new float[d1][d2], 0, 0, d1, d2);
                case 3:
                    return subGrid(new float[d1][d2][d3], 0, 0, 0, d1, d2, d3);
            } 
        } else if (gtype.equals(Double.TYPE)) {
            switch(rank) {
                case 1:
                    return subGrid(new double[d1], 0, d1);
                case 2:
                    return subGrid(new double[d1][d2], 0, 0, d1, d2);
                case 3:
                    return subGrid(new double[d1][d2][d3], 0, 0, 0, d1, d2, d3);
            } 
        } else {
            // gtype must be one of the five primitive numeric types above; char, long and boxed
            // classes land here.
            throw new UnsupportedOperationException();
        }
        return null;
    }
    
    private static Object subGrid(byte[] g, int... offAndExtent) {
        // The end index is offset plus extent, and Arrays.copyOfRange pads past the source end
        // with zeros. For example, a length-5 grid with {3,4} gives g[3], g[4], 0, 0. An offset
        // above the length throws ArrayIndexOutOfBoundsException, and a negative extent throws
        // IllegalArgumentException.
        return Arrays.copyOfRange(g, offAndExtent[0], offAndExtent[0] + offAndExtent[1]);
    }
    
    private static Object subGrid(byte[][] g, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int nD1 = offAndExtent[2];
        final int nD2 = offAndExtent[3];
        // minD1 counts the window rows that exist in g. For example, a 3-row g with offset 2 and
        // nD1 = 3 gives minD1 = 1, so one row is copied and two are padded.
        int minD1 = Math.min(nD1, g.length - offsetDim1);
        // This is the exclusive end column handed to Arrays.copyOfRange.
        int offsetDim2Extent = offsetDim2+nD2;
        // Only the outer array is allocated because each row is supplied either by copyOfRange or
        // by the padding loop.
        byte[][] ans = new byte[nD1][];
        for (int i1 = 0, i1g = offsetDim1; i1 < minD1; i1++, i1g++) {
            // Columns past the end of a source row come back as zeros. For example, a row of
            // length 4 with offsetDim2 = 1 and nD2 = 5 yields 3 copied values followed by 2 zeros.
            ans[i1] = Arrays.copyOfRange(g[i1g], offsetDim2, offsetDim2Extent);
        }
        if (minD1 < nD1) { // rows beyond the source are left as zeros
            for (int i1 = minD1; i1 < nD1; i1++) {
                ans[i1] = new byte[nD2]; 
            }
        }
        return ans;
    }
    
    private static Object subGrid(byte[][][] g, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int offsetDim3 = offAndExtent[2];
        final int nD1 = offAndExtent[3];
        final int nD2 = offAndExtent[4];
        final int nD3 = offAndExtent[5];
        // Only the third dimension is clipped and padded. The loops index g[i1g][i2g] directly, so
        // offset plus extent in the first two dimensions must stay inside g, or
        // ArrayIndexOutOfBoundsException is thrown.
        int offsetDim3Extent = offsetDim3 + nD3;
        // The innermost arrays are left unallocated because copyOfRange creates each one at length
        // nD3.
        byte[][][] ans = new byte[nD1][nD2][];
        for (int i1 = 0, i1g = offsetDim1; i1 < nD1; i1++, i1g++) {
            for (int i2 = 0, i2g = offsetDim2; i2 < nD2; i2++, i2g++) {
                ans[i1][i2] = 
                        Arrays.copyOfRange(g[i1g][i2g], offsetDim3, 
                                           offsetDim3Extent);
            }
        }
        return ans;
    }
    
    private static Object subGrid(short[] g, int... offAndExtent) {
        // Padding zeros are short 0, and the copy never shares storage with g.
        return Arrays.copyOfRange(g, offAndExtent[0], offAndExtent[0] + offAndExtent[1]);
    }

    private static Object subGrid(short[][] g, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int nD1 = offAndExtent[2];
        final int nD2 = offAndExtent[3];
        // Rows are clipped and padded exactly as in the byte version; only the element type
        // differs.
        int minD1 = Math.min(nD1, g.length - offsetDim1);
        int offsetDim2Extent = offsetDim2+nD2;
        short[][] ans = new short[nD1][];
        for (int i1 = 0, i1g = offsetDim1; i1 < minD1; i1++, i1g++) {
            ans[i1] = Arrays.copyOfRange(g[i1g], offsetDim2, offsetDim2Extent);
        }
        if (minD1 < nD1) { // rows beyond the source are left as zeros
            for (int i1 = minD1; i1 < nD1; i1++) {
                ans[i1] = new short[nD2]; 
            }
        }
        return ans;
    }

    private static Object subGrid(short[][][] g, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int offsetDim3 = offAndExtent[2];
        final int nD1 = offAndExtent[3];
        final int nD2 = offAndExtent[4];
        final int nD3 = offAndExtent[5];
        int offsetDim3Extent = offsetDim3 + nD3;
        // A 2x2x3 window from a larger short grid produces four new length-3 rows, each cut from g
        // starting at offsetDim3.
        short[][][] ans = new short[nD1][nD2][];
        for (int i1 = 0, i1g = offsetDim1; i1 < nD1; i1++, i1g++) {
            for (int i2 = 0, i2g = offsetDim2; i2 < nD2; i2++, i2g++) {
                ans[i1][i2] = 
                        Arrays.copyOfRange(g[i1g][i2g], offsetDim3, 
                                           offsetDim3Extent);
            }
        }
        return ans;
    }

    private static Object subGrid(int[] g, int... offAndExtent) {
        // For example, an int grid of length 6 with {2,3} yields g[2], g[3], g[4] in a new int[3].
        return Arrays.copyOfRange(g, offAndExtent[0], offAndExtent[0] + offAndExtent[1]);
    }

    private static Object subGrid(int[][] g, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int nD1 = offAndExtent[2];
        final int nD2 = offAndExtent[3];
        // Every result row is a new array, so editing the window never changes g, unlike the
        // full-window shortcut in the public subGrid.
        int minD1 = Math.min(nD1, g.length - offsetDim1);
        int offsetDim2Extent = offsetDim2+nD2;
        int[][] ans = new int[nD1][];
        for (int i1 = 0, i1g = offsetDim1; i1 < minD1; i1++, i1g++) {
            ans[i1] = Arrays.copyOfRange(g[i1g], offsetDim2, offsetDim2Extent);
        }
        if (minD1 < nD1) { // rows beyond the source are left as zeros
            for (int i1 = minD1; i1 < nD1; i1++) {
                ans[i1] = new int[nD2]; 
            }
        }
        return ans;
    }
    
    private static Object subGrid(int[][][] g, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int offsetDim3 = offAndExtent[2];
        final int nD1 = offAndExtent[3];
        final int nD2 = offAndExtent[4];
        final int nD3 = offAndExtent[5];
        int offsetDim3Extent = offsetDim3 + nD3;
        // Result rows are new arrays of length nD3. Cells that fall past the end of a source row
        // are 0.
        int[][][] ans = new int[nD1][nD2][];
        for (int i1 = 0, i1g = offsetDim1; i1 < nD1; i1++, i1g++) {
            for (int i2 = 0, i2g = offsetDim2; i2 < nD2; i2++, i2g++) {
                ans[i1][i2] = 
                        Arrays.copyOfRange(g[i1g][i2g], offsetDim3, 
                                           offsetDim3Extent);
            }
        }
        return ans;
    }

    private static Object subGrid(float[] g, int... offAndExtent) {
        // The padding value for floats is 0.0f.
        return Arrays.copyOfRange(g, offAndExtent[0], offAndExtent[0] + offAndExtent[1]);
    }

    private static Object subGrid(float[][] g, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int nD1 = offAndExtent[2];
        final int nD2 = offAndExtent[3];
        // With a 3-row g, offsetDim1 = 0 and nD1 = 3, minD1 is 3 and the padding branch is
        // skipped.
        int minD1 = Math.min(nD1, g.length - offsetDim1);
        int offsetDim2Extent = offsetDim2+nD2;
        float[][] ans = new float[nD1][];
        for (int i1 = 0, i1g = offsetDim1; i1 < minD1; i1++, i1g++) {
            ans[i1] = Arrays.copyOfRange(g[i1g], offsetDim2, offsetDim2Extent);
        }
        if (minD1 < nD1) { // rows beyond the source are left as zeros
            for (int i1 = minD1; i1 < nD1; i1++) {
                ans[i1] = new float[nD2]; 
            }
        }
        return ans;
    }
    
   private static Object subGrid(float[][][] g, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int offsetDim3 = offAndExtent[2];
        final int nD1 = offAndExtent[3];
        final int nD2 = offAndExtent[4];
        final int nD3 = offAndExtent[5];
        int offsetDim3Extent = offsetDim3 + nD3;
        // For a 4x4x4 g and {1,1,1,2,2,5}, each of the four result rows holds g[..][..][1..3]
        // followed by two 0.0f padding cells.
        float[][][] ans = new float[nD1][nD2][];
        for (int i1 = 0, i1g = offsetDim1; i1 < nD1; i1++, i1g++) {
            for (int i2 = 0, i2g = offsetDim2; i2 < nD2; i2++, i2g++) {
                ans[i1][i2] = 
                        Arrays.copyOfRange(g[i1g][i2g], offsetDim3, 
                                           offsetDim3Extent);
            }
        }
        return ans;
    }

    private static Object subGrid(double[] g, int... offAndExtent) {
        // The rank-1 window copies doubles unchanged; cells past the end are 0.0.
        return Arrays.copyOfRange(g, offAndExtent[0], offAndExtent[0] + offAndExtent[1]);
    }
    
    private static Object subGrid(double[][] g, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int nD1 = offAndExtent[2];
        final int nD2 = offAndExtent[3];
        // minD1 is worked out before any row is copied, so every window row is either a copy of
        // g's data or a zero row of length nD2.
        int minD1 = Math.min(nD1, g.length - offsetDim1);
        int offsetDim2Extent = offsetDim2+nD2;
        // A negative nD1 throws NegativeArraySizeException here; a negative nD2 throws
        // IllegalArgumentException inside copyOfRange.
        double[][] ans = new double[nD1][];
        for (int i1 = 0, i1g = offsetDim1; i1 < minD1; i1++, i1g++) {
            ans[i1] = Arrays.copyOfRange(g[i1g], offsetDim2, offsetDim2Extent);
        }
        if (minD1 < nD1) { // rows beyond the source are left as zeros
            for (int i1 = minD1; i1 < nD1; i1++) {
                ans[i1] = new double[nD2]; 
            }
        }
        return ans;
    }

    private static Object subGrid(double[][][] g, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int offsetDim3 = offAndExtent[2];
        final int nD1 = offAndExtent[3];
        final int nD2 = offAndExtent[4];
        final int nD3 = offAndExtent[5];
        int offsetDim3Extent = offsetDim3 + nD3;
        // Like the other rank-3 windows, the first two dimensions must lie inside g; only the last
        // one is padded with 0.0.
        double[][][] ans = new double[nD1][nD2][];
        for (int i1 = 0, i1g = offsetDim1; i1 < nD1; i1++, i1g++) {
            for (int i2 = 0, i2g = offsetDim2; i2 < nD2; i2++, i2g++) {
                ans[i1][i2] = 
                        Arrays.copyOfRange(g[i1g][i2g], offsetDim3, 
                                           offsetDim3Extent);
            }
        }
        return ans;
    }
    
    /*
     * Pastes a rank-2 pastee into pasteREE at the given offsets;
     * other ranks are ignored.
     */
    public static void paste(Object pastee, Object pasteREE, int[] dimSize, Class<?> gtype, int... offAndExtent) {
        // Only the length of dimSize is read, to get the rank; its values are not used.
        // offAndExtent is expected as {off1, off2, n1, n2}.
        int rank = dimSize.length;
        // An unsupported gtype throws even when the rank would otherwise be ignored. A supported
        // type with a rank other than 2 returns without touching pasteREE.
        if (gtype.equals(Byte.TYPE)) {
            switch(rank) {
                case 2:
                    paste((byte[][]) pastee, (byte[][]) pasteREE, offAndExtent); break;
            }
        } else if (gtype.equals(Short.TYPE)) {
            switch(rank) {
                case 2:
                    paste((short[][]) pastee, (short[][]) pasteREE, offAndExtent); break;
            }
        } else if (gtype.equals(Integer.TYPE)) {
            switch(rank) {
                case 2:
                    paste((int[][]) pastee, (int[][]) pasteREE, offAndExtent); break;
            }
        } else if (gtype.equals(Float.TYPE)) {
            switch(rank) {
                case 2:
                    paste((float[][]) pastee, (float[][]) pasteREE, offAndExtent); break;
            }
        } else if (gtype.equals(Double.TYPE)) {
            switch(rank) {
                case 2:
                    paste((double[][]) pastee, (double[][]) pasteREE, offAndExtent); break;
            }
        } else {
            throw new UnsupportedOperationException();
        }
    }
    
    /*
     * Pastes pastee into pasteREE.
     */
    private static void paste(byte[][] pastee, byte[][] pasteREE, int... offAndExtent) {
        // Cell [i1][i2] of pastee goes to [off1+i1][off2+i2] of pasteREE. For example, offsets
        // {1,2,2,3} send pastee[0][0] to pasteREE[1][2] and pastee[1][2] to pasteREE[2][4].
        // Nothing is clipped, so pastee must be at least nD1 by nD2 and pasteREE must reach index
        // [off1+nD1-1][off2+nD2-1].
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int nD1 = offAndExtent[2];
        final int nD2 = offAndExtent[3];
        for (int i1 = 0, i1g = offsetDim1; i1 < nD1; i1++, i1g++) {
            for (int i2 = 0, i2g = offsetDim2; i2 < nD2; i2++, i2g++) {
                // Writes happen in place one cell at a time. If an index goes out of range, the
                // cells written before the exception stay changed.
                pasteREE[i1g][i2g] = pastee[i1][i2];
            }
        }
    }
    
    /**
     * The copy runs row by row in order. If pastee and pasteREE are the same array and the regions
     * overlap, later reads see earlier writes; for example, offsets {0,1,1,3} spread pastee[0][0]
     * along the row.
     */
    private static void paste(short[][] pastee, short[][] pasteREE, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int nD1 = offAndExtent[2];
        final int nD2 = offAndExtent[3];
        for (int i1 = 0, i1g = offsetDim1; i1 < nD1; i1++, i1g++) {
            for (int i2 = 0, i2g = offsetDim2; i2 < nD2; i2++, i2g++) {
                pasteREE[i1g][i2g] = pastee[i1][i2];
            }
        }
    }
    
    /**
     * An extent of zero in either dimension writes nothing. pasteREE keeps its own rows, and no
     * row of pastee is stored into it.
     */
    private static void paste(int[][] pastee, int[][] pasteREE, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int nD1 = offAndExtent[2];
        final int nD2 = offAndExtent[3];
        for (int i1 = 0, i1g = offsetDim1; i1 < nD1; i1++, i1g++) {
            for (int i2 = 0, i2g = offsetDim2; i2 < nD2; i2++, i2g++) {
                pasteREE[i1g][i2g] = pastee[i1][i2];
            }
        }
    }
    
    /**
     * Values are copied with no conversion, so both grids must already have the element type the
     * dispatcher selected from gtype.
     */
    private static void paste(float[][] pastee, float[][] pasteREE, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int nD1 = offAndExtent[2];
        final int nD2 = offAndExtent[3];
        for (int i1 = 0, i1g = offsetDim1; i1 < nD1; i1++, i1g++) {
            for (int i2 = 0, i2g = offsetDim2; i2 < nD2; i2++, i2g++) {
                pasteREE[i1g][i2g] = pastee[i1][i2];
            }
        }
    }
    
    /**
     * For example, offsets {2,0,1,4} copy pastee[0][0..3] into pasteREE[2][0..3] and leave every
     * other cell of pasteREE as it was.
     */
    private static void paste(double[][] pastee, double[][] pasteREE, int... offAndExtent) {
        final int offsetDim1 = offAndExtent[0];
        final int offsetDim2 = offAndExtent[1];
        final int nD1 = offAndExtent[2];
        final int nD2 = offAndExtent[3];
        for (int i1 = 0, i1g = offsetDim1; i1 < nD1; i1++, i1g++) {
            for (int i2 = 0, i2g = offsetDim2; i2 < nD2; i2++, i2g++) {
                pasteREE[i1g][i2g] = pastee[i1][i2];
            }
        }
    }
    
}
