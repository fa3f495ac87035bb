/*
 * Checks Bilinear.interpolate for int and double grids, with and without a mask, including a
 * position on the last row.
 */
package gov.priretec.gsd.fiqas.math.interpolate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BilinearTest {

    @Test
    void emptyMaskListInterpolatesTheWholeValue() {
        int[][] p = {{0, 0}, {100, 100}};
        // A first index of 0.5 lies midway between rows 0 and 100, giving 50.
        assertEquals(50, Bilinear.interpolate(p, 0.5, 0.5, new int[0]));
        assertEquals(50, Bilinear.interpolate(p, 0.5, 0.5));
    }

    @Test
    void lastRowOrColumnNeedsNoNeighbourBeyondIt() {
        // A first index of 1 is the last row, so only {20, 30} is used, and its midpoint is 25.
        assertEquals(25, Bilinear.interpolate(new double[][] {{0, 10}, {20, 30}}, 1, 0.5), 1e-9);
        assertEquals(25, Bilinear.interpolate(new int[][] {{0, 10}, {20, 30}}, 1, 0.5, 0xFF));
    }
}
