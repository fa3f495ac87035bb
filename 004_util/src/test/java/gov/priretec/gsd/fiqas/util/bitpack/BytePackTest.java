/*
 * Checks BytePack on small grids. Each sof array holds three numbers, and its third entry is the
 * source fill that must come back as NaN after unpacking. Other tests pin the row length that
 * packing keeps and how a negative value is rounded.
 */
package gov.priretec.gsd.fiqas.util.bitpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BytePackTest {

    @Test
    void sourceFillSurvivesPackAndUnpack() {
        double[] sof = {0.5, 0, -999};
        byte[][] packed = BytePack.pack(new double[][] {{12.5, -999, 3}}, sof, false);
        // unpack is given the shape (one row, three columns), while byteUnPack takes it from the
        // packed array; both must agree.
        assertArrayEquals(new double[] {12.5, Double.NaN, 3}, BytePack.unpack(packed[0], 1, 3, sof, false)[0]);
        assertArrayEquals(new double[] {12.5, Double.NaN, 3}, BytePack.byteUnPack(packed, sof, false)[0]);
    }

    @Test
    void packsAOneRowGrid() {
        assertEquals(600, BytePack.pack(new float[1][600], new double[] {1, 0, -999}, false)[0].length);
    }

    @Test
    void doublesRoundNegativesToNearest() {
        for (double fill : new double[] {Double.NaN, -999}) {
            for (boolean permute : new boolean[] {false, true}) {
                // -1.2 packs to byte -1 with scale 1 and offset 0, whatever the fill and whether
                // or not permute is set.
                assertEquals(-1, BytePack.pack(new double[][] {{-1.2}}, new double[] {1, 0, fill}, permute)[0][0]);
            }
        }
    }
}
