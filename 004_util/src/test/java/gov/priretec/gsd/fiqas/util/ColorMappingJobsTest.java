/*
 * Checks the colour mappings that turn values into ARGB ints: linear blends between two end
 * colours, a rainbow through several stops, set lookup of exact values, two fixed scales, and a
 * threshold. It then draws a grid through a linear mapping into a PNG and checks that each pixel
 * holds the mapped colour of its cell, and that a boolean grid is drawn in white and black.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gov.priretec.gsd.fiqas.util.image.BinaryColorMapping;
import gov.priretec.gsd.fiqas.util.image.ColorMapping;
import gov.priretec.gsd.fiqas.util.image.EtColorMapping;
import gov.priretec.gsd.fiqas.util.image.GridDrawlerer;
import gov.priretec.gsd.fiqas.util.image.JetColorMapping;
import gov.priretec.gsd.fiqas.util.image.LinearColorMapping;
import gov.priretec.gsd.fiqas.util.image.RainbowColorMapping;
import gov.priretec.gsd.fiqas.util.image.SetColorMapping;

class ColorMappingJobsTest {

	@TempDir
	Path tmp;

	@Test
	void linearMappingBlendsBetweenItsEndColours() {
		// Values 0 to 10 run from black to white.
		LinearColorMapping cm = new LinearColorMapping(new double[] {0, 10}, Color.black, Color.white);
		// The value -1 is given its own fill colour, which takes priority over the blend.
		cm.setFill(-1.0, Color.red);
		assertEquals(Color.black.getRGB(), cm.getRGB(0.0));
		assertEquals(Color.white.getRGB(), cm.getRGB(10.0));
		assertEquals(Color.red.getRGB(), cm.getRGB(-1.0));
		// Halfway, at 5, each channel is about 128 of 255, red and blue are equal (a grey), and
		// alpha stays fully opaque.
		Color mid = new Color(cm.getRGB(5.0), true);
		assertEquals(128, mid.getRed(), 1);
		assertEquals(mid.getRed(), mid.getBlue());
		assertEquals(255, mid.getAlpha());
	}

	@Test
	void siblingMappings() {
		// One colour for each of the stops 0, 1 and 2.
		RainbowColorMapping rainbow = new RainbowColorMapping(new double[] {0, 1, 2},
				new Color[] {Color.red, Color.green, Color.blue});
		assertEquals(Color.red.getRGB(), rainbow.getRGB(0.0));
		assertEquals(Color.blue.getRGB(), rainbow.getRGB(2.0));
		// At 1.5, between green and blue, red stays 0 and blue is about halfway, near 128.
		Color between = new Color(rainbow.getRGB(1.5));
		assertEquals(0, between.getRed());
		assertEquals(128, between.getBlue(), 1);

		// Values 1 and 2 map to these two ARGB colours.
		SetColorMapping set = new SetColorMapping(new int[] {1, 2}, new int[] {0xff0000ff, 0xff00ff00});
		assertEquals(0xff00ff00, set.getRGB(2));
		// After the fill colour is set to 0, a value outside the set, here 3, maps to 0.
		set.setFillColor(0);
		assertEquals(0, set.getRGB(3));

		// These two expected colours pin the mapping's built-in scale at 12 and 70.
		EtColorMapping et = new EtColorMapping();
		assertEquals(new Color(0, 11, 255).getRGB(), et.getRGB(12.0));
		assertEquals(new Color(142, 75, 197).getRGB(), et.getRGB(70.0));

		JetColorMapping jet = new JetColorMapping();
		// Different inputs give different colours, and the same input gives the same colour on a
		// second call.
		int first = jet.getRGB(7.0);
		assertNotEquals(first, jet.getRGB(8.0));
		assertEquals(first, jet.getRGB(7.0));

		// The argument order is threshold 5, then the value returned at or above it, then the
		// value returned below it: 5.0 gives 1 and 4.9 gives 2.
		ColorMapping binary = new BinaryColorMapping.Double.Threshold(5, 1, 2);
		assertEquals(1, binary.getRGB(5.0));
		assertEquals(2, binary.getRGB(4.9));
	}

	@Test
	void gridDrawnToPng() throws Exception {
		double[][] grid = {{0, 5, 10}, {10, 5, -1}};
		// The range comes from the grid itself, so its smallest value, -1, maps to blue.
		LinearColorMapping cm = new LinearColorMapping(grid, Color.blue, Color.yellow);
		File file = tmp.resolve("grid.png").toFile();
		GridDrawlerer.write(grid, cm, file.getPath());
		BufferedImage image = ImageIO.read(file);
		// The first array index is x and the second is y, so a 2 by 3 grid makes an image 2 wide
		// and 3 tall.
		assertEquals(2, image.getWidth());
		assertEquals(3, image.getHeight());
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				assertEquals(cm.getRGB(grid[i][j]), image.getRGB(i, j));
			}
		}
		// Pixel (1, 2) is grid[1][2] = -1, the minimum, which is pure blue.
		assertEquals(Color.blue.getRGB(), image.getRGB(1, 2));

		File binary = tmp.resolve("binary.png").toFile();
		// True cells are drawn opaque white and false cells opaque black.
		GridDrawlerer.writeBinary(new boolean[][] {{true, false}}, binary.getPath());
		image = ImageIO.read(binary);
		assertEquals(0xffffffff, image.getRGB(0, 0));
		assertEquals(0xff000000, image.getRGB(0, 1));
	}
}
