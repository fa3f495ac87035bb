/*
 * Tests TrafficOnAirway: its main reads runs stored in the database and FADDS files written at the
 * folder it reads, then writes one image per weekday and hour. A second test feeds weights on a
 * single airway segment straight into drawAirwaysWeights to show that smoothing reaches only
 * nearby segments. pixel() maps a lat/lon to any image drawn on the HRRR grid, whatever its scale,
 * and blankWestOf() checks that columns are empty.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TrafficOnAirway's main on runs in PostgreSQL and small FADDS files at the
 * paths it reads; the smoothing of segment weights along an airway.
 */
class TrafficOnAirwayTest {

	/**
	 * The folder the main writes traffic-DD-HH.png into.
	 */
	static final String OUT = "/mnt/user/analyst/tmp/insite/";

	@Test
	void mainDrawsTheTrafficOfEachWeekdayAndHour() throws SQLException, IOException {
		RouteDb db = Servers.reachable(new RouteDb());
		// The main reads FADDS from this fixed archive folder, so the files go there and are
		// deleted in the finally block.
		List<Path> files = new ArrayList<>(Servers.writeFadds("/mnt/share/data/fadds/archive/Jun272013-Aug222013/"));
		Files.createDirectories(Path.of(OUT));
		// This id range is kept apart from those of RouteDbTest (0 to 99) and TrafficDbTest (200
		// to 299), so their cleanups never touch these rows.
		String[] delete = { "DELETE FROM airway_runs WHERE flight_id BETWEEN 700000400 AND 700000599",
				"DELETE FROM star_dp_runs WHERE flight_id BETWEEN 700000400 AND 700000599" };
		try {
			for (String sql : delete) {
				db.update(sql);
			}
			// five flights along J1 and out of KZZA on each Thursday 14Z from May to September 2013
			int flight = 700000400;
			// Thursdays from May 2 to September 26: 22 weeks of 5 flights, ids 700000400 to
			// 700000509.
			for (DateTime dt = DateTimeFactory.newInstance("2013-05-02 14:10"); dt.getMonthOfYear() < 10; dt = dt
					.plusWeeks(1)) {
				for (int i = 0; i < 5; i++, flight++) {
					// Each run covers J1 from its first fix (index 0) to its last (index 8).
					db.add(flight, dt, dt.plusMinutes(40), "J1", new double[] { 0, Servers.FIXES.length - 1 });
					db.add(flight, dt, "KZZA", "TSTAA");
				}
			}
			TrafficOnAirway.main(new String[0]);

			// Day 04 is Thursday in Joda's numbering, where Monday is 1; no run falls in hour 15.
			BufferedImage thu14 = ImageIO.read(new File(OUT + "traffic-04-14.png"));
			BufferedImage thu15 = ImageIO.read(new File(OUT + "traffic-04-15.png"));
			// lon(4) + 1 is 94W on J1; lon(-1) + 1.25 is 106.25W, halfway from KZZA at 107.5W to
			// TSTAA at 105W.
			assertTrue(Servers.drawnNear(thu14, pixel(thu14, Servers.LAT, Servers.lon(4) + 1)));
			assertTrue(Servers.drawnNear(thu14, pixel(thu14, Servers.LAT, Servers.lon(-1) + 1.25)));
			assertTrue(blankWestOf(thu15, thu15.getWidth()));
		} finally {
			for (String sql : delete) {
				db.update(sql);
			}
			Servers.delete(files);
			// Removes every image the main could have written, all 7 days by 24 hours.
			for (int dow = 1; dow <= 7; dow++) {
				for (int hod = 0; hod < 24; hod++) {
					Files.deleteIfExists(Path.of(String.format(OUT + "traffic-%02d-%02d.png", dow, hod)));
				}
			}
		}
	}

	@Test
	void smoothingMixesOnlyNeighbouringSegments(@TempDir Path dir) throws IOException {
		List<Fna> fixes = new ArrayList<>();
		for (int i = 0; i < Servers.FIXES.length; i++) {
			fixes.add(new Fna(Servers.FIXES[i], Servers.LAT, Servers.lon(i)));
		}
		// The static map is set directly, with no FADDS files; 80 nm pieces of J1's 20 degrees at
		// 38N, about 946 nm, give 12 segments.
		TrafficOnAirway.airwayMap = new HashMap<>();
		TrafficOnAirway.airwayMap.put("J1", new Airway("J1", fixes));
		Airway.partitionAirwaysNm(TrafficOnAirway.airwayMap, 80);
		int numSegs = TrafficOnAirway.airwayMap.get("J1").getNumSegments();
		assertTrue(numSegs > 10);
		// traffic only on the last but one segment, J1-10 of J1-0...J1-11
		HashMap<String, double[]> dataMap = new HashMap<>();
		for (int i = 0; i < numSegs; i++) {
			// Weight 30 on the last but one segment, near the east end; every other segment gets
			// 0.
			dataMap.put("J1-" + i, new double[] { i == numSegs - 2 ? 30 : 0 });
		}
		String file = dir.resolve("traffic.png").toString();
		TrafficOnAirway.drawAirwaysWeights(dataMap, null, file);

		BufferedImage image = ImageIO.read(new File(file));
		// Everything west of TSTAE at 95W stays empty, so the weight has not spread past nearby
		// segments.
		assertTrue(blankWestOf(image, (int) pixel(image, Servers.LAT, Servers.lon(4))[0]));
		assertFalse(blankWestOf(image, image.getWidth()));
	}

	/**
	 * True when every pixel in columns 0 to width - 1 has the colour of the top-left corner.
	 */
	private static boolean blankWestOf(BufferedImage image, int width) {
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getRGB(x, y) != image.getRGB(0, 0)) {
					return false;
				}
			}
		}
		return true;
	}

	// the pixel of a point in an image on HRRR's grid, whatever its scale
	private static double[] pixel(BufferedImage image, double lat, double lon) {
		Projection hrrr = Projection.newHrrrInstance();
		double[] xy = hrrr.mapLatLon(new double[] { lat, lon });
		// Scales HRRR grid coordinates to the image's size and flips y, since image rows count
		// down from the top.
		return new double[] { xy[0] * image.getWidth() / hrrr.getIntendedWidth(),
				(1 - xy[1] / hrrr.getIntendedHeight()) * image.getHeight() };
	}
}
