/*
 * Checks the GreatCircle helpers and PathWalker against the equator and a meridian, where the
 * answers are known: one degree of longitude is DEGREE_KM, due east is azimuth 90, west is 270 and
 * north is 0. Points are given latitude first, then longitude.
 */
package gov.priretec.gsd.fiqas.cartography;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Great-circle distance, azimuth, paths and interpolation, and walking along a path. */
class GreatCircleJobsTest {

    static final double DEGREE_KM = 111.32; // one degree of longitude on the WGS84 equator

    @Test
    void distanceAzimuthAndPointFromBearing() {
        assertEquals(DEGREE_KM, GreatCircle.getDistance(0, 0, 0, 1), 0.01);
        assertEquals(90, GreatCircle.getForwardAzimuth(0, 0, 0, 1), 1e-6);
        assertEquals(270, GreatCircle.getForwardAzimuth(0, 0, 0, -1), 1e-6);
        assertEquals(0, GreatCircle.getForwardAzimuth(40, -100, 45, -100), 1e-6);
        GreatCircle gc = new GreatCircle(40, -100, 45, -100);
        assertEquals(180, gc.getBackAzimuth(), 1e-6);
        // A bearing of 90 from the origin for DEGREE_KM lands at (0, 1). The nautical-mile form
        // takes the same distance divided by 1.852 km per nm.
        assertArrayEquals(new double[] { 0, 1 }, GreatCircle.getPointFromDegreeAndKm(0, 0, 90, DEGREE_KM), 1e-3);
        assertArrayEquals(new double[] { 0, 1 }, GreatCircle.getPointFromDegreeAndNm(new double[] { 0, 0 }, 90, DEGREE_KM / 1.852), 1e-3);
    }

    @Test
    void pathAndInterpolationFollowTheGreatCircle() {
        // 11 points are returned as 22 doubles in lat, lon pairs, so the longitudes sit at the odd
        // indexes and step 0, 1, ... 10 along the equator.
        double[] path = GreatCircle.getPath(0, 0, 0, 10, 11);
        assertEquals(22, path.length);
        for (int i = 0; i < 11; i++) {
            assertEquals(i, path[2 * i + 1], 1e-6);
        }
        // A fraction of 0.25 of the 10-degree span gives longitude 2.5.
        assertArrayEquals(new double[] { 0, 2.5 }, GreatCircle.interpolate(0, 0, 0, 10, 0.25), 1e-6);
        double[] mid = GreatCircle.interpolate(new double[] { 40, -120 }, new double[] { 40, -80 }, 0.5);
        assertEquals(-100, mid[1], 1e-6);
        assertEquals(GreatCircle.getDistance(40, -120, mid[0], mid[1]), GreatCircle.getDistance(mid[0], mid[1], 40, -80), 1e-3);
        // The point (1, 5) lies one degree north of the equatorial path, so its distance is near
        // DEGREE_KM; the 1 km tolerance allows for the gap between a meridian degree and an
        // equatorial one.
        assertEquals(DEGREE_KM, GreatCircle.shortestDistancePathPoint(0, 0, 0, 10, 1, 5), 1.0);
    }

    @Test
    void walkerMovesAlongThePolyline() {
        // The walker keeps its position between calls: walkPercent(0.25) of 2 degrees reaches
        // longitude 0.5, walk adds one more degree to 1.5, which getCurrentIdx reports as a
        // fractional vertex index, and one more degree would pass the end at 2, so it returns
        // null.
        PathWalker walker = new PathWalker(new double[] { 0, 0, 0, 1, 0, 2 });
        assertEquals(2 * DEGREE_KM, walker.getTotalDistance(), 0.02);
        assertArrayEquals(new double[] { 0, 0.5 }, walker.walkPercent(0.25), 1e-6);
        assertArrayEquals(new double[] { 0, 1.5 }, walker.walk(DEGREE_KM), 1e-3);
        assertEquals(1.5, walker.getCurrentIdx(), 1e-3);
        assertEquals(null, walker.walk(DEGREE_KM), "walking past the end gives null");
    }

    @Test
    void walkerReachesTheEndVertex() {
        PathWalker walker = new PathWalker(new double[] { 40, -100, 41, -99, 42, -97, 43, -97.5 });
        // Walking 100 percent must land exactly on the last vertex, to 1e-9, even though the legs
        // differ in length.
        assertArrayEquals(new double[] { 43, -97.5 }, walker.walkPercent(1.0), 1e-9);
    }
}
