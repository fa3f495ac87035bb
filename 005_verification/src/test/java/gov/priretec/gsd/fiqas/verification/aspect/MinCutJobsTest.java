package gov.priretec.gsd.fiqas.verification.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gov.priretec.gsd.fiqas.math.coord.cartesian.Polygon;

/** Min-cut bottleneck: static corridor info written by the builder, read back by the reader, and scored. */
class MinCutJobsTest {

    @TempDir
    Path dir;

    /** MinCutStaticInfoBuilder.main after reading the sectors, then MinCutStaticInfoReader.main's read, then the score. */
    @Test
    void corridorsOfASectorAreWrittenReadAndScored() {
        MinCutStaticInfoBuilder builder = new MinCutStaticInfoBuilder();
        HashMap<String, Polygon> sectors = new HashMap<>();
        sectors.put("ZKC01", new Polygon(List.of(new double[] { 10, 10 }, new double[] { 40, 10 },
                new double[] { 40, 30 }, new double[] { 10, 30 }), true));
        String file = dir.resolve("mcrNCWDstaticInfo.txt").toString();
        builder.writeMultiCorridors(file, builder.splitRegions(sectors, 8));
        RegionCorridor[] corridors = MinCutStaticInfoReader.loadMultiCorridorStaticInfo(file).get("ZKC01");
        assertEquals(8, corridors.length);
        assertEquals(1.0, Arrays.stream(corridors).mapToDouble(c -> c.weight).sum(), 1e-6);
        assertEquals(20, corridors[0].getMinDistance(), 1e-6, "the 0-degree split leaves the top and bottom edges");

        HashMap<String, RegionCorridor[]> corridorMap = new HashMap<>();
        corridorMap.put("ZKC01", corridors);
        HashMap<String, RegionCoords> coordsMap = new HashMap<>();
        coordsMap.put("ZKC01", new RegionCoords("ZKC01", RegionJobsTest.block(10, 10)));
        coordsMap.get("ZKC01").addAllCoord(RegionJobsTest.block(20, 10));
        coordsMap.get("ZKC01").addAllCoord(RegionJobsTest.block(30, 10));
        coordsMap.get("ZKC01").addAllCoord(RegionJobsTest.block(10, 20));
        coordsMap.get("ZKC01").addAllCoord(RegionJobsTest.block(20, 20));
        coordsMap.get("ZKC01").addAllCoord(RegionJobsTest.block(30, 20));
        double[][] clear = new double[60][50];
        assertEquals(0.0, score(clear, coordsMap, corridorMap), 1e-9);
        double[][] wall = new double[60][50];
        for (int x = 0; x < 60; x++) {
            wall[x][20] = 1;
        }
        double partly = score(wall, coordsMap, corridorMap);
        assertTrue(partly > 0.2 && partly < 0.8, "a line of weather across the sector blocks some corridors: " + partly);
        for (double[] column : wall) {
            Arrays.fill(column, 1);
        }
        assertEquals(1.0, score(wall, coordsMap, corridorMap), 1e-9);
    }

    static double score(double[][] prob, HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor[]> corridorMap) {
        return MinCutBottleneck.calculateMultiCorridors(prob, coordsMap, corridorMap).getScore("ZKC01");
    }
}
