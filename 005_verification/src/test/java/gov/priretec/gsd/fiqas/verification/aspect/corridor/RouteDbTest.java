/*
 * Tests that RouteDb reads filed routes and writes and reads back the decoded-segment,
 * decoded-route, airway-run and STAR/DP-run tables on a live server, skipping every test when none
 * answers. The connection is opened once into a static field, and each test works on its own rows,
 * which clean() deletes by key both before and after it. Cache rows are found by the hash codes of
 * segment names and of route strings, so the deletes rely on route() and routeOnAirway() giving
 * the same strings each time.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * RouteDb on PostgreSQL: filed routes, decoded segments and routes, airway
 * runs and STAR/DP runs. Rows use airports ZQA/ZQB, fixes ZQF1-3 and flight
 * ids 7000000xx, and are removed before and after each test.
 */
class RouteDbTest {

	/**
	 * Shared by all tests; set once in connect() and skipped there when no server answers.
	 */
	static RouteDb db;
	/**
	 * Three fixes on 38N, two degrees of longitude apart, west to east.
	 */
	static final Fna F1 = new Fna("ZQF1", 38, -100), F2 = new Fna("ZQF2", 38, -98), F3 = new Fna("ZQF3", 38, -96);
	static final HashMap<String, Fna> FNA_MAP = new HashMap<>(Map.of("ZQF1", F1, "ZQF2", F2, "ZQF3", F3));
	static final DateTime DT = DateTimeFactory.newInstance("2010-01-05 10:00");

	/**
	 * Read when the class loads, before connect() changes the default, so resetZone() puts back
	 * the machine's own zone.
	 */
	static final TimeZone ZONE = TimeZone.getDefault();

	// times are GMT whatever the zone of the machine
	@BeforeAll
	static void connect() throws SQLException {
		// A zone far from GMT makes any read or write that uses the local zone show up as a shift
		// of hours in the asserted times.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
		db = Servers.reachable(new RouteDb());
	}

	@AfterAll
	static void resetZone() {
		TimeZone.setDefault(ZONE);
	}

	@BeforeEach
	@AfterEach
	void clean() throws SQLException {
		// The decoded caches are keyed by the hash code of a segment's name or a route's string,
		// so these deletes must change with any change to Route.toString or Segment naming.
		db.update("DELETE FROM etms_tz_first_fz3 WHERE d_arpt='ZQA'");
		db.update("DELETE FROM decoded_route_segments WHERE seg_name=" + "ZQF1->ZQF2".hashCode());
		db.update("DELETE FROM decoded_routes WHERE route_name=" + route().toString().hashCode());
		db.update("DELETE FROM decoded_routes WHERE route_name=" + routeOnAirway().toString().hashCode());
		db.update("DELETE FROM airway_runs WHERE flight_id BETWEEN 700000000 AND 700000099");
		db.update("DELETE FROM star_dp_runs WHERE flight_id BETWEEN 700000000 AND 700000099");
	}

	static Route route() {
		return new Route(700000001, "ZQA", "ZQB", DT, DT.plusHours(2), List.of("ZQF1", "ZQF2", "ZQF3"));
	}

	// the airway ZQR1 is not in the fix map
	static Route routeOnAirway() {
		return new Route(700000002, "ZQA", "ZQB", DT, DT.plusHours(2), List.of("ZQF1", "ZQR1", "ZQF3"));
	}

	@Test
	void readsRoutesWithTheirOwnArrivalTimes() throws SQLException {
		// Flight 1 files ZQF1 then ZQF2 with arrival 13:00; flight 2 files only ZQF3, from 11:00
		// to 15:30, so each route must keep its own times.
		db.update("INSERT INTO etms_tz_first_fz3 VALUES "
				+ "(700000001, 'ZQA', 'ZQB', '2010-01-05 10:00', '2010-01-05 13:00', 'ZQF1', 1),"
				+ "(700000001, 'ZQA', 'ZQB', '2010-01-05 10:00', '2010-01-05 13:00', 'ZQF2', 2),"
				+ "(700000002, 'ZQA', 'ZQB', '2010-01-05 11:00', '2010-01-05 15:30', 'ZQF3', 1)");
		// Airports are asked for with the K prefix while the rows hold three letters; the window
		// runs from 09:00 to the next day.
		List<Route> routes = db.getRoutes("KZQA", "KZQB", DT.minusHours(1), DT.plusDays(1));

		assertEquals(2, routes.size());
		// Fixes come back in sequence order between the departure and arrival airports.
		assertEquals(List.of("ZQA", "ZQF1", "ZQF2", "ZQB"), routes.get(0).fnaNames);
		assertEquals(DT.plusHours(3), routes.get(0).endDt);
		assertEquals(DT.plusHours(1), routes.get(1).strDt);
		assertEquals(DT.plusHours(5).plusMinutes(30), routes.get(1).endDt);
	}

