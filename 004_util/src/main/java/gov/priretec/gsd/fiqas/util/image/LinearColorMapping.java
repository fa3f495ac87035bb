package gov.priretec.gsd.fiqas.util.image;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A class for mapping a value (byte, short, int, float, or double) to an RGB
 * value. Mapping to the color happens linearly in the format:
 * <ul>
 * <li>alpha = alphaInMin + (alphaInMax - alphaInMin) * fractionOfValue
 * <li>red = redInMin + (redInMax - redInMin) * fractionOfValue
 * <li>green = greenInMin + (greenInMax - greenInMin) * fractionOfValue
 * <li>blue = blueInMin + (blueInMax - blueInMin) * fractionOfValue
 * </ul>
 * Where:
 * <ul>
 * <li>fractionOfValue is a number from 0 to 1
 * <li>alphaInMin is the alpha value of the color mapped to a value of 0
 * <li>alphaInMax is the alpha value of the color mapped to a value of 1 (which
 * involves fractionOfValue)
 * <li>redInMin is the red value of the color mapped to a value of 0
 * <li>redInMax is the red value of the color mapped to a value of 1 (which
 * involves fractionOfValue)
 * <li>greenInMin is the green value of the color mapped to a value of 0
 * <li>greenInMax is the green value of the color mapped to a value of 1 (which
 * involves fractionOfValue)
 * <li>blueInMin is the blue value of the color mapped to a value of 0
 * <li>blueInMax is the blue value of the color mapped to a value of 1 (which
 * involves fractionOfValue)
 * </ul>
 * Once the RGB value is derived from this method, it is returned.
 * <p>
 * There are many types of different {@link ColorMapping}s, and quite typically
 * users only need to plot values within a set percent or range (thus they need
 * a {@link LinearColorMapping}, like the following:
 * <ul>
 * <li>{@link #newRedColorMapping(byte, byte)}
 * <li>{@link #newGreenColorMapping(int, int)}
 * <li>{@link #newBlueColorMapping(float[][])}
 * <li>{@link #newGreyColorMapping(double[])}
 * </ul>
 * Some example color mappings:
 * <ul>
 * <li>Range from opaque black to opaque red, where the min value of the data
 * is black and the max value of the data is fully saturated red:
 * {@link #newRedColorMapping(byte, byte)}
 * <li>Range from light grey to dark grey, which can be used to create BW
 * images: {@link #newGreyColorMapping(float, float)}
 * </ul>
 * 
 */
public class LinearColorMapping extends ColorMappingBase {

    /**
     * Only the min/delta pair that matches the bound type of the constructor used is set, and the
     * others keep these defaults. A mapping therefore answers getRGB only for that one input type
     * and throws for the rest.
     */
    double byteMin = 0.0;

    double shortMin = 0.0;

    double intMin = 0.0;

    double floatMin = 0.0;

    double doubleMin = 0.0;

    /**
     * -1.0 marks the input type as not configured, and each normalize overload throws when its
     * delta is negative. A configured delta is 0 or more. 0 means min equals max.
     */
    double byteDelta = -1.0;

    double shortDelta = -1.0;

    double intDelta = -1.0;

    double floatDelta = -1.0;

    double doubleDelta = -1.0;

    /**
     * Channel values 0..255 unpacked from the packed ARGB ints. The min channels are drawn at
     * normalized 0 and the max channels at 1.
     */
    final int minAlpha;

    final int minRed;

    final int minGreen;

    final int minBlue;

    final int maxAlpha;

    final int maxRed;

    final int maxGreen;

    final int maxBlue;

    /**
     * Null until addGammaCorrection is first called. Once set, its entries run in insertion order
     * on the normalized value. Their presence also changes how above-range input is treated in
     * normalize.
     */
    List<MapValue> rescalars = null;

    /**
     * Copies the configuration of lcm field by field, and assigns every final channel field as
     * each constructor must. This constructor sets only the fields declared in this class. It
     * makes no call to setMinValue or setMaxValue.
     */
    LinearColorMapping(LinearColorMapping lcm) {
        byteMin = lcm.byteMin;
        byteDelta = lcm.byteDelta;

        shortMin = lcm.shortMin;
        shortDelta = lcm.shortDelta;

        intMin = lcm.intMin;
        intDelta = lcm.intDelta;

        floatMin = lcm.floatMin;
        floatDelta = lcm.floatDelta;

        doubleMin = lcm.doubleMin;
        doubleDelta = lcm.doubleDelta;

        minAlpha = lcm.minAlpha;
        minRed = lcm.minRed;
        minGreen = lcm.minGreen;
        minBlue = lcm.minBlue;
        maxAlpha = lcm.maxAlpha;
        maxRed = lcm.maxRed;
        maxGreen = lcm.maxGreen;
        maxBlue = lcm.maxBlue;

        // A null list stays null in the copy. Otherwise the copy gets its own list, so adding
        // rescalars to one mapping leaves the other unchanged, while the MapValue entries
        // themselves are shared.
        rescalars = (lcm.rescalars == null ? null : new ArrayList<MapValue>(lcm.rescalars));

    }

    /**
     * Constructs a {@link LinearColorMapping} with min/max byte values and
     * colors
     * 
     * @param min
     *            the minimum value (inclusive) to map to
     * @param max
     *            the maximum value (inclusive) to map to
     * @param minColor
     *            the minColor
     * @param maxColor
     *            the maxColor
     */
    public LinearColorMapping(byte min, byte max, Color minColor, Color maxColor) {
        // Color.getRGB packs alpha, red, green and blue into one int, so this delegates to the
        // packed-int overload. A null Color throws NullPointerException. The Color overloads for
        // the other types work the same way.
        this(min, max, minColor.getRGB(), maxColor.getRGB());
    }

    /**
     * Constructs a {@link LinearColorMapping} with min/max byte values and
     * colors
     * 
     * @param min
     *            the minimum value (inclusive) to map to
     * @param max
     *            the maximum value (inclusive) to map to
     * @param minColor
     *            the RGB encoding of the min color
     * @param maxColor
     *            the RGB encoding of the max color
     */
    public LinearColorMapping(byte min, byte max, int minColor, int maxColor) {
        this.byteMin = min;
        // max - min is computed in int, so two bytes always give -255..255. When max < min the
        // delta is negative, and normalize(byte) then throws on every non-fill value.
        double delta = max - min;
        if (delta < -0xff || delta > 0xff) {
            throw new RuntimeException("Invalid min/max");
        }
        this.byteDelta = delta;

        // The shift is arithmetic, so for alpha 0x80 and above the high bits fill with ones, and
        // masking with 0xff keeps only the wanted byte. Example: 0xff102030 gives alpha 255, red
        // 16, green 32 and blue 48.
        this.minAlpha = (minColor >> 24) & 0xff;
        this.minRed = ((minColor >> 16) & 0xff);
        this.minGreen = ((minColor >> 8) & 0xff);
        this.minBlue = (minColor & 0xff);
        this.maxAlpha = (maxColor >> 24) & 0xff;
        this.maxRed = ((maxColor >> 16) & 0xff);
        this.maxGreen = ((maxColor >> 8) & 0xff);
        this.maxBlue = (maxColor & 0xff);
        // The same bounds also go to the inherited setters, besides the byteMin/byteDelta pair
        // that normalize uses.
        this.setMinValue(min);
        this.setMaxValue(max);
    }

    /**
     * Constructs a minColor and maxColor mapping for the given min/max
     * 
     * @param min
     *            the min
     * @param max
     *            the max
     * @param minColor
     *            the minColor
     * @param maxColor
     *            the maxColor
     */
    public LinearColorMapping(short min, short max, Color minColor, Color maxColor) {
        this(min, max, minColor.getRGB(), maxColor.getRGB());
    }

    /**
     * Constructs a minColor and maxColor mapping for the given min/max
     * 
     * @param min
     *            the min
     * @param max
     *            the max
     * @param minColor
     *            the minColor in RGB encoding
     * @param maxColor
     *            the maxColor in RGB encoding
     */
    public LinearColorMapping(short min, short max, int minColor, int maxColor) {
        this.shortMin = min;
        // max - min is computed in int, so two shorts give -65535..65535 without overflow. When
        // max < min the delta is negative, and normalize(short) throws on every non-fill value.
        this.shortDelta = max - min;

        this.minAlpha = (minColor >> 24) & 0xff;
        this.minRed = ((minColor >> 16) & 0xff);
        this.minGreen = ((minColor >> 8) & 0xff);
        this.minBlue = (minColor & 0xff);
        this.maxAlpha = (maxColor >> 24) & 0xff;
        this.maxRed = ((maxColor >> 16) & 0xff);
        this.maxGreen = ((maxColor >> 8) & 0xff);
        this.maxBlue = (maxColor & 0xff);
        this.setMinValue(min);
        this.setMaxValue(max);
    }

    /**
     * Constructs a minColor and maxColor mapping for the given min/max
     * 
     * @param min
     *            the min
     * @param max
     *            the max
     * @param minColor
     *            the minColor
     * @param maxColor
     *            the maxColor
     */
    public LinearColorMapping(int min, int max, Color minColor, Color maxColor) {
        this(min, max, minColor.getRGB(), maxColor.getRGB());
    }

    /**
     * Constructs a minColor and maxColor mapping for the given min/max
     * 
     * @param min
     *            the min
     * @param max
     *            the max
     * @param minColor
     *            the minColor in RGB encoding
     * @param maxColor
     *            the maxColor in RGB encoding
     */
    public LinearColorMapping(int min, int max, int minColor, int maxColor) {
        this.intMin = min;
        // max - min is evaluated in int arithmetic before widening to double, so a span larger
        // than Integer.MAX_VALUE wraps around. For example, min = Integer.MIN_VALUE and max =
        // Integer.MAX_VALUE give -1, which normalize(int) reads as unconfigured and throws on. max
        // < min also gives a negative delta, with the same effect.
        this.intDelta = max - min;

        this.minAlpha = (minColor >> 24) & 0xff;
        this.minRed = ((minColor >> 16) & 0xff);
        this.minGreen = ((minColor >> 8) & 0xff);
        this.minBlue = (minColor & 0xff);
        this.maxAlpha = (maxColor >> 24) & 0xff;
        this.maxRed = ((maxColor >> 16) & 0xff);
        this.maxGreen = ((maxColor >> 8) & 0xff);
        this.maxBlue = (maxColor & 0xff);
        this.setMinValue(min);
        this.setMaxValue(max);
    }

    /**
     * Constructs a minColor and maxColor mapping for the given min/max
     * 
     * @param min
     *            the min
     * @param max
     *            the max
     * @param minColor
     *            the minColor
     * @param maxColor
     *            the maxColor
     */
    public LinearColorMapping(float min, float max, Color minColor, Color maxColor) {
        this(min, max, minColor.getRGB(), maxColor.getRGB());
    }

    /**
     * Constructs a minColor and maxColor mapping for the given min/max
     * 
     * @param min
     *            the min
     * @param max
     *            the max
     * @param minColor
     *            the minColor in RGB encoding
     * @param maxColor
     *            the maxColor in RGB encoding
     */
    public LinearColorMapping(float min, float max, int minColor, int maxColor) {
        this.floatMin = min;
        // max - min is computed in float precision and then widened. When max < min the delta is
        // negative, and normalize(float) throws on every non-fill value.
        this.floatDelta = max - min;

        this.minAlpha = (minColor >> 24) & 0xff;
        this.minRed = ((minColor >> 16) & 0xff);
        this.minGreen = ((minColor >> 8) & 0xff);
        this.minBlue = (minColor & 0xff);
        this.maxAlpha = (maxColor >> 24) & 0xff;
        this.maxRed = ((maxColor >> 16) & 0xff);
        this.maxGreen = ((maxColor >> 8) & 0xff);
        this.maxBlue = (maxColor & 0xff);
        this.setMinValue(min);
        this.setMaxValue(max);
    }

    /**
     * Constructs a minColor and maxColor mapping for the given min/max
     * 
     * @param min
     *            the min
     * @param max
     *            the max
     * @param minColor
     *            the minColor
     * @param maxColor
     *            the maxColor
     */
    public LinearColorMapping(double min, double max, Color minColor, Color maxColor) {
        this(min, max, minColor.getRGB(), maxColor.getRGB());
    }

    /**
     * Constructs a minColor and maxColor mapping for the given min/max
     * 
     * @param min
     *            the min
     * @param max
     *            the max
     * @param minColor
     *            the minColor in RGB encoding
     * @param maxColor
     *            the maxColor in RGB encoding
     */
    public LinearColorMapping(double min, double max, int minColor, int maxColor) {
        // Only this overload rejects min > max at construction. Equal bounds are accepted and give
        // a delta of 0, so every non-fill value draws the max color.
        if (min > max) {
            throw new RuntimeException("min is larger than max, invalid");
        }
        this.doubleMin = min;
        this.doubleDelta = max - min;

        this.minAlpha = (minColor >> 24) & 0xff;
        this.minRed = ((minColor >> 16) & 0xff);
        this.minGreen = ((minColor >> 8) & 0xff);
        this.minBlue = (minColor & 0xff);
        this.maxAlpha = (maxColor >> 24) & 0xff;
        this.maxRed = ((maxColor >> 16) & 0xff);
        this.maxGreen = ((maxColor >> 8) & 0xff);
        this.maxBlue = (maxColor & 0xff);
        this.setMinValue(min);
        this.setMaxValue(max);
    }

    /**
     * minMax[0] is the min and minMax[1] the max. Further elements are ignored, and an array with
     * fewer than two elements throws ArrayIndexOutOfBoundsException.
     */
    public LinearColorMapping(byte[] minMax, int minColor, int maxColor) {
        this(minMax[0], minMax[1], minColor, maxColor);
    }

    /**
     * The smallest and largest grid entries become the bounds, so the grid minimum maps to
     * minColor and the maximum to maxColor. Empty or ragged grids behave as described at
     * getMinMax.
     */
    public LinearColorMapping(byte[][] grid, int minColor, int maxColor) {
        this(getMinMax(grid), minColor, maxColor);
    }

    public LinearColorMapping(byte[] minMax, Color minColor, Color maxColor) {
        this(minMax[0], minMax[1], minColor, maxColor);
    }

    public LinearColorMapping(byte[][] grid, Color minColor, Color maxColor) {
        this(getMinMax(grid), minColor, maxColor);
    }

    public LinearColorMapping(short[] minMax, int minColor, int maxColor) {
        this(minMax[0], minMax[1], minColor, maxColor);
    }

    public LinearColorMapping(short[][] grid, int minColor, int maxColor) {
        this(getMinMax(grid), minColor, maxColor);
    }

    public LinearColorMapping(short[] minMax, Color minColor, Color maxColor) {
        this(minMax[0], minMax[1], minColor, maxColor);
    }

    public LinearColorMapping(short[][] grid, Color minColor, Color maxColor) {
        this(getMinMax(grid), minColor, maxColor);
    }

    public LinearColorMapping(int[] minMax, int minColor, int maxColor) {
        this(minMax[0], minMax[1], minColor, maxColor);
    }

    public LinearColorMapping(int[][] grid, int minColor, int maxColor) {
        this(getMinMax(grid), minColor, maxColor);
    }

    public LinearColorMapping(int[] minMax, Color minColor, Color maxColor) {
        this(minMax[0], minMax[1], minColor, maxColor);
    }

    public LinearColorMapping(int[][] grid, Color minColor, Color maxColor) {
        this(getMinMax(grid), minColor, maxColor);
    }

    public LinearColorMapping(float[] minMax, int minColor, int maxColor) {
        this(minMax[0], minMax[1], minColor, maxColor);
    }

    public LinearColorMapping(float[][] grid, int minColor, int maxColor) {
        this(getMinMax(grid), minColor, maxColor);
    }

    public LinearColorMapping(float[] minMax, Color minColor, Color maxColor) {
        this(minMax[0], minMax[1], minColor, maxColor);
    }

    public LinearColorMapping(float[][] grid, Color minColor, Color maxColor) {
        this(getMinMax(grid), minColor, maxColor);
    }

    public LinearColorMapping(double[] minMax, int minColor, int maxColor) {
        this(minMax[0], minMax[1], minColor, maxColor);
    }

    public LinearColorMapping(double[][] grid, int minColor, int maxColor) {
        this(getMinMax(grid), minColor, maxColor);
    }

    public LinearColorMapping(double[] minMax, Color minColor, Color maxColor) {
        this(minMax[0], minMax[1], minColor, maxColor);
    }

    public LinearColorMapping(double[][] grid, Color minColor, Color maxColor) {
        this(getMinMax(grid), minColor, maxColor);
    }

    /**
     * Reads rows 0..grid.length-1 and columns 0..grid[0].length-1, so the grid is taken as
     * rectangular. A row shorter than row 0 throws ArrayIndexOutOfBoundsException, and entries
     * beyond that length in longer rows are ignored. A grid with no rows throws on grid[0].
     */
    private static byte[] getMinMax(byte[][] grid) {
        int d1 = grid.length;
        int d2 = grid[0].length;
        // Starting from the opposite extremes lets the first entry replace both. If row 0 has no
        // columns, nothing is read and the pair comes back reversed, 127 and -128. That gives a
        // delta of -255 and a mapping that throws on every non-fill byte.
        byte min = Byte.MAX_VALUE;
        byte max = Byte.MIN_VALUE;
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                byte v = grid[i][j];
                if (min > v) {
                    min = v;
                }
                if (max < v) {
                    max = v;
                }
            }
        }
        return new byte[] { min, max };
    }

    private static short[] getMinMax(short[][] grid) {
        int d1 = grid.length;
        int d2 = grid[0].length;
        short min = Short.MAX_VALUE;
        short max = Short.MIN_VALUE;
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                short v = grid[i][j];
                if (min > v) {
                    min = v;
                }
                if (max < v) {
                    max = v;
                }
            }
        }
        return new short[] { min, max };
    }

    private static int[] getMinMax(int[][] grid) {
        int d1 = grid.length;
        int d2 = grid[0].length;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                int v = grid[i][j];
                if (min > v) {
                    min = v;
                }
                if (max < v) {
                    max = v;
                }
            }
        }
        return new int[] { min, max };
    }

    /**
     * Comparisons with NaN are false, so NaN entries never become min or max. A grid whose entries
     * are all NaN, or whose row 0 is empty, returns positive and negative infinity. The float
     * constructor turns that into a delta of negative infinity, so every non-fill float then
     * throws in normalize.
     */
    private static float[] getMinMax(float[][] grid) {
        int d1 = grid.length;
        int d2 = grid[0].length;
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                float v = grid[i][j];
                if (min > v) {
                    min = v;
                }
                if (max < v) {
                    max = v;
                }
            }
        }
        return new float[] { min, max };
    }

    /**
     * With only NaN entries or an empty row 0, the reversed infinite pair makes the double
     * constructor throw "min is larger than max" at construction.
     */
    private static double[] getMinMax(double[][] grid) {
        int d1 = grid.length;
        int d2 = grid[0].length;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                double v = grid[i][j];
                if (min > v) {
                    min = v;
                }
                if (max < v) {
                    max = v;
                }
            }
        }
        return new double[] { min, max };
    }

    /**
     * Returns a new red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque red
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newRedColorMapping(byte min, byte max) {
        // Alpha 0xff is fully opaque, so both ends of the range are opaque. The other two-argument
        // factories use the same default.
        return LinearColorMapping.newRedColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque red
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newRedColorMapping(short min, short max) {
        return LinearColorMapping.newRedColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque red
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newRedColorMapping(int min, int max) {
        return LinearColorMapping.newRedColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque red
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newRedColorMapping(float min, float max) {
        return LinearColorMapping.newRedColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque red
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newRedColorMapping(double min, double max) {
        return LinearColorMapping.newRedColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new red-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full red saturation, both
     * with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full red saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newRedColorMapping(byte min, byte max, int alfa) {
        // Only the low 8 bits of alfa are kept and moved into the alpha byte. Adding 0xff0000 sets
        // red to 255 in the max color, and because the bits do not overlap, + acts as |. Example:
        // alfa 0x180 keeps 0x80, giving min 0x80000000 and max 0x80ff0000.
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0xff0000);
    }

    /**
     * Returns a new red-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full red saturation, both
     * with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full red saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newRedColorMapping(short min, short max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0xff0000);
    }

    /**
     * Returns a new red-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full red saturation, both
     * with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full red saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newRedColorMapping(int min, int max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0xff0000);
    }

    /**
     * Returns a new red-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full red saturation, both
     * with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full red saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newRedColorMapping(float min, float max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0xff0000);
    }

    /**
     * Returns a new red-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full red saturation, both
     * with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full red saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newRedColorMapping(double min, double max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0xff0000);
    }

    /**
     * Returns a new green-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque green.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque green
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreenColorMapping(byte min, byte max) {
        return LinearColorMapping.newGreenColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new green-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque green.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque green
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreenColorMapping(short min, short max) {
        return LinearColorMapping.newGreenColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new green-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque green.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque green
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreenColorMapping(int min, int max) {
        return LinearColorMapping.newGreenColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new green-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque green.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque green
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreenColorMapping(float min, float max) {
        return LinearColorMapping.newGreenColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new green-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque green.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque green
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreenColorMapping(double min, double max) {
        return LinearColorMapping.newGreenColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new green-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full green saturation,
     * both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full green saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreenColorMapping(byte min, byte max, int alfa) {
        // Same packing as the red factory, with 0x00ff00. Green runs from 0 to 255 while red and
        // blue stay 0.
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0x00ff00);
    }

    /**
     * Returns a new green-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full green saturation,
     * both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full green saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreenColorMapping(short min, short max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0x00ff00);
    }

    /**
     * Returns a new green-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full green saturation,
     * both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full green saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreenColorMapping(int min, int max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0x00ff00);
    }

    /**
     * Returns a new green-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full green saturation,
     * both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full green saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreenColorMapping(float min, float max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0x00ff00);
    }

    /**
     * Returns a new green-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full green saturation,
     * both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full green saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreenColorMapping(double min, double max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0x00ff00);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque blue.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque blue
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(byte min, byte max) {
        return LinearColorMapping.newBlueColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque blue.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque blue
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(short min, short max) {
        return LinearColorMapping.newBlueColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque blue.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque blue
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(int min, int max) {
        return LinearColorMapping.newBlueColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque blue.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque blue
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(float min, float max) {
        return LinearColorMapping.newBlueColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to opaque black
     * while a value equal to 'max' will correspond to fully opaque blue.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to opaque black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque blue
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(double min, double max) {
        return LinearColorMapping.newBlueColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} for the
     * minimum/maximum values of the grid. The grid minimum will correspond to
     * opaque black while the grid maximum will correspond to fully opaque blue.
     * 
     * @param grid
     *            the grid used to find the minimum/maximum values
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(byte[][] grid) {
        // The grid minimum and maximum become the bounds, with opaque alpha.
        byte[] minMax = LinearColorMapping.getMinMax(grid);
        return LinearColorMapping.newBlueColorMapping(minMax[0], minMax[1], 0xff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} for the
     * minimum/maximum values of the grid. The grid minimum will correspond to
     * opaque black while the grid maximum will correspond to fully opaque blue.
     * 
     * @param grid
     *            the grid used to find the minimum/maximum values
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(short[][] grid) {
        short[] minMax = LinearColorMapping.getMinMax(grid);
        return LinearColorMapping.newBlueColorMapping(minMax[0], minMax[1], 0xff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} for the
     * minimum/maximum values of the grid. The grid minimum will correspond to
     * opaque black while the grid maximum will correspond to fully opaque blue.
     * 
     * @param grid
     *            the grid used to find the minimum/maximum values
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(int[][] grid) {
        int[] minMax = LinearColorMapping.getMinMax(grid);
        return LinearColorMapping.newBlueColorMapping(minMax[0], minMax[1], 0xff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} for the
     * minimum/maximum values of the grid. The grid minimum will correspond to
     * opaque black while the grid maximum will correspond to fully opaque blue.
     * 
     * @param grid
     *            the grid used to find the minimum/maximum values
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(float[][] grid) {
        float[] minMax = LinearColorMapping.getMinMax(grid);
        return LinearColorMapping.newBlueColorMapping(minMax[0], minMax[1], 0xff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} for the
     * minimum/maximum values of the grid. The grid minimum will correspond to
     * opaque black while the grid maximum will correspond to fully opaque blue.
     * 
     * @param grid
     *            the grid used to find the minimum/maximum values
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(double[][] grid) {
        double[] minMax = LinearColorMapping.getMinMax(grid);
        return LinearColorMapping.newBlueColorMapping(minMax[0], minMax[1], 0xff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full blue saturation,
     * both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full blue saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(byte min, byte max, int alfa) {
        // Same packing as the red factory, with 0x0000ff. Blue runs from 0 to 255 while red and
        // green stay 0.
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0x0000ff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full blue saturation,
     * both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full blue saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(short min, short max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0x0000ff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full blue saturation,
     * both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full blue saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(int min, int max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0x0000ff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full blue saturation,
     * both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full blue saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(float min, float max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0x0000ff);
    }

    /**
     * Returns a new blue-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to black,
     * while a value equal to 'max' will correspond to full blue saturation,
     * both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to black
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to full blue saturation
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueColorMapping(double min, double max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24), ((alfa & 0xff) << 24) + 0x0000ff);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to fully opaque
     * blue, while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to fully opaque blue
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque red
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(byte min, byte max) {
        return LinearColorMapping.newBlueRedColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to fully opaque
     * blue, while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to fully opaque blue
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque red
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(short min, short max) {
        return LinearColorMapping.newBlueRedColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to fully opaque
     * blue, while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to fully opaque blue
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque red
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(int min, int max) {
        return LinearColorMapping.newBlueRedColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to fully opaque
     * blue, while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to fully opaque blue
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque red
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(float min, float max) {
        return LinearColorMapping.newBlueRedColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to fully opaque
     * blue, while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to fully opaque blue
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to fully opaque red
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(double min, double max) {
        return LinearColorMapping.newBlueRedColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to fully opaque
     * blue, while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param minmax
     *            the minimum/maximum values (inclusive)
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(byte[] minmax) {
        return LinearColorMapping.newBlueRedColorMapping(minmax[0], minmax[1], 0xff);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to fully opaque
     * blue, while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param minmax
     *            the minimum/maximum values (inclusive)
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(short[] minmax) {
        return LinearColorMapping.newBlueRedColorMapping(minmax[0], minmax[1], 0xff);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to fully opaque
     * blue, while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param minmax
     *            the minimum/maximum values (inclusive)
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(int[] minmax) {
        return LinearColorMapping.newBlueRedColorMapping(minmax[0], minmax[1], 0xff);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to fully opaque
     * blue, while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param minmax
     *            the minimum/maximum values (inclusive)
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(float[] minmax) {
        return LinearColorMapping.newBlueRedColorMapping(minmax[0], minmax[1], 0xff);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to fully opaque
     * blue, while a value equal to 'max' will correspond to fully opaque red.
     * 
     * @param minmax
     *            the minimum/maximum values (inclusive)
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(double[] minmax) {
        return LinearColorMapping.newBlueRedColorMapping(minmax[0], minmax[1], 0xff);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to full
     * blue saturation, while a value equal to 'max' will correspond to full red
     * saturation, both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to blue
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to red
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(byte min, byte max, int alfa) {
        // The min color has blue 255 and red 0, and the max color has red 255 and blue 0, both
        // with the same alpha. Red rises as blue falls. Example with alfa 0xff at normalized 0.5:
        // red and blue both round to 128, giving 0xff800080.
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24) + 0x0000ff, ((alfa & 0xff) << 24)
                + 0xff0000);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to full
     * blue saturation, while a value equal to 'max' will correspond to full red
     * saturation, both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to blue
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to red
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(short min, short max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24) + 0x0000ff, ((alfa & 0xff) << 24)
                + 0xff0000);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to full
     * blue saturation, while a value equal to 'max' will correspond to full red
     * saturation, both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to blue
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to red
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(int min, int max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24) + 0x0000ff, ((alfa & 0xff) << 24)
                + 0xff0000);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to full
     * blue saturation, while a value equal to 'max' will correspond to full red
     * saturation, both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to blue
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to red
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(float min, float max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24) + 0x0000ff, ((alfa & 0xff) << 24)
                + 0xff0000);
    }

    /**
     * Returns a new blue-red-colored {@link LinearColorMapping} with the given
     * minimum/maximum/alpha values. A value of 'min' will correspond to full
     * blue saturation, while a value equal to 'max' will correspond to full red
     * saturation, both with the given alpha value.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to blue
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to red
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newBlueRedColorMapping(double min, double max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24) + 0x0000ff, ((alfa & 0xff) << 24)
                + 0xff0000);
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to light grey
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to dark grey
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(byte min, byte max) {
        return LinearColorMapping.newGreyColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to light grey
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to dark grey
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(short min, short max) {
        return LinearColorMapping.newGreyColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to light grey
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to dark grey
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(int min, int max) {
        return LinearColorMapping.newGreyColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to light grey
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to dark grey
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(float min, float max) {
        return LinearColorMapping.newGreyColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to light grey
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to dark grey
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(double min, double max) {
        return LinearColorMapping.newGreyColorMapping(min, max, 0xff);
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param minmax
     *            the minimum/maximum values (inclusive)
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(byte[] minmax) {
        return LinearColorMapping.newGreyColorMapping(minmax[0], minmax[1], 0xff);
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param minmax
     *            the minimum/maximum values (inclusive)
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(short[] minmax) {
        return LinearColorMapping.newGreyColorMapping(minmax[0], minmax[1], 0xff);
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param minmax
     *            the minimum/maximum values (inclusive)
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(int[] minmax) {
        return LinearColorMapping.newGreyColorMapping(minmax[0], minmax[1], 0xff);
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param minmax
     *            the minimum/maximum values (inclusive)
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(float[] minmax) {
        return LinearColorMapping.newGreyColorMapping(minmax[0], minmax[1], 0xff);
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param minmax
     *            the minimum/maximum values (inclusive)
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(double[] minmax) {
        return LinearColorMapping.newGreyColorMapping(minmax[0], minmax[1], 0xff);
    }

    /**
     * These hold the full getRGB value of the Color constants, alpha byte included. The grey
     * factories strip that byte before use.
     */
    public static final int lightGrey = Color.lightGray.getRGB();

    public static final int darkGrey = Color.darkGray.getRGB();

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to light grey
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to dark grey
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(byte min, byte max, int alfa) {
        // Masking with 0xffffff drops the alpha byte that Color.getRGB includes, so that ((alfa &
        // 0xff) << 24) alone sets the alpha. Without the mask the two alpha bytes would be summed.
        // min gets the lighter grey, so larger values draw darker.
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24) + (LinearColorMapping.lightGrey & 0xffffff),
                ((alfa & 0xff) << 24) + (LinearColorMapping.darkGrey & 0xffffff));
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to light grey
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to dark grey
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(short min, short max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24) + (LinearColorMapping.lightGrey & 0xffffff),
                ((alfa & 0xff) << 24) + (LinearColorMapping.darkGrey & 0xffffff));
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to light grey
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to dark grey
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(int min, int max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24) + (LinearColorMapping.lightGrey & 0xffffff),
                ((alfa & 0xff) << 24) + (LinearColorMapping.darkGrey & 0xffffff));
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to light grey
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to dark grey
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(float min, float max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24) + (LinearColorMapping.lightGrey & 0xffffff),
                ((alfa & 0xff) << 24) + (LinearColorMapping.darkGrey & 0xffffff));
    }

    /**
     * Returns a new grey-colored {@link LinearColorMapping} with the given
     * minimum/maximum values. A value of 'min' will correspond to a light grey
     * while a value equal to 'max' will correspond to a dark grey.
     * 
     * @param min
     *            the minimum value (inclusive): a value of 'min' will
     *            correspond to light grey
     * @param max
     *            the maximum value (inclusive): a value equal to 'max' will
     *            correspond to dark grey
     * @param alfa
     *            the alpha value used for the whole range
     * @return the {@link LinearColorMapping}
     */
    public static LinearColorMapping newGreyColorMapping(double min, double max, int alfa) {
        return new LinearColorMapping(min, max, ((alfa & 0xff) << 24) + (LinearColorMapping.lightGrey & 0xffffff),
                ((alfa & 0xff) << 24) + (LinearColorMapping.darkGrey & 0xffffff));
    }

    /**
     * Adds a gamma correction to the rescalars that are applied to the
     * normalized value before it is mapped to a color.
     * 
     * @param gamma
     *            the gamma
     * @return this mapping
     */
    public LinearColorMapping addGammaCorrection(double gamma) {
        // The list is created on first use and each call appends, so corrections stack and run in
        // call order. This mapping itself is changed, and it is returned so calls can be chained.
        if (this.rescalars == null) {
            this.rescalars = new ArrayList<MapValue>();
        }
        this.rescalars.add(new GammaCorrection(gamma));
        return this;
    }

    @Override
    public int getRGB(byte value) {
        // All getRGB overloads share this path. normalize yields a fraction in [0, 1] or a
        // negative fill marker, and getColor interpolates between the min and max colors or
        // returns the fill color.
        return this.getColor(this.normalize(value));
    }

    @Override
    public int getRGB(short value) {
        return this.getColor(this.normalize(value));
    }

    @Override
    public int getRGB(int value) {
        return this.getColor(this.normalize(value));
    }

    @Override
    public int getRGB(float value) {
        return this.getColor(this.normalize(value));
    }

    @Override
    public int getRGB(double value) {
        return this.getColor(this.normalize(value));
    }

    // value is expected in [0,1]; negative values map to the fill color
    private int getColor(double value) {
        // A negative value can come from a fill value, a below-range value that is not an int, or
        // an above-range value rejected by the rescalar loop. All of them draw the inherited fill
        // color.
        if (value < 0) {
            return this.fillRgb;
        }
        // Writing each channel as min*(1-v) + max*v gives exactly the min channel at v = 0 and
        // exactly the max channel at v = 1. It also keeps every channel within 0..255 for v in [0,
        // 1]. Example: blue-red at v = 0.5 gives red 127.5 and blue 127.5, which round to 128
        // each.
        double oneMinusValue = 1.0 - value;
        double alpha = this.minAlpha * (oneMinusValue) + this.maxAlpha * (value);
        double red = this.minRed * (oneMinusValue) + this.maxRed * (value);
        double green = this.minGreen * (oneMinusValue) + this.maxGreen * (value);
        double blue = this.minBlue * (oneMinusValue) + this.maxBlue * (value);

        // Rounds half up. If adding 0.5 moves the truncated value to the next integer, the
        // fractional part is at least 0.5, so 1.0 is added before the truncating cast below.
        // Example: red channel 63.75 (value 0.25 from 0 to 255) becomes 64.75 and casts to 64,
        // while 127.4 stays 127. Channels here are not negative, so truncation acts as floor.
        if (((int) (alpha + 0.5)) != ((int) alpha)) {
            alpha += 1.0;
        }
        if (((int) (red + 0.5)) != ((int) red)) {
            red += 1.0;
        }
        if (((int) (green + 0.5)) != ((int) green)) {
            green += 1.0;
        }
        if (((int) (blue + 0.5)) != ((int) blue)) {
            blue += 1.0;
        }

        // After rounding each channel is 0..255, so the shifted parts never overlap and + acts as
        // |. Alpha 255 shifted by 24 gives a negative int, which is the usual packed ARGB form. If
        // value is NaN, every channel is NaN, no rounding step fires, and each cast gives 0, so
        // the result is 0.
        int color = (((int) alpha << 24) + ((int) red << 16) + ((int) green << 8) + (int) blue);
        return color;
    }

    /**
     * Steps run in this order: fill test on the raw value, map values, configuration check, linear
     * scaling, rescalars, upper clamp. The result is -1.0 for a fill value, at most 1.0 otherwise,
     * and may be another negative for below-range input.
     */
    private double normalize(byte value) {
        // The fill test sees the raw input, before applyMapValues. A fill value is therefore
        // matched as the caller passed it.
        if (this.isFillValue(value)) {
            return -1.0;
        }
        // The mapped value replaces the input. The bounds and the linear step below apply to the
        // result of applyMapValues, not to the raw value.
        value = this.applyMapValues(value);
        // A negative delta is either the -1.0 left by the field initializer, because the mapping
        // was built for another type, or the result of max < min in the byte constructor. Either
        // way, byte input is refused here.
        if (this.byteDelta < 0) {
            throw new RuntimeException("Mapping not configured for bytes");
        }
        // When min equals max the delta is 0. Every non-fill value then starts at 1.0 and draws
        // the max color, whether it lies below, at or above min, and the division by zero is
        // avoided. Example: with min = max = 5, inputs 3, 5 and 9 all start at 1.0. The
        // subtraction is done in double because byteMin is a double.
        double normValue = (this.byteDelta == 0.0 ? 1.0 : (value - this.byteMin) / this.byteDelta);
        if (this.rescalars != null) {
            // Rescalars run in the order they were added, each on the previous result. A value
            // already above 1.0 when a rescalar is about to run becomes -1.0 and ends the loop. So
            // with any rescalar set, an above-range input draws the fill color. A negative value
            // ends the loop unchanged. If a rescalar pushes its result above 1.0, the next
            // rescalar's turn changes it to -1.0. After the last rescalar it is only clamped to
            // 1.0 below.
            for (MapValue rscm : this.rescalars) {
                if (normValue > 1.0) {
                    normValue = -1.0;
                    break;
                } else if (normValue < 0.0) {
                    break;
                } else {
                    normValue = rscm.map(normValue);
                }
            }
        }
        // Only the upper end is clamped. A below-range value stays negative and getColor draws it
        // with the fill color. Without rescalars, an above-range value becomes 1.0 and draws the
        // max color. Example with bounds 0..100: 25 gives 0.25, 150 gives 1.0, and -10 gives -0.1,
        // which is the fill color.
        if (normValue > 1.0) {
            return 1.0;
        }
        return normValue;
    }

    private double normalize(short value) {
        if (this.isFillValue(value)) {
            return -1.0;
        }
        value = this.applyMapValues(value);
        if (this.shortDelta < 0) {
            throw new RuntimeException("Mapping not configured for shorts");
        }
        double normValue = (this.shortDelta == 0 ? 1 : (value - this.shortMin) / this.shortDelta);
        if (this.rescalars != null) {
            for (MapValue rscm : this.rescalars) {
                if (normValue > 1.0) {
                    normValue = -1.0;
                    break;
                } else if (normValue < 0.0) {
                    break;
                } else {
                    normValue = rscm.map(normValue);
                }
            }
        }
        if (normValue > 1.0) {
            return 1.0;
        }
        return normValue;
    }

    private double normalize(int value) {
        // Unlike the other normalize overloads, the configuration check comes before the fill
        // test. A mapping not built from int bounds therefore throws even for the fill value,
        // where the others would return -1.0 first.
        if (this.intDelta < 0) {
            throw new RuntimeException("Mapping not configured for ints");
        }
        if (this.isFillValue(value)) {
            return -1.0;
        }
        value = this.applyMapValues(value);
        // intMin is a double, so value - intMin is done in double and cannot overflow the way an
        // int subtraction could.
        double normValue = (this.intDelta == 0.0 ? 1.0 : (value - this.intMin) / this.intDelta);
        if (this.rescalars != null) {
            for (MapValue rscm : this.rescalars) {
                if (normValue > 1.0) {
                    normValue = -1.0;
                    break;
                } else if (normValue < 0.0) {
                    break;
                } else {
                    normValue = rscm.map(normValue);
                }
            }
        }
        // Only the int overload raises negative results to 0.0. This includes the -1.0 that the
        // rescalar loop sets for above-range input. So a below-range int gets the min color
        // instead of the fill color, and so does an above-range int once any rescalar is set. Only
        // a fill value, which returned -1.0 earlier, reaches getColor as negative. For example,
        // with bounds 0..100 and no rescalars, -10 draws the min color and 150 draws the max
        // color.
        if (normValue < 0.0) {
            return 0.0;
        }
        if (normValue > 1.0) {
            return 1.0;
        }
        return normValue;
    }

    private double normalize(float value) {
        if (this.isFillValue(value)) {
            return -1.0;
        }
        value = this.applyMapValues(value);
        if (this.floatDelta < 0) {
            throw new RuntimeException("Mapping not configured for floats");
        }
        double normValue = (this.floatDelta == 0.0 ? 1.0 : (value - this.floatMin) / this.floatDelta);
        if (this.rescalars != null) {
            for (MapValue rscm : this.rescalars) {
                if (normValue > 1.0) {
                    normValue = -1.0;
                    break;
                } else if (normValue < 0.0) {
                    break;
                } else {
                    normValue = rscm.map(normValue);
                }
            }
        }
        if (normValue > 1.0) {
            return 1.0;
        }
        return normValue;
    }

    private double normalize(double value) {
        if (this.isFillValue(value)) {
            return -1.0;
        }
        value = this.applyMapValues(value);
        if (this.doubleDelta < 0) {
            throw new RuntimeException("Mapping not configured for doubles");
        }
        double normValue = (this.doubleDelta == 0.0 ? 1.0 : (value - this.doubleMin) / this.doubleDelta);
        if (this.rescalars != null) {
            for (MapValue rscm : this.rescalars) {
                if (normValue > 1.0) {
                    normValue = -1.0;
                    break;
                } else if (normValue < 0.0) {
                    break;
                } else {
                    normValue = rscm.map(normValue);
                }
            }
        }
        if (normValue > 1.0) {
            return 1.0;
        }
        return normValue;
    }

}
