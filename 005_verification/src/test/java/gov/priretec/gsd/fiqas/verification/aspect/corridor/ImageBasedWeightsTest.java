/*
 * Runs ImageBasedWeights.main against route rows inserted into the database and against small
 * FADDS and DACS files written at the fixed paths main reads. It then checks that both PNGs main
 * writes show drawing near two legs. Two smaller tests draw one route onto a count grid, starting
 * from its first fix, and check the weight formula on a three-cell segment.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.verification.aspect.RegionCoords;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * ImageBasedWeights' main on routes in PostgreSQL and small FADDS and DACS
 * files at the paths it reads; the weight of a segment from count grids.
 */
class ImageBasedWeightsTest {

	@Test
	void mainWeighsTheAirwaySegmentsTheRoutesFollow() throws SQLException, IOException {
		RouteDb db = Servers.reachable(new RouteDb());
		// Every file written here, plus the two PNGs, is gathered so the finally block can delete
		// them.
		List<Path> files = new ArrayList<>(Servers.writeFadds("/mnt/share/data/fadds/"));
		files.addAll(Servers.writeDacs("/mnt/user/jdoe/tmp/ders/"));
		files.add(Path.of("/mnt/user/jdoe/tmp/routes.png"));
		files.add(Path.of("/mnt/user/jdoe/tmp/airways.png"));
		// The same delete runs before the inserts and in finally, so rows left by a failed earlier
		// run cannot double up.
		String delete = "DELETE FROM etms_tz_first_fz3 WHERE d_arpt='ZZA'";
		try {
			db.update(delete);
			// Two flights, each with one row per fix, whose last column is the fix's order.
			for (int flight = 700000300; flight < 700000302; flight++) {
				for (int i = 0; i < Servers.FIXES.length; i++) {
					db.update(String.format("INSERT INTO etms_tz_first_fz3 VALUES (%d, 'ZZA', 'ZZB', "
							+ "'2013-07-01 12:00', '2013-07-01 15:00', '%s', %d)", flight, Servers.FIXES[i], i));
				}
			}
			ImageBasedWeights.main(new String[0]);

			Projection proj = Projection.newCiwsInstance(6.0);
			proj.flip();
			for (String name : new String[] { "routes.png", "airways.png" }) {
				BufferedImage image = ImageIO.read(new java.io.File("/mnt/user/jdoe/tmp/" + name));
				// a middle leg and the last leg, TSTAH-TSTAI
				for (int i : new int[] { 4, 7 }) {
					// Projects a point one degree east of fixes 4 and 7 on a flipped CIWS
					// projection built with 6.0.
					double[] xy = proj.mapLatLon(new double[] { Servers.LAT, Servers.lon(i) + 1 });
					assertTrue(Servers.drawnNear(image, xy), name + " " + i);
				}
			}
		} finally {
			db.update(delete);
			Servers.delete(files);
		}
	}

	// the route starts at the airport's namesake VOR, a little off the airport
	@Test
	void routesFromTheirFirstFixAreDrawn() {
		HashMap<String, Fna> natFixMap = new HashMap<>();
		natFixMap.put("KZZA", new Fna("KZZA", 38, -101));
		natFixMap.put("ZZA", new Fna("ZZA", 38.02, -101.02));
		natFixMap.put("TSTAA", new Fna("TSTAA", 38, -100));
		natFixMap.put("TSTAB", new Fna("TSTAB", 38, -98));
		Route route = new Route(1, "ZZA", "ZZB", null, null, new String[] { "TSTAA", "TSTAB", "ZZB" });

		int[][] grid = Utility.drawRoutes(List.of(route), natFixMap, Projection.newCiwsInstance(12.5));
		// Any counted cell is enough; the route is drawn from TSTAA, near the VOR ZZA, which lies
		// a little off airport KZZA.
		assertTrue(Arrays.stream(grid).flatMapToInt(Arrays::stream).sum() > 0);
	}

	@Test
	void weightIsTheMeanShareOfRoutesOverTheCellsThatHaveSegments() {
		HashMap<String, RegionCoords> coordsMap = new HashMap<>();
		coordsMap.put("J1-0", new RegionCoords("J1-0", List.of(new int[] { 0, 0 }, new int[] { 1, 0 },
				new int[] { 2, 0 })));
		// Cells x = 0, 1 and 2 have segment counts 2, 1, 0 and route counts 1, 1, 0; only the
		// first two hold segments, with shares 1/2 and 1/1, which average 0.75.
		int[][] segCnt = { { 2 }, { 1 }, { 0 } };
		int[][] routes = { { 1 }, { 1 }, { 0 } };

		assertEquals(0.75, ImageBasedWeights.getWeigth(coordsMap, segCnt, routes).get("J1-0"), 1e-9);
	}
}
