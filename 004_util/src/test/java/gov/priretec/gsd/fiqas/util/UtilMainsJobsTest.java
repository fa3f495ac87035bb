/*
 * Runs the main methods of several utility classes with System.out captured and checks the exact
 * lines they print, plus a chart job rendered into a JUnit temporary folder. The helper out swaps
 * System.out for an in-memory stream, runs one main with no arguments, restores the old stream,
 * and splits the trimmed text into lines. Tests share no state except the injected temporary
 * folder.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.jfree.chart.JFreeChart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gov.priretec.gsd.fiqas.util.bitpack.StoreBytes;
import gov.priretec.gsd.fiqas.util.image.BinaryColorMapping;
import gov.priretec.gsd.fiqas.util.image.region.FindNext;

/** The mains of 004_util and what they print; ChartTool's and Shapefile's use fixed paths (see ShapefileJobsTest). */
class UtilMainsJobsTest {

	/**
	 * JUnit injects a fresh temporary directory for each test; only the chart test writes into it.
	 */
	@TempDir
	Path tmp;

	/**
	 * Lets a static main that throws checked exceptions be passed to out as a method reference.
	 */
	interface Main {
		void run(String[] args) throws Exception;
	}

	/**
	 * Captures what one main prints when called with an empty argument array.
	 */
	static String[] out(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			// Restoring the old stream in finally keeps later tests printing to the console even
			// when main throws.
			main.run(new String[0]);
		} finally {
			System.setOut(old);
		}
		String s = buf.toString().trim();
		// Empty output gives a zero-length array, because splitting an empty string would give one
		// empty element; \R matches \n and \r\n alike.
		return s.isEmpty() ? new String[0] : s.split("\\R");
	}

	@Test
	void randomMains() throws Exception {
		String[] lines = out(RandomRepeat::main);
		assertEquals(20, lines.length);
		// Ten lines printed twice, with "done" as the tenth, means the second run repeats the
		// first one exactly.
		assertArrayEquals(Arrays.copyOfRange(lines, 0, 10), Arrays.copyOfRange(lines, 10, 20));
		assertEquals("done", lines[9]);
		lines = out(RandomStandIn::main);
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < 9; i++) {
			// Keeps the text after the colon and the space that follows it on each of the first
			// nine lines.
			values.append(lines[i].substring(lines[i].indexOf(':') + 2)).append(' ');
		}
		assertEquals("58 91 59 14 56 47 86 25 85 ", values.toString());
		assertEquals("done", lines[9]);
	}

	@Test
	void storeBytesMain() throws Exception {
		// The bytes are the big-endian IEEE 754 forms of 0.0f and 9.9f (0x411E6666), one after the
		// other.
		assertArrayEquals(new String[] {"Bytes : [0, 0, 0, 0, 65, 30, 102, 102]", "Floats : [0.0, 9.9]"},
				out(StoreBytes::main));
	}

	@Test
	void findNextMainScansThreeTimes() throws Exception {
		String[] lines = out(FindNext::main);
		StringBuilder all = new StringBuilder();
		for (String line : lines) {
			all.append(line.trim()).append('|');
		}
		String once = "0, 0|0, 1|2, 2|";
		// Lines are trimmed of indentation, then the three hits are expected in scan order, three
		// times over, between "start" and "done".
		assertEquals("start|" + once + once + once + "done|", all.toString());
	}

	@Test
	void binaryColorMappingMainIsEmpty() throws Exception {
		assertEquals(0, out(BinaryColorMapping::main).length);
	}

	@Test
	void chartToolMainChartToAFile() throws Exception {
		// ChartTool.test2() with the file put in a temporary folder
		JFreeChart chart = ChartTool.createScatterChart("", "", "", new String[] {"one", "two"},
				new double[] {5, 15}, new double[] {10, 12});
		// The chart and plot backgrounds get opposite gradients before the points are labelled.
		chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 500, 400, Color.blue));
		chart.getPlot().setBackgroundPaint(new GradientPaint(0, 0, Color.blue, 500, 400, Color.white));
		ChartTool.labelPointsOnPlot(chart.getXYPlot());
		File file = tmp.resolve("chartImage.png").toFile();
		ChartTool.writeChart(file.getPath(), chart, 500, 400);
		// Reading the PNG back checks that writeChart used the 500 by 400 size it was given.
		BufferedImage image = ImageIO.read(file);
		assertEquals(500, image.getWidth());
		assertEquals(400, image.getHeight());
	}
}
