/*
 * Computes summary statistics over two-dimensional primitive arrays: the minimum and maximum per
 * type, counts of each exact value, counts per value range (bin), and coarse percentile bands,
 * plus console printers for each. Every grid scan takes its height from grid[0] and walks from the
 * last row and column back to index 0, so an empty outer array throws, a row shorter than grid[0]
 * throws ArrayIndexOutOfBoundsException, and cells beyond grid[0].length in a longer row are
 * ignored. The binned distributions first call the matching getMinMax overload to size their bins,
 * and the printers call the distribution methods and usually sort the keys before printing.
 * Floating-point variants report NaN cells through a one-element int array, or as extra NaN and
 * fill keys in the returned map. All methods are static and keep no state between calls.
 */
package gov.priretec.gsd.fiqas.util.grid.tool;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Gather statistics on grid arrays of different types.
 */
public class GridSummary {

    /**
     * Returns {min, max} over every cell. The accumulators start at the opposite extremes (min at
     * Byte.MAX_VALUE, max at Byte.MIN_VALUE) so the first cell replaces both; for example, cells
     * {3, -2, 7} give {-2, 7} and a one-cell grid {5} gives {5, 5}.
     */
    public static byte[] getMinMax(byte[][] grid) {
        int width = grid.length;
        int height = grid[0].length;

        byte minValue = Byte.MAX_VALUE;
        byte maxValue = Byte.MIN_VALUE;

        byte value;
        for (int i = width - 1; i >= 0; i--) {
            for (int j = height - 1; j >= 0; j--) {
                value = grid[i][j];
                if (minValue > value) {
                    minValue = value;
                }

                if (maxValue < value) {
                    maxValue = value;
                }
            }
        }

        return new byte[] { minValue, maxValue };
    }

    /**
     * Same scan as the plain byte overload, but cells equal to fillValue are skipped entirely. If
     * every cell is the fill value, neither accumulator moves and the result is the inverted pair
     * {Byte.MAX_VALUE, Byte.MIN_VALUE}, which a caller can detect because min is greater than max.
     */
    public static byte[] getMinMax(byte[][] grid, byte fillValue) {
        int width = grid.length;
        int height = grid[0].length;

        byte minValue = Byte.MAX_VALUE;
        byte maxValue = Byte.MIN_VALUE;

        byte value;
        for (int i = width - 1; i >= 0; i--) {
            for (int j = height - 1; j >= 0; j--) {
                value = grid[i][j];
                // The fill test has to come before both comparisons; otherwise a fill value such
                // as -128 would pull the minimum down to the fill value.
                if (value != fillValue) {
                    if (minValue > value) {
                        minValue = value;
                    }

                    if (maxValue < value) {
                        maxValue = value;
                    }
                }
            }
        }

        return new byte[] { minValue, maxValue };
    }

    /**
     * Short counterpart of the byte scan: starting from Short.MAX_VALUE and Short.MIN_VALUE, a
     * grid of {-1, 0, 4} returns {-1, 4}.
     */
    public static short[] getMinMax(short[][] grid) {
        int width = grid.length;
        int height = grid[0].length;

        short minValue = Short.MAX_VALUE;
        short maxValue = Short.MIN_VALUE;

        short value;
        for (int i = width - 1; i >= 0; i--) {
            for (int j = height - 1; j >= 0; j--) {
                value = grid[i][j];
                if (minValue > value) {
                    minValue = value;
                }

                if (maxValue < value) {
                    maxValue = value;
                }
            }
        }

        return new short[] { minValue, maxValue };
    }

    /**
     * Skips cells equal to fillValue. An all-fill grid returns {Short.MAX_VALUE, Short.MIN_VALUE},
     * with min above max.
     */
    public static short[] getMinMax(short[][] grid, short fillValue) {
        int width = grid.length;
        int height = grid[0].length;

        short minValue = Short.MAX_VALUE;
        short maxValue = Short.MIN_VALUE;

        short value;
        for (int i = width - 1; i >= 0; i--) {
            for (int j = height - 1; j >= 0; j--) {
                value = grid[i][j];
                if (value != fillValue) {
                    if (minValue > value) {
                        minValue = value;
                    }

                    if (maxValue < value) {
                        maxValue = value;
                    }
                }
            }
        }

        return new short[] { minValue, maxValue };
    }

    /**
     * Int counterpart of the byte scan. Its result sizes the bins in getDistribution(int[][],
     * int), where max - min is taken before conversion to double.
     */
    public static int[] getMinMax(int[][] grid) {
        int width = grid.length;
        int height = grid[0].length;

        int minValue = Integer.MAX_VALUE;
        int maxValue = Integer.MIN_VALUE;

        int value;
        for (int i = width - 1; i >= 0; i--) {
            for (int j = height - 1; j >= 0; j--) {
                value = grid[i][j];
                if (minValue > value) {
                    minValue = value;
                }

                if (maxValue < value) {
                    maxValue = value;
                }
            }
        }

        return new int[] { minValue, maxValue };
    }

    /**
     * Skips fillValue cells. An all-fill grid returns {Integer.MAX_VALUE, Integer.MIN_VALUE}.
     */
    public static int[] getMinMax(int[][] grid, int fillValue) {
        int width = grid.length;
        int height = grid[0].length;

        int minValue = Integer.MAX_VALUE;
        int maxValue = Integer.MIN_VALUE;

        int value;
        for (int i = width - 1; i >= 0; i--) {
            for (int j = height - 1; j >= 0; j--) {
                value = grid[i][j];
                if (value != fillValue) {
                    if (minValue > value) {
                        minValue = value;
                    }

                    if (maxValue < value) {
                        maxValue = value;
                    }
                }
            }
        }

        return new int[] { minValue, maxValue };
    }

