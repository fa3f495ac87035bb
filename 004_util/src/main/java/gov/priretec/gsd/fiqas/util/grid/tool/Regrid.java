/*
 * Resamples two-dimensional source grids onto destination grids by way of precomputed Mapping
 * tables. For each destination cell, a table lists the source coordinates it draws from, plus
 * fractional offsets or weights for some mapping types. Callers build or read a Mapping, then pass
 * it with a source grid to the method for its type: nearest neighbor, bilinear, bicubic, weighted
 * sum, aggregator or sub-grid. A method given any other type returns null, except that the
 * point-sampling methods send SubGrid mappings on to getSubGrid. Nearest-neighbor copies run as
 * column-splitting tasks on a shared static ForkJoinPool; every other method loops serially on the
 * calling thread.
 */
package gov.priretec.gsd.fiqas.util.grid.tool;

import gov.priretec.gsd.fiqas.math.interpolate.Bicubic;
import gov.priretec.gsd.fiqas.math.interpolate.Bilinear;

import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;

/**
 * Every member is static except the four Aggregator subclasses. Those are inner classes, so the
 * language requires an enclosing Regrid instance to construct one.
 */
public class Regrid {

    /**
     * Default fill value that the two-argument weightedSum uses for both source and destination.
     * It is public, static and mutable, so an assignment changes the behaviour of every later call
     * that relies on it.
     */
    public static double fillValue = -9999;

    /**
     * Builds an Aggregator mapping whose destination has the same width and height as the source.
     * Cell (i, j) gets the neighborhood array that RadialHood returns for that same (i, j).
     * withAggregator later reads each array as alternating x, y pairs and skips pairs that fall
     * outside the source grid, so a neighborhood may reach past the edges. The table holds one
     * array per cell, so memory grows with width times height times neighborhood size.
     */
    public static Mapping getRadialMapping(int width, int height, int radii,
            Aggregator agg) {
        RadialHood rHood = new RadialHood(0, radii);
        int[][][] lookupTable = new int[width][height][];
        for (int i = 0; i < width; ++i) {
            for (int j = 0; j < height; ++j) {
                lookupTable[i][j] = rHood.getNeighborhoodInterlaced(i, j);
            }
        }
        return new Mapping(MappingType.Aggregator, lookupTable, agg);
    }

    /**
     * Composes two WeightedSum mappings into one: mapping1 indexes into mapping2's destination
     * grid, and the result points straight at mapping2's source. Combined weights are products
     * summed per source point. Example: a cell uses intermediate cells A and B at 0.5 each; A uses
     * source P at 1.0; B uses P at 0.4 and Q at 0.6. The result is P = 0.5 + 0.2 = 0.7 and Q =
     * 0.3. Both mappings need weight tables. Null comes back if either mapping is another type.
     */
    public static Mapping concatWeightSumMappings(Mapping mapping1,
            Mapping mapping2) {
        if ((mapping1.type == MappingType.WeightedSum)
                && (mapping2.type == MappingType.WeightedSum)) {
            // Collects the running weight for each distinct source point of the current
            // destination cell. Point compares by x and y, so repeated points merge into one key.
            HashMap<Point, Double> map = new HashMap<>();

            int[][][] lookupTable1 = mapping1.intTable;
            double[][][] weightTable1 = mapping1.doubleTable;
            int[][][] lookupTable2 = mapping2.intTable;
            double[][][] weightTable2 = mapping2.doubleTable;

            // Destination size comes from mapping1; an empty first dimension would fail on the [0]
            // access.
            int destWidth = lookupTable1.length;
            int destHeight = lookupTable1[0].length;
            int[][][] lookupTable = new int[destWidth][destHeight][];
            double[][][] weightTable = new double[destWidth][destHeight][];
            // Cells are independent of one another, so the reverse order does not change any
            // result.
            for (int i = destWidth - 1; i >= 0; --i) {
                for (int j = destHeight - 1; j >= 0; --j) {
                    // A null entry stays null in the result, and weightedSum turns that cell into
                    // the destination fill value.
                    if (lookupTable1[i][j] != null) {
                        // The map is reused for every cell and must be emptied first, or weights
                        // from the previous cell would leak in.
                        map.clear();
                        // The pair count is taken from the weight array; the lookup array holds
                        // two ints per weight, read through kk.
                        int len = weightTable1[i][j].length;
                        int kk = 0;
                        for (int k = 0; k < len; ++k) {
                            int x1 = lookupTable1[i][j][kk++];
                            int y1 = lookupTable1[i][j][kk++];
                            double weight1 = weightTable1[i][j][k];
                            // An intermediate cell that mapping2 leaves null adds no source points
                            // to this destination cell.
                            int[] xy2 = lookupTable2[x1][y1];
                            if (xy2 != null) {
                                double[] weights = weightTable2[x1][y1];
                                int l = 0;
                                int ll = 0;
                                while (l < weights.length) {
                                    Point pnt = new Point(lookupTable2[x1][y1][ll],
                                            lookupTable2[x1][y1][ll + 1]);
                                    // A point reached through several intermediate cells has its
                                    // products summed, as P was in the example above.
                                    Double weight2 = map.get(pnt);
                                    if (weight2 == null) {
                                        map.put(pnt, weight1 * weights[l]);
                                    } else {
                                        map.put(pnt, weight2 + weight1 * weights[l]);
                                    }
                                    ++l;
                                    ll += 2;
                                }
                            }
                        }
                        // Each output entry holds exactly one pair per distinct source point,
                        // sized from the map.
                        int size = map.size();
                        lookupTable[i][j] = new int[size * 2];
                        weightTable[i][j] = new double[size];

                        int k = 0;
                        int kk1 = 0;
                        // Pair order follows HashMap iteration, which is unspecified. Coordinates
                        // and weights stay aligned because one loop writes both arrays, using kk1
                        // for pairs and k for weights.
                        for (Point pnt : map.keySet()) {
                            lookupTable[i][j][kk1++] = pnt.x;
                            lookupTable[i][j][kk1++] = pnt.y;
                            weightTable[i][j][k++] = map.get(pnt).doubleValue();
                        }
                    }
                }
            }
            return new Mapping(MappingType.WeightedSum, lookupTable, weightTable);
        }
        return null;
    }

    /**
     * Boolean grids carry no fill value. Destination cells whose lookup entry is null keep Java's
     * default false, because the boolean core skips them.
     */
    public static boolean[][] nearestNeighbor(boolean[][] srcGrid, Mapping mapping) {
        // A SubGrid mapping carries no lookup table, so it is sent to the window copy instead.
        if (mapping.type == MappingType.SubGrid) {
            return getSubGrid(srcGrid, mapping);
        }

        if (mapping.type != MappingType.NearestNeighbor)
            return null;

        int[][][] lookupTable = mapping.intTable;

        // Destination size comes from the lookup table, indexed [destX][destY]; the table needs at
        // least one column.
        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        boolean[][] destGrid = new boolean[destWidth][destHeight];

        // invoke blocks until every subtask of the full destination rectangle has finished, so
        // destGrid is complete once this returns.
        regridPool.invoke(new BooleanNearestNeighbor(srcGrid, destGrid,
                lookupTable, 0, destWidth, 0, destHeight));

        return destGrid;
    }

    /**
     * Copies the mapped source byte into each destination cell. A null lookup entry, or a source
     * value equal to srcFillValue, writes destFillValue instead. The work runs on the shared pool
     * in the same way as the boolean version.
     */
    public static byte[][] nearestNeighbor(byte srcFillValue, byte[][] srcGrid,
            byte destFillValue, Mapping mapping) {
        if (mapping.type == MappingType.SubGrid) {
            return getSubGrid(srcFillValue, srcGrid, destFillValue, mapping);
        }

        if (mapping.type != MappingType.NearestNeighbor)
            return null;

        int[][][] lookupTable = mapping.intTable;

        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        byte[][] destGrid = new byte[destWidth][destHeight];

        // Arguments run fill, source, fill, destination, table, then the x range and y range
        // covering the whole grid.
        regridPool.invoke(new ByteNearestNeighbor(srcFillValue, srcGrid,
                destFillValue, destGrid, lookupTable, 0, destWidth, 0,
                destHeight));

        return destGrid;
    }

