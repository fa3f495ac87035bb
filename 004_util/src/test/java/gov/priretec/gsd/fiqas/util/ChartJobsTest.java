/*
 * Writes one chart of each kind through ChartTool as a PNG in a temporary folder and reads each
 * image back to check its size against ChartTool's default width and height. It also stitches two
 * read images into one and checks that the result is twice as tall, so the images are stacked one
 * above the other.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ChartTool writes each kind of chart as a PNG image of the default size (the scatter chart: UtilMainsJobsTest). */
class ChartJobsTest {

	@TempDir
	Path tmp;

	/**
	 * Reads the PNG back and checks its width against the default, passing the file name as the
	 * failure message so a bad chart is named.
	 */
	BufferedImage png(String name) throws Exception {
		BufferedImage image = ImageIO.read(tmp.resolve(name).toFile());
		assertEquals(ChartTool.defaultWidth, image.getWidth(), name);
		return image;
	}

	/**
	 * Builds the full path of a file in the temporary folder, for the writers that take a path
	 * string.
	 */
	String file(String name) {
		return tmp.resolve(name).toString();
	}

	@Test
	void chartsWrittenAsPng() throws Exception {
		// Six values given to a chart with one series named "line".
		double[] xy = {0, 1, 1, 3, 2, 2};
		ChartTool.writeXYLineChart(file("xy.png"), new String[] {"line"}, xy);
		ChartTool.writeLineChart(file("line.png"), new double[] {1, 3, 2});
		ChartTool.writeBoxAndWhiskerChart(file("box.png"), new double[] {1, 2, 3, 4, 10}, new double[] {2, 2, 3});
		ChartTool.writeHistogram(file("histogram.png"), new double[] {1, 2, 2, 3, 3, 3, 4, 9});
		ChartTool.writeCategory(file("category.png"), new String[] {"a", "b"}, new String[] {"x", "y"},
				new double[] {1, 2}, new double[] {3, 4});
		// Three hourly time stamps in UTC, so the result does not depend on the machine's time
		// zone.
		DateTime t0 = new DateTime(2020, 1, 1, 0, 0, DateTimeZone.UTC);
		ChartTool.writeTimeSeriesChart(file("time.png"), new DateTime[] {t0, t0.plusHours(1), t0.plusHours(2)},
				new double[] {5, 7, 6});
		// Width is checked inside png; height is checked here for every chart.
		for (String name : new String[] {"xy.png", "line.png", "box.png", "histogram.png", "category.png", "time.png"}) {
			assertEquals(ChartTool.defaultHeight, png(name).getHeight());
		}

		// several images are stitched into one grid of charts
		BufferedImage one = ImageIO.read(new File(file("xy.png")));
		ChartTool.writeChart(file("two.png"), one, one);
		// Two copies of the same image give twice its height, so they are placed one below the
		// other.
		assertEquals(2 * one.getHeight(), png("two.png").getHeight());
	}
}
