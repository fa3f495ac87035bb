/*
 * Renders two-dimensional numeric grids as images and writes them to files whose format comes from
 * the file-name extension. Each public entry point is a thin overload that picks defaults for fill
 * value, fill colour, threshold or range. It then calls one of three kinds of per-type pixel loop:
 * a built-in or LinearColorMapping blue-to-red ramp, a black/white/fill binary threshold, or a
 * caller-supplied ColorMapping. The result is optionally scaled and bordered by resize and finally
 * saved by writeImage. The first grid index is the image x column and the second is the y row,
 * with height taken from grid[0].length, so rows are assumed equal in length and an empty grid
 * fails at grid[0]. The only shared state is the constant defaults below.
 */
package gov.priretec.gsd.fiqas.util.image;

import gov.priretec.gsd.fiqas.util.grid.tool.GridSummary;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class GridDrawlerer {
    /**
     * Default "no data" marker for byte grids; the integer types use their minimum value so the
     * no-fill overloads have a sentinel that real data rarely reaches, and cells equal to it get
     * the fill colour instead of a ramp or threshold colour.
     */
    private static final byte byteFillValue = Byte.MIN_VALUE;
    private static final short shortFillValue = Short.MIN_VALUE;
    private static final int intFillValue = Integer.MIN_VALUE;
    /**
     * Float and double grids mark missing cells with NaN, and because NaN is not equal to itself
     * under ==, every path given a NaN fill value switches to a routine that tests with isNaN
     * instead.
     */
    private static final float floatFillValue = Float.NaN;
    private static final double doubleFillValue = Double.NaN;
    /**
     * White with alpha 0: painted into a TYPE_INT_RGB image the alpha is dropped and fill cells
     * show as opaque white, while in a TYPE_INT_ARGB image they stay transparent.
     */
    private static final Color defaultFillColor = new Color(255, 255, 255, 0);
    /**
     * Opaque white used as the low-end colour by the single-colour writeLinear and drawLinear
     * overloads, so a cell at the grid minimum is white and one at the maximum is the given
     * colour.
     */
    private static final Color defaultBaseColor = new Color(255, 255, 255, 255);

    /**
     * Uses the byte sentinel as fill value and the transparent default fill colour, which the byte
     * ramp's RGB image stores as white.
     */
    public static void writeBlueRed(byte[][] grid, String fileName) {
	BufferedImage bi = drawBlueRed(grid, byteFillValue, defaultFillColor);
	writeImage(bi, fileName);
    }
    public static void writeBlueRed(byte[][] grid, byte fillValue, String fileName) {
	BufferedImage bi = drawBlueRed(grid, fillValue, defaultFillColor);
	writeImage(bi, fileName);
    }
    public static void writeBlueRed(byte[][] grid, Color fillColor, String fileName) {
	BufferedImage bi = drawBlueRed(grid, byteFillValue, fillColor);
	writeImage(bi, fileName);
    }
    /**
     * Draws at one pixel per cell and then scales; a 50 by 20 grid written at 500 by 200 becomes
     * 10 by 10 blocks per cell, and the output is an RGB image with a black background.
     */
    public static void writeBlueRed(byte[][] grid, String fileName, int width, int height) {
	BufferedImage bi = drawBlueRed(grid, byteFillValue, defaultFillColor);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    /**
     * Unlike the sized short overload below, the unsized short and int overloads paint fill cells
     * black rather than with the transparent default.
     */
    public static void writeBlueRed(short[][] grid, String fileName) {
	BufferedImage bi = drawBlueRed(grid, shortFillValue, Color.black);
	writeImage(bi, fileName);
    }
    public static void writeBlueRed(short[][] grid, short fillValue, String fileName) {
	BufferedImage bi = drawBlueRed(grid, fillValue, Color.black);
	writeImage(bi, fileName);
    }
    public static void writeBlueRed(short[][] grid, String fileName, int width, int height) {
	BufferedImage bi = drawBlueRed(grid, shortFillValue, defaultFillColor);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    public static void writeBlueRed(int[][] grid, String fileName) {
	BufferedImage bi = drawBlueRed(grid, intFillValue, Color.black);
	writeImage(bi, fileName);
    }
    public static void writeBlueRed(int[][] grid, int fillValue, String fileName) {
	BufferedImage bi = drawBlueRed(grid, fillValue, Color.black);
	writeImage(bi, fileName);
    }
    /**
     * The ramp spans exactly minValue to maxValue and cells outside are clamped to the nearest
     * end, so the grid's own extremes and any fill value play no part.
     */
    public static void writeBlueRed(int[][] grid, int minValue, int maxValue, String fileName) {
	BufferedImage bi = drawBlueRed(grid, minValue, maxValue);
	writeImage(bi, fileName);
    }
    public static void writeBlueRed(int[][] grid, String fileName, int width, int height) {
	BufferedImage bi = drawBlueRed(grid, intFillValue, defaultFillColor);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    /**
     * NaN is the default fill, so this goes through the NaN routine and NaN cells get the default
     * fill colour.
     */
    public static void writeBlueRed(float[][] grid, String fileName) {
	BufferedImage bi = drawBlueRed(grid, floatFillValue);
	writeImage(bi, fileName);
    }
    public static void writeBlueRed(float[][] grid, float fillValue, String fileName) {
	BufferedImage bi = drawBlueRed(grid, fillValue);
	writeImage(bi, fileName);
    }
    public static void writeBlueRed(float[][] grid, Color fillColor, String fileName) {
	BufferedImage bi = drawBlueRed(grid, floatFillValue, fillColor);
	writeImage(bi, fileName);
    }
    /**
     * Same clamped fixed-range ramp as the int form, with float comparisons.
     */
    public static void writeBlueRed(float[][] grid, float minValue, float maxValue, String fileName) {
	BufferedImage bi = drawBlueRed(grid, minValue, maxValue);
	writeImage(bi, fileName);
    }
    public static void writeBlueRed(float[][] grid, String fileName, int width, int height) {
	BufferedImage bi = drawBlueRed(grid, floatFillValue);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    /**
     * Delegates with makeDirs false, so the target directory must already exist.
     */
    public static void writeBlueRed(double[][] grid, String fileName) {
	writeBlueRed(grid, fileName, false);
    }
    /**
     * Passing true creates any missing parent directories of fileName before the image is written.
     */
    public static void writeBlueRed(double[][] grid, String fileName, boolean makeDirs) {
	BufferedImage bi = drawBlueRed(grid, doubleFillValue);
	writeImage(bi, fileName, makeDirs);
    }
    public static void writeBlueRed(double[][] grid, double fillValue, String fileName) {
	BufferedImage bi = drawBlueRed(grid, fillValue);
	writeImage(bi, fileName);
    }
    public static void writeBlueRed(double[][] grid, double fillValue, Color fillColor, String fileName) {
	BufferedImage bi = drawBlueRed(grid, fillValue, fillColor);
	writeImage(bi, fileName);
    }
    public static void writeBlueRed(double[][] grid, double minValue, double maxValue, String fileName) {
	BufferedImage bi = drawBlueRed(grid, minValue, maxValue);
	writeImage(bi, fileName);
    }
    /**
     * Default form: parent directories are not created.
     */
    public static void writeImage(BufferedImage bi, String fileName) {
	writeImage(bi, fileName, false);
    }
    /**
     * Writes bi with the ImageIO writer named by the file extension; an IOException is caught and
     * its stack trace printed, so callers see no exception and get no result to check.
     */
    public static void writeImage(BufferedImage bi, String fileName, boolean makeDirs) {
	try {
	    File file = new File(fileName);
	    if (makeDirs) {
		// create the containing directories, not the image path itself
		File parent = file.getParentFile();
		// A bare file name has no parent File, so nothing is created in that case.
		if (parent != null)
		    parent.mkdirs();
	    }
	    // The format is the text after the last dot, so "out/map.png" gives "png"; with no dot
	    // lastIndexOf returns -1 and substring(0) passes the whole name as the format. If no
	    // writer matches the format, ImageIO.write returns false without writing and that value is
	    // not examined here.
	    ImageIO.write(bi, fileName.substring(fileName.lastIndexOf(".")+1), file);
	}
	catch (IOException e) {
	    e.printStackTrace();
	}
    }
    /**
     * Cells equal to true become white and the rest stay black.
     */
    public static void writeBinary(boolean[][] grid, String fileName) {
	BufferedImage bi = drawBinary(grid);
	writeImage(bi, fileName);
    }
    public static void writeBinary(boolean[][] grid, String fileName, int width, int height) {
	BufferedImage bi = drawBinary(grid);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    /**
     * Default threshold 1 and the byte sentinel as fill: sentinel cells are pink, cells at or
     * above 1 white, all others black.
     */
    public static void writeBinary(byte[][] grid, String fileName) {
	BufferedImage bi = drawBinary(grid);
	writeImage(bi, fileName);
    }
    public static void writeBinary(byte[][] grid, String fileName, int width, int height) {
	BufferedImage bi = drawBinary(grid);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    public static void writeBinary(short[][] grid, String fileName) {
	BufferedImage bi = drawBinary(grid);
	writeImage(bi, fileName);
    }
    public static void writeBinary(short[][] grid, String fileName, int width, int height) {
	BufferedImage bi = drawBinary(grid);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    public static void writeBinary(int[][] grid, String fileName) {
	BufferedImage bi = drawBinary(grid);
	writeImage(bi, fileName);
    }
    public static void writeBinary(int[][] grid, String fileName, int width, int height) {
	BufferedImage bi = drawBinary(grid);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    public static void writeBinary(float[][] grid, String fileName) {
	BufferedImage bi = drawBinary(grid);
	writeImage(bi, fileName);
    }
    public static void writeBinary(float[][] grid, String fileName, int width, int height) {
	BufferedImage bi = drawBinary(grid);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    public static void writeBinary(double[][] grid, String fileName) {
	BufferedImage bi = drawBinary(grid);
	writeImage(bi, fileName);
    }
    public static void writeBinary(double[][] grid, String fileName, int width, int height) {
	BufferedImage bi = drawBinary(grid);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    /**
     * Caller threshold with the byte sentinel still treated as fill and painted pink.
     */
    public static void writeBinary(byte[][] grid, byte thresh, String fileName) {
	BufferedImage bi = drawBinary(grid, thresh);
	writeImage(bi, fileName);
    }
    public static void writeBinary(byte[][] grid, byte thresh, String fileName, int width, int height) {
	BufferedImage bi = drawBinary(grid, thresh);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    public static void writeBinary(short[][] grid, short thresh, String fileName) {
	BufferedImage bi = drawBinary(grid, thresh);
	writeImage(bi, fileName);
    }
    public static void writeBinary(short[][] grid, short thresh, String fileName, int width, int height) {
	BufferedImage bi = drawBinary(grid, thresh);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    public static void writeBinary(int[][] grid, int thresh, String fileName) {
	BufferedImage bi = drawBinary(grid, thresh);
	writeImage(bi, fileName);
    }
    public static void writeBinary(int[][] grid, int thresh, String fileName, int width, int height) {
	BufferedImage bi = drawBinary(grid, thresh);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    /**
     * The long overloads use Long.MIN_VALUE as the fill sentinel.
     */
    public static void writeBinary(long[][] grid, long thresh, String fileName) {
	BufferedImage bi = drawBinary(grid, thresh);
	writeImage(bi, fileName);
    }
    public static void writeBinary(long[][] grid, long thresh, String fileName, int width, int height) {
	BufferedImage bi = drawBinary(grid, thresh);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    public static void writeBinary(float[][] grid, float thresh, String fileName) {
	BufferedImage bi = drawBinary(grid, thresh);
	writeImage(bi, fileName);
    }
    public static void writeBinary(float[][] grid, float thresh, String fileName, int width, int height) {
	BufferedImage bi = drawBinary(grid, thresh);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    public static void writeBinary(double[][] grid, double thresh, String fileName) {
	BufferedImage bi = drawBinary(grid, thresh);
	writeImage(bi, fileName);
    }
    public static void writeBinary(double[][] grid, double thresh, String fileName, int width, int height) {
	BufferedImage bi = drawBinary(grid, thresh);
	bi = resize(bi, width, height);
	writeImage(bi, fileName);
    }
    /**
     * Single-colour ramp from opaque white at the grid minimum to the given colour at the maximum.
     */
    public static void writeLinear(byte[][] grid, Color color, String fileName) {
	writeLinear(grid, defaultBaseColor, color, fileName);
    }
    public static void writeLinear(short[][] grid, Color color, String fileName) {
	writeLinear(grid, defaultBaseColor, color, fileName);
    }
    public static void writeLinear(int[][] grid, Color color, String fileName) {
	writeLinear(grid, defaultBaseColor, color, fileName);
    }
    public static void writeLinear(float[][] grid, Color color, String fileName) {
	writeLinear(grid, defaultBaseColor, color, fileName);
    }
    public static void writeLinear(double[][] grid, Color color, String fileName) {
	writeLinear(grid, defaultBaseColor, color, fileName);
    }
    /**
     * The ramp range is the whole-grid minimum and maximum from GridSummary.getMinMax, with no
     * fill value excluded.
     */
    public static void writeLinear(byte[][] grid, Color color1, Color color2, String fileName) {
	BufferedImage bi = drawLinear(grid, color1, color2);
	writeImage(bi, fileName);
    }
    public static void writeLinear(short[][] grid, Color color1, Color color2, String fileName) {
	BufferedImage bi = drawLinear(grid, color1, color2);
	writeImage(bi, fileName);
    }
    public static void writeLinear(int[][] grid, Color color1, Color color2, String fileName) {
	BufferedImage bi = drawLinear(grid, color1, color2);
	writeImage(bi, fileName);
    }
    public static void writeLinear(float[][] grid, Color color1, Color color2, String fileName) {
	BufferedImage bi = drawLinear(grid, color1, color2);
	writeImage(bi, fileName);
    }
    public static void writeLinear(double[][] grid, Color color1, Color color2, String fileName) {
	BufferedImage bi = drawLinear(grid, color1, color2);
	writeImage(bi, fileName);
    }
    /**
     * minMax supplies the range for the mapping, letting several grids share one scale.
     */
    public static void writeLinear(byte[][] grid, byte[] minMax, Color color1, Color color2, String fileName) {
	BufferedImage bi = drawLinear(grid, minMax, color1, color2);
	writeImage(bi, fileName);
    }
    public static void writeLinear(short[][] grid, short[] minMax, Color color1, Color color2, String fileName) {
	BufferedImage bi = drawLinear(grid, minMax, color1, color2);
	writeImage(bi, fileName);
    }
    public static void writeLinear(int[][] grid, int[] minMax, Color color1, Color color2, String fileName) {
	BufferedImage bi = drawLinear(grid, minMax, color1, color2);
	writeImage(bi, fileName);
    }
    public static void writeLinear(float[][] grid, float[] minMax, Color color1, Color color2, String fileName) {
	BufferedImage bi = drawLinear(grid, minMax, color1, color2);
	writeImage(bi, fileName);
    }
    public static void writeLinear(double[][] grid, double[] minMax, Color color1, Color color2, String fileName) {
	BufferedImage bi = drawLinear(grid, minMax, color1, color2);
	writeImage(bi, fileName);
    }
    /**
     * The range comes from the grid with the fill value passed to GridSummary, and fill value and
     * fill colour are handed to the mapping before drawing.
     */
    public static void writeLinear(float[][] grid, Color color, float fillValue, Color fillColor, String fileName) {
	BufferedImage bi = drawLinear(grid, color, fillValue, fillColor);
	writeImage(bi, fileName);
    }
    /**
     * Builds a white-to-colour LinearColorMapping over the range from GridSummary.getMinMax(grid,
     * fillValue), registers the fill via setFill, then draws with the generic float loop, whose
     * ARGB image keeps any alpha the mapping returns.
     */
    public static BufferedImage drawLinear(float[][] grid, Color color, float fillValue, Color fillColor) {
	float[] minMax = GridSummary.getMinMax(grid, fillValue);
	LinearColorMapping cm = new LinearColorMapping(minMax, defaultBaseColor, color);
	cm.setFill(fillValue, fillColor);
	return draw(grid, cm);
    }
    public static void writeLinear(double[][] grid, Color color, double fillValue, Color fillColor, String fileName) {
	BufferedImage bi = drawLinear(grid, color, fillValue, fillColor);
	writeImage(bi, fileName);
    }
    /**
     * Double counterpart of the float fill-aware linear drawing, with the same order: range,
     * mapping, setFill, draw.
     */
    public static BufferedImage drawLinear(double[][] grid, Color color, double fillValue, Color fillColor) {
	double[] minMax = GridSummary.getMinMax(grid, fillValue);
	LinearColorMapping cm = new LinearColorMapping(minMax, defaultBaseColor, color);
	cm.setFill(fillValue, fillColor);
	return draw(grid, cm);
    }
    /**
     * Draws every cell through cm at one pixel per cell, with no resizing.
     */
    public static void write(byte[][] grid, ColorMapping cm, String fileName) {
	BufferedImage bi = draw(grid, cm);
	writeImage(bi, fileName);
    }
    public static void write(short[][] grid, ColorMapping cm, String fileName) {
	BufferedImage bi = draw(grid, cm);
	writeImage(bi, fileName);
    }
    public static void write(int[][] grid, ColorMapping cm, String fileName) {
	BufferedImage bi = draw(grid, cm);
	writeImage(bi, fileName);
    }
    public static void write(float[][] grid, ColorMapping cm, String fileName) {
	BufferedImage bi = draw(grid, cm);
	writeImage(bi, fileName);
    }
    public static void write(double[][] grid, ColorMapping cm, String fileName) {
	BufferedImage bi = draw(grid, cm);
	writeImage(bi, fileName);
    }
    /**
     * A border of 0 lets the scaled grid cover the whole output image.
     */
    public static void write(byte[][] grid, ColorMapping cm, String fileName, int width, int height) {
	write(grid, cm, fileName, width, height, 0);
    }
    /**
     * The grid is drawn at native size, shrunk into the area inside a black frame of border
     * pixels, then saved.
     */
    public static void write(byte[][] grid, ColorMapping cm, String fileName, int width, int height, int border) {
	BufferedImage bi = draw(grid, cm);
	bi = resize(bi, width, height, border);
	writeImage(bi, fileName);
    }
    public static void write(short[][] grid, ColorMapping cm, String fileName, int width, int height) {
	write(grid, cm, fileName, width, height, 0);
    }
    public static void write(short[][] grid, ColorMapping cm, String fileName, int width, int height, int border) {
	BufferedImage bi = draw(grid, cm);
	bi = resize(bi, width, height, border);
	writeImage(bi, fileName);
    }
    public static void write(int[][] grid, ColorMapping cm, String fileName, int width, int height) {
	write(grid, cm, fileName, width, height, 0);
    }
    public static void write(int[][] grid, ColorMapping cm, String fileName, int width, int height, int border) {
	BufferedImage bi = draw(grid, cm);
	bi = resize(bi, width, height, border);
	writeImage(bi, fileName);
    }
    public static void write(float[][] grid, ColorMapping cm, String fileName, int width, int height) {
	write(grid, cm, fileName, width, height, 0);
    }
    public static void write(float[][] grid, ColorMapping cm, String fileName, int width, int height, int border) {
	BufferedImage bi = draw(grid, cm);
	bi = resize(bi, width, height, border);
	writeImage(bi, fileName);
    }
    public static void write(double[][] grid, ColorMapping cm, String fileName, int width, int height) {
	write(grid, cm, fileName, width, height, 0);
    }
    public static void write(double[][] grid, ColorMapping cm, String fileName, int width, int height, int border) {
	BufferedImage bi = draw(grid, cm);
	bi = resize(bi, width, height, border);
	writeImage(bi, fileName);
    }
    /**
     * Scales to width by height with no border.
     */
    public static BufferedImage resize(BufferedImage bi, int width, int height) {
	return resize(bi, width, height, 0);
    }
    /**
     * Creates an opaque RGB canvas, paints it black, and draws bi scaled into the rectangle inset
     * by border on every side; for width 100, height 60 and border 5 the picture spans x 5 to 94
     * and y 5 to 54, drawn 90 by 50.
     */
    public static BufferedImage resize(BufferedImage bi, int width, int height, int border) {
	BufferedImage biFinal = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	Graphics2D g = biFinal.createGraphics();
	g.setColor(Color.black);
	g.fillRect(0, 0, width, height);
	// Scaling is done by drawImage with default hints; transparent source pixels are composited
	// over the black background, so transparent fill cells come out black here.
	g.drawImage(bi, border, border, width-(2*border), height-(2*border), null);
	g.dispose();
	return biFinal;
    }
    /**
     * Fill-value forms use the transparent default fill colour.
     */
    public static BufferedImage drawBlueRed(byte[][] grid, byte fillValue) {
	return drawBlueRed(grid, fillValue, defaultFillColor);
    }
    public static BufferedImage drawBlueRed(short[][] grid, short fillValue) {
	return drawBlueRed(grid, fillValue, defaultFillColor);
    }
    public static BufferedImage drawBlueRed(int[][] grid, int fillValue) {
	return drawBlueRed(grid, fillValue, defaultFillColor);
    }
    public static BufferedImage drawBlueRed(float[][] grid, float fillValue) {
	return drawBlueRed(grid, fillValue, defaultFillColor);
    }
    public static BufferedImage drawBlueRed(double[][] grid, double fillValue) {
	return drawBlueRed(grid, fillValue, defaultFillColor);
    }
    /**
     * No-argument forms use the type's sentinel fill value and the default fill colour.
     */
    public static BufferedImage drawBlueRed(byte[][] grid) {
	return drawBlueRed(grid, byteFillValue, defaultFillColor);
    }
    public static BufferedImage drawBlueRed(short[][] grid) {
	return drawBlueRed(grid, shortFillValue, defaultFillColor);
    }
    public static BufferedImage drawBlueRed(int[][] grid) {
	return drawBlueRed(grid, intFillValue, defaultFillColor);
    }
    public static BufferedImage drawBlueRed(float[][] grid) {
	return drawBlueRed(grid, floatFillValue, defaultFillColor);
    }
    public static BufferedImage drawBlueRed(double[][] grid) {
	return drawBlueRed(grid, doubleFillValue, defaultFillColor);
    }
    /**
     * Builds a fixed-range blue-red mapping from minValue to maxValue and draws with clamping, so
     * values beyond the range take the end colours.
     */
    public static BufferedImage drawBlueRed(int[][] grid, int minValue, int maxValue) {
	LinearColorMapping lcm = LinearColorMapping.newBlueRedColorMapping(minValue, maxValue);
	return drawBlueRed(grid, lcm, minValue, maxValue);
    }
    public static BufferedImage drawBlueRed(float[][] grid, float minValue, float maxValue) {
	LinearColorMapping lcm = LinearColorMapping.newBlueRedColorMapping(minValue, maxValue);
	return drawBlueRed(grid, lcm, minValue, maxValue);
    }
    public static BufferedImage drawBlueRed(double[][] grid, double minValue, double maxValue) {
	LinearColorMapping lcm = LinearColorMapping.newBlueRedColorMapping(minValue, maxValue);
	return drawBlueRed(grid, lcm, minValue, maxValue);
    }
    /**
     * Clamps each cell into [minValue, maxValue] before asking cm for its colour; with range 0 to
     * 100, a cell of -7 is drawn as 0 and one of 250 as 100.
     */
    public static BufferedImage drawBlueRed(short[][] grid, ColorMapping cm, short minValue, short maxValue) {
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	// Cells are visited from the last column and row backwards; each pixel is written once from
	// its own cell, so the order does not change the image.
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		int value = grid[i][j];
		// The short is widened to int, so the comparisons and the getRGB call use int values.
		if (value < minValue)
		    value = minValue;
		else if (value > maxValue)
		    value = maxValue;
		bi.setRGB(i, j, cm.getRGB(value));
	    }
	}
	return bi;
    }
    public static BufferedImage drawBlueRed(int[][] grid, ColorMapping cm, int minValue, int maxValue) {
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		int value = grid[i][j];
		if (value < minValue)
		    value = minValue;
		else if (value > maxValue)
		    value = maxValue;
		bi.setRGB(i, j, cm.getRGB(value));
	    }
	}
	return bi;
    }
    /**
     * Float clamping uses two separate tests; a NaN cell fails both comparisons and reaches cm
     * unchanged.
     */
    public static BufferedImage drawBlueRed(float[][] grid, ColorMapping cm, float minValue, float maxValue) {
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		float value = grid[i][j];
		if (value < minValue)
		    value = minValue;
		if (value > maxValue)
		    value = maxValue;
		bi.setRGB(i, j, cm.getRGB(value));
	    }
	}
	return bi;
    }
    /**
     * Double form of the clamped draw, storing into an opaque RGB image.
     */
    public static BufferedImage drawBlueRed(double[][] grid, ColorMapping cm, double minValue, double maxValue) {
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		double value = grid[i][j];
		if (value < minValue)
		    value = minValue;
		if (value > maxValue)
		    value = maxValue;
		bi.setRGB(i, j, cm.getRGB(value));
	    }
	}
	return bi;
    }
    /**
     * Cells below minValue get minFillColor and above maxValue get maxFillColor instead of being
     * clamped, so out-of-range data stands out from the ramp ends.
     */
    public static BufferedImage drawBlueRed(double[][] grid, double minValue, double maxValue, Color minFillColor, Color maxFillColor) {
	LinearColorMapping lcm = LinearColorMapping.newBlueRedColorMapping(minValue, maxValue);
	return draw(grid, lcm, minValue, maxValue, minFillColor, maxFillColor);
    }
    public static BufferedImage draw(double[][] grid, ColorMapping cm, double minValue, double maxValue, Color minFillColor, Color maxFillColor) {
	// Converts both Colors to packed ARGB ints once instead of per cell.
	return draw(grid, cm, minValue, maxValue, minFillColor.getRGB(), maxFillColor.getRGB());
    }
    /**
     * Same loop as the clamped draw but out-of-range cells get their own colours; NaN passes
     * neither test and is coloured by cm.
     */
    public static BufferedImage draw(double[][] grid, ColorMapping cm, double minValue, double maxValue, int minFillColor, int maxFillColor) {
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		double value = grid[i][j];
		int rgb;
		if (value < minValue)
		    rgb = minFillColor;
		else if (value > maxValue)
		    rgb = maxFillColor;
		else
		    rgb = cm.getRGB(value);
		bi.setRGB(i, j, rgb);
	    }
	}
	return bi;
    }
    /**
     * Built-in ramp: the range comes from GridSummary.getMinMax with the fill value, each other
     * cell is scaled to 0..1 over that range, red rises and blue falls with it, and green is 0.
     */
    public static BufferedImage drawBlueRed(byte[][] grid, byte fillValue, Color fillColor) {
	if (Double.isNaN(fillValue))
	    return drawBlueRedNanFillValue(grid, fillColor);
	byte[] minMax = GridSummary.getMinMax(grid, fillValue);
	double minValue = minMax[0];
	double maxValue = minMax[1];
	final int fillColorRGB = fillColor.getRGB();
	final double delta  = maxValue - minValue;
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		double value = grid[i][j];
		if (value != fillValue) {
		    // Normalises into 0..1; with min 0 and max 4, a cell of 1 gives 0.25, so red is
		    // (int)63.75 = 63 and blue is (int)191.25 = 191.
		    value = (value - minValue) / delta;
		    int red = (int)(value * 255);
		    int blue = (int)((1 - value) * 255);
		    // Packs opaque alpha, red and blue into one ARGB int; the casts truncate, so channels
		    // stay within 0..255 only while value stays within 0..1.
		    int color = ( 0xFF << 24 ) + ( red << 16 ) + blue;
		    bi.setRGB(i, j, color);
		}
		else
		    bi.setRGB(i, j, fillColorRGB);
	    }
	}
	return bi;
    }
    public static BufferedImage draw(byte[][] grid, ColorMapping cm, byte minValue, byte maxValue, Color minFillColor, Color maxFillColor) {
	return draw(grid, cm, minValue, maxValue, minFillColor.getRGB(), maxFillColor.getRGB());
    }
    /**
     * Byte range-with-fill-colours loop; it writes a TYPE_INT_ARGB image, so alpha in the fill
     * colours and mapping output is kept.
     */
    public static BufferedImage draw(byte[][] grid, ColorMapping cm, byte minValue, byte maxValue, int minFillColor, int maxFillColor) {
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		byte value = grid[i][j];
		int rgb;
		if (value < minValue)
		    rgb = minFillColor;
		else if (value > maxValue)
		    rgb = maxFillColor;
		else
		    rgb = cm.getRGB(value);
		bi.setRGB(i, j, rgb);
	    }
	}
	return bi;
    }
    /**
     * Scales a LinearColorMapping blue-red ramp over the range GridSummary returns for this fill
     * value, then draws with fill handling so cells equal to fillValue get fillColor.
     */
    public static BufferedImage drawBlueRed(short[][] grid, short fillValue, Color fillColor) {
	short[] minMax = GridSummary.getMinMax(grid, fillValue);
	LinearColorMapping lcm = LinearColorMapping.newBlueRedColorMapping(minMax);
	return draw(grid, lcm, fillValue, fillColor);
    }
    public static BufferedImage drawBlueRed(int[][] grid, int fillValue, Color fillColor) {
	int[] minMax = GridSummary.getMinMax(grid, fillValue);
	LinearColorMapping lcm = LinearColorMapping.newBlueRedColorMapping(minMax);
	return draw(grid, lcm, fillValue, fillColor);
    }
    /**
     * Fill cells in this form are painted black.
     */
    public static BufferedImage draw(int[][] grid, ColorMapping cm, int fillValue) {
	return draw(grid, cm, fillValue, Color.BLACK);
    }
    /**
     * Linear ramp from opaque white to color over the grid's own range.
     */
    public static BufferedImage drawLinear(byte[][] grid, Color color) {
	return drawLinear(grid, defaultBaseColor, color);
    }
    public static BufferedImage drawLinear(short[][] grid, Color color) {
	return drawLinear(grid, defaultBaseColor, color);
    }
    public static BufferedImage drawLinear(int[][] grid, Color color) {
	return drawLinear(grid, defaultBaseColor, color);
    }
    public static BufferedImage drawLinear(float[][] grid, Color color) {
	return drawLinear(grid, defaultBaseColor, color);
    }
    public static BufferedImage drawLinear(double[][] grid, Color color) {
	return drawLinear(grid, defaultBaseColor, color);
    }
    /**
     * The range is taken from every cell of the grid, with no fill value excluded.
     */
    public static BufferedImage drawLinear(byte[][] grid, Color color1, Color color2) {
	byte[] minMax = GridSummary.getMinMax(grid);
	return drawLinear(grid, minMax, color1, color2);
    }
    public static BufferedImage drawLinear(short[][] grid, Color color1, Color color2) {
	short[] minMax = GridSummary.getMinMax(grid);
	return drawLinear(grid, minMax, color1, color2);
    }
    public static BufferedImage drawLinear(int[][] grid, Color color1, Color color2) {
	int[] minMax = GridSummary.getMinMax(grid);
	return drawLinear(grid, minMax, color1, color2);
    }
    public static BufferedImage drawLinear(float[][] grid, Color color1, Color color2) {
	float[] minMax = GridSummary.getMinMax(grid);
	return drawLinear(grid, minMax, color1, color2);
    }
    public static BufferedImage drawLinear(double[][] grid, Color color1, Color color2) {
	double[] minMax = GridSummary.getMinMax(grid);
	return drawLinear(grid, minMax, color1, color2);
    }
    /**
     * color1 and color2 are passed with minMax to the LinearColorMapping constructor; which colour
     * sits at which end is decided there.
     */
    public static BufferedImage drawLinear(byte[][] grid, byte[] minMax, Color color1, Color color2) {
	ColorMapping cm = new LinearColorMapping(minMax, color1, color2);
	return draw(grid, cm);
    }
    public static BufferedImage drawLinear(short[][] grid, short[] minMax, Color color1, Color color2) {
	ColorMapping cm = new LinearColorMapping(minMax, color1, color2);
	return draw(grid, cm);
    }
    public static BufferedImage drawLinear(int[][] grid, int[] minMax, Color color1, Color color2) {
	ColorMapping cm = new LinearColorMapping(minMax, color1, color2);
	return draw(grid, cm);
    }
    public static BufferedImage drawLinear(float[][] grid, float[] minMax, Color color1, Color color2) {
	ColorMapping cm = new LinearColorMapping(minMax, color1, color2);
	return draw(grid, cm);
    }
    public static BufferedImage drawLinear(double[][] grid, double[] minMax, Color color1, Color color2) {
	ColorMapping cm = new LinearColorMapping(minMax, color1, color2);
	return draw(grid, cm);
    }
    /**
     * Byte and short generic draws use an RGB image, so any alpha returned by cm is dropped; the
     * int, float and double forms below use ARGB and keep it.
     */
    public static BufferedImage draw(byte[][] grid, ColorMapping cm) {
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		byte value = grid[i][j];
		bi.setRGB(i, j, cm.getRGB(value));
	    }
	}
	return bi;
    }
    public static BufferedImage draw(short[][] grid, ColorMapping cm) {
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		short value = grid[i][j];
		bi.setRGB(i, j, cm.getRGB(value));
	    }
	}
	return bi;
    }
    /**
     * ARGB output keeps whatever alpha cm returns, so transparent mapping colours stay transparent
     * when written to a format that supports alpha.
     */
    public static BufferedImage draw(int[][] grid, ColorMapping cm) {
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		int value = grid[i][j];
		bi.setRGB(i, j, cm.getRGB(value));
	    }
	}
	return bi;
    }
    public static BufferedImage draw(float[][] grid, ColorMapping cm) {
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		float value = grid[i][j];
		bi.setRGB(i, j, cm.getRGB(value));
	    }
	}
	return bi;
    }
    public static BufferedImage draw(double[][] grid, ColorMapping cm) {
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		double value = grid[i][j];
		int rgb = cm.getRGB(value);
		bi.setRGB(i, j, rgb);
	    }
	}
	return bi;
    }
    /**
     * The equality test runs before cm is consulted, so a fill cell never reaches the mapping.
     */
    public static BufferedImage draw(short[][] grid, ColorMapping cm, short fillValue, Color fillColor) {
	int width = grid.length;
	int height = grid[0].length;
	final int fillColorRGB = fillColor.getRGB();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		short value = grid[i][j];
		if (value == fillValue)
		    bi.setRGB(i, j, fillColorRGB);
		else
		    bi.setRGB(i, j, cm.getRGB(value));
	    }
	}
	return bi;
    }
    /**
     * Int fill-aware draw used by the int blue-red and draw(grid, cm, fillValue) forms; it matches
     * fillValue with == on int values.
     */
    public static BufferedImage draw(int[][] grid, ColorMapping cm, int fillValue, Color fillColor) {
	int width = grid.length;
	int height = grid[0].length;
	final int fillColorRGB = fillColor.getRGB();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		int value = grid[i][j];
		if (value == fillValue)
		    bi.setRGB(i, j, fillColorRGB);
		else
		    bi.setRGB(i, j, cm.getRGB(value));
	    }
	}
	return bi;
    }
    /**
     * A NaN fill value cannot be matched with !=, so it goes to the isNaN routine; other fill
     * values use the loop below.
     */
    public static BufferedImage drawBlueRed(float[][] grid, float fillValue, Color fillColor) {
	if (Float.isNaN(fillValue))
	    return drawBlueRedNanFillValue(grid, fillColor);
	// The grid is widened to double for the arithmetic while the fill test compares the widened
	// cell with the widened fill value.
	float[] minMax = GridSummary.getMinMax(grid, fillValue);
	double minValue = minMax[0];
	double maxValue = minMax[1];
	final int fillColorRGB = fillColor.getRGB();
	final double delta  = maxValue - minValue;
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		double value = grid[i][j];
		if (value != fillValue) {
		    // When every non-fill cell holds the same value delta is 0, the division gives NaN,
		    // the int casts give 0, and those cells come out opaque black.
		    value = (value - minValue) / delta;
		    int red = (int)(value * 255);
		    int blue = (int)((1 - value) * 255);
		    int color = ( 0xFF << 24 ) + ( red << 16 ) + blue;
		    bi.setRGB(i, j, color);
		}
		else
		    bi.setRGB(i, j, fillColorRGB);
	    }
	}
	return bi;
    }
    /**
     * Double form of the built-in ramp, with an ARGB image and a separate case for a zero range.
     */
    public static BufferedImage drawBlueRed(double[][] grid, double fillValue, Color fillColor) {
	if (Double.isNaN(fillValue))
	    return drawBlueRedNanFillValue(grid, fillColor);
	double[] minMax = GridSummary.getMinMax(grid, fillValue);
	double minValue = minMax[0];
	double maxValue = minMax[1];
	final int fillColorRGB = fillColor.getRGB();
	final double delta  = maxValue - minValue;
	int width = grid.length;
	int height = grid[0].length;
	// ARGB here means the transparent default fill colour stays transparent in the saved file.
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	// A zero range would make the normalising division 0/0, so that case is handled by the loop in
	// the else branch.
	if (delta != 0) {
	    int jMax = height-1;
	    for (int i=width-1; i>=0; i--) {
		for (int j=jMax; j>=0; j--) {
		    double value = grid[i][j];
		    if (value != fillValue) {
			value = (value - minValue) / delta;
			int red = (int)(value * 255);
			int blue = (int)((1 - value) * 255);
			int color = ( 0xFF << 24 ) + ( red << 16 ) + blue;
			bi.setRGB(i, j, color);
		    }
		    else
			bi.setRGB(i, j, fillColorRGB);
		}
	    }
	}
	else {
	    // all valid values are equal: paint them plain red
	    int jMax = height-1;
	    for (int i=width-1; i>=0; i--) {
		for (int j=jMax; j>=0; j--) {
		    double value = grid[i][j];
		    if (value != fillValue) {
			bi.setRGB(i, j, Color.RED.getRGB());
		    }
		    else
			bi.setRGB(i, j, fillColorRGB);
		}
	    }
	}
	return bi;
    }
    /**
     * NaN-fill path shared by the ramp overloads: the range comes from GridSummary.getMinMax with
     * no fill value, NaN cells get fillColor and all others are ramped; a byte widened to double
     * is never NaN, so here every cell is ramped.
     */
    private static BufferedImage drawBlueRedNanFillValue(byte[][] grid, Color fillColor) {
	byte[] minMax = GridSummary.getMinMax(grid);
	double minValue = minMax[0];
	double maxValue = minMax[1];
	final int fillColorRGB = fillColor.getRGB();
	final double delta  = maxValue - minValue;
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		double value = grid[i][j];
		if (!Double.isNaN(value)) {
		    value = (value - minValue) / delta;
		    int red = (int)(value * 255);
		    int blue = (int)((1 - value) * 255);
		    int color = ( 0xFF << 24 ) + ( red << 16 ) + blue;
		    bi.setRGB(i, j, color);
		}
		else
		    bi.setRGB(i, j, fillColorRGB);
	    }
	}
	return bi;
    }
    /**
     * Float NaN path; a zero range makes the normalised value 0/0 and those cells come out black.
     */
    private static BufferedImage drawBlueRedNanFillValue(float[][] grid, Color fillColor) {
	float[] minMax = GridSummary.getMinMax(grid);
	double minValue = minMax[0];
	double maxValue = minMax[1];
	final int fillColorRGB = fillColor.getRGB();
	final double delta  = maxValue - minValue;
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		double value = grid[i][j];
		if (!Double.isNaN(value)) {
		    value = (value - minValue) / delta;
		    int red = (int)(value * 255);
		    int blue = (int)((1 - value) * 255);
		    int color = ( 0xFF << 24 ) + ( red << 16 ) + blue;
		    bi.setRGB(i, j, color);
		}
		else
		    bi.setRGB(i, j, fillColorRGB);
	    }
	}
	return bi;
    }
    /**
     * Double NaN path, with the same ramp arithmetic and zero-range outcome as the float form.
     */
    private static BufferedImage drawBlueRedNanFillValue(double[][] grid, Color fillColor) {
	double[] minMax = GridSummary.getMinMax(grid);
	double minValue = minMax[0];
	double maxValue = minMax[1];
	final int fillColorRGB = fillColor.getRGB();
	final double delta  = maxValue - minValue;
	int width = grid.length;
	int height = grid[0].length;
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		double value = grid[i][j];
		if (!Double.isNaN(value)) {
		    value = (value - minValue) / delta;
		    int red = (int)(value * 255);
		    int blue = (int)((1 - value) * 255);
		    int color = ( 0xFF << 24 ) + ( red << 16 ) + blue;
		    bi.setRGB(i, j, color);
		}
		else
		    bi.setRGB(i, j, fillColorRGB);
	    }
	}
	return bi;
    }
    /**
     * Diverging map centred on zero: negative cells blend from white toward blue as they approach
     * the grid minimum, and the other cells blend from white toward red as they approach the
     * maximum.
     */
    public static BufferedImage drawBlueRedDiff(double[][] grid) {
	double[] minMax = GridSummary.getMinMax(grid);
	double minValue = minMax[0];
	double maxValue = minMax[1];
	final int width = grid.length;
	final int height = grid[0].length;
	// Endpoint and centre colours are kept as packed ints so each channel can be blended in place
	// with a mask.
	final int maxRGB = Color.red.getRGB();
	final int minRGB = Color.blue.getRGB();
	final int zeroRGB = Color.white.getRGB();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		double value = grid[i][j];
		int color;
		// value/minValue turns a negative cell into a 0..1 weight; with minimum -10 a cell of -5
		// gives 0.5, and each blended channel is masked back into its byte, giving (127,127,255).
		if (value < 0) {
		    value = (value/minValue);
		    // Each channel is blended while still shifted to its own position; masking afterwards
		    // throws away the fractional bits that spill into lower bytes, for example
		    // 0.5*0xFF0000 = 0x7F8000 becomes 0x7F0000.
		    int red = (int)((value*(minRGB  & 0xFF0000)) + ((1.0-value)*(zeroRGB  & 0xFF0000)));
		    int green = (int)((value*(minRGB  & 0xFF00)) + ((1.0-value)*(zeroRGB  & 0xFF00)));
		    int blue = (int)((value*(minRGB  & 0xFF)) + ((1.0-value)*(zeroRGB  & 0xFF)));
		    color = minRGB;
		    color = ( 0xFF << 24 ) + (red & 0xFF0000) + (green & 0xFF00) + blue;
		}
		else {
		    // Zero and positive cells are divided by the grid maximum, so 0 gives pure white and
		    // the maximum gives pure red.
		    value /= maxValue;
		    int red = (int)((value*(maxRGB  & 0xFF0000)) + ((1.0-value)*(zeroRGB  & 0xFF0000)));
		    int green = (int)((value*(maxRGB  & 0xFF00)) + ((1.0-value)*(zeroRGB  & 0xFF00)));
		    int blue = (int)((value*(maxRGB  & 0xFF)) + ((1.0-value)*(zeroRGB  & 0xFF)));
		    // Alpha is set to opaque, but the image is TYPE_INT_RGB, which stores only the colour
		    // channels.
		    color = ( 0xFF << 24 ) + (red & 0xFF0000) + (green & 0xFF00) + blue;
		}
		bi.setRGB(i, j, color);
	    }
	}
	return bi;
    }
    /**
     * true cells are white and false cells black.
     */
    public static BufferedImage drawBinary(boolean[][] grid) {
	return drawBinary(grid, true);
    }
    public static BufferedImage drawBinary(byte[][] grid) {
	// Default threshold 1 with pink for the type's sentinel fill value.
	return drawBinary(grid, (byte) 1, byteFillValue, Color.pink);
    }
    public static BufferedImage drawBinary(short[][] grid) {
	return drawBinary(grid, (short) 1, shortFillValue, Color.pink);
    }
    public static BufferedImage drawBinary(int[][] grid) {
	return drawBinary(grid, 1, intFillValue, Color.pink);
    }
    public static BufferedImage drawBinary(float[][] grid) {
	// NaN is the float fill here, so drawing goes through the isNaN routine.
	return drawBinary(grid, 1f, Float.NaN, Color.pink);
    }
    public static BufferedImage drawBinary(double[][] grid) {
	return drawBinary(grid, 1.0, doubleFillValue, Color.pink);
    }
    public static BufferedImage drawBinary(byte[][] grid, byte thresh) {
	return drawBinary(grid, thresh, byteFillValue, Color.pink);
    }
    public static BufferedImage drawBinary(short[][] grid, short thresh) {
	return drawBinary(grid, thresh, shortFillValue, Color.pink);
    }
    public static BufferedImage drawBinary(int[][] grid, int thresh) {
	return drawBinary(grid, thresh, intFillValue, Color.pink);
    }
    public static BufferedImage drawBinary(long[][] grid, long thresh) {
	return drawBinary(grid, thresh, Long.MIN_VALUE, Color.pink);
    }
    public static BufferedImage drawBinary(float[][] grid, float thresh) {
	return drawBinary(grid, thresh, Float.NaN, Color.pink);
    }
    /**
     * This double overload marks -9999 as fill, not the class's NaN default, so NaN cells here are
     * neither pink nor white.
     */
    public static BufferedImage drawBinary(double[][] grid, double thresh) {
	return drawBinary(grid, thresh, -9999, Color.pink);
    }
    /**
     * Picks the isNaN routine for a NaN fill value since == cannot match NaN.
     */
    public static BufferedImage drawBinary(double[][] grid, double thresh, double fillValue) {
	if (Double.isNaN(fillValue))
	    return drawBinaryNanFillValue(grid, thresh, Color.pink);
	return drawBinary(grid, thresh, fillValue, Color.pink);
    }
    /**
     * NaN marks missing cells; they are painted pink.
     */
    public static BufferedImage drawBinaryNanFillValue(double[][] grid, double thresh) {
	return drawBinaryNanFillValue(grid, thresh, Color.pink);
    }
    /**
     * Cells equal to setValue become white; any other cell keeps the new image's initial black.
     */
    public static BufferedImage drawBinary(boolean[][] grid, boolean setValue) {
	int width = grid.length;
	int height = grid[0].length;
	// A new TYPE_INT_RGB image starts with every pixel 0, which is black, so only white cells need
	// writing.
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		if (grid[i][j] == setValue)
		    bi.setRGB(i, j, 0xFFFFFF);
	    }
	}
	return bi;
    }
    /**
     * Three-way threshold: cells equal to fillValue become fillColor, cells at or above thresh
     * white, and the rest stay black; with threshold 1, cells of 0 are black, cells of 1 or 5
     * white, and the sentinel pink.
     */
    public static BufferedImage drawBinary(byte[][] grid, byte thresh, byte fillValue, Color fillColor) {
	int width = grid.length;
	int height = grid[0].length;
	final int fillColorRGB = fillColor.getRGB();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		// The fill test comes first, so a fill value at or above the threshold is still drawn in
		// the fill colour.
		if (grid[i][j] == fillValue)
		    bi.setRGB(i, j, fillColorRGB);
		else if (grid[i][j] >= thresh)
		    bi.setRGB(i, j, 0xFFFFFF);
	    }
	}
	return bi;
    }
    public static BufferedImage drawBinary(short[][] grid, short thresh, short fillValue, Color fillColor) {
	int width = grid.length;
	int height = grid[0].length;
	final int fillColorRGB = fillColor.getRGB();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		if (grid[i][j] == fillValue)
		    bi.setRGB(i, j, fillColorRGB);
		else if (grid[i][j] >= thresh)
		    bi.setRGB(i, j, 0xFFFFFF);
	    }
	}
	return bi;
    }
    public static BufferedImage drawBinary(int[][] grid, int thresh, int fillValue, Color fillColor) {
	int width = grid.length;
	int height = grid[0].length;
	final int fillColorRGB = fillColor.getRGB();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		if (grid[i][j] == fillValue)
		    bi.setRGB(i, j, fillColorRGB);
		else if (grid[i][j] >= thresh)
		    bi.setRGB(i, j, 0xFFFFFF);
	    }
	}
	return bi;
    }
    /**
     * Long form of the three-way threshold, comparing cells as long values.
     */
    public static BufferedImage drawBinary(long[][] grid, long thresh, long fillValue, Color fillColor) {
	int width = grid.length;
	int height = grid[0].length;
	final int fillColorRGB = fillColor.getRGB();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		if (grid[i][j] == fillValue)
		    bi.setRGB(i, j, fillColorRGB);
		else if (grid[i][j] >= thresh)
		    bi.setRGB(i, j, 0xFFFFFF);
	    }
	}
	return bi;
    }
    /**
     * NaN never equals NaN, so a NaN fill is routed to the isNaN loop instead of being skipped by
     * ==.
     */
    public static BufferedImage drawBinary(float[][] grid, float thresh, float fillValue, Color fillColor) {
	if (Float.isNaN(fillValue))
	    return drawBinaryNanFillValue(grid, thresh, fillColor);
	int width = grid.length;
	int height = grid[0].length;
	final int fillColorRGB = fillColor.getRGB();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		if (grid[i][j] == fillValue)
		    bi.setRGB(i, j, fillColorRGB);
		else if (grid[i][j] >= thresh)
		    bi.setRGB(i, j, 0xFFFFFF);
	    }
	}
	return bi;
    }
    /**
     * Double form of the three-way threshold, with NaN fill handled by the routine below.
     */
    public static BufferedImage drawBinary(double[][] grid, double thresh, double fillValue, Color fillColor) {
	if (Double.isNaN(fillValue))
	    return drawBinaryNanFillValue(grid, thresh, fillColor);
	int width = grid.length;
	int height = grid[0].length;
	final int fillColorRGB = fillColor.getRGB();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		if (grid[i][j] == fillValue)
		    bi.setRGB(i, j, fillColorRGB);
		else if (grid[i][j] >= thresh)
		    bi.setRGB(i, j, 0xFFFFFF);
	    }
	}
	return bi;
    }
    /**
     * NaN cells become fillColor; NaN also fails >= thresh, so without this test they would stay
     * black.
     */
    public static BufferedImage drawBinaryNanFillValue(float[][] grid, float thresh, Color fillColor) {
	int width = grid.length;
	int height = grid[0].length;
	final int fillColorRGB = fillColor.getRGB();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		if (Float.isNaN(grid[i][j]))
		    bi.setRGB(i, j, fillColorRGB);
		else if (grid[i][j] >= thresh)
		    bi.setRGB(i, j, 0xFFFFFF);
	    }
	}
	return bi;
    }
    /**
     * Double twin of the NaN threshold routine, with the same pink, white and black outcome.
     */
    public static BufferedImage drawBinaryNanFillValue(double[][] grid, double thresh, Color fillColor) {
	int width = grid.length;
	int height = grid[0].length;
	final int fillColorRGB = fillColor.getRGB();
	BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	int jMax = height-1;
	for (int i=width-1; i>=0; i--) {
	    for (int j=jMax; j>=0; j--) {
		if (Double.isNaN(grid[i][j]))
		    bi.setRGB(i, j, fillColorRGB);
		else if (grid[i][j] >= thresh)
		    bi.setRGB(i, j, 0xFFFFFF);
	    }
	}
	return bi;
    }
    /**
     * Paints the grid into the caller's image at the origin using a grey LinearColorMapping from
     * minValue to maxValue.
     */
    public static BufferedImage drawGreyImage(short[][] grid, short minValue, short maxValue, BufferedImage bi) {
	return drawImage(grid, LinearColorMapping.newGreyColorMapping(minValue, maxValue), bi);
    }
    public static BufferedImage drawGreyImage(int[][] grid, int minValue, int maxValue, BufferedImage bi) {
	return drawImage(grid, LinearColorMapping.newGreyColorMapping(minValue, maxValue), bi);
    }
    /**
     * Draws at offset (0, 0) into the caller's image.
     */
    public static BufferedImage drawImage(short[][] grid, ColorMapping cm, BufferedImage bi) {
	return drawImage(grid, cm, bi, 0, 0);
    }
    public static BufferedImage drawImage(int[][] grid, ColorMapping cm, BufferedImage bi) {
	return drawImage(grid, cm, bi, 0, 0);
    }
    /**
     * Paints into an existing image rather than creating one, with cell (i, j) landing on pixel
     * (i+xOffset, j+yOffset); the grid plus offset must fit inside bi, because
     * BufferedImage.setRGB does not accept coordinates outside the image.
     */
    public static BufferedImage drawImage(byte[][] grid, ColorMapping cm, BufferedImage bi, int xOffset, int yOffset) {
	// When the mapping has a "non" colour, cells that map to it are skipped and the pixels already
	// in bi show through, which lets several grids be layered into one image.
	if (cm.hasNonMapping()) {
	    int width = grid.length;
	    int height = grid[0].length;
	    int nonValue = cm.getNonValue();
	    for (int i=0, ii=xOffset; i<width; i++, ii++) {
		for (int j=0, jj=yOffset; j<height; j++, jj++) {
		    int rgb = cm.getRGB(grid[i][j]);
		    if (rgb != nonValue)
			bi.setRGB(ii, jj, rgb);
		}
	    }
	}
	else {
	    int width = grid.length;
	    int height = grid[0].length;
	    for (int i=0, ii=xOffset; i<width; i++, ii++) {
		for (int j=0, jj=yOffset; j<height; j++, jj++) {
		    bi.setRGB(ii, jj, cm.getRGB(grid[i][j]));
		}
	    }
	}
	return bi;
    }
    /**
     * Short variant of the layered draw, with the same skip rule for the mapping's non colour.
     */
    public static BufferedImage drawImage(short[][] grid, ColorMapping cm, BufferedImage bi, int xOffset, int yOffset) {
	if (cm.hasNonMapping()) {
	    int width = grid.length;
	    int height = grid[0].length;
	    int nonValue = cm.getNonValue();
	    for (int i=0, ii=xOffset; i<width; i++, ii++) {
		for (int j=0, jj=yOffset; j<height; j++, jj++) {
		    int rgb = cm.getRGB(grid[i][j]);
		    if (rgb != nonValue)
			bi.setRGB(ii, jj, rgb);
		}
	    }
	}
	else {
	    int width = grid.length;
	    int height = grid[0].length;
	    for (int i=0, ii=xOffset; i<width; i++, ii++) {
		for (int j=0, jj=yOffset; j<height; j++, jj++) {
		    bi.setRGB(ii, jj, cm.getRGB(grid[i][j]));
		}
	    }
	}
	return bi;
    }
    /**
     * Int variant asks the mapping about the non colour for every cell instead of once; the drawn
     * result is the same as in the byte and short forms.
     */
    public static BufferedImage drawImage(int[][] grid, ColorMapping cm, BufferedImage bi, int xOffset, int yOffset) {
	for (int i=0; i<grid.length; i++) {
	    for (int j=0; j<grid[0].length; j++) {
		int rgb = cm.getRGB(grid[i][j]);
		// A pixel is written when the mapping has no non colour, or when this cell's colour
		// differs from it.
		if (!cm.hasNonMapping() || rgb != cm.getNonValue())
		    bi.setRGB(i+xOffset, j+yOffset, rgb);
	    }
	}
	return bi;
    }
}
