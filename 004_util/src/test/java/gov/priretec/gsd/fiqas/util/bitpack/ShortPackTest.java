/*
 * Round-trips values through ShortPack's pack and unpack overloads for 2-D and 4-D arrays, and
 * packs a one-row grid through a ForkJoinPool. The same sof, built as scale, offset and a fill of
 * -1, is used for every call.
 */
package gov.priretec.gsd.fiqas.util.bitpack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.ForkJoinPool;

import org.junit.jupiter.api.Test;

class ShortPackTest {

    @Test
    void sourceFillSurvivesPackAndUnpack() {
        // as GridFciHexData packs values in [0, 1] with -1 marking missing ones
        double[] scaleOffset = ShortPack.getScalarAndOffset(0, 1);
        double[] sof = {scaleOffset[0], scaleOffset[1], -1};
        // nearHalf is the value that packed code -1 unpacks to, so it is exactly representable and
        // survives the round trip within 1e-9.
        double nearHalf = ShortPack.unpack(-1, sof[0], sof[1]);
        // The input -1 equals the fill and comes back as NaN.
        double[] expected = {Double.NaN, nearHalf, 1};
        short[][] packed = ShortPack.pack(new double[][] {{-1, nearHalf, 1}}, sof);
        assertArrayEquals(expected, ShortPack.unpack(packed[0], false, sof), 1e-9);
        // The same row, unpacked with an explicit one-by-three shape.
        assertArrayEquals(expected, ShortPack.unpack(packed[0], false, 1, 3, sof, false)[0], 1e-9);
        assertArrayEquals(expected, ShortPack.shortUnPack(packed, sof)[0], 1e-9);
        short[][][][] packed4 = ShortPack.pack(new double[][][][] {{{{-1, nearHalf, 1}}}}, sof);
        // The 4-D overload, with a 1 x 1 x 1 x 3 shape, must give the same row.
        assertArrayEquals(expected, ShortPack.unpack(packed4[0][0][0], false, 1, 1, 1, 3, sof, false)[0][0][0], 1e-9);
    }

    @Test
    void packsAOneRowGridInParallel() {
        // A NaN fill and 3000 columns; the parallel path must keep the row length.
        short[][] packed = ShortPack.pack(new double[1][3000], new double[] {1, 0, Double.NaN}, ForkJoinPool.commonPool());
        assertEquals(3000, packed[0].length);
    }
}
