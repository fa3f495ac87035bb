/*
 * Before each test, writes small fixed-width NASR files (FIX, NATFIX, AWY, ATS and STARDP) into a
 * temporary folder, then reads them with FaddsReader. One test checks the fix and airway maps,
 * including the altitude filter, the ordering of ATS points and the designator filter. The other
 * reads DPs and STARs and runs CorridorizeStarAndDP.getDpMaps with an airport map and a flipped
 * CIWS projection. It then checks the polyline run and the corridor that getDpMaps fills in.
 * Records are built by column, so each field sits at a fixed offset.
 */
package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;
import gov.priretec.gsd.fiqas.verification.aspect.RegionCorridor;

/** FAA NASR (FADDS) fixed-width files read into fixes, airways, DPs and STARs, and the DP corridors made of them. */
class FaddsReaderJobsTest {

    /**
     * writeNasrFiles fills this folder before each test.
     */
    @TempDir
    Path dir;

    /** A fixed-width record: text placed at the given 0-based columns. */
    static String rec(Object... columnAndText) {
        // Starts from 240 blanks, which leaves room for the furthest field (REP-PT at 213);
        // replace overwrites in place. Arguments come in column/text pairs, so an odd count throws
        // an index error and a non-Integer column throws ClassCastException.
        StringBuilder line = new StringBuilder(" ".repeat(240));
        for (int i = 0; i < columnAndText.length; i += 2) {
            int col = (Integer) columnAndText[i];
            String text = (String) columnAndText[i + 1];
            line.replace(col, col + text.length(), text);
        }
        return line.toString();
    }

    static String awy2(String awy, String seq, String lat, String lon, String ident) {
        // An AWY2 point record: airway, sequence, type, latitude, longitude, and the identifier
        // wrapped in asterisks at column 140.
        return rec(0, "AWY2", 4, awy, 10, seq, 64, "VORTAC", 83, lat, 97, lon, 140, "*" + ident + "*");
    }

    static String stardp(String kind, String code, String lat, String lon, String ident, String body, String name) {
        // The kind, D or S, prefixes the sequence, giving D0001 or S0001, and every record is
        // typed FIX at column 161.
        return rec(0, kind + "0001", 10, code, 13, lat, 21, lon, 30, ident, 38, body, 51, name, 161, "FIX");
    }

    @BeforeEach
    void writeNasrFiles() throws IOException {
        // ALPHA lies at 33-30-00.000N 084-30-36.000W; the FIX2 line repeats the identifier without
        // a position.
        Files.write(dir.resolve("FIX.txt"), List.of(
                rec(0, "FIX1", 4, "ALPHA", 66, "33-30-00.000N", 80, "084-30-36.000W", 213, "REP-PT"),
                rec(0, "FIX2", 4, "ALPHA")));
        // The first line is a header; KATL is typed ARPT and AAA VORTAC, so filtering on ARPT
        // keeps one fix.
        Files.write(dir.resolve("NATFIX.txt"), List.of("CREATED",
                rec(0, "I", 2, "KATL", 8, "333812N", 16, "0842541W", 37, "ARPT"),
                rec(0, "I", 2, "AAA", 8, "333600N", 16, "0843000W", 37, "VORTAC")));
        // The AWY1 records give J14 18000 and V5 05000, and the test expects V5 to be dropped.
        Files.write(dir.resolve("AWY.txt"), List.of(
                rec(0, "AWY1", 4, "J14", 74, "18000"),
                awy2("J14", "   10", "33-00-00.00N", "085-00-00.00W", "AAA"),
                awy2("J14", "   20", "33-12-00.00N", "084-00-00.00W", "BBB"),
                awy2("J14", "   30", "33-24-00.00N", "083-00-00.00W", "CCC"),
                rec(0, "AWY1", 4, "V5", 74, "05000"),
                awy2("V5", "   10", "33-00-00.00N", "085-00-00.00W", "AAA"),
                awy2("V5", "   20", "34-00-00.00N", "085-00-00.00W", "DDD")));
        // A555's points are written with sequence 20 before 10, and B1 uses designator BF.
        Files.write(dir.resolve("ATS.txt"), List.of(
                rec(0, "ATS2", 4, "AT", 6, "A555", 20, "   20", 65, "FIX", 109, "26-00-00.00N", 123, "074-00-00.00W", 161, "OCEAN*"),
                rec(0, "ATS2", 4, "AT", 6, "A555", 20, "   10", 65, "FIX", 109, "25-00-00.00N", 123, "075-00-00.00W", 161, "SHORE*"),
                rec(0, "ATS2", 4, "BF", 6, "B1", 20, "   10", 65, "FIX", 109, "25-00-00.00N", 123, "075-00-00.00W", 161, "X*")));
        // One DP, PLMMR ONE, and one STAR, EEE ONE, both of which end at airport ATL.
        Files.write(dir.resolve("STARDP.txt"), List.of(
                stardp("D", "NW", "N3336000", "W08430000", "AAA", "PLMMR1.PLMMR", "PLMMR ONE"),
                stardp("D", "R", "N3348000", "W08400000", "BBB", "", "PLMMR ONE"),
                stardp("D", "R", "N3400000", "W08330000", "CCC", "", "PLMMR ONE"),
                stardp("D", "AA", "N3338120", "W08425410", "ATL", "", "PLMMR ONE"),
                stardp("S", "R", "N3500000", "W08500000", "EEE", "ONE.EEE1", "EEE ONE"),
                stardp("S", "R", "N3400000", "W08430000", "FFF", "", "EEE ONE"),
                stardp("S", "AA", "N3338120", "W08425410", "ATL", "", "EEE ONE")));
    }

