/*
 * Checks Trilinear.interpolate with an empty mask list.
 */
package gov.priretec.gsd.fiqas.math.interpolate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TrilinearTest {

    @Test
    void emptyMaskListInterpolatesTheWholeValue() {
        int[][][] grid = {{{0, 0}, {0, 0}}, {{100, 100}, {100, 100}}};
        // Only the first index changes the value, from 0 to 100, so 0.5 gives 50.
        assertEquals(50, Trilinear.interpolate(grid, 0.5, 0.5, 0.5, new int[0]));
    }
}
