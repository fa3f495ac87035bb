/*
 * Checks that drawPolyline, in each of its value types, leaves the path unclosed.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PolyDrawlerTest {

    /**
     * Points (0, 0), (2, 0) and (2, 2) form an L; closing it would cross (1, 1).
     */
    private static final double[][] L_SHAPE = { { 0, 0 }, { 2, 0 }, { 2, 2 } };

    @Test
    void polylineOfValuesLeavesItsEndsOpen() {
        // The int, short and float overloads must all leave (1, 1) at 0.
        assertEquals(0, PolyDrawler.drawPolyline(L_SHAPE, 5, 3, 3)[1][1]);
        assertEquals(0, PolyDrawler.drawPolyline(L_SHAPE, (short) 5, 3, 3)[1][1]);
        assertEquals(0, PolyDrawler.drawPolyline(L_SHAPE, 5f, 3, 3)[1][1]);
        double[][] grid = PolyDrawler.drawPolyline(L_SHAPE, 5.0, 3, 3);
        assertEquals(0, grid[1][1]);
        // (2, 1) lies on the second segment, so it gets the value 5.
        assertEquals(5, grid[2][1]);
    }
}
