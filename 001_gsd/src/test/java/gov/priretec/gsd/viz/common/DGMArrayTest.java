/*
 * Checks that adding a high-resolution polygon to a DGMArray writes the DRAW_HIGH_RES_POLYGON_EX
 * operator as a short at the position where the buffer's used data ended.
 */
package gov.priretec.gsd.viz.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DGMArrayTest {

    @Test
    void highResPolygonIsWrittenUnderItsOwnOperator() {
        DGMArray dgm = new DGMArray();
        int start = dgm.used;
        dgm.addHighResPolygonEx((short) 3, new int[] {0, 100000, 0}, new int[] {0, 0, 100000});
        assertEquals(DGMConstants.DRAW_HIGH_RES_POLYGON_EX, dgm.convertBytesToShort(dgm.data, start));
    }
}
