/*
 * Tests the region chain. RegionCoordsBuilder.build turns a gzipped netCDF grid of region indices
 * plus a text mapping of names to indices into RegionCoords. writeSectorCoord and
 * RegionCoordsReader round-trip a coords file, and RegionPercentCoverage scores mean and
 * thresholded coverage per region. RegionCorridor and RegionMechanicsResults are checked for the
 * gap between halves, shifting and text output. The static block helper is shared with the min-cut
 * tests to build square regions.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Polyline;
import gov.priretec.gsd.fiqas.util.io.NetcdfRead;
import gov.priretec.gsd.fiqas.util.io.NetcdfWrite;

/** Region rasters (RegionCoordsBuilder/Reader mains) and the region coverage scores. */
class RegionJobsTest {

    @TempDir
    Path dir;

    /** A 10x10 block of cells starting at (x0, y0). */
    static List<int[]> block(int x0, int y0) {
        // Gives 100 cells with x from x0 to x0 + 9 and y from y0 to y0 + 9, ordered by x first and
        // then y; the first cell is {x0, y0}.
        List<int[]> coords = new ArrayList<>();
        for (int x = x0; x < x0 + 10; x++) {
            for (int y = y0; y < y0 + 10; y++) {
                coords.add(new int[] { x, y });
            }
        }
        return coords;
    }

    /** RegionCoordsBuilder.main's path: a gzipped netCDF of region indices plus a "NAME idx" mapping. */
    @Test
    void regionGridAndMappingBuildRegionCoords() throws Exception {
        // setCacheDirectory is static, so the cache stays under this test's folder for the rest of
        // the JVM; the slash is added at the end of the folder name.
        NetcdfRead.setCacheDirectory(dir + "/");
        // Cells left at index 0 belong to no region, because the mapping names only 1 and 2.
        int[][] grid = new int[4][3];
        grid[1][2] = 1;
        grid[2][0] = 2;
        grid[3][0] = 2;
        Path nc = dir.resolve("artccHiOnNcwd.nc");
        NetcdfWrite.staticWrite(nc.toString(), "grid", grid);
        Path gz = dir.resolve("artccHiOnNcwd.nc.gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gz))) {
            Files.copy(nc, out);
        }
        // The name and index may be separated by a space or a tab: ZAB maps to 1 and ZDC to 2.
        Files.writeString(dir.resolve("artccHiMapping.txt"), "ZAB 1\nZDC\t2\n");
        HashMap<String, RegionCoords> map = RegionCoordsBuilder.build(gz.toString(), dir.resolve("artccHiMapping.txt").toString());
        assertEquals(2, map.size());
        // grid[1][2] comes back as {2, 1}, so the grid's second index becomes x.
        assertArrayEquals(new int[] { 2, 1 }, map.get("ZAB").getCoords().get(0), "cells are {x, y} of the read grid");
        assertEquals(2, map.get("ZDC").size());
        // grid[2][0] and grid[3][0] become cells {0, 2} and {0, 3}, which gives the rectangle {0,
        // 2, 0, 3}.
        assertArrayEquals(new int[] { 0, 2, 0, 3 }, map.get("ZDC").getMbr());
    }

    /** RegionCoordsReader.main's path: the coords text file written by RegionCoordsBuilder.writeSectorCoord. */
    @Test
    void writtenSectorCoordsAreReadBack() {
        String file = dir.resolve("sectorCoordsCospa09.txt").toString();
        new RegionCoordsBuilder().writeSectorCoord(file, new RegionCoords("ZOB01", block(3, 4)),
                new RegionCoords("ZOB02", block(20, 4)));
        HashMap<String, RegionCoords> map = RegionCoordsReader.readSectorCoordsToMap(file);
        assertEquals(2, map.size());
        assertEquals(100, map.get("ZOB02").size());
        // block(20, 4) spans x 20..29 and y 4..13.
        assertArrayEquals(new int[] { 20, 4, 29, 13 }, map.get("ZOB02").getMbr());
        assertEquals(true, map.get("ZOB01").contain(new int[] { 5, 5 }));
    }

    @Test
    void percentCoverageOfEachRegion() {
        HashMap<String, RegionCoords> regions = new HashMap<>();
        regions.put("A", new RegionCoords("A", block(0, 0)));
        regions.put("B", new RegionCoords("B", block(10, 0)));
        // data[x][y] is 20 x 10; region A covers x 0..9 and region B covers x 10..19.
        double[][] data = new double[20][10];
        for (int y = 0; y < 5; y++) {
            data[2][y] = 1;
            data[12][y] = 0.4;
        }
        // This NaN cell lies in A but adds nothing to its sum, and A's mean still comes out as 5 /
        // 100.
        data[3][0] = Double.NaN;
        RegionMechanicsResults mean = RegionPercentCoverage.calculate(data, regions);
        // A has 5 cells of 1 in 100, giving 0.05; B has 5 cells of 0.4, giving 2 / 100 = 0.02.
        assertEquals(0.05, mean.getScore("A"), 1e-12);
        assertEquals(0.02, mean.getScore("B"), 1e-12);
        // A's ones pass both thresholds, giving 0.05 for each. B's 0.4 cells pass only 0.3, giving
        // 0.05 and then 0.
        RegionMechanicsResults cover = RegionPercentCoverage.calculate(data, regions, 0.3, 0.5);
        assertArrayEquals(new double[] { 0.05, 0.05 }, cover.getScores("A"), 1e-12);
        assertEquals(0.05, cover.getScore("B", 0.3), 1e-12);
        assertEquals(0.0, cover.getScore("B", 0.5), 1e-12);
        // Here, with two regions and two thresholds, the results hold 4 entries.
        assertEquals(4, cover.size());
    }

    @Test
    void corridorMeasuresTheGapBetweenItsHalves() {
        // The halves lie at y 10 and y 30, and the weight is 0.5.
        RegionCorridor corridor = new RegionCorridor(new Polyline(new double[][] { { 10, 10 }, { 40, 10 } }),
                new Polyline(new double[][] { { 10, 30 }, { 40, 30 } }), 0.5);
        assertEquals(20, corridor.getMinDistance(), 1e-12);
        // The shift subtracts 10 from x and from y, so {10, 30} becomes {0, 20}, and the weight
        // carries over.
        RegionCorridor moved = corridor.mapCorridorParts(10, 10);
        assertArrayEquals(new double[] { 0, 20 }, moved.corridorParts[1].getVertex(0), 1e-12);
        assertEquals(0.5, moved.weight);
        HashMap<String, double[]> scores = new HashMap<>();
        scores.put("ZOB", new double[] { 0.1, 0.2, 0.3 });
        // Each score is printed with two decimals after the region name.
        assertEquals("ZOB: 0.10 0.20 0.30\n", new RegionMechanicsResults(scores).toString());
    }
}
