/*
 * Reads one cell of a 3-D view through its flat index, traced back to the source array.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MatrixSkin3DTest {

    @Test
    void subViewIsIndexedBackToFrontByItsOwnSizes() {
        double[][][] data = new double[2][3][4];
        // Each cell holds 100i + 10j + k, so the value read shows which cell it came from.
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 3; j++)
                for (int k = 0; k < 4; k++)
                    data[i][j][k] = 100 * i + 10 * j + k;
        // Starts at (1, 1, 1) with sizes 1 x 2 x 2, so view cell (0, 1, 1) is data[1][2][2] = 122.
        MatrixSkin3D view = new MatrixSkin3D(data, 1, 1, 1, 1, 2, 2);
        // absolute index 3 of a 1 x 2 x 2 view is (0, 1, 1)
        assertEquals(122, view.getValue(3));
    }
}
