/*
 * Runs AirwayRuns.addAssignedSegments on a route decoded onto three legs of airway J1, then reads
 * back the rows it wrote to the airway_runs and star_dp_runs tables. One database connection is
 * shared by every test of the class, and each test flight's rows are removed around each test. The
 * expected times show the route's two-hour span split across its three equal legs, and the DP and
 * STAR rows stamped at departure and arrival.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * AirwayRuns writes a decoded route's runs on airways and its DP and STAR legs
 * to PostgreSQL (flight id 700000100, removed before and after).
 */
class AirwayRunsTest {

	static RouteDb db;

	@BeforeAll
	static void connect() throws SQLException {
		// Opened once for the class; clean and rows both use this static field.
		db = Servers.reachable(new RouteDb());
	}

	/**
	 * Running both before and after each test removes leftovers from a failed earlier run as well
	 * as this test's own rows.
	 */
	@BeforeEach
	@AfterEach
	void clean() throws SQLException {
		db.update("DELETE FROM airway_runs WHERE flight_id=700000100");
		db.update("DELETE FROM star_dp_runs WHERE flight_id=700000100");
	}

	@Test
	void storesAirwayRunsWithTimesAlongTheRouteAndItsDpAndStar() throws SQLException {
		HashMap<String, Fna> fnaMap = new HashMap<>();
		List<Fna> fixes = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			fixes.add(new Fna(Servers.FIXES[i], Servers.LAT, Servers.lon(i)));
			fnaMap.put(Servers.FIXES[i], fixes.get(i));
		}
		// The airports sit at longitude steps -1 and 4, just outside the airway fixes at steps 0
		// to 3.
		fnaMap.put("KZZA", new Fna("KZZA", Servers.LAT, Servers.lon(-1)));
		fnaMap.put("KZZB", new Fna("KZZB", Servers.LAT, Servers.lon(4)));
		HashMap<String, Airway> airwayMap = new HashMap<>();
		airwayMap.put("J1", new Airway("J1", fixes));
		Projection proj = Projection.newCiwsInstance(6.0);
		proj.flip();

		DateTime dt = DateTimeFactory.newInstance("2012-03-01 10:00");
		Route route = new Route(700000100, "ZZA", "ZZB", dt, dt.plusHours(2), List.of("TSTAA", "TSTAB", "TSTAC",
				"TSTAD"));
		// The DP ends at TSTAA and the STAR starts at TSTAD; the expected star_dp_runs rows name
		// these fixes.
		route.decoded = route.new Decoded("DP1.TSTAA", "TSTAD.STAR1", 1, 4, null);
		route.decoded.segs = new ArrayList<>();
		for (int i = 1; i < 4; i++) {
			// Each leg joins consecutive fixes of J1, which gives the index pairs 0-1, 1-2 and 2-3
			// expected below.
			route.decoded.segs.add(new Route.Segment(fixes.get(i - 1), fixes.get(i), "J1", null, null, "J1", 0));
		}
		new AirwayRuns(airwayMap, fnaMap, proj, Utility.projectLatLon(Airway.getLatLons(airwayMap), proj))
				.addAssignedSegments(route);

		// equal legs: 40 minutes each
		assertEquals("10:00-10:40 J1 0-1, 10:40-11:20 J1 1-2, 11:20-12:00 J1 2-3", rows(
				"SELECT to_char(start_dt, 'HH24:MI') || '-' || to_char(end_dt, 'HH24:MI') || ' ' || airway || ' ' "
						+ "|| idx1 || '-' || idx2 FROM airway_runs WHERE flight_id=700000100 ORDER BY start_dt"));
		// The departure row carries the route's start time and the arrival row its end time, each
		// with the airport's K-prefixed name.
		assertEquals("10:00 KZZA TSTAA, 12:00 KZZB TSTAD", rows("SELECT to_char(dt, 'HH24:MI') || ' ' || airport "
				+ "|| ' ' || fna_name FROM star_dp_runs WHERE flight_id=700000100 ORDER BY dt"));
	}

	/**
	 * Joins the first column of every returned row with ", " and gives an empty string when there
	 * are no rows; try-with-resources closes the result set.
	 */
	private static String rows(String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (ResultSet rs = db.select(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		return String.join(", ", rows);
	}
}
