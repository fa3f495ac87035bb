/*
 * Wraps JFreeChart so that plain double arrays, parallel series-label arrays and small text
 * directives become chart images saved to files. A typical call starts at a write overload, which
 * fills in empty titles and the mutable default size, and goes on to a create...Image or
 * create...Chart method. Many of those strip '#R[l,u]' axis-range and '#C[...]' series-colour
 * directives out of the labels, build a dataset with a private helper, call ChartFactory, and then
 * apply the parsed ranges and colours. writeChart renders a chart or saves an image, and can first
 * tile several equal-sized images into a near-square grid. Histograms built from value-to-count
 * maps use a HistogramDataset subclass that adds its series by reflection.
 */
package gov.priretec.gsd.fiqas.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.apache.commons.math.stat.StatUtils;
import org.apache.commons.math.stat.descriptive.moment.Variance;
import org.apache.commons.math.stat.descriptive.rank.Median;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYErrorRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.data.statistics.HistogramBin;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.SimpleHistogramBin;
import org.jfree.data.statistics.SimpleHistogramDataset;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.data.xy.YIntervalSeries;
import org.jfree.data.xy.YIntervalSeriesCollection;
import org.joda.time.DateTime;

/**
 * This is a wrapper around the jfree library designed to simplify common tasks.
 * Each method to write a chart to a file has an associated method that returns
 * the chart image itself.
 * <p>
 * The dataLabels parameter gives a name to each series.   For point plots, the
 * labels can contain color codes.  See the createScatterChart() method for details.
 * The axis labels can also contain a range directive to cause an axis to cover a fixed range.
 * Again see createScatterChart() for details.
 * <p>
 * By far, most of the methods write a single chart.   However, a series of charts can be
 * generated in one master chart; do this by calling writeChart() multiple versions of writeChart()
 * that take a list of input images.
 * 
 * 
 */
public class ChartTool {

	/**
	 * Read by every overload that takes no width or height. Because it is public and mutable,
	 * assigning it changes the size of all later such charts, including stitched grids whose
	 * panels are divided out of it.
	 */
	public static int defaultWidth = 800;
	/**
	 * Height counterpart of defaultWidth, read at call time by the same overloads.
	 */
	public static int defaultHeight = 500;
	
	
	/**
	 * Used to indicate the orientation of a plot.
	 */
	public static enum Orientation {
		/**
		 * Vertical plot orientation.
		 */
		VERTICAL, 
		/**
		 * Horizontal plot orientation.
		 */
		HORIZONTAL
	}
	
	/**
	 * Runs only test2, which writes a demo scatter chart with labelled points; test1 is not called
	 * from here.
	 */
	public static void main(String[] args) {
		
		test2();
		
		System.out.println("done");
	}

	
	
	/**
	 * Builds a scatter chart with one single-point series per region. Line n of the first file
	 * gives a region name and its x value, and line n of the second file gives its y value, so
	 * both files must list regions in the same order and hold at most 15 lines, the fixed array
	 * size.
	 */
	public static void test1() {
            
		double[][] data = new double[15][2];
		String[] regionsName = new String[15];
		
		// A read failure only prints its message, and rows that were not reached keep their 0.0
		// defaults.
		try {
			BufferedReader in = new BufferedReader(new FileReader("/home/chartuser/regionalRankings/enRoute15RegionalRanking.txt"));
			
			int idx = 0;
			String str;
			while ((str = in.readLine()) != null) {
				// Expects lines of the form name,number; text after a second comma is ignored.
				String[] strings = str.split(",");
				String region = strings[0];
				double rank = Double.parseDouble(strings[1].trim());
				System.out.println("\t" + region + ", " + rank);
				
				regionsName[idx] = region;
				data[idx++][0] = rank;
			}
			System.out.println("\n\n");
			
			in.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
		
		try {
			BufferedReader in = new BufferedReader(new FileReader("/home/chartuser/regionalRankings/terminal15RegionalRanking.txt"));
			
			int idx = 0;
			String str;
			while ((str = in.readLine()) != null) {
				String[] strings = str.split(",");
				String region = strings[0];
				double rank = Double.parseDouble(strings[1].trim());
				System.out.println("\t" + region + ", " + rank);
				
				// Matches values to regions by line position only; the region name in this file is
				// read but not stored.
				data[idx++][1] = rank;
			}
			System.out.println("\n\n");
			
			in.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
		int width = 500;
		int height = 400;
		String filename = "/home/chartuser/chartImage.png";
		// The 15 rows are passed as 15 series of two values, so each series is one point at (first
		// rank, second rank), and labelPointsOnPlot can then print the region name at its point.
		JFreeChart chart = createScatterChart("Regional Rankings", "eRoute", "terminal", regionsName, data);
		labelPointsOnPlot(chart.getXYPlot());
		writeChart(filename, chart, width, height);
		System.out.println("wrote " + filename);
	}
	
	
	
	/**
	 * Two one-point series, (5, 15) labelled "one" and (10, 12) labelled "two", drawn with their
	 * labels in place of markers over diagonal gradient backgrounds.
	 */
	public static void test2() {
		
		String[] labels = { "one", "two" };
		JFreeChart chart = createScatterChart("", "", "", labels, 
				new double[] {5, 15},
				new double[] {10, 12});
		
		int width = 500;
		int height = 400;
		// The gradient runs from the top-left corner to (width, height), so it spans the whole
		// 500x400 image; the plot's gradient uses the same two colours in reverse.
		chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, width, height, Color.blue));
		chart.getPlot().setBackgroundPaint(new GradientPaint(0, 0, Color.blue, width, height, Color.white));
		
		labelPointsOnPlot(chart.getXYPlot());
		
		writeChart("/home/chartuser/chartImage.png", chart, width, height);
	}
	
	
	