    /**
     * Same as the byte version for short grids: source fill values and unmapped cells both become
     * destFillValue.
     */
    public static short[][] nearestNeighbor(short srcFillValue, short[][] srcGrid,
            short destFillValue, Mapping mapping) {
        if (mapping.type == MappingType.SubGrid) {
            return getSubGrid(srcFillValue, srcGrid, destFillValue, mapping);
        }

        if (mapping.type != MappingType.NearestNeighbor)
            return null;

        int[][][] lookupTable = mapping.intTable;

        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        short[][] destGrid = new short[destWidth][destHeight];

        regridPool.invoke(new ShortNearestNeighbor(srcFillValue, srcGrid,
                destFillValue, destGrid, lookupTable, 0, destWidth, 0,
                destHeight));

        return destGrid;
    }

    /**
     * Same as the byte version for int grids, comparing fill values exactly.
     */
    public static int[][] nearestNeighbor(int srcFillValue, int[][] srcGrid,
            int destFillValue, Mapping mapping) {
        if (mapping.type == MappingType.SubGrid) {
            return getSubGrid(srcFillValue, srcGrid, destFillValue, mapping);
        }

        if (mapping.type != MappingType.NearestNeighbor)
            return null;

        int[][][] lookupTable = mapping.intTable;

        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        int[][] destGrid = new int[destWidth][destHeight];

        regridPool.invoke(new IntNearestNeighbor(srcFillValue, srcGrid,
                destFillValue, destGrid, lookupTable, 0, destWidth, 0,
                destHeight));

        return destGrid;
    }

    /**
     * Float version. The core compares with == unless srcFillValue is NaN, in which case it tests
     * every source value with isNaN.
     */
    public static float[][] nearestNeighbor(float srcFillValue, float[][] srcGrid,
            float destFillValue, Mapping mapping) {
        if (mapping.type == MappingType.SubGrid) {
            return getSubGrid(srcFillValue, srcGrid, destFillValue, mapping);
        }

        if (mapping.type != MappingType.NearestNeighbor)
            return null;

        int[][][] lookupTable = mapping.intTable;

        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        float[][] destGrid = new float[destWidth][destHeight];

        regridPool.invoke(new FloatNearestNeighbor(srcFillValue, srcGrid,
                destFillValue, destGrid, lookupTable, 0, destWidth, 0,
                destHeight));

        return destGrid;
    }

    /**
     * Double version with the same NaN handling as the float one, done through Double.isNaN.
     */
    public static double[][] nearestNeighbor(double srcFillValue, double[][] srcGrid,
            double destFillValue, Mapping mapping) {
        if (mapping.type == MappingType.SubGrid) {
            return getSubGrid(srcFillValue, srcGrid, destFillValue, mapping);
        }

        if (mapping.type != MappingType.NearestNeighbor)
            return null;

        int[][][] lookupTable = mapping.intTable;

        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        double[][] destGrid = new double[destWidth][destHeight];

        regridPool.invoke(new DoubleNearestNeighbor(srcFillValue, srcGrid,
                destFillValue, destGrid, lookupTable, 0, destWidth, 0,
                destHeight));

        return destGrid;
    }

    /**
     * The lookup entry holds the lower-left corner (x0, y0) of a 2 by 2 source block. The offset
     * table holds the fractional x and y offsets passed on to Bilinear.interpolate. x0 + 1 and y0
     * + 1 must lie inside the source grid. Unmapped cells, and blocks with any fill corner, become
     * destFillValue.
     */
    public static int[][] bilinear(int srcFillValue, int[][] srcGrid,
            int destFillValue, Mapping mapping) {
        if (mapping.type == MappingType.SubGrid) {
            return getSubGrid(srcFillValue, srcGrid, destFillValue, mapping);
        }

        if (mapping.type != MappingType.Bilinear)
            return null;

        int[][][] lookupTable = mapping.intTable;
        double[][][] offsetTable = mapping.doubleTable;

        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        int[][] destGrid = new int[destWidth][destHeight];

        // Runs on the calling thread, unlike the nearest-neighbor methods.
        for (int i = destWidth - 1; i >= 0; --i) {
            for (int j = destHeight - 1; j >= 0; --j) {
                int[] xy = lookupTable[i][j];
                if (xy != null) {
                    int x0 = xy[0];
                    int y0 = xy[1];
                    int x1 = x0 + 1;
                    int y1 = y0 + 1;

                    // One fill corner is enough to drop the whole cell. This keeps fill values out
                    // of the interpolation.
                    if ((srcGrid[x0][y0] == srcFillValue)
                            || (srcGrid[x0][y1] == srcFillValue)
                            || (srcGrid[x1][y0] == srcFillValue)
                            || (srcGrid[x1][y1] == srcFillValue)) {
                        destGrid[i][j] = destFillValue;
                    } else {
                        double[] deltaXY = offsetTable[i][j];
                        destGrid[i][j] = Bilinear.interpolate(srcGrid, x0, y0,
                                deltaXY[0], deltaXY[1], new int[0]);
                    }
                } else {
                    destGrid[i][j] = destFillValue;
                }
            }
        }
        return destGrid;
    }

    /**
     * Float bilinear. Same layout and fill rule as the int version, with exact == tests against
     * srcFillValue.
     */
    public static float[][] bilinear(float srcFillValue, float[][] srcGrid,
            float destFillValue, Mapping mapping) {
        if (mapping.type == MappingType.SubGrid) {
            return getSubGrid(srcFillValue, srcGrid, destFillValue, mapping);
        }

        if (mapping.type != MappingType.Bilinear)
            return null;

        int[][][] lookupTable = mapping.intTable;
        double[][][] offsetTable = mapping.doubleTable;

        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        float[][] destGrid = new float[destWidth][destHeight];

        for (int i = destWidth - 1; i >= 0; --i) {
            for (int j = destHeight - 1; j >= 0; --j) {
                int[] xy = lookupTable[i][j];
                if (xy != null) {
                    int x0 = xy[0];
                    int y0 = xy[1];
                    int x1 = x0 + 1;
                    int y1 = y0 + 1;

                    if ((srcGrid[x0][y0] == srcFillValue)
                            || (srcGrid[x0][y1] == srcFillValue)
                            || (srcGrid[x1][y0] == srcFillValue)
                            || (srcGrid[x1][y1] == srcFillValue)) {
                        destGrid[i][j] = destFillValue;
                    } else {
                        double[] deltaXY = offsetTable[i][j];
                        destGrid[i][j] = Bilinear.interpolate(srcGrid, x0, y0,
                                deltaXY[0], deltaXY[1]);
                    }
                } else {
                    destGrid[i][j] = destFillValue;
                }
            }
        }
        return destGrid;
    }

