/*
 * Cuts from (0, 0) of a byte grid: the three connected 5s are returned and zeroed, while the 1 and
 * the other cells stay as they were.
 */
package gov.priretec.gsd.fiqas.util.image.region.discriminate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.util.image.region.CutCopyPaste;

class ByteRegionDiscrimSetValueTest {

    @Test
    void defaultCutTakesTheRegionOfTheSeedValue() {
        byte[][] grid = { { 5, 5, 0 }, { 0, 5, 1 } };
        assertEquals(3, new CutCopyPaste(grid).cut(0, 0).size());
        assertArrayEquals(new byte[][] { { 0, 0, 0 }, { 0, 0, 1 } }, grid);
    }
}