    @Test
    void fixesAndAirwaysAreRead() {
        String faddsDir = dir.toString();
        HashMap<String, Airway> airways = FaddsReader.getAirwayMap(faddsDir);
        assertFalse(airways.containsKey("V5"), "only airways at or above 18000 ft are kept");
        Airway j14 = airways.get("J14");
        assertEquals(3, j14.getNumFna());
        assertEquals("BBB", j14.getFnaIdent(1));
        // 33-12-00.00N is 33 + 12 / 60 = 33.2.
        assertEquals(33.2, j14.getFna(1).getLat(), 1e-9);
        assertEquals(-84.0, j14.getFna(1).getLon(), 1e-9);
        Airway a555 = airways.get("A555");
        assertEquals("SHORE", a555.getFnaIdent(0), "ATS points are ordered by sequence number");
        assertEquals(2, a555.getNumFna());
        assertFalse(airways.containsKey("B1"), "only the AT designator is read");

        HashMap<String, Fna> fnas = FaddsReader.getFnaMap(faddsDir);
        assertEquals(33.5, fnas.get("ALPHA").getLat(), 1e-9);
        // 30 minutes 36 seconds is 30.6 minutes, so the longitude is -(84 + 30.6 / 60).
        assertEquals(-(84 + 30.6 / 60), fnas.get("ALPHA").getLon(), 1e-9);
        // 333812N reads as 33 degrees, 38 minutes and 12 seconds.
        assertEquals(33 + 38 / 60.0 + 12 / 3600.0, fnas.get("KATL").getLat(), 1e-9);
        assertTrue(fnas.containsKey("CCC"), "airway points join the fix map");
        assertEquals(1, FaddsReader.readFixesFromNatfixFile(dir.resolve("NATFIX.txt").toString(), "ARPT").size());
    }

    /** CorridorizeStarAndDP.dp("ATL") on the files above: DP runs become corridors on the flipped CIWS grid. */
    @Test
    void departureProceduresBecomeCorridors() {
        HashMap<String, DP> dps = FaddsReader.readDpFromStarDpFile(dir.resolve("STARDP.txt").toString());
        // With a single key, the order of the keySet does not matter here.
        assertEquals(List.of("ATL: PLMMR1"), List.copyOf(dps.keySet()));
        assertEquals(1, dps.get("ATL: PLMMR1").getNumOfBasics());
        HashMap<String, Star> stars = FaddsReader.readStarFromStarDpFile(dir.resolve("STARDP.txt").toString());
        assertEquals(List.of("ATL: EEE1"), List.copyOf(stars.keySet()));

        HashMap<String, Fna> airports = FaddsReader.readFixesFromNatfixFile(dir.resolve("NATFIX.txt").toString(), "ARPT");
        Projection proj = Projection.newCiwsInstance();
        proj.flip();
        HashMap<String, Polyline> runs = new HashMap<>();
        HashMap<String, RegionCorridor> corridors = new HashMap<>();
        CorridorizeStarAndDP.getDpMaps(dps, airports, proj, runs, corridors);
        // The DP's three fixes, AAA, BBB and CCC, give one run of three vertices.
        assertEquals(1, runs.size());
        Polyline run = runs.values().iterator().next();
        assertEquals(3, run.getNumVertices());
        double[] aaa = proj.mapLatLon(33.6, -84.5);
        double[] ccc = proj.mapLatLon(34.0, -83.5);
        double[] first = run.getVertex(0);
        double[] last = run.getVertex(2);
        // The run may go either way, so the two end distances are summed in both orders and one
        // sum must fall below 1e-6.
        assertTrue(Math.hypot(first[0] - aaa[0], first[1] - aaa[1]) + Math.hypot(last[0] - ccc[0], last[1] - ccc[1]) < 1e-6
                || Math.hypot(first[0] - ccc[0], first[1] - ccc[1]) + Math.hypot(last[0] - aaa[0], last[1] - aaa[1]) < 1e-6,
                "the run joins the first and last DP fix");
        RegionCorridor corridor = corridors.get(runs.keySet().iterator().next());
        // The corridor is looked up under the run's key and must have two parts and a positive
        // minimum distance.
        assertEquals(2, corridor.corridorParts.length);
        assertTrue(corridor.getMinDistance() > 0);
    }
}
