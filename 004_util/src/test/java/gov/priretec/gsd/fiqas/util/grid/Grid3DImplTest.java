/*
 * Builds a Grid3D from an int[][][] and checks its sizes and one cut-out sub-grid.
 */
package gov.priretec.gsd.fiqas.util.grid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Grid3DImplTest {

    @Test
    void rankThreeGridIsBuiltAndCut() {
        int[][][] data = {{{0, 1, 2}, {3, 4, 5}}, {{6, 7, 8}, {9, 10, 11}}};
        // The first array dimension is the depth, 2 here.
        Grid3D grid = GridImpl.fromArray(data);
        assertEquals(2, grid.depth());
        // Offsets (1, 1, 1) with width 2, height 1 and depth 1 give data[1][1][1..2], that is 10
        // and 11.
        Grid2D sub = grid.getSubGrid(1, 1, 1, 2, 1, 1);
        assertArrayEquals(new int[][][] {{{10, 11}}}, (int[][][]) sub.getRaw());
    }

    @Test
    void sizesAreNamedInTheSubGridOrder() {
        // For int[2][3][4] the sizes are depth 2, height 3 and width 4.
        Grid3D grid = GridImpl.fromArray(new int[2][3][4]);
        assertEquals(2, grid.depth());
        assertEquals(3, grid.height());
        assertEquals(4, grid.width());
    }
}