	@Test
	void decodedSegmentsAndRoutesComeBackFromTheCache() {
		// Implicit airway weights and derived airway-pair weights, which must survive the round
		// trip unchanged.
		Route.Segment seg = new Route.Segment(F1, F2, new HashMap<>(Map.of("J1", 1.5, "J2", 3.25)),
				new HashMap<>(Map.of("J1-J2", 2.0)));
		db.addDecodedSegment(seg);
		Route.Segment cached = db.getDecodedSegment("ZQF1->ZQF2", FNA_MAP);
		assertEquals(seg.implicitAirways, cached.implicitAirways);
		assertEquals(seg.derivedAirways, cached.derivedAirways);

		Route route = route();
		// DP and STAR names, and enroute fixes 1 to 3 of the route.
		route.decoded = route.new Decoded("DP1.ZQF1", "ZQF3.STAR1", 1, 3, null);
		route.decoded.segs = List.of(new Route.Segment(F1, F2, null, null, null, "J1", 0),
				new Route.Segment(F2, F3, null, null, null, "J1-J2", 0));
		db.addDecodedRoute(route);
		// A fresh route() serves as the key; it matches because its string, and so its hash,
		// equals that of the stored route.
		Route.Decoded decoded = db.getDecodedRoute(route(), FNA_MAP);

		assertEquals("DP1.ZQF1 ZQF3.STAR1 1 3",
				decoded.dpName + " " + decoded.starName + " " + decoded.strEnroute + " " + decoded.endEnroute);
		assertEquals("ZQF2->ZQF3", decoded.segs.get(1).getName());
		assertEquals("J1-J2", decoded.segs.get(1).getTopPick());
	}

	@Test
	void topPicksOfACachedRoutePassOverNamesNotInTheFixMap() {
		Route route = routeOnAirway();
		route.decoded = route.new Decoded(null, null, 1, 3, null);
		// The top pick ZQR1 has no entry in FNA_MAP, yet the segment must still be read back with
		// that pick.
		route.decoded.segs = List.of(new Route.Segment(F1, F3, null, null, null, "ZQR1", 0));
		db.addDecodedRoute(route);
		Route.Decoded decoded = db.getDecodedRoute(routeOnAirway(), FNA_MAP);

		assertEquals(1, decoded.segs.size());
		assertEquals("ZQF1->ZQF3 ZQR1", decoded.segs.get(0).getName() + " " + decoded.segs.get(0).getTopPick());
	}

	@Test
	void airwayRunsOfAnHourJoinWhereAFlightGoesOn() {
		// Flight 1 runs ZQ1 over points 0 to 2, then 2 to 4 from DT+20 min, and ZQ2 over 1 to 3.
		db.add(700000001, DT, DT.plusMinutes(20), "ZQ1", new double[] { 0, 2 });
		db.add(700000001, List.of(DT.plusMinutes(20), DT.plusMinutes(30)),
				List.of(DT.plusMinutes(40), DT.plusMinutes(50)), List.of("ZQ1", "ZQ2"),
				List.of(new double[] { 2, 4 }, new double[] { 1, 3 }));
		HashMap<String, List<double[]>> runs = db.getAirwayRuns(DT);

		assertEquals(2, runs.size());
		// The two ZQ1 runs of the hour meet at point 2 and come back joined as 0 to 4.
		assertArrayEquals(new double[] { 0, 4 }, runs.get("ZQ1").get(0));
		assertArrayEquals(new double[] { 1, 3 }, runs.get("ZQ2").get(0));
		// With no hour given, the rows come back as stored, unjoined, so ZQ1 has two.
		assertEquals(2, db.getAirwayRuns().get("ZQ1").size());
	}

	@Test
	void starDpRunsOfAnHourAreCountedPerSegment() {
		// 10:05 and 10:50 fall in the hour of DT; 11:00 starts the next hour and is not counted.
		db.add(700000001, DT.plusMinutes(5), "KZQA", "ZQF1");
		db.add(700000002, DT.plusMinutes(50), "KZQA", "ZQF1");
		db.add(700000003, DT.plusHours(1), "KZQA", "ZQF1");

		assertEquals(Map.of("KZQA->ZQF1", 2), db.getStarDpRuns(DT));
		assertTrue(db.getStarDpRuns().stream().anyMatch(s -> s[0].equals("KZQA") && s[1].equals("ZQF1")));
	}
}