    /**
     * Float scan seeded with the infinities. Any comparison with NaN is false, so NaN cells never
     * move either bound even without an explicit check. For example, {NaN, 2, -1} gives {-1, 2},
     * and an all-NaN grid gives {+Infinity, -Infinity}.
     */
    public static float[] getMinMax(float[][] grid) {
        int width = grid.length;
        int height = grid[0].length;

        float minValue = Float.POSITIVE_INFINITY;
        float maxValue = Float.NEGATIVE_INFINITY;

        float value;
        for (int i = width - 1; i >= 0; i--) {
            for (int j = height - 1; j >= 0; j--) {
                value = grid[i][j];
                if (minValue > value) {
                    minValue = value;
                }

                if (maxValue < value) {
                    maxValue = value;
                }
            }
        }

        return new float[] { minValue, maxValue };
    }

    /**
     * Skips fill cells with a primitive != test. As a result, 0.0f and -0.0f match each other as
     * fill, and a NaN fillValue matches no cell; NaN cells are already ignored by the comparisons.
     * This overload sizes the bins for the fill-value distribution.
     */
    public static float[] getMinMax(float[][] grid, float fillValue) {
        int width = grid.length;
        int height = grid[0].length;

        float minValue = Float.POSITIVE_INFINITY;
        float maxValue = Float.NEGATIVE_INFINITY;

        float value;
        for (int i = width - 1; i >= 0; i--) {
            for (int j = height - 1; j >= 0; j--) {
                value = grid[i][j];
                if (value != fillValue) {
                    if (minValue > value) {
                        minValue = value;
                    }

                    if (maxValue < value) {
                        maxValue = value;
                    }
                }
            }
        }

        return new float[] { minValue, maxValue };
    }

    /**
     * Double scan with the same NaN behaviour as the float overload: NaN cells drop out of both
     * comparisons, and an all-NaN grid yields {+Infinity, -Infinity}.
     */
    public static double[] getMinMax(double[][] grid) {
        int width = grid.length;
        int height = grid[0].length;

        double minValue = Double.POSITIVE_INFINITY;
        double maxValue = Double.NEGATIVE_INFINITY;

        double value;
        for (int i = width - 1; i >= 0; i--) {
            for (int j = height - 1; j >= 0; j--) {
                value = grid[i][j];
                if (minValue > value) {
                    minValue = value;
                }

                if (maxValue < value) {
                    maxValue = value;
                }
            }
        }

        return new double[] { minValue, maxValue };
    }

    /**
     * Skips fill cells by primitive comparison, then behaves like the plain double scan. Its
     * bounds seed the min-anchored bins of the double fill-value distribution.
     */
    public static double[] getMinMax(double[][] grid, double fillValue) {
        int width = grid.length;
        int height = grid[0].length;

        double minValue = Double.POSITIVE_INFINITY;
        double maxValue = Double.NEGATIVE_INFINITY;

        double value;
        for (int i = width - 1; i >= 0; i--) {
            for (int j = height - 1; j >= 0; j--) {
                value = grid[i][j];
                if (value != fillValue) {
                    if (minValue > value) {
                        minValue = value;
                    }

                    if (maxValue < value) {
                        maxValue = value;
                    }
                }
            }
        }

        return new double[] { minValue, maxValue };
    }

