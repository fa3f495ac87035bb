/*
 * Checks Bicubic.interpolate with an empty mask list on a grid that changes only along its first
 * index.
 */
package gov.priretec.gsd.fiqas.math.interpolate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BicubicTest {

    @Test
    void emptyMaskListInterpolatesTheWholeValue() {
        int[][] p = {{0, 0, 0, 0}, {10, 10, 10, 10}, {20, 20, 20, 20}, {30, 30, 30, 30}};
        // Rows rise by 10 each, so 1.5 falls midway between 10 and 20, giving 15.
        assertEquals(15, Bicubic.interpolate(p, 1.5, 1.5, new int[0]));
    }
}