    /**
     * Double bilinear. Same layout and fill rule as the float version.
     */
    public static double[][] bilinear(double srcFillValue, double[][] srcGrid,
            double destFillValue, Mapping mapping) {
        if (mapping.type == MappingType.SubGrid) {
            return getSubGrid(srcFillValue, srcGrid, destFillValue, mapping);
        }

        if (mapping.type != MappingType.Bilinear)
            return null;

        int[][][] lookupTable = mapping.intTable;
        double[][][] offsetTable = mapping.doubleTable;

        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        double[][] destGrid = new double[destWidth][destHeight];

        for (int i = destWidth - 1; i >= 0; --i) {
            for (int j = destHeight - 1; j >= 0; --j) {
                int[] xy = lookupTable[i][j];
                if (xy != null) {
                    int x0 = xy[0];
                    int y0 = xy[1];
                    int x1 = x0 + 1;
                    int y1 = y0 + 1;

                    if ((srcGrid[x0][y0] == srcFillValue)
                            || (srcGrid[x0][y1] == srcFillValue)
                            || (srcGrid[x1][y0] == srcFillValue)
                            || (srcGrid[x1][y1] == srcFillValue)) {
                        destGrid[i][j] = destFillValue;
                    } else {
                        double[] deltaXY = offsetTable[i][j];
                        destGrid[i][j] = Bilinear.interpolate(srcGrid, x0, y0,
                                deltaXY[0], deltaXY[1]);
                    }
                } else {
                    destGrid[i][j] = destFillValue;
                }
            }
        }
        return destGrid;
    }

