/*
 * Exercises Projection's factory instances, sub-domains, spec-string round trips, scaling and
 * flipping, plus HexProjection and Reprojection, and runs the three mains with their printed
 * output captured. Pixel round trips work because mapXY gives the latitude and longitude of a
 * pixel and mapLatLon or mapLatLonToPixel invert it. indexGrid fills each cell with a value that
 * names the cell, so a reprojected value shows which source cell was sampled.
 */
package gov.priretec.gsd.fiqas.cartography;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The cartography jobs: the self-check mains, projections, hex projection and reprojection. */
class ProjectionJobsTest {

    /** Runs a main and returns what it printed. */
    static String run(Runnable main) {
        // System.out is swapped for a buffer and put back in finally, so a main that throws still
        // leaves the real stream in place.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    void mainsPrintTheirChecks() {
        // The split on \R accepts any line break, and the checks rely on fixed line positions in
        // the printed output.
        String[] lines = run(() -> Projection.main(new String[0])).split("\\R");
        assertEquals("proj2 size: 200, 200", lines[2]);
        assertEquals(lines[3], lines[4], "the projection rebuilt from its spec strings maps like the original");
        assertEquals("CIWS 5120x3520", lines[5]);
        assertEquals("HRRR 1799x1059", lines[10]);
        assertEquals("21.138000, -122.720000", lines[11]);
        assertEquals("46, 26", run(() -> HexProjection.main(new String[0])).trim());
        assertEquals(List.of("start", "done"), run(() -> Reprojection.main(new String[0])).lines().toList());
    }

    @Test
    void factoryInstancesMapLatLonAndPixelsBothWays() {
        for (Projection proj : new Projection[] { Projection.newCiwsInstance(), Projection.newHrrrInstance(),
                Projection.newNcwdInstance(), Projection.newNdfdInstance(), Projection.newNamInstance(12),
                Projection.newHrapInstance(), Projection.newMrmsInstance(),
                Projection.newGoogleInstance(50, -125, 256, 256, 4) }) {
            // Pixel (40, 30) must come back exactly, and the centre (40.5, 30.5) must round down
            // to (40, 30), so integer pixel i covers [i, i + 1).
            double[] latLon = proj.mapXY(40, 30);
            assertArrayEquals(new double[] { 40, 30 }, proj.mapLatLon(latLon), 1e-6, proj.getName());
            assertArrayEquals(new int[] { 40, 30 }, proj.mapLatLonToPixel(proj.mapXY(40.5, 30.5)), proj.getName());
        }
        double[] denver = Projection.newMrmsInstance().mapLatLon(39.75, -105.0);
        assertArrayEquals(new double[] { 2500, 1975 }, denver, 1e-6);
    }

    @Test
    void specStringsRebuildTheSubDomain() {
        Projection hrrr = Projection.newHrrrInstance();
        // The sub-domain starts at x 100, y 200 and is 200 wide and 200 high, so its pixel (40,
        // 60) is HRRR pixel (140, 260).
        Projection sub = hrrr.getSubDomain(100, 200, 200, 200);
        Projection rebuilt = Projection.newInstance("again", sub.getProjSpec(), sub.getGridSpec());
        assertEquals(200, rebuilt.getIntendedWidth());
        assertArrayEquals(hrrr.mapXY(140, 260), rebuilt.mapXY(40, 60), 1e-9);
    }

    @Test
    void specStringsKeepTheSizeOfASubDomainAtTheOrigin() {
        // Shows that a sub-domain starting at (0, 0) keeps its 200 x 100 size after being rebuilt
        // from its spec strings.
        Projection sub = Projection.newHrrrInstance().getSubDomain(0, 0, 200, 100);
        Projection rebuilt = Projection.newInstance("again", sub.getProjSpec(), sub.getGridSpec());
        assertEquals(200, rebuilt.getIntendedWidth());
        assertEquals(100, rebuilt.getIntendedHeight());
    }

