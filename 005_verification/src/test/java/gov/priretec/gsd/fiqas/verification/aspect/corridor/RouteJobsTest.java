/*
 * Runs two route jobs without files: TrafficDb's main, whose printed DDL is captured from standard
 * output, and a RouteDecoder built by hand over three fixes on one airway. run() swaps System.out
 * for a buffer around a main and returns what was printed.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.verification.aspect.corridor.Route.Segment;

/** Route decoding along airways, and the traffic tables' DDL. */
class RouteJobsTest {

    /**
     * The finally block puts the real stream back even when the main throws, so later output is
     * not lost.
     */
    static String run(Runnable main) {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer before it is read.
        System.setOut(new java.io.PrintStream(buf, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    void trafficDbMainPrintsTheTwoTables() {
        // Its main prints one CREATE TABLE statement per line, airway_runs first.
        String ddl = run(() -> TrafficDb.main(new String[0]));
        List<String> lines = ddl.lines().toList();
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("CREATE TABLE `airway_runs` (`flight_id` int NOT NULL"), lines.get(0));
        assertTrue(lines.get(1).contains("PRIMARY KEY `dt_flt_key` (`dt`,`flight_id`)"), lines.get(1));
    }

    /** Decodes AAA J14 CCC with the database cache unreachable and its inserts blocked. */
    @Test
    void routeAlongAnExplicitAirwayIsDecoded() {
        RouteDb.blockInserts = true;
        HashMap<String, Fna> fnas = new HashMap<>();
        // Three fixes about one degree of longitude apart near 33N, keyed by name.
        for (Fna fna : new Fna[] { new Fna("AAA", 33.0, -85.0), new Fna("BBB", 33.2, -84.0), new Fna("CCC", 33.4, -83.0) }) {
            fnas.put(fna.getName(), fna);
        }
        HashMap<String, Airway> airways = new HashMap<>();
        airways.put("J14", new Airway("J14", List.of(fnas.get("AAA"), fnas.get("BBB"), fnas.get("CCC"))));
        // A 4 km grid, fine enough to separate fixes one degree apart.
        Projection proj = Projection.newCiwsInstance(4);
        RouteDecoder decoder = new RouteDecoder(airways, fnas, DP.getLookup(List.of()), Star.getLookup(List.of()), proj,
                Utility.projectLatLon(Airway.getLatLons(airways), proj));
        // The arrival is null, so Route fills in one hour after departure.
        Route route = new Route(7, "AAA", "CCC", new DateTime(2013, 7, 1, 12, 0), null, new String[] { "AAA", "J14", "CCC" });
        assertEquals(new DateTime(2013, 7, 1, 13, 0), route.endDt, "arrival defaults to an hour after departure");
        assertTrue(decoder.decode(route));
        List<Segment> segs = route.getDecoded().segs;
        assertEquals(1, segs.size());
        // AAA J14 CCC becomes one segment from AAA to CCC that carries J14 as its explicit airway.
        assertEquals("J14", segs.get(0).explicitAirway);
    }
}
