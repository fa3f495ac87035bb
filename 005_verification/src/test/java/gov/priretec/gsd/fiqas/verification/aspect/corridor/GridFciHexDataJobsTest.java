package gov.priretec.gsd.fiqas.verification.aspect.corridor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gov.priretec.gsd.fiqas.util.io.NetcdfRead;

/** FCI impacts of the hexagons laid on a grid, the gaps between them filled, and written to netCDF. */
class GridFciHexDataJobsTest {

    @TempDir
    Path dir;

    /**
     * 0.1 x + 0.05 y at the cell each hexagon {hex projection index, x, y} of a 4x4 grid lands on; the other
     * corridors hold twice and half of it.
     */
    static Map<String, double[]> impacts() {
        int[][] hexes = { { 5, 0, 1 }, { 1, 0, 1 }, { 4, 0, 1 }, { 0, 0, 1 }, { 6, 1, 0 }, { 2, 1, 0 }, { 7, 1, 1 },
                { 3, 1, 1 } };
        // Cells are {x, y}; for example {1, 3} gets f = 0.1 + 0.15 = 0.25.
        int[][] cells = { { 0, 0 }, { 1, 1 }, { 0, 2 }, { 1, 3 }, { 2, 0 }, { 3, 1 }, { 2, 2 }, { 3, 3 } };
        Map<String, double[]> impacts = new HashMap<>();
        for (int i = 0; i < hexes.length; i++) {
            double f = 0.1 * cells[i][0] + 0.05 * cells[i][1];
            impacts.put(FciHexCorridor.buildRegionName(hexes[i][0], hexes[i][1], hexes[i][2]),
                    new double[] { f, 2 * f, f / 2 });
        }
        return impacts;
    }

    @Test
    void hexImpactsAreGriddedFilledAndWritten() {
        double[][][] raw = GridFciHexData.grid(impacts(), 4, 4, false);
        // Grids are [corridor][x][y]; without filling, -1 marks cells no hexagon lands on, and x =
        // 0 holds 0 at y 0 and 0.1 at y 2.
        assertArrayEquals(new double[] { 0, -1, 0.1, -1 }, raw[0][0], 1e-12, "hexagons sit on every other cell");
        // The third corridor holds f / 2, and at {3, 1} f = 0.3 + 0.05 = 0.35.
        assertEquals(0.35 / 2, raw[2][3][1], 1e-12);
        byte[][] mask = GridFciHexData.getInterpMask(4, 4);
        // The mask holds 1 at the gaps, the same cells left at -1 above.
        assertArrayEquals(new byte[] { 0, 1, 0, 1 }, mask[0]);
        assertArrayEquals(new byte[] { 1, 0, 1, 0 }, mask[1]);

        double[][][] grids = GridFciHexData.grid(impacts(), new int[] { 4, 4 }, true);
        // Gap {1, 2} averages 0.1, 0.3, 0.15 and 0.25: 0.8 / 4 = 0.2.
        assertEquals(0.2, grids[0][1][2], 1e-12, "a gap takes the mean of its four neighbours");
        // Gap {1, 0} averages {0, 0} = 0 and {2, 0} = 0.2; the inner {1, 1} = 0.15 is left out, or
        // the mean would be 0.35 / 3.
        assertEquals(0.1, grids[0][1][0], 1e-12, "an edge gap takes the mean of its two neighbours along the edge");

        NetcdfRead.setCacheDirectory(dir + "/");
        String file = dir.resolve("fci.nc").toString();
        Map<Byte, double[][][]> gridsMap = new HashMap<>();
        // Grids are keyed by the byte 30, which is written to the etVarName variable as well.
        gridsMap.put((byte) 30, grids);
        GridFciHexData.write(new byte[] { 30 }, gridsMap, file);
        // packed to shorts over 0..1; read back unpacked as [y][x][corridor][threshold]
        double[][][][] read = (double[][][][]) NetcdfRead.staticRead(file, GridFciHexData.fciVarName, true, true).getRaw();
        // read is [y][x], so [2][1] is grid cell {1, 2}, which is 0.2 after filling; 1e-4 allows
        // for the short packing.
        assertEquals(0.2, read[2][1][0][0], 1e-4);
        // Cell {3, 1} in the doubled corridor gives 2 × 0.35 = 0.7.
        assertEquals(0.7, read[1][3][1][0], 1e-4);
        assertArrayEquals(new byte[] { 30 }, (byte[]) NetcdfRead.staticRead(file, GridFciHexData.etVarName).getRaw());
    }
}
