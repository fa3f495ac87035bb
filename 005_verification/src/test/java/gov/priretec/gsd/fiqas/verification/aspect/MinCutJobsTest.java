/*
 * Runs the min-cut corridor chain end to end in a temporary folder. MinCutStaticInfoBuilder splits
 * a sector polygon into eight corridor pairs and writes them, and MinCutStaticInfoReader loads
 * them back by sector name. MinCutBottleneck.calculateMultiCorridors then scores the sector
 * against clear, partly blocked and fully blocked probability grids. A second test writes a
 * one-sector shapefile and checks that readSectors projects its corners onto NCWD pixels before
 * the split.
 */
package gov.priretec.gsd.fiqas.verification.aspect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Path2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gov.priretec.gsd.fiqas.cartography.Projection;
import gov.priretec.gsd.fiqas.math.coord.cartesian.Polygon;
import gov.priretec.gsd.fiqas.util.io.shapefile.Shapefile;

/** Min-cut bottleneck: static corridor info written by the builder, read back by the reader, and scored. */
class MinCutJobsTest {

    @TempDir
    Path dir;

    /** MinCutStaticInfoBuilder.main after reading the sectors, then MinCutStaticInfoReader.main's read, then the score. */
    @Test
    void corridorsOfASectorAreWrittenReadAndScored() {
        MinCutStaticInfoBuilder builder = new MinCutStaticInfoBuilder();
        HashMap<String, Polygon> sectors = new HashMap<>();
        // The sector is a rectangle from x 10 to 40 and y 10 to 30.
        sectors.put("ZKC01", new Polygon(List.of(new double[] { 10, 10 }, new double[] { 40, 10 },
                new double[] { 40, 30 }, new double[] { 10, 30 }), true));
        String file = dir.resolve("mcrNCWDstaticInfo.txt").toString();
        // Asking for 8 splits gives 8 corridors per sector.
        builder.writeMultiCorridors(file, builder.splitRegions(sectors, 8));
        RegionCorridor[] corridors = MinCutStaticInfoReader.loadMultiCorridorStaticInfo(file).get("ZKC01");
        assertEquals(8, corridors.length);
        // The corridor weights of one sector add up to 1.
        assertEquals(1.0, Arrays.stream(corridors).mapToDouble(c -> c.weight).sum(), 1e-6);
        // The halves of the 0-degree split are the edges at y 10 and y 30, which are 30 - 10 = 20
        // apart.
        assertEquals(20, corridors[0].getMinDistance(), 1e-6, "the 0-degree split leaves the top and bottom edges");

        HashMap<String, RegionCorridor[]> corridorMap = new HashMap<>();
        corridorMap.put("ZKC01", corridors);
        HashMap<String, RegionCoords> coordsMap = new HashMap<>();
        // Six 10 x 10 blocks cover x 10..39 and y 10..29, the same area as the polygon.
        coordsMap.put("ZKC01", new RegionCoords("ZKC01", RegionJobsTest.block(10, 10)));
        coordsMap.get("ZKC01").addAllCoord(RegionJobsTest.block(20, 10));
        coordsMap.get("ZKC01").addAllCoord(RegionJobsTest.block(30, 10));
        coordsMap.get("ZKC01").addAllCoord(RegionJobsTest.block(10, 20));
        coordsMap.get("ZKC01").addAllCoord(RegionJobsTest.block(20, 20));
        coordsMap.get("ZKC01").addAllCoord(RegionJobsTest.block(30, 20));
        double[][] clear = new double[60][50];
        // A grid of all zeros blocks nothing, so the score is 0.
        assertEquals(0.0, score(clear, coordsMap, corridorMap), 1e-9);
        double[][] wall = new double[60][50];
        // A row of ones at y 20 crosses the whole sector, halfway between its top and bottom
        // edges.
        for (int x = 0; x < 60; x++) {
            wall[x][20] = 1;
        }
        double partly = score(wall, coordsMap, corridorMap);
        assertTrue(partly > 0.2 && partly < 0.8, "a line of weather across the sector blocks some corridors: " + partly);
        for (double[] column : wall) {
            Arrays.fill(column, 1);
        }
        // With every cell at 1, every corridor is blocked and the score reaches 1.
        assertEquals(1.0, score(wall, coordsMap, corridorMap), 1e-9);
    }

    /**
     * Scores the single sector ZKC01 with the corridors and cells given.
     */
    static double score(double[][] prob, HashMap<String, RegionCoords> coordsMap, HashMap<String, RegionCorridor[]> corridorMap) {
        return MinCutBottleneck.calculateMultiCorridors(prob, coordsMap, corridorMap).getScore("ZKC01");
    }

    /**
     * MinCutStaticInfoBuilder.main's start: the sector shapefile (name in field 0; points as lat, lon like the
     * group's other shapefiles, e.g. Shapefile's CCFP writer) projected onto NCWD, then split into corridor pairs.
     */
    @Test
    void sectorShapefileIsProjectedOntoNcwdAndSplit() throws Exception {
        Path2D sector = new Path2D.Double();
        // The points are stored as lat, lon in x, y order: latitude 38 to 39 and longitude -98 to
        // -96.
        sector.moveTo(38.0, -98.0);
        sector.lineTo(38.0, -96.0);
        sector.lineTo(39.0, -96.0);
        sector.lineTo(39.0, -98.0);
        sector.closePath();
        Shapefile shp = new Shapefile(Shapefile.POLYGON);
        shp.addStingField("name", 10);
        // The file has a single field, so the sector name goes in field 0.
        shp.addFeature(sector, "ZKC01");
        String file = dir.resolve("sector.shp").toString();
        shp.write(file);

        MinCutStaticInfoBuilder builder = new MinCutStaticInfoBuilder();
        Projection ncwd = Projection.newNcwdInstance();
        HashMap<String, Polygon> sectors = builder.readSectors(file, ncwd);
        // The sector is read back under the name stored in its field.
        assertEquals(List.of("ZKC01"), List.copyOf(sectors.keySet()));
        Polygon polygon = sectors.get("ZKC01");
        assertEquals(4, polygon.getNumVertices());
        int[] corner = ncwd.mapLatLonToPixel(38.0, -98.0);
        // Vertex 0 must sit on the NCWD pixel of the first corner, so the projection keeps the
        // vertex order.
        assertArrayEquals(new double[] { corner[0], corner[1] }, polygon.getVertex(0), "a corner on its NCWD pixel");
        assertEquals(8, builder.splitRegions(sectors, 8).get("ZKC01").length);
    }
}