    @Test
    void subDomainFlipAndScaleMoveThePixels() {
        Projection ciws = Projection.newCiwsInstance();
        // Sub pixel (3, 4) is CIWS pixel (100 + 3, 200 + 4).
        Projection sub = ciws.getSubDomain(100, 200, 50, 60);
        assertArrayEquals(ciws.mapXY(103, 204), sub.mapXY(3, 4), 1e-9);
        assertTrue(sub.isSubDomain(ciws));
        // For a height of 60, flip maps row y to row 59 - y, and sub is still used as the
        // unflipped reference afterwards.
        Projection flipped = new Projection(sub).flip();
        assertArrayEquals(sub.mapXY(3, 4), flipped.mapXY(3, 59 - 4), 1e-9);
        Projection half = Projection.newCiwsInstance();
        // A scale of 0.5 halves the 5120 x 3520 grid to 2560 x 1760, so half-scale pixel (10, 15)
        // covers full-scale pixel (20, 30).
        half.setScale(0.5);
        assertEquals(2560, half.getIntendedWidth());
        assertEquals(1760, half.getIntendedHeight());
        assertArrayEquals(ciws.mapXY(20, 30), half.mapXY(10, 15), 1e-9);
    }

    @Test
    void hexCellsMapBackToTheirIndex() {
        // The hex cell index is an int pair; mapping a cell centre back must return the same
        // index, and the cell must count as included.
        HexProjection hex = HexProjection.newInstanceEdgeNm(40, Projection.newCiwsInstance());
        for (int[] ij : new int[][] { { 3, 4 }, { 10, 7 }, { 11, 8 } }) {
            assertArrayEquals(ij, hex.mapLatLonToPixel(hex.mapXY(ij)));
            assertTrue(hex.isIncluded(ij));
        }
        double[] a = hex.mapXY(10, 8);
        double[] b = hex.mapXY(11, 8);
        // Adjacent hex centres are sqrt(3) edges apart: with 40 nm edges that is about 69.3 nm, or
        // 128.3 km, within 2 km.
        assertEquals(Math.sqrt(3) * 40 * 1.852, GreatCircle.getDistance(a, b), 2.0, "neighbour centres are sqrt(3) edges apart");
    }

    @Test
    void gridIsReprojectedOntoAnotherProjection() {
        Projection src = Projection.newCiwsInstance(8);
        double[][] grid = indexGrid(src);
        Projection dest = src.getSubDomain(10, 20, 10, 10);
        // The offset (10, 20) makes dest cell (3, 4) source cell (13, 24), whose value is 13 +
        // 1000 * 24.
        assertEquals(grid[13][24], Reprojection.nearestNeighbor(src, grid, dest)[3][4]);
        Projection coarse = Projection.newCiwsInstance(16);
        // The grid is linear in i and j, so bilinear gives an exact value, and 14 + 1000 * 22 =
        // 22014 shows that coarse cell (7, 11) samples source position (14, 22).
        assertEquals(14 + 1000 * 22, Reprojection.bilinear(src, grid, coarse)[7][11], 1e-6);
        // Nearest neighbour may round to a cell next to (14, 22), so the test first looks up which
        // source cell holds the coarse cell's centre and expects that cell's value.
        int[] xy = src.mapLatLonToPixel(coarse.mapXY(7, 11));
        assertTrue(Math.abs(xy[0] - 14) <= 1 && Math.abs(xy[1] - 22) <= 1, "nearest source cell of the coarse cell");
        assertEquals(grid[xy[0]][xy[1]], Reprojection.nearestNeighbor(src, grid, coarse)[7][11]);
    }

    @Test
    void subDomainOfASubDomainIsCutFromTheFullGrid() {
        Projection src = Projection.newCiwsInstance(8);
        double[][] grid = indexGrid(src);
        // Offsets of nested sub-domains add up: (10 + 3, 20 + 4) = (13, 24) is the source cell for
        // dest cell (0, 0).
        Projection dest = src.getSubDomain(10, 20, 40, 40).getSubDomain(3, 4, 10, 10);
        assertEquals(grid[13][24], Reprojection.nearestNeighbor(src, grid, dest)[0][0]);
    }

    /** A grid of src's size whose cell (i, j) holds i + 1000 j. */
    private static double[][] indexGrid(Projection src) {
        double[][] grid = new double[src.getIntendedWidth()][src.getIntendedHeight()];
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[0].length; j++) {
                grid[i][j] = i + 1000 * j;
            }
        }
        return grid;
    }
}
