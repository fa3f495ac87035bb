/*
 * Tests TrafficDb against a live server, skipping when none answers, and TrafficDraw's images of
 * the stored runs. Each test uses flight ids 700000200 to 700000299, deleted before and after it.
 * The first test stores airway and STAR/DP runs and reads them back by weekday and hour. The
 * second stores one of each, draws them and checks for drawn pixels on the airway and on the leg.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * TrafficDb on MariaDB (flight ids 7000002xx, removed before and after) and
 * the traffic image TrafficDraw makes from its runs.
 */
class TrafficDbTest {

	static TrafficDb db;
	/**
	 * A Thursday at 14:10, so its runs count for Thu at hour 14.
	 */
	static final DateTime THU = DateTimeFactory.newInstance("2012-03-01 14:10");

	@BeforeAll
	static void connect() throws SQLException {
		db = Servers.reachable(new TrafficDb());
	}

	@BeforeEach
	@AfterEach
	void clean() throws SQLException {
		db.update("DELETE FROM airway_runs WHERE flight_id BETWEEN 700000200 AND 700000299");
		db.update("DELETE FROM star_dp_runs WHERE flight_id BETWEEN 700000200 AND 700000299");
	}

	@Test
	void storesRunsAndCountsThemByWeekdayAndHour() {
		db.add(700000201, THU, THU.plusMinutes(20), "J9", new double[] { 0, 1 });
		// One run an hour later (Thu 15) and one a day later (Fri 14), both on J9, which must land
		// in different buckets.
		db.add(700000202, List.of(THU.plusHours(1), THU.plusDays(1)),
				List.of(THU.plusHours(1).plusMinutes(20), THU.plusDays(1).plusMinutes(20)), List.of("J9", "J9"),
				List.of(new double[] { 1, 2 }, new double[] { 2, 3 }));
		db.add(700000201, THU, "KZQA", "ZQF1");

		assertArrayEquals(new double[] { 0, 1 }, db.getRuns("Thu", 14).get("J9").get(0));
		assertEquals(1, db.getRuns("Thu", 14).get("J9").size());
		assertArrayEquals(new double[] { 2, 3 }, db.getRuns("Fri", 14).get("J9").get(0));
		// With no weekday or hour, all three J9 runs come back.
		assertEquals(3, db.getRuns().get("J9").size());
		assertTrue(db.getStarDpSegments().stream().anyMatch(s -> s[0].equals("KZQA") && s[1].equals("ZQF1")));
	}

	@Test
	void drawsTheRunsOnTheAirwaysAndTheStarDpLegs() throws IOException {
		HashMap<String, Fna> fnaMap = new HashMap<>();
		List<Fna> fixes = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			fixes.add(new Fna(Servers.FIXES[i], Servers.LAT, Servers.lon(i)));
			fnaMap.put(Servers.FIXES[i], fixes.get(i));
		}
		// The airport lies two degrees south of TSTAA, so the leg runs due north.
		fnaMap.put("KZZA", new Fna("KZZA", Servers.LAT - 2, Servers.lon(0)));
		HashMap<String, Airway> airwayMap = new HashMap<>();
		airwayMap.put("J9", new Airway("J9", fixes));
		Projection proj = Projection.newCiwsInstance(6.0);
		proj.flip();
		// One J9 run over fix points 0 to 2, and one leg from KZZA to TSTAA.
		db.add(700000201, THU, THU.plusMinutes(20), "J9", new double[] { 0, 2 });
		db.add(700000201, THU, "KZZA", "TSTAA");

		// TrafficDraw writes to this fixed folder, so the test must create it and delete the
		// images itself.
		String dir = "/mnt/user/analyst/tmp/insite/";
		Files.createDirectories(Path.of(dir));
		List<Path> images = List.of(Path.of(dir, "awyRuns.png"), Path.of(dir, "awyRunsGrey.png"));
		try {
			TrafficDraw.draw(fnaMap, Utility.projectLatLon(Airway.getLatLons(airwayMap), proj), proj);
			BufferedImage image = ImageIO.read(images.get(1).toFile());
			// on J9 between TSTAA and TSTAB, and halfway down the leg from KZZA to TSTAA
			assertTrue(Servers.drawnNear(image, proj.mapLatLon(new double[] { Servers.LAT, Servers.lon(1) - 1 })));
			assertTrue(Servers.drawnNear(image, proj.mapLatLon(new double[] { Servers.LAT - 1, Servers.lon(0) })));
			assertTrue(new File(images.get(0).toString()).length() > 0);
		} finally {
			// Runs even when an assertion fails, so no image is left behind.
			Servers.delete(images);
		}
	}
}