    /**
     * Counts occurrences of each value. The map holds at most two keys, and a value that never
     * occurs is absent rather than stored with 0.
     */
    public static HashMap<Boolean, Integer> getDistribution(boolean[][] grid) {
        int width = grid.length;
        int height = grid[0].length;

        HashMap<Boolean, Integer> map = new HashMap<Boolean, Integer>();

        Boolean key;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = grid[i][j];
                // A null lookup marks the first occurrence of the key, so its count starts at 1;
                // otherwise the stored count is incremented and put back under the same key.
                cnt = map.get(key);
                if (cnt == null) {
                    map.put(key, 1);
                } else {
                    map.put(key, cnt + 1);
                }
            }
        }

        return map;
    }

    /**
     * One key per distinct byte value present, so there are at most 256 entries, and the counts
     * sum to grid.length times grid[0].length.
     */
    public static HashMap<Byte, Integer> getDistribution(byte[][] grid) {
        int width = grid.length;
        int height = grid[0].length;

        HashMap<Byte, Integer> map = new HashMap<Byte, Integer>();

        Byte key;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = grid[i][j];
                cnt = map.get(key);
                if (cnt == null) {
                    map.put(key, 1);
                } else {
                    map.put(key, cnt + 1);
                }
            }
        }

        return map;
    }

    /**
     * Exact-value histogram for shorts. Keys are only the values that actually occur, each mapped
     * to its cell count.
     */
    public static HashMap<Short, Integer> getDistribution(short[][] grid) {
        int width = grid.length;
        int height = grid[0].length;

        HashMap<Short, Integer> map = new HashMap<Short, Integer>();

        Short key;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = grid[i][j];
                cnt = map.get(key);
                if (cnt == null) {
                    map.put(key, 1);
                } else {
                    map.put(key, cnt + 1);
                }
            }
        }

        return map;
    }

    /**
     * Exact-value histogram for ints. A grid where every cell differs yields one entry per cell.
     */
    public static HashMap<Integer, Integer> getDistribution(int[][] grid) {
        int width = grid.length;
        int height = grid[0].length;

        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

        Integer key;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = grid[i][j];
                cnt = map.get(key);
                if (cnt == null) {
                    map.put(key, 1);
                } else {
                    map.put(key, cnt + 1);
                }
            }
        }

        return map;
    }

    /**
     * Keys compare with Float.equals, which compares bit patterns. So 0.0f and -0.0f become
     * separate keys, and all NaN cells collapse into one NaN key. Use the nanCnt overload to keep
     * NaN out of the map.
     */
    public static HashMap<Float, Integer> getDistribution(float[][] grid) {
        int width = grid.length;
        int height = grid[0].length;

        HashMap<Float, Integer> map = new HashMap<Float, Integer>();

        Float key;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = grid[i][j];
                cnt = map.get(key);
                if (cnt == null) {
                    map.put(key, 1);
                } else {
                    map.put(key, cnt + 1);
                }
            }
        }

        return map;
    }

    /**
     * Double keys follow Double.equals: 0.0 and -0.0 are separate keys and every NaN cell is
     * counted under one shared NaN key.
     */
    public static HashMap<Double, Integer> getDistribution(double[][] grid) {
        int width = grid.length;
        int height = grid[0].length;

        HashMap<Double, Integer> map = new HashMap<Double, Integer>();

        Double key;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = grid[i][j];
                cnt = map.get(key);
                if (cnt == null) {
                    map.put(key, 1);
                } else {
                    map.put(key, cnt + 1);
                }
            }
        }

        return map;
    }

    /*
     * Groups ranges (inclusive of lower and non-inclusive of higher boundaries)
     */
    public static HashMap<Byte, Integer> getDistribution(byte[][] grid, int numBins) {
        // TODO: some strategy for names for the ranges? Or some other strategy altogether?

        byte[] minMax = getMinMax(grid);
        // The bin width is the value range split into numBins parts, computed in double so the
        // fraction is kept. With min 0, max 10 and numBins 4, delta is 10 / 4 = 2.5.
        double delta = (minMax[1] - minMax[0]) / ((double) numBins);
        // When every cell holds the same value the range is 0. A width of 1 keeps the division
        // below from producing 0/0, and every cell then maps to floor(v) = v.
        if (delta == 0.0) {
            delta = 1;
        }

        int width = grid.length;
        int height = grid[0].length;

        HashMap<Byte, Integer> map = new HashMap<Byte, Integer>();

        Byte key;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                // Bins are anchored at zero, not at min: the key is the largest multiple of delta
                // not above the value. With delta 2.5, a cell of 7 gives floor(2.8) = 2 and key
                // 5.0, and -3 gives floor(-1.2) = -2 and key -5.0. The byte cast truncates a
                // fractional key toward zero, so 7.5 becomes 7. A maximum of 10 divides exactly
                // and keys as 10.
                key = (byte) (delta * Math.floor((grid[i][j] / delta)));
                cnt = map.get(key);
                if (cnt == null) {
                    map.put(key, 1);
                } else {
                    map.put(key, cnt + 1);
                }
            }
        }

        return map;
    }

    public static HashMap<Short, Integer> getDistribution(short[][] grid, int numBins) {
        // Same zero-anchored binning as the byte overload, sized by the short min and max. The
        // short cast drops any fractional part of a bin start.
        short[] minMax = getMinMax(grid);
        double delta = (minMax[1] - minMax[0]) / ((double) numBins);
        if (delta == 0.0) {
            delta = 1;
        }

        int width = grid.length;
        int height = grid[0].length;

        HashMap<Short, Integer> map = new HashMap<Short, Integer>();

        Short key;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                // With delta 2.5, a cell of 8 gives floor(3.2) = 3 and bin start 7.5, which the
                // cast stores as key 7.
                key = (short) (delta * Math.floor((grid[i][j] / delta)));
                cnt = map.get(key);
                if (cnt == null) {
                    map.put(key, 1);
                } else {
                    map.put(key, cnt + 1);
                }
            }
        }

        return map;
    }

    public static HashMap<Integer, Integer> getDistribution(int[][] grid, int numBins) {
        // Int version of the zero-anchored binning. The bin width still comes from the int min and
        // max divided in double by numBins.
        int[] minMax = getMinMax(grid);
        double delta = (minMax[1] - minMax[0]) / ((double) numBins);
        if (delta == 0.0) {
            delta = 1;
        }

        int width = grid.length;
        int height = grid[0].length;

        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

        Integer key;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                // The int cast truncates a fractional start. For example, with delta 3.25 a cell
                // of 7 gives floor(2.15) = 2 and 6.5, stored as key 6.
                key = (int) (delta * Math.floor((grid[i][j] / delta)));
                cnt = map.get(key);
                if (cnt == null) {
                    map.put(key, 1);
                } else {
                    map.put(key, cnt + 1);
                }
            }
        }

        return map;
    }

    public static HashMap<Float, Integer> getDistribution(float[][] grid, int numBins) {
        // Float bins are zero-anchored multiples of delta as in the byte overload, but the key
        // keeps its fraction after the float cast. NaN cells are not excluded: NaN / delta is NaN
        // and floor keeps it, so all NaN cells end up under the single NaN key.
        float[] minMax = getMinMax(grid);
        double delta = (minMax[1] - minMax[0]) / ((double) numBins);
        if (delta == 0.0) {
            delta = 1;
        }

        int width = grid.length;
        int height = grid[0].length;

        HashMap<Float, Integer> map = new HashMap<Float, Integer>();

        Float key;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = (float) (delta * Math.floor((grid[i][j] / delta)));
                cnt = map.get(key);
                if (cnt == null) {
                    map.put(key, 1);
                } else {
                    map.put(key, cnt + 1);
                }
            }
        }

        return map;
    }

    /**
     * numBins is promoted to double by the division. As in the float overload, any NaN cells
     * collect under one NaN key instead of being counted aside.
     */
    public static HashMap<Double, Integer> getDistribution(double[][] grid, int numBins) {
        double[] minMax = getMinMax(grid);
        double delta = (minMax[1] - minMax[0]) / numBins;
        if (delta == 0.0) {
            delta = 1;
        }

        int width = grid.length;
        int height = grid[0].length;

        HashMap<Double, Integer> map = new HashMap<Double, Integer>();

        Double key;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = (delta * Math.floor((grid[i][j] / delta)));
                cnt = map.get(key);
                if (cnt == null) {
                    map.put(key, 1);
                } else {
                    map.put(key, cnt + 1);
                }
            }
        }

        return map;
    }

    /*
     * Handles NaNs.
     */
    public static HashMap<Float, Integer> getDistribution(float[][] grid, int[] nanCnt) {
        // Exact-value histogram that keeps NaN out of the map and writes the number of NaN cells
        // to nanCnt[0]. nanCnt needs at least one slot; the slot is written after the scan, so any
        // earlier value there is replaced, with 0 when no NaN is found.
        int width = grid.length;
        int height = grid[0].length;

        HashMap<Float, Integer> map = new HashMap<Float, Integer>();

        Float key;
        int nc = 0;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = grid[i][j];
                // An explicit isNaN test is needed because NaN never compares equal to anything.
                // Each NaN cell only bumps nc and never touches the map.
                if (Float.isNaN(key)) {
                    nc++;
                } else {
                    cnt = map.get(key);
                    if (cnt == null) {
                        map.put(key, 1);
                    } else {
                        map.put(key, cnt + 1);
                    }
                }

            }
        }

        // The count is published only after every cell has been visited, so nanCnt[0] always
        // reflects the whole grid.
        nanCnt[0] = nc;

        return map;
    }

    /*
     * Handles NaNs.
     */
    public static HashMap<Double, Integer> getDistribution(double[][] grid, int[] nanCnt) {
        // Double twin of the float NaN-separating histogram: non-NaN cells are counted by exact
        // value, and NaN cells only by number into nanCnt[0].
        int width = grid.length;
        int height = grid[0].length;

        HashMap<Double, Integer> map = new HashMap<Double, Integer>();

        Double key;
        int nc = 0;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = grid[i][j];
                if (Double.isNaN(key)) {
                    nc++;
                } else {
                    cnt = map.get(key);
                    if (cnt == null) {
                        map.put(key, 1);
                    } else {
                        map.put(key, cnt + 1);
                    }
                }

            }
        }

        nanCnt[0] = nc;

        return map;
    }

    /**
     * Combines zero-anchored binning with NaN separation: NaN cells raise nc and are never binned,
     * so the map holds only numeric bin keys. getMinMax already ignores NaN, so delta comes from
     * the numeric cells alone. For example, {NaN, 0, 4, 8} with numBins 2 gives delta 4, keys 0, 4
     * and 8 with one count each, and nanCnt[0] = 1.
     */
    public static HashMap<Float, Integer> getDistribution(float[][] grid, int numBins, int[] nanCnt) {
        float[] minMax = getMinMax(grid);
        double delta = (minMax[1] - minMax[0]) / ((double) numBins);
        if (delta == 0.0) {
            delta = 1;
        }

        int width = grid.length;
        int height = grid[0].length;

        HashMap<Float, Integer> map = new HashMap<Float, Integer>();

        Float key;
        int nc = 0;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = grid[i][j];
                if (Float.isNaN(key)) {
                    nc++;
                } else {
                    key = (float) (delta * Math.floor((key / delta)));
                    cnt = map.get(key);
                    if (cnt == null) {
                        map.put(key, 1);
                    } else {
                        map.put(key, cnt + 1);
                    }
                }
            }
        }

        nanCnt[0] = nc;

        return map;
    }

    /*
     * Groups ranges (inclusive of lower and non-inclusive of higher boundaries)
     */
    public static HashMap<Float, Integer> getDistribution(float[][] grid, int numBins, float fillValue) {
        // Delegates with a null deltaStore, so the bin width used is not reported back to the
        // caller.
        return getDistribution(grid, numBins, fillValue, null);
    }

    /*
     * Groups ranges (inclusive of lower and non-inclusive of higher boundaries) float types mucky with floating point
     * bin encoding errors.
     */
    public static HashMap<Float, Integer> getDistribution(float[][] grid, int numBins, float fillValue,
            float[] deltaStore) {
        // The bounds exclude fill cells, and NaN cells drop out of the comparisons, so delta is
        // sized from the numeric data only. Unlike the zero-anchored overloads, bins here start at
        // min: key = min + k * delta.
        float[] minMax = getMinMax(grid, fillValue);
        double min = minMax[0];
        double max = minMax[1];
        double delta = (max - min) / ((double) numBins);
        // An all-equal grid gives a range of 0. A width of 1 then places every value in the bin
        // keyed at min.
        if (delta == 0.0) {
            delta = 1;
        }

        int width = grid.length;
        int height = grid[0].length;

        HashMap<Float, Integer> map = new HashMap<Float, Integer>();

        // Pre-seeding one zero-count key per bin (min, min + delta, up to min + (numBins - 1) *
        // delta) makes empty bins appear in the result and in printDistribution. The float counter
        // is exact for whole numbers and is widened to double before the product.
        for (float i = 0; i < numBins; i++) {
            map.put((float) (min + (i * delta)), 0);
        }

        Float key;
        int fc = 0;
        int nc = 0;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = grid[i][j];
                // NaN is tested first because NaN == fillValue is false for every fillValue. NaN
                // and fill cells are each counted aside rather than binned.
                if (Float.isNaN(key)) {
                    nc++;
                } else if (key == fillValue) {
                    fc++;
                } else {
                    // The max > min guard skips the nudge when delta was forced to 1 for a
                    // single-valued grid, where the value already falls in bin 0. With max 10 and
                    // delta 2.5, 10 - 1.25 = 8.75 gives floor(3.5) = 3 and key 7.5, the last
                    // seeded bin, instead of a fifth key 10.
                    if (key == max && max > min) {
                        // Just to be inclusive of the top boundary, nudge the last to stay within the last bin.
                        key = (float) (key - (delta / 2));
                    }

                    // The lookup repeats the seeding arithmetic in double (index times delta, plus
                    // min) and casts to float the same way, so a value lands on the seeded Float
                    // key rather than a near duplicate; change both together. With min 0 and delta
                    // 2.5, a cell of 6 gives floor(2.4) = 2 and key 5.0.
                    key = (float) (delta * Math.floor((key - min) / delta) + min);
                    cnt = map.get(key);
                    if (cnt == null) {
                        map.put(key, 1);
                    } else {
                        map.put(key, cnt + 1);
                    }
                }
            }
        }

        // When given, deltaStore receives the bin width as a float, so printDistribution can print
        // each bin as start-end.
        if (deltaStore != null) {
            deltaStore[0] = (float) delta;
        }
        // The NaN and fill counts are stored as extra keys after the scan, even when they are 0.
        // Float.equals treats every NaN as equal, so map.get(Float.NaN) finds this entry.
        map.put(Float.NaN, nc);
        map.put(fillValue, fc);

        return map;
    }

    /*
     * Groups ranges (inclusive of lower and non-inclusive of higher boundaries)
     */
    public static HashMap<Double, Integer> getDistribution(double[][] grid, int numBins, int[] nanCnt) {
        // Min-anchored binning for doubles with no fill value and no pre-seeded bins, so only bins
        // that receive a value appear. NaN is reported through nanCnt[0]. There is no zero-width
        // guard; the min == max branch below covers that case.
        double[] minMax = getMinMax(grid);
        double min = minMax[0];
        double max = minMax[1];
        double delta = (max - min) / numBins;

        int width = grid.length;
        int height = grid[0].length;

        HashMap<Double, Integer> map = new HashMap<Double, Integer>();

        Double key;
        int nc = 0;
        int i;
        int j;
        Integer cnt;
        // A single distinct numeric value would make (key - min) / delta equal 0/0, so every
        // non-NaN cell is counted under the key min in one pass.
        if (min == max) {
            cnt = 0;
            for (i = width - 1; i >= 0; i--) {
                for (j = height - 1; j >= 0; j--) {
                    if (Double.isNaN(grid[i][j])) {
                        nc++;
                    } else {
                        cnt++;
                    }
                }
            }
            map.put(min, cnt);
        } else {
            for (i = width - 1; i >= 0; i--) {
                for (j = height - 1; j >= 0; j--) {
                    key = grid[i][j];
                    if (Double.isNaN(key)) {
                        nc++;
                    } else {
                        // Here min < max, so delta > 0 and the nudge moves the maximum into the
                        // last bin. With min 1, max 5 and numBins 2, delta is 2: a cell of 5
                        // becomes 4, floor(1.5) = 1, and the key is 3.0.
                        if (key == max) {
                            // Just to be inclusive of the top boundary, nudge the last to stay within the last bin.
                            key -= (delta / 2);
                        }
                        // The key is the start of the value's bin measured from min. With min 1
                        // and delta 2, a cell of 2.5 gives floor(0.75) = 0 and key 1.0.
                        key = (delta * Math.floor((key - min) / delta) + min);
                        cnt = map.get(key);
                        if (cnt == null) {
                            map.put(key, 1);
                        } else {
                            map.put(key, cnt + 1);
                        }
                    }
                }
            }
        }

        // nanCnt[0] is written in both branches' aftermath, so it holds the NaN total whether or
        // not the grid had a single distinct value.
        nanCnt[0] = nc;

        return map;
    }

    /*
     * Groups ranges (inclusive of lower and non-inclusive of higher boundaries)
     */
    public static HashMap<Double, Integer> getDistribution(double[][] grid, int numBins, double fillValue) {
        // Delegates with a null deltaStore, discarding the bin width.
        return getDistribution(grid, numBins, fillValue, null);
    }

    /*
     * Groups ranges (inclusive of lower and non-inclusive of higher boundaries)
     */
    public static HashMap<Double, Integer> getDistribution(double[][] grid, int numBins, double fillValue,
            double[] deltaStore) {
        // Double twin of the float fill-value overload, without float casts. Bounds exclude fill
        // cells, and bins start at min.
        double[] minMax = getMinMax(grid, fillValue);
        double min = minMax[0];
        double max = minMax[1];
        double delta = (max - min) / numBins;
        // A single-valued grid gives delta 0, and width 1 puts every value into the min bin.
        if (delta == 0.0) {
            delta = 1;
        }

        int width = grid.length;
        int height = grid[0].length;

        HashMap<Double, Integer> map = new HashMap<Double, Integer>();

        // Seeds numBins zero-count bins so empty ranges are reported. Each key is built with the
        // same min + index * delta arithmetic as the lookup, so the keys match exactly.
        for (double i = 0; i < numBins; i++) {
            map.put((min + (i * delta)), 0);
        }

        Double key;
        int fc = 0;
        int nc = 0;
        int i;
        int j;
        Integer cnt;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                key = grid[i][j];
                // NaN is checked before the fill comparison, since NaN == fillValue is false even
                // for a NaN fillValue.
                if (Double.isNaN(key)) {
                    nc++;
                } else if (key == fillValue) {
                    fc++;
                } else {
                    // The guard leaves the single-valued case alone, where delta is 1 and the
                    // value already keys at min.
                    if (key == max && max > min) {
                        // Just to be inclusive of the top boundary, nudge the last to stay within the last bin.
                        key -= (delta / 2);
                    }

                    // For example, with min -2, max 2 and numBins 4, delta is 1: a cell of -0.5
                    // gives floor(1.5) = 1 and key -1.0.
                    key = (delta * Math.floor((key - min) / delta) + min);
                    cnt = map.get(key);
                    if (cnt == null) {
                        map.put(key, 1);
                    } else {
                        map.put(key, cnt + 1);
                    }
                }
            }
        }

        // deltaStore receives the exact double width used for the bins.
        if (deltaStore != null) {
            deltaStore[0] = delta;
        }
        // The NaN and fill counts are always added as keys. Double.equals matches any NaN key, so
        // map.get(Double.NaN) retrieves the count.
        map.put(Double.NaN, nc);
        map.put(fillValue, fc);

        return map;
    }

    /**
     * Groups the exact-value distribution (NaN excluded and counted into nanCnt[0]) into bands
     * whose width is the fraction percentBin of the value range, such as 0.25. It returns each
     * band's start mapped to the summed count of its values.
     */
    public static HashMap<Double, Integer> getPercentiles(double[][] grid, double percentBin, int[] nanCnt) {
        HashMap<Double, Integer> map = getDistribution(grid, nanCnt);

        // TODO: Need better approach to grouping values by percentiles such that in composite with any
        // HashMap<Double, Integer>. Ideally, 0-5 can be (2, 1, 1). Also if the value range is very sparse, can
        // some interpolation be done without returning a distribution that doesn't really represent the actual
        // data?

        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        // min and max are taken over the distinct keys, which equal the numeric minimum and
        // maximum of the grid. With no keys, the loop does not run and the result is an empty map.
        for (double d : map.keySet()) {
            if (min > d) {
                min = d;
            }
            if (max < d) {
                max = d;
            }
        }
        double range = max - min;

        HashMap<Double, Integer> percentMap = new HashMap<Double, Integer>();

        double bin;
        Integer cnt;
        for (Double d : map.keySet()) {
            // The band index is (d - min) / range / percentBin, truncated by the int cast, which
            // floors because d >= min. With keys from 0 to 100 and percentBin 0.25, d = 60 gives
            // 2.4, so index 2 and band 50, while d = 100 forms band 100 alone. If every value is
            // equal, range is 0, the quotient is NaN, the cast gives 0, and every key falls in
            // band min.
            bin = percentBin * (int) ((d - min) / range / percentBin) * range + min;
            cnt = percentMap.get(bin);
            // Counts are summed per band: the first key in a band contributes its own count, and
            // later keys add theirs.
            if (cnt == null) {
                cnt = map.get(d);
            } else {
                cnt += map.get(d);
            }
            percentMap.put(bin, cnt);
        }

        return percentMap;
    }

    /**
     * Prints the true and false counts. A value absent from the grid prints as null, since the map
     * has no entry for it.
     */
    public static void printDistribution(boolean[][] grid) {
        HashMap<Boolean, Integer> map = getDistribution(grid);
        System.out.println(true + ": " + map.get(true));
        System.out.println(false + ": " + map.get(false));
        System.out.println();
    }

    public static void printDistribution(byte[][] grid) {
        HashMap<Byte, Integer> map = getDistribution(grid);
        // Copying the keys into an array and sorting them gives ascending output, because HashMap
        // iteration order is unspecified.
        Byte[] keySet = map.keySet().toArray(new Byte[map.size()]);
        Arrays.sort(keySet);
        for (Byte b : keySet) {
            System.out.println(new Integer(b) + ": " + map.get(b));
        }

        System.out.println();
    }

    public static void printDistribution(short[][] grid) {
        // Sorted exact-value listing for shorts, one line per distinct value.
        HashMap<Short, Integer> map = getDistribution(grid);
        Short[] keySet = map.keySet().toArray(new Short[map.size()]);
        Arrays.sort(keySet);
        for (Short s : keySet) {
            System.out.println(s + ": " + map.get(s));
        }

        System.out.println();
    }

    public static void printDistribution(int[][] grid) {
        // Sorted exact-value listing for ints.
        HashMap<Integer, Integer> map = getDistribution(grid);
        Integer[] keySet = map.keySet().toArray(new Integer[map.size()]);
        Arrays.sort(keySet);
        for (Integer i : keySet) {
            System.out.println(i + ": " + map.get(i));
        }

        System.out.println();
    }

    public static void printDistribution(float[][] grid) {
        // The one-slot array receives the NaN count from the NaN-separating overload. Sorting uses
        // Float.compareTo, which places -0.0 before 0.0.
        int[] nanCnt = new int[1];
        HashMap<Float, Integer> map = getDistribution(grid, nanCnt);
        Float[] keySet = map.keySet().toArray(new Float[map.size()]);
        Arrays.sort(keySet);
        System.out.println("NaN: " + nanCnt[0]);
        for (Float f : keySet) {
            System.out.println(f + ": " + map.get(f));
        }

        System.out.println();
    }

    public static void printDistribution(double[][] grid) {
        // Same as the float printer: NaN is counted aside and printed first, then the sorted
        // distinct values follow.
        int[] nanCnt = new int[1];
        HashMap<Double, Integer> map = getDistribution(grid, nanCnt);
        Double[] keySet = map.keySet().toArray(new Double[map.size()]);
        Arrays.sort(keySet);
        System.out.println("NaN: " + nanCnt[0]);
        for (Double d : keySet) {
            System.out.println(d + ": " + map.get(d));
        }

        System.out.println();
    }

    public static void printDistribution(byte[][] grid, int numBins) {
        // Prints zero-anchored bin keys with their counts, in ascending order. Only each bin's
        // start is shown.
        HashMap<Byte, Integer> map = getDistribution(grid, numBins);
        Byte[] keySet = map.keySet().toArray(new Byte[map.size()]);
        Arrays.sort(keySet);
        for (Byte b : keySet) {
            System.out.println(b + ": " + map.get(b));
        }

        System.out.println();
    }

    public static void printDistribution(short[][] grid, int numBins) {
        // Short binned listing, sorted by bin start.
        HashMap<Short, Integer> map = getDistribution(grid, numBins);
        Short[] keySet = map.keySet().toArray(new Short[map.size()]);
        Arrays.sort(keySet);
        for (Short s : keySet) {
            System.out.println(s + ": " + map.get(s));
        }

        System.out.println();
    }

    public static void printDistribution(int[][] grid, int numBins) {
        // Int binned listing, sorted by bin start.
        HashMap<Integer, Integer> map = getDistribution(grid, numBins);
        Integer[] keySet = map.keySet().toArray(new Integer[map.size()]);
        Arrays.sort(keySet);
        for (Integer i : keySet) {
            System.out.println(i + ": " + map.get(i));
        }

        System.out.println();
    }

    public static void printDistribution(float[][] grid, int numBins) {
        // Uses the NaN-separating binned overload, so the NaN line comes from nanCnt and no NaN
        // key appears among the bins.
        int[] nanCnt = new int[1];
        HashMap<Float, Integer> map = getDistribution(grid, numBins, nanCnt);
        Float[] keySet = map.keySet().toArray(new Float[map.size()]);
        Arrays.sort(keySet);
        System.out.println("NaN: " + nanCnt[0]);
        for (Float f : keySet) {
            System.out.println(f + ": " + map.get(f));
        }

        System.out.println();
    }

    public static void printDistribution(float[][] grid, int numBins, float fillValue) {
        // deltaStore receives the bin width so each min-anchored bin can be printed as
        // start-(start + delta) with its count.
        float[] deltaStore = new float[1];
        HashMap<Float, Integer> map = getDistribution(grid, numBins, fillValue, deltaStore);
        Float[] keySet = map.keySet().toArray(new Float[map.size()]);
        Arrays.sort(keySet);
        System.out.println("NaN: " + map.get(Float.NaN));
        System.out.println("FillValue: " + map.get(fillValue));
        for (Float d : keySet) {
            // The NaN and fill entries are skipped here because they were printed above. The Float
            // key is widened to double for isNaN and unboxed for the comparison with fillValue.
            if (!Double.isNaN(d) && d != fillValue) {
                System.out.println(d + "-" + (d + deltaStore[0]) + ": " + map.get(d));
            }
        }

        System.out.println();
    }

    public static void printDistribution(double[][] grid, int numBins) {
        // Double binned listing: the NaN count comes from nanCnt, then the sorted min-anchored bin
        // starts follow.
        int[] nanCnt = new int[1];
        HashMap<Double, Integer> map = getDistribution(grid, numBins, nanCnt);
        Double[] keySet = map.keySet().toArray(new Double[map.size()]);
        Arrays.sort(keySet);
        System.out.println("NaN: " + nanCnt[0]);
        for (Double d : keySet) {
            System.out.println(d + ": " + map.get(d));
        }

        System.out.println();
    }

    public static void printDistribution(double[][] grid, int numBins, double fillValue) {
        // Prints the NaN and fill counts from their map keys, then each bin as a start-end range,
        // using the width written to deltaStore.
        double[] deltaStore = new double[1];
        HashMap<Double, Integer> map = getDistribution(grid, numBins, fillValue, deltaStore);
        Double[] keySet = map.keySet().toArray(new Double[map.size()]);
        Arrays.sort(keySet);
        System.out.println("NaN: " + map.get(Double.NaN));
        System.out.println("FillValue: " + map.get(fillValue));
        for (Double d : keySet) {
            if (!Double.isNaN(d) && d != fillValue) {
                System.out.println(d + "-" + (d + deltaStore[0]) + ": " + map.get(d));
            }
        }

        System.out.println();
    }

    public static void printPercentiles(double[][] grid, double percentBin) {
        // A percentBin above 1 is read as a percentage, so 5 becomes 0.05 while 0.05 is left as
        // is.
        if (percentBin > 1) {
            percentBin = percentBin / 100;
        }

        int[] nanCnt = new int[1];
        HashMap<Double, Integer> map = getPercentiles(grid, percentBin, nanCnt);
        System.out.println("NaN: " + nanCnt[0]);
        // Bands print in HashMap iteration order, not sorted.
        for (Double d : map.keySet()) {
            System.out.println(d + ": " + map.get(d));
        }

        System.out.println();
    }

    /**
     * Counts true and false cells directly and prints both, so an absent value shows as 0.
     */
    public static void printRangeInfo(boolean[][] grid) {
        getDistribution(grid);
        int width = grid.length;
        int height = grid[0].length;

        int t = 0;
        int f = 0;

        int i;
        int j;
        for (i = width - 1; i >= 0; i--) {
            for (j = height - 1; j >= 0; j--) {
                if (grid[i][j]) {
                    t++;
                } else {
                    f++;
                }
            }
        }

        System.out.println("true: " + t);
        System.out.println("false: " + f);

        System.out.println();
    }

    public static void printRangeInfo(byte[][] grid) {
        // Derives sign counts and the value range from the exact-value distribution. Each distinct
        // key adds its whole count to neg, zero or pos, and min and max are taken over the keys.
        // For example, counts {-2:3, 0:1, 5:2} give neg 3, zero 1, pos 2, min -2 and max 5.
        HashMap<Byte, Integer> map = getDistribution(grid);
        int neg = 0;
        int zero = 0;
        int pos = 0;
        short min = Byte.MAX_VALUE;
        short max = Byte.MIN_VALUE;
        for (byte b : map.keySet()) {
            int cnt = map.get(b);
            if (min > b) {
                min = b;
            }
            if (max < b) {
                max = b;
            }
            if (b < 0) {
                neg += cnt;
            } else if (b > 0) {
                pos += cnt;
            } else {
                zero += cnt;
            }
        }

        System.out.println("pos: " + pos);
        System.out.println("neg: " + neg);
        System.out.println("zero: " + zero);
        System.out.println("min: " + min);
        System.out.println("max: " + max);

        System.out.println();
    }

    public static void printRangeInfo(short[][] grid) {
        // Short version of the range summary. The grid is non-empty, so the map has a key and min
        // and max always move off their seeds.
        HashMap<Short, Integer> map = getDistribution(grid);
        int neg = 0;
        int zero = 0;
        int pos = 0;
        short min = Short.MAX_VALUE;
        short max = Short.MIN_VALUE;
        for (short b : map.keySet()) {
            int cnt = map.get(b);
            if (min > b) {
                min = b;
            }
            if (max < b) {
                max = b;
            }
            if (b < 0) {
                neg += cnt;
            } else if (b > 0) {
                pos += cnt;
            } else {
                zero += cnt;
            }
        }

        System.out.println("pos: " + pos);
        System.out.println("neg: " + neg);
        System.out.println("zero: " + zero);
        System.out.println("min: " + min);
        System.out.println("max: " + max);

        System.out.println();
    }

    public static void printRangeInfo(int[][] grid) {
        // Int version: sign totals come from the counts of distinct keys, not from a second scan
        // of the grid.
        HashMap<Integer, Integer> map = getDistribution(grid);
        int neg = 0;
        int zero = 0;
        int pos = 0;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int b : map.keySet()) {
            int cnt = map.get(b);
            if (min > b) {
                min = b;
            }
            if (max < b) {
                max = b;
            }
            if (b < 0) {
                neg += cnt;
            } else if (b > 0) {
                pos += cnt;
            } else {
                zero += cnt;
            }
        }

        System.out.println("pos: " + pos);
        System.out.println("neg: " + neg);
        System.out.println("zero: " + zero);
        System.out.println("min: " + min);
        System.out.println("max: " + max);

        System.out.println();
    }

    public static void printRangeInfo(float[][] grid) {
        // NaN is kept out of the map by the nanCnt overload and printed separately. 0.0 and -0.0
        // are separate keys but both fail b < 0 and b > 0, so both add to zero. An all-NaN grid
        // leaves the map empty and prints min Infinity and max -Infinity.
        int[] nanCnt = new int[1];
        HashMap<Float, Integer> map = getDistribution(grid, nanCnt);
        int neg = 0;
        int zero = 0;
        int pos = 0;
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (float b : map.keySet()) {
            int cnt = map.get(b);
            if (min > b) {
                min = b;
            }
            if (max < b) {
                max = b;
            }
            if (b < 0) {
                neg += cnt;
            } else if (b > 0) {
                pos += cnt;
            } else {
                zero += cnt;
            }
        }

        System.out.println("NaN: " + nanCnt[0]);
        System.out.println("pos: " + pos);
        System.out.println("neg: " + neg);
        System.out.println("zero: " + zero);
        System.out.println("min: " + min);
        System.out.println("max: " + max);

        System.out.println();
    }

    public static void printRangeInfo(double[][] grid) {
        // Double version of the float range summary, with the same NaN, signed-zero and all-NaN
        // behaviour.
        int[] nanCnt = new int[1];
        HashMap<Double, Integer> map = getDistribution(grid, nanCnt);
        int neg = 0;
        int zero = 0;
        int pos = 0;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (double b : map.keySet()) {
            int cnt = map.get(b);
            if (min > b) {
                min = b;
            }
            if (max < b) {
                max = b;
            }
            if (b < 0) {
                neg += cnt;
            } else if (b > 0) {
                pos += cnt;
            } else {
                zero += cnt;
            }
        }

        System.out.println("NaN: " + nanCnt[0]);
        System.out.println("pos: " + pos);
        System.out.println("neg: " + neg);
        System.out.println("zero: " + zero);
        System.out.println("min: " + min);
        System.out.println("max: " + max);

        System.out.println();
    }

    /**
     * Returns {min, max} over the keys of a Float-keyed distribution, widened to double. A NaN
     * key, like the one the fill-value overload adds, fails both comparisons and is skipped, while
     * a fill-value key counts like any bin start. An empty map returns {Float.MAX_VALUE,
     * -Float.MAX_VALUE}.
     */
    public static double[] getMinMaxFromFloatMap(HashMap<Float, Integer> map) {
        double minValue = Float.MAX_VALUE;
        // Float.MIN_VALUE is the smallest positive float, so the lower bound has to be the negated maximum.
        double maxValue = -Float.MAX_VALUE;

        for (float value : map.keySet()) {
            if (minValue > value) {
                minValue = value;
            }

            if (maxValue < value) {
                maxValue = value;
            }
        }

        return new double[] { minValue, maxValue };
    }

    /**
     * Overloads getMinMax by parameter type, so passing a HashMap selects this key scan rather
     * than a grid scan. NaN keys are skipped by the comparisons, and an empty map returns
     * {Double.MAX_VALUE, -Double.MAX_VALUE}.
     */
    public static double[] getMinMax(HashMap<Double, Integer> map) {
        double minValue = Double.MAX_VALUE;
        // Double.MIN_VALUE is the smallest positive double, so the lower bound has to be the negated maximum.
        double maxValue = -Double.MAX_VALUE;

        for (double value : map.keySet()) {
            if (minValue > value) {
                minValue = value;
            }

            if (maxValue < value) {
                maxValue = value;
            }
        }

        return new double[] { minValue, maxValue };
    }
}