	/**
	 * Replaces each series' marker with the outline of its legend label, so the text itself is
	 * drawn at every point of that series, and then hides the series from the legend. Legend items
	 * are read before any series is hidden, and item i is taken to belong to series i. The plot's
	 * legend must therefore still list every series, which no longer holds after a second call on
	 * the same plot.
	 */
	public static void labelPointsOnPlot(XYPlot plot) {
		
		XYItemRenderer renderer = plot.getRenderer();
		
		// Java2D concatenates these so that points are first shifted by (3, -3), then scaled by
		// 1.25, then rotated by -0.1π (-18 degrees). The text therefore starts slightly right of
		// and above the point and rises toward the right.
		AffineTransform at = 
			AffineTransform.getRotateInstance(-Math.PI*0.1);
		at.scale(1.25, 1.25);
		at.translate(3, -3);
		
		
	    // With a null, identity transform the glyph outline is measured at the font's point size,
	    // before the transform above enlarges it.
	    FontRenderContext frc = new FontRenderContext(null,
	    		RenderingHints.VALUE_TEXT_ANTIALIAS_GASP,
	    		RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	    
	    LegendItemCollection lic = plot.getLegendItems();
	    int cnt = plot.getSeriesCount();
	    for (int i = 0; i < cnt; ++i) {
	    	String str = lic.get(i).getLabel();
	    	// The item label font for item 0 of series i stands for the whole series. The outline
	    	// has its text baseline at y = 0, so before the transform the text lies just above the
	    	// anchor.
	    	Font font = renderer.getItemLabelFont(0, i);
	    	Shape shp = font.createGlyphVector(frc, str).getOutline();
	    	
	    	GeneralPath shape = new GeneralPath(shp);
    		shape.transform(at);
    		
    		// Adds a 2-by-2 square centred on the origin as a separate subpath after the
    		// transform, so it is neither moved nor rotated and still marks the exact data
    		// position next to the label text.
    		shape.moveTo(-1, -1);
    		shape.lineTo(-1, 1);
    		shape.lineTo(1, 1);
    		shape.lineTo(1, -1);
    		shape.lineTo(-1, -1);
    		renderer.setSeriesShape(i, shape);
    		renderer.setSeriesVisibleInLegend(i, false);
	    }
		
        // Sets the minimum automatic axis length to 110% of the range currently shown, so the next
        // auto-range widens each axis by about 10% and leaves space for label text near the edges.
        plot.getDomainAxis().setAutoRangeMinimumSize(plot.getDomainAxis().getRange().getLength() * 1.1);
        plot.getRangeAxis().setAutoRangeMinimumSize(plot.getRangeAxis().getRange().getLength() * 1.1);
	}

	
	
	/**
	 * Shortest overload: no title or axis text, the default size and no labels, so every box lands
	 * in one row, keyed by its array index.
	 */
	public static void writeBoxAndWhiskerChart(String fileName, double[]... data) {
		writeBoxAndWhiskerChart(fileName, "", "", "", defaultWidth, defaultHeight, null, data);
	}
	
	
	
	/**
	 * Each array is one series of (x, y, low, high) groups; with no labels the series keys are 0,
	 * 1, ... and no legend is drawn.
	 */
	public static void writeYErrorLineChart(String fileName, double[]... data) {
		writeYErrorLineChart(fileName, "", "", "", defaultWidth, defaultHeight, null, data);
	}



	/**
	 * Each array is one series of interleaved x and y values; with no labels no legend is drawn.
	 */
	public static void writeScatterChart(String fileName, double[]... data) {
		writeScatterChart(fileName, "", "", "", defaultWidth, defaultHeight, null, data);
	}
	
	
	
	/**
	 * The typed null local makes the call match the overload that takes DateTime[], so values are
	 * placed one minute apart from the epoch instead of at given dates.
	 */
	public static void writeTimeSeriesChart(String fileName, double[]... data) {
		DateTime[] dts = null;
		writeTimeSeriesChart(fileName, null, dts, data);
	}
	
	
	
	/**
	 * Category line chart: each array is a series drawn over x categories 0, 1, 2, ... by
	 * position.
	 */
	public static void writeLineChart(String fileName, double[]... data) {
		writeLineChart(fileName, "", "", "", defaultWidth, defaultHeight, null, data);
	}
	
	
	
	/**
	 * Each array holds interleaved x and y values, plotted as connected lines with vertical
	 * orientation.
	 */
	public static void writeXYLineChart(String fileName, double[]... data) {
		writeXYLineChart(fileName, "", "", "", defaultWidth, defaultHeight, null, data);
	}
	
	
	
	/**
	 * Tiles one histogram per array into a grid within the default size, with all panels sharing
	 * the axis ranges of a combined histogram.
	 */
	public static void writeStitchedHistogram(String fileName, double[]... data) {
		writeStitchedHistogram(fileName, null, data);
	}


	
	public static void writeBoxAndWhiskerChart(String fileName, String[] dataLabels, double[]... data) {
		writeBoxAndWhiskerChart(fileName, "", "", "", defaultWidth, defaultHeight, dataLabels, data);
	}
	
	
	
	public static void writeBoxAndWhiskerChart(String fileName, int width, int height, String[] dataLabels, 
			double[]... data) 
	{
		writeBoxAndWhiskerChart(fileName, "", "", "", width, height, dataLabels, data);
	}
	
	
	
	public static void writeBoxAndWhiskerChart(String fileName, String title, String[] dataLabels, 
			double[]... data) 
	{
		writeBoxAndWhiskerChart(fileName, title, "", "", defaultWidth, defaultHeight, dataLabels, data);
	}
	
	
	
	/**
	 * A box and whisker chart in habitual BW style.
	 */
	public static void writeBoxAndWhiskerChart(String fileName, String title, String xAxis, String yAxis,
			String[] dataLabels, double[]... data) {
		// Always uses the default size; the overload that takes width and height differs only in
		// that.
		JFreeChart chart = createBoxAndWhiskerChart(title, xAxis, yAxis, dataLabels, data);
		writeChart(fileName, chart, defaultWidth, defaultHeight);
	}

	
	
	public static void writeBoxAndWhiskerChart(String fileName, String title, String xAxis, String yAxis,
			int width, int height, String[] dataLabels, double[]... data) {

		JFreeChart chart = createBoxAndWhiskerChart(title, xAxis, yAxis, dataLabels, data);
		
		writeChart(fileName, chart, width, height);
	}

	
	
	/**
	 * Only the y-axis label is scanned for a '#R[l,u]' range, so a directive in the x-axis label
	 * stays in it as text. The legend appears only when the dataset has more than one row, which
	 * needs 'series;category' labels naming at least two series.
	 */
	public static JFreeChart createBoxAndWhiskerChart(String title, String xAxis, String yAxis,
			String[] dataLabels, double[]... data) 
	{
		double[] yRange = null;
		// yRange stays null unless the directive is present, and that decides whether the value
		// axis is fixed after the chart is built.
		if (yAxis.contains("#R[")) yAxis = parseRangeInfo(yAxis, yRange = new double[2]);

		BoxAndWhiskerCategoryDataset catDataset = createBWCategoryDataset(dataLabels, data);
		JFreeChart chart = ChartFactory.createBoxAndWhiskerChart(title, xAxis, yAxis, catDataset, catDataset.getRowCount() > 1);

		// Set after creation, this turns off auto-ranging for the value axis, so data outside the
		// bounds is cut off.
		if (yRange != null) {
			chart.getCategoryPlot().getRangeAxis().setRange(yRange[0], yRange[1]);
		}

		return chart;
	}
	
	
	
	/**
	 * Same chart as writeBoxAndWhiskerChart, rendered in memory at the given size instead of being
	 * saved.
	 */
	public static BufferedImage createBoxAndWhiskerChartImage(String title, String xAxis, String yAxis,
			int width, int height, String[] dataLabels, double[]... data) 
	{
		JFreeChart chart = createBoxAndWhiskerChart(title, xAxis, yAxis, dataLabels, data);
		BufferedImage image = chart.createBufferedImage(width, height);
		return image;
	}
	
	
	
	/**
	 * Y error line chart with 4 doubles per point: x, y, y-low, y-high.
	 */
	public static void writeYErrorLineChart(String fileName, String[] dataLabels, double[]... data) {
		writeYErrorLineChart(fileName, "", "", "", defaultWidth, defaultHeight, dataLabels, data);
	}
	
	
	
	/**
	 * Y error line chart with 4 doubles per point: x, y, y-low, y-high.
	 */
	public static void writeYErrorLineChart(String fileName, String title, String xAxis, String yAxis,
			String[] dataLabels, double[]... data) 
	{
		writeYErrorLineChart(fileName, title, xAxis, yAxis, defaultWidth, defaultHeight, dataLabels, data);
	}
	
	
	
	/**
	 * Y error line chart with 4 doubles per point: x, y, y-low, y-high.
	 */
	public static void writeYErrorLineChart(String fileName, String title, String xAxis, String yAxis, 
			int width, int height, String[] dataLabels, double[]... data) 
	{
		JFreeChart chart = createYErrorLineChart(title, xAxis, yAxis, dataLabels, data);
		writeChart(fileName, chart, width, height);
	}

	
	
	/**
	 * Y error line chart with 4 doubles per point: x, y, y-low, y-high.
	 */
	public static JFreeChart createYErrorLineChart(String title, String xAxis, String yAxis,
			String[] dataLabels, double[]... data) 
	{
		// The factory builds a plain XY line chart whose renderer is replaced below. Axis labels
		// are used as given, with no range-directive parsing, and each data array must hold groups
		// of four values.
		JFreeChart chart = ChartFactory.createXYLineChart(title, xAxis, yAxis,
				createIntervalYDataset(dataLabels, data), 
				PlotOrientation.VERTICAL, 
				dataLabels != null, // legend 
				true, // tooltips
				false // URLs
				);
		
        // XYErrorRenderer draws each point's y-low to y-high interval as a bar. It starts with
        // lines off, so turning base lines on is what joins the points.
        XYErrorRenderer renderer = new XYErrorRenderer();
        renderer.setBaseLinesVisible(true);
        renderer.setUseFillPaint(true);
        XYPlot plot = chart.getXYPlot();
        plot.setRenderer(renderer);
		
        return chart;
	}

	
	
	/**
	 * Creates an image of an error y line chart.  The data consists of data elements in groups of four;
	 * the four elements of each grouping respectively denote: x, y, y-low, y-high.
	 */
	public static BufferedImage createYErrorLineChartImage(String title, String xAxis, String yAxis,
			int width, int height, String[] dataLabels, double[]... data) 
	{
		JFreeChart chart = createYErrorLineChart(title, xAxis, yAxis, dataLabels, data);
		BufferedImage image = chart.createBufferedImage(width, height);
		return image;
	}
	
	
	
	/**
	 * X-y points chart.  The series labels in the array are used to set series labels.
	 * If the labels array is null, no chart legend is included.
	 */
	public static void writeScatterChart(String fileName, String[] dataLabels, double[]... data) {
		writeScatterChart(fileName, "", "", "", defaultWidth, defaultHeight, dataLabels, data);
	}

	
	
	public static void writeScatterChart(String fileName, String title, String xAxis, String yAxis, 
			String[] dataLabels, double[]... data)
	{
		writeScatterChart(fileName, title, xAxis, yAxis, defaultWidth, defaultHeight, dataLabels, data);
	}

	
	
	/**
	 * A scatter chart from one or more data sets.  Each series holds interleaved x and y coordinates;
	 * thus the length of a series is double the number of points in it.
	 * <p>
	 * The axis label can contain a range directive of the form "#R[l,u]".  If the axis label contains this
	 * directive, the range of the axis is set.  The bounds must be numbers.
	 */
	public static void writeScatterChart(String fileName, String title, String xAxis, String yAxis,
			int width, int height, String[] dataLabels, double[]... data) 
	{
		JFreeChart chart = createScatterChart(title, xAxis, yAxis, dataLabels, data);
		writeChart(fileName, chart, width, height);
	}
	
	
	
	/**
	 * A scatter chart from one or more data sets.  Each series holds interleaved x and y coordinates;
	 * thus the length of a series is double the number of points in it.
	 * <p>
	 * The colors of the points can be set with a color directive of the form "#C[&ltcolor&gt]", where the value
	 * can be a hex color value or a known color name.
	 * <p>
	 * A range directive of the form "#R[l,u]" can be set in the axis label.  If present, the range of the axis 
	 * is set.  The range directive must be of the form number-comma-number.
	 */
	public static JFreeChart createScatterChart(String title, String xAxis, String yAxis,
			String[] dataLabels, double[]... data) 
	{
		// Directive text is removed from the caller's dataLabels array in place, so passing the
		// same array again no longer sets any colours.
		double[] xRange = null;
		double[] yRange = null;
		
		// Example: xAxis "Load #R[0,100]" becomes "Load" with xRange {0, 100}; the range is
		// applied after the chart exists.
		if (xAxis.contains("#R[")) xAxis = parseRangeInfo(xAxis, xRange = new double[2]);
		if (yAxis.contains("#R[")) yAxis = parseRangeInfo(yAxis, yRange = new double[2]);
		
		Color[] colors = null;
		boolean legend = true;
		// Without labels the legend is hidden and every series gets an empty key. When labels are
		// given, the array must have at least data.length entries.
		if (dataLabels == null) {
			legend = false;
			dataLabels = new String[data.length];
			for (int i = 0; i < data.length; ++i) {
				dataLabels[i] = "";
			}
		} else {
			int len = data.length;
			for (int i = 0; i < len; ++i) {
				if (dataLabels[i].contains("#C[")) {
					// Allocated only on the first colour directive; series without one keep a null
					// entry and the renderer's default paint.
					if (colors == null) colors = new Color[len];
					dataLabels[i] = parseColorInfo(dataLabels[i], colors, i);
				}
			}
		}
		
		XYDataset xyDataset = createXYSeriesCollection(dataLabels, data);
		// The last three flags are legend (following whether labels were given), tooltips on and
		// URLs off.
		JFreeChart chart = ChartFactory.createScatterPlot(title, xAxis, yAxis, 
				xyDataset, PlotOrientation.VERTICAL, legend, true, false);
		
		// setRange fixes the axis and turns off its auto range, so points outside the bounds are
		// not shown.
		if (xRange != null) chart.getXYPlot().getDomainAxis().setRange(xRange[0], xRange[1]);
		if (yRange != null) chart.getXYPlot().getRangeAxis().setRange(yRange[0], yRange[1]);
		
		if (colors != null) {
			XYItemRenderer renderer = chart.getXYPlot().getRenderer();
			// Index i in colors matches series i of the dataset because createXYSeriesCollection
			// adds series in array order.
			for (int i = 0; i < colors.length; ++i) if (colors[i] != null) {
				renderer.setSeriesPaint(i, colors[i]);
			}
		}
		
		return chart;
	}
	
	
	
	public static BufferedImage createScatterChartImage(String title, String xAxis, String yAxis,
			int width, int height, String[] dataLabels, double[]... data) 
	{
		JFreeChart chart = createScatterChart(title, xAxis, yAxis, dataLabels, data);
		BufferedImage image = chart.createBufferedImage(width, height);
		return image;
	}
	
	
	
	/**
	 * All series share one flat array of interleaved x and y values, and indices[i] is the
	 * exclusive end offset, in array elements, of series i. Labels and axis text are used as
	 * given, with no colour or range directives.
	 */
	public static BufferedImage createScatterChartImage(String title, String xAxis, String yAxis,
			int width, int height, String[] dataLabels, int[] indices, double[] data) 
	{
		XYDataset xyDataset = createXYSeriesCollection(dataLabels, indices, data);
		JFreeChart chart = ChartFactory.createScatterPlot(title, xAxis, yAxis, 
				xyDataset, PlotOrientation.VERTICAL, dataLabels != null, true, false);
		
		BufferedImage image = chart.createBufferedImage(width, height);
		return image;
	}

	
	
	/**
	 * Line chart.
	 */
	public static void writeLineChart(String fileName, String[] dataLabels, double[]... data) {
		writeLineChart(fileName, "", "", "", defaultWidth, defaultHeight, dataLabels, data);
	}
	
	
	
	public static void writeLineChart(String fileName, String title, 
			String[] dataLabels, double[]... data) {
		writeLineChart(fileName, title, "", "", defaultWidth, defaultHeight, dataLabels, data);
	}
	
	
	
	/**
	 * Line chart.
	 */
	public static void writeLineChart(String fileName, String title, 
			String xAxis, String yAxis,
			int width, int height, 
			String[] dataLabels, double[]... data) 
	{
		BufferedImage chartImage = createLineChartImage(title, xAxis, yAxis, width, height, dataLabels, data);
		writeChart(fileName, chartImage);
	}
	
	
	
	/**
	 * Line chart.
	 */
	public static BufferedImage createLineChartImage(String title, String xAxis, String yAxis,
			int width, int height, String[] dataLabels, double[]... data) 
	{
		JFreeChart chart = createLineChart(title, xAxis, yAxis, dataLabels, data);
		BufferedImage image = chart.createBufferedImage(width, height);
		return image;
	}



	/**
	 * Line chart.
	 */
	public static JFreeChart createLineChart(String title, String xAxis, String yAxis, 
			String[] dataLabels,
			double[]... data) {
		
		// Each value's x category is its index in its own array, so series of different lengths
		// share their first categories. Labels and axis text are used without directive parsing.
		CategoryDataset catDataset = createCategoryDataset(dataLabels, data);
		
		JFreeChart chart = ChartFactory.createLineChart(title, xAxis, yAxis, 
				catDataset, PlotOrientation.VERTICAL, dataLabels != null, false, false);

		return chart;
	}
	
	
	
	/**
	 * Line chart.
	 */
	public static BufferedImage createLineChartImage(String title, String xAxis, String yAxis, 
			int width, int height,
			String[] dataLabels, int[] indices,
			double[] data) {
		
		// indices holds cumulative end offsets into data. For example, indices {3, 5} plots
		// data[0..2] as series 0 at categories 0, 1, 2 and data[3..4] as series 1 at categories 0,
		// 1.
		CategoryDataset catDataset = createCategoryDataset(dataLabels, indices, data);
		JFreeChart chart = ChartFactory.createLineChart(title, xAxis, yAxis, 
				catDataset, PlotOrientation.VERTICAL, dataLabels != null, false, false);

		BufferedImage image = chart.createBufferedImage(width, height);
		return image;
	}

	
	
	/**
	 * Time series chart.
	 */
	public static void writeTimeSeriesChart(String fileName, DateTime[] dts, double[]... data) {
		writeTimeSeriesChart(fileName, null, dts, data);
	}

	
	
	/**
	 * Time series chart with one series per data label.
	 */
	public static void writeTimeSeriesChart(String fileName, String[] dataLabels, DateTime[] dts, double[]... data) {
		
		// Uses an empty title and empty axis labels at the default size.
		BufferedImage chartImage = createTimeSeriesImage("", "", "", defaultWidth, defaultHeight, dataLabels, dts, data);
		writeChart(fileName, chartImage);
	}
	
	
	
	public static void writeTimeSeriesChart(String fileName, String title, String xAxis, String yAxis,
			String[] dataLabels, DateTime[] dts, double[]... data) 
	{
		writeTimeSeriesChart(fileName, title, xAxis, yAxis, defaultWidth, defaultHeight, dataLabels, dts, data);
	}
	
	
	
	/**
	 * Time series chart with one series per data label.
	 * <p>
	 * The axis labels can contain a ranges directive of the form: "#R[l,u]".
	 */
	public static void writeTimeSeriesChart(String fileName, String title, String xAxis, String yAxis,
			int width, int height, String[] dataLabels, DateTime[] dts, double[]... data) 
	{
		BufferedImage chartImage = createTimeSeriesImage(title, xAxis, yAxis, width, height, dataLabels, dts, data);
		writeChart(fileName, chartImage);
	}



	public static BufferedImage createTimeSeriesImage(String title, String xAxis, String yAxis, 
			int width, int height,
			String[] dataLabels, DateTime[] dts, double[]... data) {
		
		JFreeChart chart = createTimeSeriesChart(title, xAxis, yAxis, dataLabels, dts, data);
		BufferedImage image = chart.createBufferedImage(width, height);
		return image;
	}



	/**
	 * Finds '#R[', then the first comma after it, then the first ']' after that comma; it parses
	 * the two numbers into rangeDest and returns the label with the directive cut out. Example:
	 * "Time #R[ 0, 60 ] (s)" gives {0, 60} and "Time(s)", because both sides are trimmed and
	 * joined without a space. A bound that is not a number throws NumberFormatException.
	 */
	private static String parseRangeInfo(String labelPlusRange, double[] rangeDest) {
		int i = labelPlusRange.indexOf("#R[");
		int j = labelPlusRange.indexOf(",", i);
		int k = labelPlusRange.indexOf("]", j);
		rangeDest[0] = Double.parseDouble(labelPlusRange.substring(i+3, j).trim());
		rangeDest[1] = Double.parseDouble(labelPlusRange.substring(j+1, k).trim());

		return labelPlusRange.substring(0, i).trim() + labelPlusRange.substring(k+1).trim();
	}

	/**
	 * Reads the text between '#C[' and the next ']' as a colour. It tries Color.decode first, as
	 * for "#FF8800" or "0xFF8800", and then the name of a public static Color field such as "red"
	 * or "BLUE". An unknown name stores null at colorIdx, which the chart code treats as no
	 * colour. Returns the label without the directive, with both sides trimmed and joined as in
	 * parseRangeInfo.
	 */
	private static String parseColorInfo(String labelPlusColor, Color[] colors, int colorIdx) {
		int i = labelPlusColor.indexOf("#C[");
		int j = labelPlusColor.indexOf("]", i);
		String colorString = labelPlusColor.substring(i+3, j);
		try {
			colors[colorIdx] = Color.decode(colorString);
		} catch (NumberFormatException e) {
			try {
				colors[colorIdx] = (Color)Color.class.getField(colorString).get(null);
			} catch (Exception ee) {
				colors[colorIdx] = null;
			}
		}

		return labelPlusColor.substring(0, i).trim() + labelPlusColor.substring(j+1).trim();
	}

	
	
	/**
	 * Handles labels the same way as createScatterChart, but each coloured series also gets a
	 * 2-pixel stroke. The x axis is a date axis, so its range directive bounds are milliseconds
	 * since the epoch.
	 */
	public static JFreeChart createTimeSeriesChart(String title, String xAxis, String yAxis, 
			String[] dataLabels,
			DateTime[] dts, double[]... data) {
		
		Color[] colors = null;
		boolean legend = true;
		if (dataLabels == null) {
			legend = false;
			dataLabels = new String[data.length];
			for (int i = 0; i < data.length; ++i) {
				dataLabels[i] = "";
			}
		} else {
			int len = data.length;
			for (int i = 0; i < len; ++i) {
				if (dataLabels[i].contains("#C[")) {
					if (colors == null) colors = new Color[len];
					dataLabels[i] = parseColorInfo(dataLabels[i], colors, i);
				}
			}
		}
		
		XYDataset xyDataset = createTimeSeriesCollection(dataLabels, dts, data);
		
		double[] xRange = null;
		double[] yRange = null;
		
		if (xAxis.contains("#R[")) xAxis = parseRangeInfo(xAxis, xRange = new double[2]);
		if (yAxis.contains("#R[")) yAxis = parseRangeInfo(yAxis, yRange = new double[2]);

		// The legend flag follows whether labels were given; tooltips and URLs are off.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(title, xAxis, yAxis, xyDataset, legend, false, false);
		
		if (xRange != null) chart.getXYPlot().getDomainAxis().setRange(xRange[0], xRange[1]);
		if (yRange != null) chart.getXYPlot().getRangeAxis().setRange(yRange[0], yRange[1]);

		if (colors != null) {
			XYItemRenderer renderer = chart.getXYPlot().getRenderer();
			for (int i = 0; i < colors.length; ++i) if (colors[i] != null) {
				renderer.setSeriesPaint(i, colors[i]);
				// Only series with a recognised colour get the thicker line; the others keep the
				// renderer's default stroke.
				renderer.setSeriesStroke(i, new BasicStroke(2.0f));
			}
		}

		return chart;
	}
	
	
	
	/**
	 * XY line chart.
	 */
	public static void writeXYLineChart(String fileName, Orientation orientation, double[]... data) {
		writeXYLineChart(fileName, "", "", "", orientation, defaultWidth, defaultHeight, null, data);
	}
	
	
	
	/**
	 * XY line chart.  Will have vertical orientation.
	 */
	public static void writeXYLineChart(String fileName, String[] dataLabels, double[]... data) {
		writeXYLineChart(fileName, "", "", "", defaultWidth, defaultHeight, dataLabels, data);
	}
	
	
	
	/**
	 * XY line chart with vertical orientation.
	 */
	public static void writeXYLineChart(String fileName, String title, String xAxis, String yAxis,
			int width, int height, String[] dataLabels, double[]... data) {
		writeXYLineChart(fileName, title, xAxis, yAxis, Orientation.VERTICAL, width, height, dataLabels, data);
	}

	
	
	public static void writeXYLineChart(String fileName, String title, String xAxis, String yAxis, 
			Orientation orientation, int width, int height,
			String[] dataLabels, double[]... data) 
	{
		BufferedImage chartImage = createXYLineChartImage(title, xAxis, yAxis, width, height, orientation, dataLabels, data);
		writeChart(fileName, chartImage);
	}


	
	public static BufferedImage createXYLineChartImage(String title, String xAxis, String yAxis, 
			int width, int height, Orientation orientation,
			String[] dataLabels, double[]... data) 
	{
		JFreeChart chart = createXYLineChart(title, xAxis, yAxis, orientation, dataLabels, data);
		BufferedImage image = chart.createBufferedImage(width, height);
		return image;
	}

	
	
	public static JFreeChart createXYLineChart(String title, String xAxis, String yAxis,
			String[] dataLabels, double[]... data) {
		return createXYLineChart(title, xAxis, yAxis, Orientation.VERTICAL, dataLabels, data);
	}

	
	
	/**
	 * XY line chart.
	 */
	public static JFreeChart createXYLineChart(String title, String xAxis, String yAxis, 
			Orientation orientation, String[] dataLabels,
			double[]... data) {
		
		XYDataset xyDataset = createXYSeriesCollection(dataLabels, data);

		double[] xRange = null;
		double[] yRange = null;
		
		if (xAxis.contains("#R[")) xAxis = parseRangeInfo(xAxis, xRange = new double[2]);
		if (yAxis.contains("#R[")) yAxis = parseRangeInfo(yAxis, yRange = new double[2]);

		// Range directives refer to the domain (x) and range (y) axes, not to screen directions.
		// With HORIZONTAL the x axis is drawn vertically, and its '#R[l,u]' still bounds the x
		// values.
		JFreeChart chart = ChartFactory.createXYLineChart(title, xAxis, yAxis, xyDataset, 
				orientation == Orientation.VERTICAL ? 
						PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL, 
						dataLabels != null, false, false);
		
		if (xRange != null) chart.getXYPlot().getDomainAxis().setRange(xRange[0], xRange[1]);
		if (yRange != null) chart.getXYPlot().getRangeAxis().setRange(yRange[0], yRange[1]);

		return chart;
	}
	
	
	
	/**
	 * Each map's keys are observed values and its numbers are how often each occurred. Every
	 * series shares bins spanning the smallest to the largest key across all maps.
	 */
	public static <T extends Number> void writeHistogram(String fileName, int numBins, HashMap<Double,T>... data) {
		writeHistogram(fileName, "", "", "", defaultWidth, defaultHeight, null, numBins, data);
	}
	
	
	
	public static <T extends Number> void writeHistogram(String fileName, int numBins, String[] dataLabesls, HashMap<Double,T>... data) {
		writeHistogram(fileName, "", "", "", defaultWidth, defaultHeight, dataLabesls, numBins, data);
	}

	
	
	public static <T extends Number> void writeHistogram(String fileName, String xAxis, String yAxis, 
			int numBins, HashMap<Double,T>... data) 
	{
		writeHistogram(fileName, "", xAxis, yAxis, defaultWidth, defaultHeight, null, numBins, data);
	}

	
	
	public static <T extends Number> void writeHistogram(String fileName, String title, String xAxis, String yAxis, 
			String[] dataLabels, int numBins, HashMap<Double,T>... data) 
	{
		writeHistogram(fileName, title, xAxis, yAxis, defaultWidth, defaultHeight, dataLabels, numBins, data);
	}
	
	
	
	public static <T extends Number> void writeHistogram(String fileName, String title, String xAxis, String yAxis, 
			int width, int height, String[] dataLabels, int numBins, HashMap<Double,T>... data) 
	{
		BufferedImage chartImage = createHistogramImage(title, xAxis, yAxis, width, height, dataLabels, numBins, data);
		writeChart(fileName, chartImage);
	}
	
	
	
	/**
	 * Range directives are removed here, before createHistogramChart, which uses its labels as
	 * given; the ranges are applied to the finished chart.
	 */
	public static <T extends Number> BufferedImage createHistogramImage(String title, String xAxis, String yAxis, 
			int width, int height, String[] dataLabels, int numBins, HashMap<Double,T>... data) 
	{
		double[] xRange = null;
		double[] yRange = null;
		
		if (xAxis.contains("#R[")) xAxis = parseRangeInfo(xAxis, xRange = new double[2]);
		if (yAxis.contains("#R[")) yAxis = parseRangeInfo(yAxis, yRange = new double[2]);
		
		JFreeChart chart = createHistogramChart(title, xAxis, yAxis, dataLabels, numBins, data);
		if (xRange != null) chart.getXYPlot().getDomainAxis().setRange(xRange[0], xRange[1]);
		if (yRange != null) chart.getXYPlot().getRangeAxis().setRange(yRange[0], yRange[1]);
		
		BufferedImage image = chart.createBufferedImage(width, height);
		return image;
	}
	

	
	public static <T extends Number> JFreeChart createHistogramChart(String title, String xAxis, String yAxis, 
			String[] dataLabels, int numBins, HashMap<Double,T>... data) 
	{
		IntervalXYDataset dataset = createHistogramDataset(dataLabels, numBins, data);
		JFreeChart chart = ChartFactory.createHistogram(title, xAxis, yAxis, dataset, 
				PlotOrientation.VERTICAL, dataLabels != null, false, false);
		
		return chart;
	}

	
	
	/**
	 * Goes through createHistogram without a bin count, so each series gets the fixed bin count
	 * over its own range.
	 */
	public static void writeHistogram(String fileName, double[]... data) {
		writeHistogram(fileName, "", "", "", defaultWidth, defaultHeight, null, data);
	}
	
	
	
	/**
	 * Wraps the single array and its label in one-element arrays, so the labelled path that shows
	 * a legend is used.
	 */
	public static void writeHistogram(String fileName, String dataLabel, double[] data) {
		
		writeHistogram(fileName, "", "", "", defaultWidth, defaultHeight, 
				new String[] { dataLabel }, new double[][] { data });
	}
	
	
	
	public static void writeHistogram(String fileName, String[] dataLabels, double[]... data) {
		
		writeHistogram(fileName, "", "", "", defaultWidth, defaultHeight, dataLabels, data);
	}

	
	
	public static void writeHistogram(String fileName, String xAxis, String yAxis, double[]... data) {
		writeHistogram(fileName, "", xAxis, yAxis, defaultWidth, defaultHeight, null, data);
	}

	
	
	public static void writeHistogram(String fileName, String title, String xAxis, String yAxis, double[]... data) {
		writeHistogram(fileName, title, xAxis, yAxis, defaultWidth, defaultHeight, null, data);
	}

	
	
	public static void writeHistogram(String fileName, String xAxis, String yAxis, 
			String[] dataLabels, double[]... data) 
	{
		writeHistogram(fileName, "", xAxis, yAxis, defaultWidth, defaultHeight, dataLabels, data);
	}
	
	
	
	public static void writeHistogram(String fileName, String title, String xAxis, String yAxis, 
			int width, int height, String[] dataLabels, double[]... data) 
	{
		BufferedImage chartImage = createHistogramImage(title, xAxis, yAxis, width, height, dataLabels, data);
		writeChart(fileName, chartImage);
	}
	
	
	
	/**
	 * pointData[i] is drawn as a one-value series next to data[i] in panel i; extra entries in the
	 * longer of the two arrays are ignored.
	 */
	public static void writePointsOnStitchedHistogram(String fileName, double[] pointData, double[]... data) {
		writePointsOnStitchedHistogram(fileName, "", "", "", defaultWidth, defaultHeight, null, pointData, data);
	}
	
	
	
	public static void writePointsOnStitchedHistogram(String fileName, String title, String xAxis, String yAxis, 
			int width, int height, String[] dataLabels, 
			double[] pointData, double[]... data) 
	{
		// Example: 5 panels give widthCount round(2.24) = 2 and heightCount ceil(5 / 2) = 3, so at
		// 800x500 each panel is 400x166, and the last row holds one panel.
		int numCharts = Math.min(pointData.length, data.length);
		BufferedImage[] bi = new BufferedImage[numCharts];
		int widthCount = (int)Math.round(Math.sqrt(numCharts));
		int heightCount = (int)Math.ceil((double)numCharts / widthCount);
		int subWidth = width / widthCount;
		int subHeight = height / heightCount;
		
		for (int i = 0; i < numCharts; ++i) { 
			// The point series and the data series share label i, so both legend entries read the
			// same.
			String[] dataLabel = dataLabels == null ? null : new String[] { dataLabels[i], dataLabels[i] };
			JFreeChart chart = createHistogram(title, xAxis, yAxis, 
					dataLabel, new double[][] { new double[] { pointData[i] }, data[i] });
			bi[i] = chart.createBufferedImage(subWidth, subHeight);
		}
		
		writeChart(fileName, bi);
	}

	
	
	public static void writeStitchedHistogram(String fileName, String[] dataLabels, double[]... data) {
				writeStitchedHistogram(fileName, "", "", "", defaultWidth, defaultHeight, dataLabels, data);
	}

	
	
	/**
	 * First builds one histogram from all arrays only to read the axis ranges it computes. It then
	 * renders each array alone with those ranges fixed, so all panels share scales and can be
	 * compared.
	 */
	public static void writeStitchedHistogram(String fileName, String title, String xAxis, String yAxis, 
			int width, int height, String[] dataLabels, 
			double[]... data) 
	{
		// With no arrays, widthCount is 0 and the division below throws ArithmeticException.
		int numCharts = data.length;
		BufferedImage[] bi = new BufferedImage[numCharts];
		int widthCount = (int)Math.round(Math.sqrt(numCharts));
		int heightCount = (int)Math.ceil((double)numCharts / widthCount);
		int subWidth = width / widthCount;
		int subHeight = height / heightCount;
		
		JFreeChart chart = createHistogram(title, xAxis, yAxis, dataLabels, data);
		Range xRange = chart.getXYPlot().getDomainAxis().getRange();
		Range yRange = chart.getXYPlot().getRangeAxis().getRange();
		
		for (int i = 0; i < numCharts; ++i) { 
			String[] dataLabel = dataLabels == null ? null : new String[] { dataLabels[i] };
			// Each array still gets the fixed bin count over its own minimum and maximum, so bar
			// widths differ between panels even though the axes match.
			chart = createHistogram(title, xAxis, yAxis, dataLabel, new double[][] { data[i] });
			chart.getXYPlot().getDomainAxis().setRange(xRange);
			chart.getXYPlot().getRangeAxis().setRange(yRange);
			bi[i] = chart.createBufferedImage(subWidth, subHeight);
		}
		
		writeChart(fileName, bi);
	}

	
	
	/**
	 * Has no labels or axis text and uses the default size.
	 */
	public static void writeHistogram(String fileName, double min, double max, int numBins, double[]... data) {
		JFreeChart chart = createHistogramChart("", "", "", null, min, max, numBins, data);
		writeChart(fileName, chart, defaultWidth, defaultHeight);
	}

	
	
	/**
	 * Every series uses numBins equal bins from min to max, so bars line up across series; the
	 * legend shows only when labels are given.
	 */
	public static JFreeChart createHistogramChart(String title, String xAxis, String yAxis, 
			String[] dataLabels, double min, double max, int numBins, 
			double[]... data) {
		
		IntervalXYDataset dataset = createHistogramDataset(dataLabels, min, max, numBins, data);
		JFreeChart chart = ChartFactory.createHistogram(title, xAxis, yAxis, dataset, 
				PlotOrientation.VERTICAL, dataLabels != null, false, false);
		
		return chart;
	}
	
	
	
	public static void writeHistogram(String fileName, String title, String xAxis, String yAxis, 
			int width, int height, String[] dataLabels, int numBins, double[]... data) 
	{
		BufferedImage chartImage = createHistogramImage(title, xAxis, yAxis, width, height, dataLabels, numBins, data);
		writeChart(fileName, chartImage);
	}
	
	
	
	public static BufferedImage createHistogramImage(String title, String xAxis, String yAxis, 
			int width, int height, String[] dataLabels, 
			double[]... data) 
	{
		JFreeChart chart = createHistogram(title, xAxis, yAxis, dataLabels, data);
		BufferedImage image = chart.createBufferedImage(width, height);
		return image;
	}
	
	
	
	public static BufferedImage createHistogramImage(String title, String xAxis, String yAxis, 
			int width, int height, String[] dataLabels, int numBins, 
			double[]... data) 
	{
		JFreeChart chart = createHistogram(title, xAxis, yAxis, dataLabels, numBins, data);
		BufferedImage image = chart.createBufferedImage(width, height);
		return image;
	}
	
	
	
	/**
	 * The dataset is built before the axis labels are parsed, and any parsed ranges are applied
	 * after the chart is created.
	 */
	public static JFreeChart createHistogram(String title, String xAxis, String yAxis, 
			String[] dataLabels, 
			double[]... data) 
	{
		IntervalXYDataset dataset = createHistogramDataset(dataLabels, data);
		
		double[] xRange = null;
		double[] yRange = null;
		
		if (xAxis.contains("#R[")) xAxis = parseRangeInfo(xAxis, xRange = new double[2]);
		if (yAxis.contains("#R[")) yAxis = parseRangeInfo(yAxis, yRange = new double[2]);

		JFreeChart chart = ChartFactory.createHistogram(title, xAxis, yAxis, dataset, 
				PlotOrientation.VERTICAL, dataLabels != null, false, false);
		
		if (xRange != null) chart.getXYPlot().getDomainAxis().setRange(xRange[0], xRange[1]);
		if (yRange != null) chart.getXYPlot().getRangeAxis().setRange(yRange[0], yRange[1]);
		
		return chart;
	}

	
	
	/**
	 * Bins each series into numBins bins over its own minimum and maximum; unlike the overload
	 * without numBins, axis labels are not scanned for range directives.
	 */
	public static JFreeChart createHistogram(String title, String xAxis, String yAxis, 
			String[] dataLabels, int numBins, 
			double[]... data) 
	{
		IntervalXYDataset dataset = createHistogramDataset(dataLabels, numBins, data);
		JFreeChart chart = ChartFactory.createHistogram(title, xAxis, yAxis, dataset, 
				PlotOrientation.VERTICAL, dataLabels != null, false, false);
		
		return chart;
	}

	
	
	/**
	 * categories[j] names the x position of the j-th value in every array, and each array becomes
	 * one line keyed by its label or index.
	 */
	public static void writeCategory(String fileName, String[] dataLabels, String[] categories, double[]... data) {
		
		writeCategory(fileName, "", "", "", defaultWidth, defaultHeight, dataLabels, categories, data);
	}
	
	
	
	public static void writeCategory(String fileName, String title, String[] dataLabels, String[] categories, double[]... data) {
		writeCategory(fileName, title, "", "", defaultWidth, defaultHeight, dataLabels, categories, data);
	}
	
	
	
	public static void writeCategory(String fileName, String title, String xAxis, String yAxis, 
			String[] dataLabels, String[] categories, double[]... data) 
	{
		writeCategory(fileName, title, xAxis, yAxis, 
				defaultWidth, defaultHeight, 
				dataLabels, categories, data);
	}

	
	
	public static void writeCategory(String fileName, 
			String title, String xAxis, String yAxis, 
			int width, int height,
			String[] dataLabels, String[] categories, double[]... data) 
	{
		JFreeChart chart = createCategory(title, xAxis, yAxis, dataLabels, categories, data);
		writeChart(fileName, chart, width, height);
	}
	
	
	
	/**
	 * Only the y-axis label takes a range directive; the x axis is a category axis and its label
	 * is used as given.
	 */
	public static JFreeChart createCategory(String title, String xAxis, String yAxis, 
			String[] dataLabels, String[] categories, double[]... data) 
	{
		CategoryDataset dataset = createCategoryDataset(dataLabels, categories, data);
		
		double[] yRange = null;
		if (yAxis.contains("#R[")) yAxis = parseRangeInfo(yAxis, yRange = new double[2]);

		JFreeChart chart = ChartFactory.createLineChart(title, xAxis, yAxis, dataset, PlotOrientation.VERTICAL, dataLabels != null, false, false);
		if (yRange != null) chart.getCategoryPlot().getRangeAxis().setRange(yRange[0], yRange[1]);

		return chart;
	}

	
	
	/**
	 * Renders at the requested size and then saves the result as a single image.
	 */
	public static void writeChart(String fileName, JFreeChart chart, int width, int height) {
		BufferedImage image = chart.createBufferedImage(width, height);
		
		writeChart(fileName, image);
	}
	
	
	
	/**
	 * A single image is saved as it is. Several images are tiled row by row, left to right, into a
	 * grid round(sqrt(n)) wide and ceil(n / width) tall, where each cell is the size of the first
	 * image. Every image must be at least that size, since getRGB reads that many pixels from each
	 * one. Cells past the last image keep the new image's initial zero pixels, and with no images
	 * chartImage[0] throws.
	 */
	public static void writeChart(String fileName, BufferedImage... chartImage) {
		
		BufferedImage image = null;
		int numCharts = chartImage.length;
		if (numCharts == 1) {
			image = chartImage[0];
		} else {
			int subWidth = chartImage[0].getWidth();
			int subHeight = chartImage[0].getHeight();
			int widthCount = (int)Math.round(Math.sqrt(numCharts));
			int heightCount = (int)Math.ceil((double)numCharts / widthCount);
			int width = subWidth * widthCount;
			int height = subHeight * heightCount;

			image = new BufferedImage(width, height, chartImage[0].getType());

			// One buffer of subWidth * subHeight pixels is reused for every cell and copied with
			// scanline stride subWidth.
			int[] rgbArray = new int[subWidth * subHeight];
			int x;
			int y = 0;
			int chartIdx = 0;
			for (int i = 0; i < heightCount; ++i) {
				x = 0;
				// chartIdx < numCharts ends the last row early when the images do not fill the
				// grid; for example, 5 images in a 2x3 grid leave one image in the last row.
				for (int j = 0; j < widthCount && chartIdx < numCharts; ++j, ++chartIdx) {
					chartImage[chartIdx].getRGB(0, 0, subWidth, subHeight, rgbArray, 0, subWidth);
					image.setRGB(x, y, subWidth, subHeight, rgbArray, 0, subWidth);
					x += subWidth;
				}

				y += subHeight;
			}
		}
		
		// A file name without a '.' uses the whole name as the format name; ImageIO.write then
		// finds no writer and returns false without writing or throwing.
		try {
			// the image format is taken from the file extension
			ImageIO.write(image, fileName.substring(fileName.lastIndexOf('.') + 1), new File(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * dts is shared by all series: value j of every array is placed at dts[j], truncated to its
	 * minute in GMT, so dts must be at least as long as the longest array. JFreeChart's TimeSeries
	 * rejects a second value for the same minute, so two dates within one minute make the add
	 * fail.
	 */
	private static XYDataset createTimeSeriesCollection(String[] dataLabels, DateTime[] dts, double[]... data) {
		TimeSeriesCollection xyDataset = new TimeSeriesCollection();
		for (int i = 0, iStop = data.length; i < iStop; ++i) {
			TimeSeries series = new TimeSeries(dataLabels[i], Minute.class);
			for (int j = 0, jStop = data[i].length; j < jStop; ++j) {
				// without dates the values are a minute apart from the epoch
				series.add(new Minute(dts == null ? new java.util.Date(60000L * j) : dts[j].toDate(), TimeZone.getTimeZone("GMT")), data[i][j]);
			}
			xyDataset.addSeries(series);
		}

		return xyDataset;
	}

	
	
	/**
	 * Reads each array in (x, y) pairs, so an array of odd length throws
	 * ArrayIndexOutOfBoundsException at its last element. With no labels the keys are Integer
	 * indices.
	 */
	private static XYDataset createXYSeriesCollection(String[] dataLabels, double[]... data) {
		XYSeriesCollection xyDataset = new XYSeriesCollection();
		for (int i = 0; i < data.length; ++i) {
			// An XYSeries made with only a key keeps its points sorted by x, so line charts
			// connect points in x order, not array order.
			XYSeries series = new XYSeries(dataLabels == null ? i : dataLabels[i]);
			for (int j = 0; j < data[i].length; j += 2) series.add(data[i][j], data[i][j+1]);
			xyDataset.addSeries(series);
		}

		return xyDataset;
	}

	
	
	/**
	 * indices[i] is the exclusive end offset of series i in the flat data array, counted in
	 * elements. j carries over from one series to the next, so the offsets must rise. Example:
	 * indices {4, 10} gives series 0 the points (d0,d1),(d2,d3) and series 1 three points from d4
	 * to d9.
	 */
	private static XYDataset createXYSeriesCollection(String[] dataLabels, int[] indices, double[] data) {
		XYSeriesCollection xyDataset = new XYSeriesCollection();
		int j = 0;
		for (int i = 0; i < indices.length; ++i) {
			XYSeries series = new XYSeries(dataLabels == null ? i : dataLabels[i]);
			while (j < indices[i]) {
				series.add(data[j], data[j+1]);
				j += 2;
			}
			
			xyDataset.addSeries(series);
		}

		return xyDataset;
	}

	
	
	/**
	 * Rows are series, keyed by label or by Integer index. Columns are Integer positions 0, 1, ...
	 * within each array, so the same column key groups values from different arrays.
	 */
	private static CategoryDataset createCategoryDataset(String[] dataLabels, double[]... data) {
		DefaultCategoryDataset catDataset = new DefaultCategoryDataset();
		for (Integer i = 0; i < data.length; ++i) {
			for (int j = 0; j < data[i].length; ++j) {
				catDataset.setValue(data[i][j], dataLabels == null ? i : dataLabels[i], new Integer(j));
			}
		}
		
		return catDataset;
	}
	
	
	
	/**
	 * Uses the same cumulative end offsets as the flat XY overload, but with one value per
	 * element, and the column counter k restarts at 0 for each series.
	 */
	private static CategoryDataset createCategoryDataset(String[] dataLabels, int[] indices, double[] data) {
		DefaultCategoryDataset catDataset = new DefaultCategoryDataset();
		for (Integer i = 0, j = 0; i < indices.length; ++i) {
			for (int k = 0; j < indices[i]; j++, k++) {
				catDataset.setValue(data[j], dataLabels == null ? i : dataLabels[i], new Integer(k));
			}
		}
		
		return catDataset;
	}
	
	
	
	/**
	 * categories[j] is the column of value j in every row, so categories must be at least as long
	 * as the longest array; a repeated category name makes the later value overwrite the earlier
	 * one in that row.
	 */
	private static CategoryDataset createCategoryDataset(String[] dataLabels, String[] categories, double[][] data) {
		
		DefaultCategoryDataset catDataset = new DefaultCategoryDataset();
		for (Integer i = 0; i < data.length; ++i) {
			for (int j = 0; j < data[i].length; ++j) {
				catDataset.setValue(data[i][j], dataLabels == null ? i : dataLabels[i], categories[j]);
			}
		}
		
		return catDataset;
	}

	
	
	/** 
	 * Creates a histogram dataset; the computed bin width is overridden so each series gets 100 bins.
	 */
	private static HistogramDataset createHistogramDataset(String[] dataLabels, double[]... data) {

		double c = 2;
		HistogramDataset dataset = new HistogramDataset();
		for (int i = 0; i < data.length; ++i) {
			// A null array adds no series. With no labels the later series keep their original
			// index as key; for example, arrays {a, null, b} give keys 0 and 2.
			if (data[i] == null) continue;
			
			double spread = StatUtils.percentile(data[i], 0.75) - StatUtils.percentile(data[i], 0.25);
			if (spread == 0) {
				Median median = new Median();
				double med = median.evaluate(data[i]);
				double[] absDif = new double[data[i].length];
				for (int j = 0, end = data[i].length; j < end; ++j) {
					absDif[j] = Math.abs(med - data[i][j]);
				}
				
				spread = median.evaluate(absDif);
			}
			
			if (spread == 0) {
				spread = new Variance().evaluate(data[i]);
			}
			
			double h = c * spread / Math.pow(data[i].length, 1./3);
			double range = StatUtils.max(data[i]) - StatUtils.min(data[i]);
			if (Double.isInfinite(range)) {
				double[] tmp = new double[data[i].length];
				int idx = 0;
				for (int j = 0; j < data[i].length && idx < tmp.length; ++j) {
					if (!Double.isInfinite(data[i][j])) {
						tmp[idx++] = data[i][j];
					}
				}
				
				tmp = Arrays.copyOf(tmp, idx);
				h = c * spread / Math.pow(idx, 1./3);
				range = StatUtils.max(tmp) - StatUtils.min(tmp);
			}

			if (range == 0) {
				h = 1;
				range = 1;
			}
			
			if (Double.isInfinite(h) || Double.isNaN(h)) {
				h = 1;
			}

			range = 100;
			h = 1;
			// HistogramDataset spreads these bins over the series' own minimum and maximum, so the
			// same bin count still means different bin widths across series.
			dataset.addSeries(dataLabels == null ? i : dataLabels[i], data[i], (int)Math.ceil(range / h));
		}

		return dataset;
	}



	/**
	 * Each series is binned into numBins bins between its own smallest and largest value.
	 */
	private static HistogramDataset createHistogramDataset(String[] dataLabels, int numBins, double[]... data) {
		HistogramDataset dataset = new HistogramDataset();
		for (int i = 0; i < data.length; ++i) {
			dataset.addSeries(dataLabels == null ? i : dataLabels[i], data[i], numBins);
		}

		return dataset;
	}
	
	
	
	private static HistogramDataset createHistogramDataset(String[] dataLabels, double min, double max, int numBins,
			double[]... data) {

		HistogramDataset dataset = new HistogramDataset();
		for (int i = 0; i < data.length; ++i) {
			dataset.addSeries(dataLabels == null ? i : dataLabels[i], data[i], numBins, min, max);
		}

		return dataset;
	}

	
	
	/**
	 * Creates a histogram dataset in bin form.
	 * 
	 * @return Returns null, if the binBounds array doesn't have a least 2 elements.
	 */
	private static IntervalXYDataset createHistogramDataset(double[] binBounds, double... data) {

		if (binBounds == null || binBounds.length < 2) return null;
		SimpleHistogramDataset dataset = new SimpleHistogramDataset(1);

		for (int i = 1; i < binBounds.length; i++) {
			dataset.addBin(new SimpleHistogramBin(binBounds[i-1], binBounds[i], true, false));
		}

		dataset.addObservations(data);
		return dataset;
	}

	
	
	/**
	 * Scans every map's keys first to find one overall minimum and maximum, so all series are
	 * binned on the same edges. Example: maps with keys {1, 4} and {2, 9} both use min 1 and max
	 * 9.
	 */
	@SuppressWarnings("rawtypes")
	private static <T extends Number> IntervalXYDataset createHistogramDataset(String[] dataLabels, int numBins,
			HashMap<Double,T>... data) 
	{
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		
		for (HashMap<Double,T> oneData : data) for (Double key : oneData.keySet()) {
			if (min > key) min = key;
			if (max < key) max = key;
		}

		// The subclass is needed because HistogramDataset's own addSeries takes only arrays of raw
		// values, not value-to-count maps.
		TmpHistogramDataset dataset = new TmpHistogramDataset();
		for (int i = 0; i < data.length; ++i) {
			Comparable key = dataLabels == null ? i : dataLabels[i];
			dataset.addSeries(key, data[i], numBins, min, max);
		}

		return dataset;
	}
	
	
	
	/**
	 * HistogramDataset subclass whose addSeries bins value-to-count maps. It builds the same kind
	 * of per-series map that HistogramDataset keeps internally and adds it to the superclass's
	 * private series list, so the inherited getters can read it.
	 */
	static class TmpHistogramDataset extends HistogramDataset {
		
        @SuppressWarnings("unchecked")
		public <T extends Number> void addSeries(Comparable key, HashMap<Double,T> values, int bins, 
        		double minimum, double maximum) {

        	if (key == null) {
        		throw new IllegalArgumentException("Null 'key' argument.");
        	}

        	if (values == null) {
        		throw new IllegalArgumentException("Null 'values' argument.");
        	}

        	if (bins < 1) {
        		throw new IllegalArgumentException("The 'bins' value must be at least 1.");
        	}

        	// Bins are equal slices of [minimum, maximum], and the last bin ends exactly at
        	// maximum, so floating-point error in the summed widths cannot leave the top value
        	// outside. Example: 0 to 10 in 4 bins gives edges 0, 2.5, 5, 7.5 and 10.
        	double binWidth = (maximum - minimum) / bins;
        	double lower = minimum;
        	List<HistogramBin> binList = new ArrayList<HistogramBin>(bins);
        	for (int i = 0; i < bins; i++) {
        		HistogramBin bin;
        		if (i == bins - 1) {
        			bin = new HistogramBin(lower, maximum);
        		}
        		else {
        			double upper = minimum + (i + 1) * binWidth;
        			bin = new HistogramBin(lower, upper);
        			lower = upper;
        		}

        		binList.add(bin);
        	}

        	int totalCount = 0;
        	for (Double valueKey : values.keySet()) {

        		// Counts are rounded to whole numbers, so 2.6 adds 3; a count that rounds to 0 or
        		// below adds nothing to the bin but still changes the total.
        		int count = (int)Math.round(values.get(valueKey).doubleValue());
        		double value = valueKey;
        		totalCount += count;
        		int binIndex = bins - 1; // if value == maximum, it goes in the last bin...
        		if (value < maximum) {
        			// Example: minimum 0, maximum 10 and 4 bins put value 6 at fraction 0.6, in
        			// bin 2 (5 to 7.5). Values below minimum are clamped into bin 0. When minimum
        			// equals maximum, every value is at least maximum and goes straight to the
        			// last bin without this division.
        			double fraction = (value - minimum) / (maximum - minimum);
        			if (fraction < 0.0) {
        				fraction = 0.0;
        			}

        			binIndex = (int)(fraction * bins);
        			if (binIndex >= bins) {
        				binIndex = bins - 1;
        			}
        		}

        		HistogramBin bin = binList.get(binIndex);
        		for (int i = 0; i < count; ++i) bin.incrementCount();
        	}

        	// These keys must match the names HistogramDataset reads from its series maps;
        	// 'values.length' holds the summed counts and is used by the inherited code as the
        	// series total.
        	Map<String,Object> map = new HashMap<String,Object>();
        	map.put("key", key);
        	map.put("bins", binList);
        	map.put("values.length", new Integer(totalCount));
        	map.put("bin width", new Double(binWidth));

        	// the series list of HistogramDataset is private, so it is reached by reflection
        	try {
        		// getSuperclass returns HistogramDataset only while this class is its direct
        		// subclass; from a further subclass the lookup of 'list' would search the wrong
        		// class.
        		Class<?> histDatasetClass = this.getClass().getSuperclass();
        		Field field = histDatasetClass.getDeclaredField("list");
        		field.setAccessible(true);
        		List list = (List)field.get(this);
        		list.add(map);
        		field.setAccessible(false);
        	} catch (SecurityException e) {
        		e.printStackTrace();
        	} catch (NoSuchFieldException e) {
        		e.printStackTrace();
        	} catch (IllegalArgumentException e) {
        		e.printStackTrace();
        	} catch (IllegalAccessException e) {
        		e.printStackTrace();
        	}
        }
	}
	
	
	
	/**
	 * Labels of the form 'series;category' are split into row and column keys, but only when every
	 * label contains ';'. Otherwise all boxes go into one row, "Series 1", keyed by label or
	 * index. Example: "Before;Site A" and "After;Site A" give two boxes in column "Site A", one
	 * per series, plus a legend.
	 */
	private static BoxAndWhiskerCategoryDataset createBWCategoryDataset(String[] dataLabels, 
			double[]... data) 
	{
		boolean hasSeries = false;
		if (dataLabels != null && dataLabels[0].contains(";")) {
			boolean inAll = true;
			for (int i = 1; i < data.length; ++i) {
				if (!dataLabels[i].contains(";")) {
					inAll = false;
					break;
				}
			}
			if (inAll) hasSeries = true;
		}
		
		DefaultBoxAndWhiskerCategoryDataset dataset = new DefaultBoxAndWhiskerCategoryDataset();
		for (int i = 0; i < data.length; ++i) {
			List<Double> list = new ArrayList<Double>(data[i].length);
			for (int j = 0; j < data[i].length; ++j) {
				double value = data[i][j];
				// Infinite and NaN values are dropped before the box statistics are computed, and
				// an array with no finite value adds no box at all, so its category does not
				// appear.
				if (!Double.isInfinite(value) && !Double.isNaN(value)) {
					list.add(value);
				}
			}
			
			if (list.size() > 0) {
				if (hasSeries) {
					String[] strings = dataLabels[i].split(";"); 
					// Only the first two ';'-separated parts are used as row and column keys.
					dataset.add(list, strings[0], strings[1]);
				} else {
					dataset.add(list, "Series 1", dataLabels == null ? i : dataLabels[i]);
				}
			}
		}
		
		return dataset;
	}

	
	
	/**
	 * Each array is read in groups of four values, x, y, y-low and y-high, and a trailing group
	 * shorter than four is dropped; for example, 10 values give 2 points.
	 */
	private static IntervalXYDataset createIntervalYDataset(String[] dataLabels, double[]... data) {
		
		YIntervalSeriesCollection dataset = new YIntervalSeriesCollection();
		for (int i = 0; i < data.length; ++i) {
			int numPoints = data[i].length / 4;
			YIntervalSeries s = 
				new YIntervalSeries(dataLabels == null ? i : dataLabels[i]);
			int idx = 0;
			for (int j = 0; j < numPoints; ++j) {
				s.add(data[i][idx], data[i][idx+1], data[i][idx+2], data[i][idx+3]);
				idx += 4;
			}
			dataset.addSeries(s);
		}
		
		return dataset;
	}
	
}
