/*
 * Checks that GridCast.subGrid zero-pads rows past the end of the source.
 */
package gov.priretec.gsd.fiqas.util.grid.tool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Array;

import org.junit.jupiter.api.Test;

class GridCastTest {

    @Test
    void subGridPastTheLastRowIsPaddedFromTheOffset() {
        int[] dims = {4, 2};
        // Offset (2, 0) and extent (3, 2) ask for rows 2 to 4 of a 4-row grid, so row 4 comes back
        // as zeros.
        int[] offAndExtent = {2, 0, 3, 2};
        int[][] sub = (int[][]) GridCast.subGrid(new int[][] {{0, 1}, {2, 3}, {4, 5}, {6, 7}}, dims, int.class, offAndExtent);
        assertArrayEquals(new int[][] {{4, 5}, {6, 7}, {0, 0}}, sub);
        for (Class<?> type : new Class<?>[] {byte.class, short.class, float.class, double.class}) {
            // byte, short, float and double grids must also give three rows.
            assertEquals(3, Array.getLength(GridCast.subGrid(GridCast.newInstance(type, dims), dims, type, offAndExtent)));
        }
    }
}
