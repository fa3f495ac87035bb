/*
 * Checks that a sub-grid has the requested width and height and holds the expected cells.
 */
package gov.priretec.gsd.fiqas.util.grid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Grid2DImplTest {

    @Test
    void subGridHasTheRequestedWidthAndHeight() {
        Grid2D grid = new Grid2DImpl(new int[][] {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}});
        // Offset of column 1 and row 0, width 3 and height 2, so the rows are {1,2,3} and {5,6,7}.
        Grid2D sub = grid.getSubGrid(1, 0, 3, 2);
        assertEquals(3, sub.width());
        assertEquals(2, sub.height());
        assertArrayEquals(new int[][] {{1, 2, 3}, {5, 6, 7}}, (int[][]) sub.getRaw());
    }
}
