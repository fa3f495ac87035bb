/*
 * Checks that drawing airway weights with no data and no second map still writes an image about
 * half the size of the HRRR grid, 1799 by 1059 pixels.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The grid TrafficOnAirway draws on: HRRR's at half its scale (6 km).
 */
class TrafficOnAirwayScaleTest {

	@Test
	void trafficIsDrawnAtHalfHrrrScale(@TempDir Path dir) throws IOException {
		String file = dir.resolve("traffic.png").toString();
		TrafficOnAirway.drawAirwaysWeights(null, null, file);

		BufferedImage image = ImageIO.read(new File(file));
		// 1799 / 2 is 899.5, so either rounding passes within 1.
		assertEquals(1799 / 2.0, image.getWidth(), 1);
		assertEquals(1059 / 2.0, image.getHeight(), 1);
	}
}
