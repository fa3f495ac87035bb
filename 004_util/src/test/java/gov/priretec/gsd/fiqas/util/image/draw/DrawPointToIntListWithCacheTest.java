/*
 * Checks that the point handler accepts points on its bounds and refuses those outside.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class DrawPointToIntListWithCacheTest {

    @Test
    void boundsAreInclusiveInXAndY() {
        // Bounds 0 to 2 in x and y.
        DrawPointToIntListWithCache handler = new DrawPointToIntListWithCache(new ArrayList<int[]>(), 0, 2, 0, 2);
        assertTrue(handler.addPoint(0, 0));
        assertTrue(handler.addPoint(2, 2));
        // y = 3 and y = -1 fall outside, so addPoint returns false.
        assertFalse(handler.addPoint(1, 3));
        assertFalse(handler.addPoint(1, -1));
    }
}
