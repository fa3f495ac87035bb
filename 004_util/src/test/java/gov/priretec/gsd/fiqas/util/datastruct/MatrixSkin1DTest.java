/*
 * Checks that a view starting at index 2 of six values fills by its own indices, so fill(0, 2, 1)
 * sets data[2] and data[3].
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class MatrixSkin1DTest {

    @Test
    void rangedFillOfASubViewCountsFromTheViewsStart() {
        double[] data = new double[6];
        MatrixSkin1D view = new MatrixSkin1D(data, 2, 3);
        view.fill(0, 2, 1);
        assertArrayEquals(new double[] {0, 0, 1, 1, 0, 0}, data);
    }
}