    /**
     * The lookup entry holds the first corner (x0, y0) of a 4 by 4 source block covering x0..x0+3
     * and y0..y0+3, all of which must lie inside the source grid. The offset table supplies the
     * fractional offsets passed on to Bicubic.interpolate. Any fill value among the 16 cells makes
     * the destination cell destFillValue.
     */
    public static int[][] bicubic(int srcFillValue, int[][] srcGrid,
            int destFillValue, Mapping mapping) {
        if (mapping.type == MappingType.SubGrid) {
            return getSubGrid(srcFillValue, srcGrid, destFillValue, mapping);
        }

        if (mapping.type != MappingType.Bicubic)
            return null;

        int[][][] lookupTable = mapping.intTable;
        double[][][] offsetTable = mapping.doubleTable;

        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        int[][] destGrid = new int[destWidth][destHeight];

        for (int i = destWidth - 1; i >= 0; --i) {
            for (int j = destHeight - 1; j >= 0; --j) {
                int[] xy = lookupTable[i][j];
                if (xy != null) {
                    int x0 = xy[0];
                    int y0 = xy[1];
                    boolean srcFillValueFound = false;
                    // The break leaves only the inner y loop and the outer loop keeps scanning,
                    // but the flag is never cleared, so one fill cell still decides the outcome.
                    for (int x = x0 + 3; x >= x0; --x) {
                        for (int y = y0 + 3; y >= y0; --y) {
                            if (srcGrid[x][y] == srcFillValue) {
                                srcFillValueFound = true;
                                break;
                            }
                        }
                    }
                    if (!srcFillValueFound) {
                        double[] deltaXY = offsetTable[i][j];
                        destGrid[i][j] = Bicubic.interpolate(srcGrid, x0, y0,
                                deltaXY[0], deltaXY[1], new int[0]);
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                } else {
                    destGrid[i][j] = destFillValue;
                }
            }
        }
        return destGrid;
    }

    /**
     * Float bicubic. Same 4 by 4 block scan and fill rule as the int version.
     */
    public static float[][] bicubic(float srcFillValue, float[][] srcGrid,
            float destFillValue, Mapping mapping) {
        if (mapping.type == MappingType.SubGrid) {
            return getSubGrid(srcFillValue, srcGrid, destFillValue, mapping);
        }

        if (mapping.type != MappingType.Bicubic)
            return null;

        int[][][] lookupTable = mapping.intTable;
        double[][][] offsetTable = mapping.doubleTable;

        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        float[][] destGrid = new float[destWidth][destHeight];

        for (int i = destWidth - 1; i >= 0; --i) {
            for (int j = destHeight - 1; j >= 0; --j) {
                int[] xy = lookupTable[i][j];
                if (xy != null) {
                    int x0 = xy[0];
                    int y0 = xy[1];
                    boolean srcFillValueFound = false;
                    for (int x = x0 + 3; x >= x0; --x) {
                        for (int y = y0 + 3; y >= y0; --y) {
                            if (srcGrid[x][y] == srcFillValue) {
                                srcFillValueFound = true;
                                break;
                            }
                        }
                    }
                    if (!srcFillValueFound) {
                        double[] deltaXY = offsetTable[i][j];
                        destGrid[i][j] = Bicubic.interpolate(srcGrid, x0, y0,
                                deltaXY[0], deltaXY[1]);
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                } else {
                    destGrid[i][j] = destFillValue;
                }
            }
        }
        return destGrid;
    }

    /**
     * Double bicubic. Same 4 by 4 block scan and fill rule as the int version.
     */
    public static double[][] bicubic(double srcFillValue, double[][] srcGrid,
            double destFillValue, Mapping mapping) {
        if (mapping.type == MappingType.SubGrid) {
            return getSubGrid(srcFillValue, srcGrid, destFillValue, mapping);
        }

        if (mapping.type != MappingType.Bicubic)
            return null;

        int[][][] lookupTable = mapping.intTable;
        double[][][] offsetTable = mapping.doubleTable;

        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        double[][] destGrid = new double[destWidth][destHeight];

        for (int i = destWidth - 1; i >= 0; --i) {
            for (int j = destHeight - 1; j >= 0; --j) {
                int[] xy = lookupTable[i][j];
                if (xy != null) {
                    int x0 = xy[0];
                    int y0 = xy[1];
                    boolean srcFillValueFound = false;
                    for (int x = x0 + 3; x >= x0; --x) {
                        for (int y = y0 + 3; y >= y0; --y) {
                            if (srcGrid[x][y] == srcFillValue) {
                                srcFillValueFound = true;
                                break;
                            }
                        }
                    }
                    if (!srcFillValueFound) {
                        double[] deltaXY = offsetTable[i][j];
                        destGrid[i][j] = Bicubic.interpolate(srcGrid, x0, y0,
                                deltaXY[0], deltaXY[1]);
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                } else {
                    destGrid[i][j] = destFillValue;
                }
            }
        }
        return destGrid;
    }

    /**
     * Builds a WeightedSum mapping with no weight table, in which each destination cell lists
     * every source cell of one size by size block. weightedSum then takes the plain mean of each
     * block's non-fill cells. Example: srcWidth 10 and size 4 give destWidth ceil(2.5) = 3. The
     * last column covers source x 8 and 9 only.
     */
    public static Mapping downSampleMapping(int srcWidth, int srcHeight, int size) {
        int destWidth = (int) Math.ceil((double) srcWidth / (double) size);
        int destHeight = (int) Math.ceil((double) srcHeight / (double) size);
        int sizeSqrd = size * size;
        // Each entry starts at the full-block length of two ints per cell and is trimmed below if
        // the block is clipped.
        int[][][] lookupTable = new int[destWidth][destHeight][2 * sizeSqrd];
        // ii and jj are the source coordinates of the block's first corner, advancing by size for
        // each destination step.
        for (int i = 0, ii = 0; i < destWidth; ++i, ii += size) {
            for (int j = 0, jj = 0; j < destHeight; ++j, jj += size) {
                int idx = 0;
                int len = 0;
                // The srcWidth and srcHeight bounds stop partial edge blocks at the grid border.
                for (int iii = ii, iiStop = (ii + size); iii < iiStop
                        && iii < srcWidth; ++iii) {
                    for (int jjj = jj, jjStop = (jj + size); jjj < jjStop
                            && jjj < srcHeight; ++jjj) {
                        lookupTable[i][j][idx++] = iii;
                        lookupTable[i][j][idx++] = jjj;
                        ++len;
                    }
                }
                // blocks clipped at the grid edge keep only the filled entries
                if (len < sizeSqrd)
                    lookupTable[i][j] = Arrays.copyOf(lookupTable[i][j], idx);
            }
        }
        // The two-argument constructor leaves doubleTable null, which is what tells weightedSum to
        // weight every pair equally.
        return new Mapping(MappingType.WeightedSum, lookupTable);
    }

    public static double[][] weightedSum(double[][] srcGrid, Mapping mapping) {
        // Uses the static fillValue as both the source fill and the destination fill.
        return weightedSum(fillValue, srcGrid, fillValue, mapping);
    }

    /**
     * Computes a weighted mean per destination cell from the pairs in its entry. Coordinates
     * outside the source, and cells holding the fill value, add their weight to sumFillArea rather
     * than contributing a value. The sum of the valid cells is then divided by the remaining
     * weight, 1 - sumFillArea. When the fill weight reaches 1, or the entry is null, the cell
     * becomes destFillValue.
     */
    public static double[][] weightedSum(double srcFillValue, double[][] srcGrid,
            double destFillValue, Mapping mapping) {
        if (mapping.type != MappingType.WeightedSum)
            return null;

        int[][][] lookupTable = mapping.intTable;
        double[][][] weightTable = mapping.doubleTable;

        int srcWidth = srcGrid.length;
        // Source size is read from the grid for the bounds test below; srcGrid needs at least one
        // column.
        int srcHeight = srcGrid[0].length;
        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        double[][] destGrid = new double[destWidth][destHeight];

        for (int i = destWidth - 1; i >= 0; --i) {
            for (int j = destHeight - 1; j >= 0; --j) {
                if (lookupTable[i][j] != null) {
                    // len counts x, y pairs. An empty entry gives len 0, skips the loop, and
                    // yields 0 / 1.0 = 0.0.
                    int len = lookupTable[i][j].length / 2;
                    // Equal weight 1/len is used only when the mapping has no weight table, as
                    // with downSampleMapping.
                    double weight = 1.0 / len;
                    double value, wSum = 0, sumFillArea = 0;
                    int k = 0;
                    for (int kk = 0; kk < len; ++kk) {
                        if (weightTable != null) {
                            weight = weightTable[i][j][kk];
                        }
                        int x = lookupTable[i][j][k++];
                        int y = lookupTable[i][j][k++];

                        // Coordinates outside the source count as fill instead of throwing, so
                        // lookup entries may reach past the grid edge.
                        if ((x < 0) || (x >= srcWidth) || (y < 0) || (y >= srcHeight)) {
                            sumFillArea += weight;
                        } else {
                            value = srcGrid[x][y];

                            // A NaN value counts as fill only when the fill value is NaN too.
                            // Otherwise NaN is summed and the cell comes out NaN.
                            if (value != srcFillValue
                                    && !(Double.isNaN(value) && Double.isNaN(srcFillValue))) {
                                wSum += value * weight;
                            } else {
                                sumFillArea += weight;
                            }
                        }
                    }
                    // rescale by the weight of the cells that had data
                    if (sumFillArea < 1.0) {
                        // Example: four pairs at weight 0.25 with values 2, 4, fill and 6. wSum =
                        // 3.0 and sumFillArea = 0.25, so the cell gets 3.0 / 0.75 = 4.0, the mean
                        // of 2, 4 and 6.
                        destGrid[i][j] = wSum / (1.0 - sumFillArea);
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                } else {
                    destGrid[i][j] = destFillValue;
                }
            }
        }
        return destGrid;
    }

    /**
     * For each destination cell, gathers the in-range, non-fill source values its entry lists and
     * reduces them with the mapping's Aggregator. Out-of-range pairs are skipped without counting
     * toward anything. A cell with no usable value, or a null entry, becomes destFillValue. The
     * mapping must have an aggregator set.
     */
    public static double[][] withAggregator(double srcFillValue, double[][] srcGrid,
            double destFillValue, Mapping mapping) {
        if (mapping.type != MappingType.Aggregator)
            return null;

        int[][][] lookupTable = mapping.intTable;
        Aggregator agg = mapping.agg;

        int srcWidth = srcGrid.length;
        int srcHeight = srcGrid[0].length;
        int destWidth = lookupTable.length;
        int destHeight = lookupTable[0].length;
        double[][] destGrid = new double[destWidth][destHeight];

        // One buffer serves every cell and only ever grows. Slots past cnt may hold values from
        // earlier cells, which is why the count is passed to aggregate.
        double[] values = new double[0];
        for (int i = destWidth - 1; i >= 0; --i) {
            for (int j = destHeight - 1; j >= 0; --j) {
                if (lookupTable[i][j] != null) {
                    int len = lookupTable[i][j].length / 2;
                    if (values.length < len)
                        values = new double[len];
                    int cnt = 0;
                    int idx = 0;
                    for (int k = 0; k < len; ++k) {
                        int x = lookupTable[i][j][idx++];
                        int y = lookupTable[i][j][idx++];

                        if ((x >= 0) && (x < srcWidth) && (y >= 0)
                                && (y < srcHeight)) {
                            double value = srcGrid[x][y];

                            // As in weightedSum, NaN source values are treated as fill only when
                            // srcFillValue is NaN.
                            if (value != srcFillValue
                                    && !(Double.isNaN(value) && Double.isNaN(srcFillValue))) {
                                values[cnt++] = value;
                            }
                        }
                    }
                    if (cnt != 0) {
                        // Only the first cnt slots belong to this cell, and aggregate reads just
                        // those.
                        destGrid[i][j] = agg.aggregate(values, cnt);
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                } else {
                    destGrid[i][j] = destFillValue;
                }
            }
        }
        return destGrid;
    }

    /**
     * Copies the rectangle starting at (xOffset, yOffset) with the mapping's width and height. The
     * whole window must lie inside srcGrid, or the copy throws ArrayIndexOutOfBoundsException.
     * Boolean values are copied unchanged.
     */
    public static boolean[][] getSubGrid(boolean[][] srcGrid, Mapping mapping) {
        if (mapping.type != MappingType.SubGrid)
            return null;

        int xOffset = mapping.xyOffsetWidthHeight[0];
        int yOffset = mapping.xyOffsetWidthHeight[1];
        int width = mapping.xyOffsetWidthHeight[2];
        int height = mapping.xyOffsetWidthHeight[3];
        boolean[][] destGrid = new boolean[width][height];

        for (int i = 0, ii = xOffset; i < width; ++i, ++ii) {
            for (int j = 0, jj = yOffset; j < height; ++j, ++jj) {
                destGrid[i][j] = srcGrid[ii][jj];
            }
        }
        return destGrid;
    }

    /**
     * Window copy for bytes, replacing source fill values with destFillValue. Example: offsets (2,
     * 3) and size 4 by 5 read source x 2..5 and y 3..7.
     */
    public static byte[][] getSubGrid(byte srcFillValue, byte[][] srcGrid,
            byte destFillValue, Mapping mapping) {
        if (mapping.type != MappingType.SubGrid)
            return null;

        int xOffset = mapping.xyOffsetWidthHeight[0];
        int yOffset = mapping.xyOffsetWidthHeight[1];
        int width = mapping.xyOffsetWidthHeight[2];
        int height = mapping.xyOffsetWidthHeight[3];
        byte[][] destGrid = new byte[width][height];

        for (int i = 0, ii = xOffset; i < width; ++i, ++ii) {
            for (int j = 0, jj = yOffset; j < height; ++j, ++jj) {
                byte value = srcGrid[ii][jj];
                if (value == srcFillValue) {
                    destGrid[i][j] = destFillValue;
                } else {
                    destGrid[i][j] = value;
                }
            }
        }
        return destGrid;
    }

    /**
     * Window copy for shorts with the same fill replacement as the byte version.
     */
    public static short[][] getSubGrid(short srcFillValue, short[][] srcGrid,
            short destFillValue, Mapping mapping) {
        if (mapping.type != MappingType.SubGrid)
            return null;

        int xOffset = mapping.xyOffsetWidthHeight[0];
        int yOffset = mapping.xyOffsetWidthHeight[1];
        int width = mapping.xyOffsetWidthHeight[2];
        int height = mapping.xyOffsetWidthHeight[3];
        short[][] destGrid = new short[width][height];

        for (int i = 0, ii = xOffset; i < width; ++i, ++ii) {
            for (int j = 0, jj = yOffset; j < height; ++j, ++jj) {
                short value = srcGrid[ii][jj];
                if (value == srcFillValue) {
                    destGrid[i][j] = destFillValue;
                } else {
                    destGrid[i][j] = value;
                }
            }
        }
        return destGrid;
    }

    /**
     * Window copy for ints with the same fill replacement as the byte version.
     */
    public static int[][] getSubGrid(int srcFillValue, int[][] srcGrid,
            int destFillValue, Mapping mapping) {
        if (mapping.type != MappingType.SubGrid)
            return null;

        int xOffset = mapping.xyOffsetWidthHeight[0];
        int yOffset = mapping.xyOffsetWidthHeight[1];
        int width = mapping.xyOffsetWidthHeight[2];
        int height = mapping.xyOffsetWidthHeight[3];
        int[][] destGrid = new int[width][height];

        for (int i = 0, ii = xOffset; i < width; ++i, ++ii) {
            for (int j = 0, jj = yOffset; j < height; ++j, ++jj) {
                int value = srcGrid[ii][jj];
                if (value == srcFillValue) {
                    destGrid[i][j] = destFillValue;
                } else {
                    destGrid[i][j] = value;
                }
            }
        }
        return destGrid;
    }

    /**
     * Window copy for floats, replacing source fill values with destFillValue.
     */
    public static float[][] getSubGrid(float srcFillValue, float[][] srcGrid,
            float destFillValue, Mapping mapping) {
        if (mapping.type != MappingType.SubGrid)
            return null;

        int xOffset = mapping.xyOffsetWidthHeight[0];
        int yOffset = mapping.xyOffsetWidthHeight[1];
        int width = mapping.xyOffsetWidthHeight[2];
        int height = mapping.xyOffsetWidthHeight[3];
        float[][] destGrid = new float[width][height];

        // NaN never equals itself under ==, so a NaN fill needs its own loop that tests with
        // isNaN.
        if (Float.isNaN(srcFillValue)) {
            for (int i = 0, ii = xOffset; i < width; ++i, ++ii) {
                for (int j = 0, jj = yOffset; j < height; ++j, ++jj) {
                    float value = srcGrid[ii][jj];
                    if (Float.isNaN(value)) {
                        destGrid[i][j] = destFillValue;
                    } else {
                        destGrid[i][j] = value;
                    }
                }
            }
        } else {
            for (int i = 0, ii = xOffset; i < width; ++i, ++ii) {
                for (int j = 0, jj = yOffset; j < height; ++j, ++jj) {
                    float value = srcGrid[ii][jj];
                    if (value == srcFillValue) {
                        destGrid[i][j] = destFillValue;
                    } else {
                        destGrid[i][j] = value;
                    }
                }
            }
        }
        return destGrid;
    }

    /**
     * Window copy for doubles, with the same separate NaN loop as the float version.
     */
    public static double[][] getSubGrid(double srcFillValue, double[][] srcGrid,
            double destFillValue, Mapping mapping) {
        if (mapping.type != MappingType.SubGrid)
            return null;

        int xOffset = mapping.xyOffsetWidthHeight[0];
        int yOffset = mapping.xyOffsetWidthHeight[1];
        int width = mapping.xyOffsetWidthHeight[2];
        int height = mapping.xyOffsetWidthHeight[3];
        double[][] destGrid = new double[width][height];

        if (Double.isNaN(srcFillValue)) {
            for (int i = 0, ii = xOffset; i < width; ++i, ++ii) {
                for (int j = 0, jj = yOffset; j < height; ++j, ++jj) {
                    double value = srcGrid[ii][jj];
                    if (Double.isNaN(value)) {
                        destGrid[i][j] = destFillValue;
                    } else {
                        destGrid[i][j] = value;
                    }
                }
            }
        } else {
            for (int i = 0, ii = xOffset; i < width; ++i, ++ii) {
                for (int j = 0, jj = yOffset; j < height; ++j, ++jj) {
                    double value = srcGrid[ii][jj];
                    if (value == srcFillValue) {
                        destGrid[i][j] = destFillValue;
                    } else {
                        destGrid[i][j] = value;
                    }
                }
            }
        }
        return destGrid;
    }

    /**
     * Selects both the resampling method that accepts a Mapping and the table layout it carries.
     * NearestNeighbor entries hold {x, y}. Bilinear and Bicubic hold a block corner plus offsets.
     * WeightedSum holds x, y pairs with optional weights. SubGrid holds only a window. Aggregator
     * holds pairs plus the aggregator.
     */
    public enum MappingType {
        NearestNeighbor, Bilinear, Bicubic, WeightedSum, SubGrid, Aggregator
    }

    /**
     * Holds one mapping's tables by reference; the constructors store the given arrays directly.
     * Only the aggregator can change after construction.
     */
    public static class Mapping {
        private final MappingType type;
        /**
         * Indexed [destX][destY] and then coordinate ints; a null innermost array marks a
         * destination cell with no source.
         */
        private final int[][][] intTable;
        /**
         * Aligned with intTable: per-pair weights for WeightedSum, or offset pairs for Bilinear
         * and Bicubic.
         */
        private final double[][][] doubleTable;
        /**
         * Set only by the SubGrid constructor: x offset, y offset, width, height in that order.
         */
        private final int[] xyOffsetWidthHeight;
        private Aggregator agg;

        /**
         * Creates a SubGrid mapping, used to cut a window out of a source grid.
         */
        public Mapping(int xOffset, int yOffset, int width, int height) {
            this.type = MappingType.SubGrid;
            this.intTable = null;
            this.doubleTable = null;
            this.xyOffsetWidthHeight = new int[] { xOffset, yOffset, width, height };
            this.agg = null;
        }

        /**
         * Creates a mapping with no second table, such as NearestNeighbor or equal-weight
         * WeightedSum.
         */
        public Mapping(MappingType type, int[][][] intTable) {
            this.type = type;
            this.intTable = intTable;
            this.doubleTable = null;
            this.xyOffsetWidthHeight = null;
            this.agg = null;
        }

        /**
         * Creates a mapping whose second table holds weights or offsets, aligned with intTable.
         */
        public Mapping(MappingType type, int[][][] intTable, double[][][] doubleTable) {
            this.type = type;
            this.intTable = intTable;
            this.doubleTable = doubleTable;
            this.xyOffsetWidthHeight = null;
            this.agg = null;
        }

        /**
         * Creates an Aggregator mapping, as getRadialMapping does.
         */
        public Mapping(MappingType type, int[][][] intTable, Aggregator agg) {
            this.type = type;
            this.intTable = intTable;
            this.doubleTable = null;
            this.xyOffsetWidthHeight = null;
            this.agg = agg;
        }

        /**
         * SubGrid reports the window width; every other type reports the lookup table's first
         * dimension.
         */
        public int getDestWidth() {
            if (this.type == MappingType.SubGrid)
                return xyOffsetWidthHeight[2];
            return intTable.length;
        }

        /**
         * For table-based types, the height is the length of the first column, so the table must
         * have at least one column.
         */
        public int getDestHeight() {
            if (this.type == MappingType.SubGrid)
                return xyOffsetWidthHeight[3];
            return intTable[0].length;
        }

        /**
         * Replaces the aggregator only on Aggregator mappings. Other types are left as they are
         * and false is returned.
         */
        public boolean setAggrecator(Aggregator agg) {
            if (this.type == MappingType.Aggregator) {
                this.agg  = agg;
                return true;
            }
            return false;
        }

        /**
         * Only NearestNeighbor mappings have a file format; any other type throws
         * UnsupportedOperationException.
         */
        public boolean write(String outFileName) {
            if (this.type == MappingType.NearestNeighbor) {
                return writeNearestNeighbor(outFileName);
            }
            throw new UnsupportedOperationException(
                    "Only Nearest Neighbor can be written at this time");
        }

        // marks cells without a source point in the written file
        static int fillInt = Integer.MIN_VALUE;

        /**
         * Writes a big-endian binary file through DataOutputStream. The layout is the string
         * "NearestNeighbor" in writeUTF form, the two table dimensions as ints, then one x, y int
         * pair per cell with j varying fastest. Null entries are written as two fillInt values.
         * Example: a 2 by 3 table gives six pairs, 48 bytes after the header and dimensions. I/O
         * failures come back as RuntimeException.
         */
        public boolean writeNearestNeighbor(String outFileName) {
            DataOutputStream dos = null;
            try {
                int d1 = intTable.length;
                int d2 = intTable[0].length;
                dos = new DataOutputStream(new BufferedOutputStream(
                        new FileOutputStream(outFileName)));
                dos.writeUTF("NearestNeighbor");
                dos.writeInt(d1);
                dos.writeInt(d2);
                for (int i = 0; i < d1; ++i) {
                    for (int j = 0; j < d2; ++j) {
                        // Only the first two ints of each entry are stored; anything beyond them
                        // does not survive a round trip.
                        int[] xy = intTable[i][j];
                        if (xy == null) {
                            dos.writeInt(fillInt);
                            dos.writeInt(fillInt);
                        } else {
                            dos.writeInt(xy[0]);
                            dos.writeInt(xy[1]);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                // Closing in finally flushes the buffered stream; without it the tail of the file
                // could be lost.
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            return true;
        }

        /**
         * Reads the format that writeNearestNeighbor produces, in the same cell order. The header
         * string is printed to standard output and not checked, and the result is always a
         * NearestNeighbor mapping. A short or unreadable file raises RuntimeException.
         */
        public static Mapping read(String inFileName) {
            DataInputStream dis = null;
            int[][][] lookupTable = null;
            try {
                dis = new DataInputStream(new BufferedInputStream(
                        new FileInputStream(inFileName)));
                String type = dis.readUTF();
                System.out.println(type);
                int d1 = dis.readInt();
                int d2 = dis.readInt();
                // Inner arrays start as null and are created only for cells that have a stored
                // coordinate pair.
                lookupTable = new int[d1][d2][];
                for (int i = 0; i < d1; ++i) {
                    for (int j = 0; j < d2; ++j) {
                        int x = dis.readInt();
                        int y = dis.readInt();
                        // Either coordinate equal to fillInt leaves the cell unmapped, matching
                        // how null entries are written.
                        if ((x != fillInt) && (y != fillInt)) {
                            lookupTable[i][j] = new int[] { x, y };
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            return new Mapping(MappingType.NearestNeighbor, lookupTable);
        }
    }

    /**
     * Reduces the first len values of an array to a single number. Passing len lets withAggregator
     * reuse a larger buffer across cells. Subclasses return NaN when validValues rejects the
     * input.
     */
    public static abstract class Aggregator {
        abstract double aggregate(double[] values, int len);

        double aggregate(double[] values) {
            // Convenience form that uses the whole array.
            return aggregate(values, values.length);
        }

        boolean validValues(double[] values, int len) {
            // Rejects a null array or a zero count. A negative count passes this test.
            if (values == null || len == 0) {
                return false;
            }
            return true;
        }

    }

    /**
     * Arithmetic mean of the first len values. Example: 2, 4 and 9 give 15 / 3 = 5.0.
     */
    public class Average extends Aggregator {

        @Override
        public double aggregate(double[] values, int len) {
            if (!validValues(values, len)) {
                return Double.NaN;
            }

            double sum = 0;
            for (int i = 0; i < len; ++i) {
                sum += values[i];
            }
            return sum / len;
        }
    }

    /**
     * Most frequent of the first len values. Example: 1, 2, 2, 3 gives 2. With a tie, the strict
     * comparison keeps whichever tied key HashMap iteration reaches first, and that order is
     * unspecified.
     */
    public class Mode extends Aggregator {

        @Override
        public double aggregate(double[] values, int len) {
            if (!validValues(values, len)) {
                return Double.NaN;
            }

            // Boxed Double keys compare with Double.equals, so NaN values group together while 0.0
            // and -0.0 count separately.
            HashMap<Double, Integer> map = new HashMap<>();
            for (int i = 0; i < len; ++i) {
                Double value = values[i];
                Integer cnt = map.get(value);
                if (cnt == null) {
                    map.put(value, 1);
                } else {
                    map.put(value, cnt + 1);
                }
            }

            double value = Double.NaN;
            int maxCnt = 0;
            int cnt;
            for (Double d : map.keySet()) {
                cnt = map.get(d);
                // Strict less-than means a later key with an equal count does not replace the
                // current choice.
                if (maxCnt < cnt) {
                    maxCnt = cnt;
                    value = d;
                }
            }
            return value;
        }
    }

    /**
     * Delegates to the Apache Commons Math Percentile estimator, built once with p. That library
     * expects p in the range (0, 100].
     */
    public class Percentile extends Aggregator {

        public Percentile(double p) {
            corePercentile = new org.apache.commons.math.stat.descriptive.rank.Percentile(p);
        }

        final org.apache.commons.math.stat.descriptive.rank.Percentile corePercentile;

        @Override
        public double aggregate(double[] values, int len) {
            if (!validValues(values, len)) {
                return Double.NaN;
            }

            // evaluate reads only values[0] to values[len - 1], so stale buffer slots are ignored.
            return corePercentile.evaluate(values, 0, len);
        }

    }

    /**
     * Largest of the first len values. NaN entries never pass the less-than test, so they are
     * skipped, and an all-NaN input returns negative infinity.
     */
    public class Max extends Aggregator {

        @Override
        public double aggregate(double[] values, int len) {
            if (!validValues(values, len)) {
                return Double.NaN;
            }

            double max = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < len; ++i) {
                if (max < values[i]) {
                    max = values[i];
                }
            }
            return max;
        }
    }

    /**
     * Copies mapped source cells into the destination rectangle from xMin to xMax - 1 and yMin to
     * yMax - 1. Cells with a null entry are left untouched.
     */
    private static void nearestNeighborCore(boolean[][] srcGrid,
            boolean[][] destGrid, int[][][] lookupTable, int xMin, int xMax,
            int yMin, int yMax) {
        for (int i = xMin; i < xMax; ++i) {
            for (int j = yMin; j < yMax; ++j) {
                int[] xy = lookupTable[i][j];
                if (xy != null) {
                    destGrid[i][j] = srcGrid[xy[0]][xy[1]];
                }
            }
        }
    }

    /**
     * Fills the destination rectangle from xMin to xMax - 1 and yMin to yMax - 1 with mapped
     * source bytes. A null entry, or a value equal to srcFillValue, writes destFillValue.
     */
    private static void nearestNeighborCore(byte srcFillValue, byte[][] srcGrid,
            byte destFillValue, byte[][] destGrid, int[][][] lookupTable, int xMin,
            int xMax, int yMin, int yMax) {
        if (Float.isNaN(srcFillValue)) {
            for (int i = xMin; i < xMax; ++i) {
                for (int j = yMin; j < yMax; ++j) {
                    int[] xy = lookupTable[i][j];
                    if (xy != null) {
                        byte value = srcGrid[xy[0]][xy[1]];
                        if (Float.isNaN(value)) {
                            destGrid[i][j] = destFillValue;
                        } else {
                            destGrid[i][j] = value;
                        }
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                }
            }
        } else {
            for (int i = xMin; i < xMax; ++i) {
                for (int j = yMin; j < yMax; ++j) {
                    int[] xy = lookupTable[i][j];
                    if (xy != null) {
                        byte value = srcGrid[xy[0]][xy[1]];
                        if (value == srcFillValue) {
                            destGrid[i][j] = destFillValue;
                        } else {
                            destGrid[i][j] = value;
                        }
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                }
            }
        }
    }

    /**
     * Short counterpart of the byte core with the same fill rule.
     */
    private static void nearestNeighborCore(short srcFillValue, short[][] srcGrid,
            short destFillValue, short[][] destGrid, int[][][] lookupTable, int xMin,
            int xMax, int yMin, int yMax) {

        if (Float.isNaN(srcFillValue)) {
            for (int i = xMin; i < xMax; ++i) {
                for (int j = yMin; j < yMax; ++j) {
                    int[] xy = lookupTable[i][j];
                    if (xy != null) {
                        short value = srcGrid[xy[0]][xy[1]];
                        if (Float.isNaN(value)) {
                            destGrid[i][j] = destFillValue;
                        } else {
                            destGrid[i][j] = value;
                        }
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                }
            }
        } else {
            for (int i = xMin; i < xMax; ++i) {
                for (int j = yMin; j < yMax; ++j) {
                    int[] xy = lookupTable[i][j];
                    if (xy != null) {
                        short value = srcGrid[xy[0]][xy[1]];
                        if (value == srcFillValue) {
                            destGrid[i][j] = destFillValue;
                        } else {
                            destGrid[i][j] = value;
                        }
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                }
            }
        }
    }

    /**
     * Int counterpart of the byte core with the same fill rule.
     */
    private static void nearestNeighborCore(int srcFillValue, int[][] srcGrid,
            int destFillValue, int[][] destGrid, int[][][] lookupTable, int xMin,
            int xMax, int yMin, int yMax) {
        if (Float.isNaN(srcFillValue)) {
            for (int i = xMin; i < xMax; ++i) {
                for (int j = yMin; j < yMax; ++j) {
                    int[] xy = lookupTable[i][j];
                    if (xy != null) {
                        int value = srcGrid[xy[0]][xy[1]];
                        if (Float.isNaN(value)) {
                            destGrid[i][j] = destFillValue;
                        } else {
                            destGrid[i][j] = value;
                        }
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                }
            }
        } else {
            for (int i = xMin; i < xMax; ++i) {
                for (int j = yMin; j < yMax; ++j) {
                    int[] xy = lookupTable[i][j];
                    if (xy != null) {
                        int value = srcGrid[xy[0]][xy[1]];
                        if (value == srcFillValue) {
                            destGrid[i][j] = destFillValue;
                        } else {
                            destGrid[i][j] = value;
                        }
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                }
            }
        }
    }

    /**
     * Float core: a null entry or a fill value writes destFillValue, and a mapped value is copied
     * otherwise.
     */
    private static void nearestNeighborCore(float srcFillValue, float[][] srcGrid,
            float destFillValue, float[][] destGrid, int[][][] lookupTable, int xMin,
            int xMax, int yMin, int yMax) {
        // A NaN fill is detected with isNaN, because == would match no source value, NaN ones
        // included.
        if (Float.isNaN(srcFillValue)) {
            for (int i = xMin; i < xMax; ++i) {
                for (int j = yMin; j < yMax; ++j) {
                    int[] xy = lookupTable[i][j];
                    if (xy != null) {
                        float value = srcGrid[xy[0]][xy[1]];
                        if (Float.isNaN(value)) {
                            destGrid[i][j] = destFillValue;
                        } else {
                            destGrid[i][j] = value;
                        }
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                }
            }
        } else {
            for (int i = xMin; i < xMax; ++i) {
                for (int j = yMin; j < yMax; ++j) {
                    int[] xy = lookupTable[i][j];
                    if (xy != null) {
                        float value = srcGrid[xy[0]][xy[1]];
                        if (value == srcFillValue) {
                            destGrid[i][j] = destFillValue;
                        } else {
                            destGrid[i][j] = value;
                        }
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                }
            }
        }
    }

    /**
     * Double core with the same split between NaN and non-NaN fill values as the float core.
     */
    private static void nearestNeighborCore(double srcFillValue, double[][] srcGrid,
            double destFillValue, double[][] destGrid, int[][][] lookupTable, int xMin,
            int xMax, int yMin, int yMax) {
        if (Double.isNaN(srcFillValue)) {
            for (int i = xMin; i < xMax; ++i) {
                for (int j = yMin; j < yMax; ++j) {
                    int[] xy = lookupTable[i][j];
                    if (xy != null) {
                        double value = srcGrid[xy[0]][xy[1]];
                        if (Double.isNaN(value)) {
                            destGrid[i][j] = destFillValue;
                        } else {
                            destGrid[i][j] = value;
                        }
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                }
            }
        } else {
            for (int i = xMin; i < xMax; ++i) {
                for (int j = yMin; j < yMax; ++j) {
                    int[] xy = lookupTable[i][j];
                    if (xy != null) {
                        double value = srcGrid[xy[0]][xy[1]];
                        if (value == srcFillValue) {
                            destGrid[i][j] = destFillValue;
                        } else {
                            destGrid[i][j] = value;
                        }
                    } else {
                        destGrid[i][j] = destFillValue;
                    }
                }
            }
        }
    }

    /**
     * Replaces the pool shared by every later nearest-neighbor call in the process.
     */
    public static void setForkJoinPool(ForkJoinPool fjp) {
        Regrid.regridPool = fjp;
    }

    /**
     * Also sets the cell count below which a task stops splitting and runs directly.
     */
    public static void setForkJoinPool(ForkJoinPool fjp, int splitThreshold) {
        Regrid.regridPool = fjp;
        Regrid.splitThresh = splitThreshold;
    }

    /**
     * Shared default pool; the no-argument ForkJoinPool constructor sizes its parallelism to the
     * available processors.
     */
    static ForkJoinPool regridPool = new ForkJoinPool();
    /**
     * Cell count (columns times rows) below which a task runs directly instead of splitting.
     */
    static int splitThresh = 1000;

    /**
     * Task covering one rectangle of the destination grid. It either runs the core over that
     * rectangle or splits it into two halves along x. Sibling tasks cover disjoint column ranges
     * of the same destGrid, so no two tasks write the same cell.
     */
    static class BooleanNearestNeighbor extends RecursiveAction {

        final boolean[][] srcGrid;
        final boolean[][] destGrid;
        final int xMin;
        final int xMax;
        final int yMin;
        final int yMax;
        final int[][][] lookupTable;

        BooleanNearestNeighbor(boolean[][] srcGrid, boolean[][] destGrid,
                int[][][] lookupTable, int xMin, int xMax, int yMin, int yMax) {
            this.srcGrid = srcGrid;
            this.destGrid = destGrid;
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
            this.lookupTable = lookupTable;
        }

        @Override
        protected void compute() {
            int deltaX = xMax - xMin;
            // Example with a 100 by 50 grid: 5000 cells split into two 50-column halves of 2500.
            // Each splits into 25 columns (1250 cells), then into 12 and 13 columns (600 and 650
            // cells), which run directly. That gives eight leaf tasks. A single column never
            // splits further, whatever its height.
            if (deltaX == 1 || deltaX * (yMax - yMin) < splitThresh) {
                nearestNeighborCore(srcGrid, destGrid, lookupTable, xMin, xMax, yMin,
                        yMax);
            } else {
                // The unsigned shift keeps the midpoint non-negative even if xMin + xMax overflows
                // int.
                int xMid = (xMax + xMin) >>> 1;
                // invokeAll runs both halves and returns only after both have completed.
                invokeAll(
                        new BooleanNearestNeighbor(srcGrid, destGrid, lookupTable, xMin,
                                xMid, yMin, yMax),
                        new BooleanNearestNeighbor(srcGrid, destGrid, lookupTable, xMid,
                                xMax, yMin, yMax));
            }
        }

    }

    /**
     * Byte task with the same splitting rule as the boolean one. It carries both fill values down
     * to every leaf.
     */
    static class ByteNearestNeighbor extends RecursiveAction {

        final byte[][] srcGrid;
        final byte[][] destGrid;
        final byte srcFillValue;
        final byte destFillValue;
        final int xMin;
        final int xMax;
        final int yMin;
        final int yMax;
        final int[][][] lookupTable;

        ByteNearestNeighbor(byte srcFillValue, byte[][] srcGrid, byte destFillValue,
                byte[][] destGrid, int[][][] lookupTable, int xMin, int xMax, int yMin,
                int yMax) {
            this.srcGrid = srcGrid;
            this.destGrid = destGrid;
            this.srcFillValue = srcFillValue;
            this.destFillValue = destFillValue;
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
            this.lookupTable = lookupTable;
        }

        @Override
        protected void compute() {
            int deltaX = xMax - xMin;
            if (deltaX == 1 || deltaX * (yMax - yMin) < splitThresh) {
                nearestNeighborCore(srcFillValue, srcGrid, destFillValue, destGrid,
                        lookupTable, xMin, xMax, yMin, yMax);
            } else {
                int xMid = (xMax + xMin) >>> 1;
                invokeAll(new ByteNearestNeighbor(srcFillValue, srcGrid, destFillValue,
                        destGrid, lookupTable, xMin, xMid, yMin, yMax),
                        new ByteNearestNeighbor(srcFillValue, srcGrid, destFillValue,
                                destGrid, lookupTable, xMid, xMax, yMin, yMax));
            }
        }

    }

    /**
     * Short task with the same splitting rule as the boolean one.
     */
    static class ShortNearestNeighbor extends RecursiveAction {

        final short[][] srcGrid;
        final short[][] destGrid;
        final short srcFillValue;
        final short destFillValue;
        final int xMin;
        final int xMax;
        final int yMin;
        final int yMax;
        final int[][][] lookupTable;

        ShortNearestNeighbor(short srcFillValue, short[][] srcGrid,
                short destFillValue, short[][] destGrid, int[][][] lookupTable,
                int xMin, int xMax, int yMin, int yMax) {
            this.srcGrid = srcGrid;
            this.destGrid = destGrid;
            this.srcFillValue = srcFillValue;
            this.destFillValue = destFillValue;
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
            this.lookupTable = lookupTable;
        }

        @Override
        protected void compute() {
            int deltaX = xMax - xMin;
            if (deltaX == 1 || deltaX * (yMax - yMin) < splitThresh) {
                nearestNeighborCore(srcFillValue, srcGrid, destFillValue, destGrid,
                        lookupTable, xMin, xMax, yMin, yMax);
            } else {
                int xMid = (xMax + xMin) >>> 1;
                invokeAll(new ShortNearestNeighbor(srcFillValue, srcGrid, destFillValue,
                        destGrid, lookupTable, xMin, xMid, yMin, yMax),
                        new ShortNearestNeighbor(srcFillValue, srcGrid, destFillValue,
                                destGrid, lookupTable, xMid, xMax, yMin, yMax));
            }
        }

    }

    /**
     * Int task with the same splitting rule as the boolean one.
     */
    static class IntNearestNeighbor extends RecursiveAction {

        final int[][] srcGrid;
        final int[][] destGrid;
        final int srcFillValue;
        final int destFillValue;
        final int xMin;
        final int xMax;
        final int yMin;
        final int yMax;
        final int[][][] lookupTable;

        IntNearestNeighbor(int srcFillValue, int[][] srcGrid, int destFillValue,
                int[][] destGrid, int[][][] lookupTable, int xMin, int xMax, int yMin,
                int yMax) {
            this.srcGrid = srcGrid;
            this.destGrid = destGrid;
            this.srcFillValue = srcFillValue;
            this.destFillValue = destFillValue;
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
            this.lookupTable = lookupTable;
        }

        @Override
        protected void compute() {
            int deltaX = xMax - xMin;
            if (deltaX == 1 || deltaX * (yMax - yMin) < splitThresh) {
                nearestNeighborCore(srcFillValue, srcGrid, destFillValue, destGrid,
                        lookupTable, xMin, xMax, yMin, yMax);
            } else {
                int xMid = (xMax + xMin) >>> 1;
                invokeAll(new IntNearestNeighbor(srcFillValue, srcGrid, destFillValue,
                        destGrid, lookupTable, xMin, xMid, yMin, yMax),
                        new IntNearestNeighbor(srcFillValue, srcGrid, destFillValue,
                                destGrid, lookupTable, xMid, xMax, yMin, yMax));
            }
        }

    }

    /**
     * Float task with the same splitting rule as the boolean one.
     */
    static class FloatNearestNeighbor extends RecursiveAction {

        final float[][] srcGrid;
        final float[][] destGrid;
        final float srcFillValue;
        final float destFillValue;
        final int xMin;
        final int xMax;
        final int yMin;
        final int yMax;
        final int[][][] lookupTable;

        FloatNearestNeighbor(float srcFillValue, float[][] srcGrid,
                float destFillValue, float[][] destGrid, int[][][] lookupTable,
                int xMin, int xMax, int yMin, int yMax) {
            this.srcGrid = srcGrid;
            this.destGrid = destGrid;
            this.srcFillValue = srcFillValue;
            this.destFillValue = destFillValue;
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
            this.lookupTable = lookupTable;
        }

        @Override
        protected void compute() {
            int deltaX = xMax - xMin;
            if (deltaX == 1 || deltaX * (yMax - yMin) < splitThresh) {
                nearestNeighborCore(srcFillValue, srcGrid, destFillValue, destGrid,
                        lookupTable, xMin, xMax, yMin, yMax);
            } else {
                int xMid = (xMax + xMin) >>> 1;
                invokeAll(new FloatNearestNeighbor(srcFillValue, srcGrid, destFillValue,
                        destGrid, lookupTable, xMin, xMid, yMin, yMax),
                        new FloatNearestNeighbor(srcFillValue, srcGrid, destFillValue,
                                destGrid, lookupTable, xMid, xMax, yMin, yMax));
            }
        }

    }

    /**
     * Double task with the same splitting rule as the boolean one.
     */
    static class DoubleNearestNeighbor extends RecursiveAction {

        final double[][] srcGrid;
        final double[][] destGrid;
        final double srcFillValue;
        final double destFillValue;
        final int xMin;
        final int xMax;
        final int yMin;
        final int yMax;
        final int[][][] lookupTable;

        DoubleNearestNeighbor(double srcFillValue, double[][] srcGrid,
                double destFillValue, double[][] destGrid, int[][][] lookupTable,
                int xMin, int xMax, int yMin, int yMax) {
            this.srcGrid = srcGrid;
            this.destGrid = destGrid;
            this.srcFillValue = srcFillValue;
            this.destFillValue = destFillValue;
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
            this.lookupTable = lookupTable;
        }

        @Override
        protected void compute() {
            int deltaX = xMax - xMin;
            if (deltaX == 1 || deltaX * (yMax - yMin) < splitThresh) {
                nearestNeighborCore(srcFillValue, srcGrid, destFillValue, destGrid,
                        lookupTable, xMin, xMax, yMin, yMax);
            } else {
                // Halving only x keeps each task's rows whole. Every leaf covers full columns from
                // yMin to yMax - 1.
                int xMid = (xMax + xMin) >>> 1;
                invokeAll(new DoubleNearestNeighbor(srcFillValue, srcGrid, destFillValue,
                        destGrid, lookupTable, xMin, xMid, yMin, yMax),
                        new DoubleNearestNeighbor(srcFillValue, srcGrid, destFillValue,
                                destGrid, lookupTable, xMid, xMax, yMin, yMax));
            }
        }

    }
}
