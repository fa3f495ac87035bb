/*
 * Checks the bit-packing helpers by round trips: doubles are packed to shorts and floats to bytes
 * with a scale and offset, then unpacked and compared, with NaN carried through a reserved fill
 * code. The flat-array reshaping helper and the float-to-byte round trip are checked the same way.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import gov.priretec.gsd.fiqas.util.bitpack.BytePack;
import gov.priretec.gsd.fiqas.util.bitpack.Ravel;
import gov.priretec.gsd.fiqas.util.bitpack.ShortPack;
import gov.priretec.gsd.fiqas.util.bitpack.StoreBytes;

class BitPackJobsTest {

	@Test
	void shortsPackAndUnpackWithinHalfAStep() {
		double[][] data = {{-1, 0.5}, {Double.NaN, 1}};
		// so[0] is the step size for the range -1 to 1, so half a step is the widest error
		// rounding can add; so[1] is the offset.
		double[] so = ShortPack.getScalarAndOffset(-1, 1);
		// The third value is the fill in the input, so the NaN cell must come out as the packed
		// fill code Short.MIN_VALUE.
		short[][] packed = ShortPack.pack(data, new double[] {so[0], so[1], Double.NaN});
		assertEquals(Short.MIN_VALUE, packed[1][0]);
		// Row-major flattening, the layout unpack reads with 2 rows and 2 columns.
		short[] flat = {packed[0][0], packed[0][1], packed[1][0], packed[1][1]};
		// On the way back the fill is given as the short code, not NaN.
		double[][] back = ShortPack.unpack(flat, false, 2, 2, new double[] {so[0], so[1], Short.MIN_VALUE}, false);
		assertArrayEquals(data[0], back[0], so[0] / 2);
		assertEquals(Double.NaN, back[1][0]);
		assertEquals(1, back[1][1], so[0] / 2);
		// With the last flag true the result is transposed, so element [0][1] turns up at [1][0].
		double[][] permuted = ShortPack.unpack(flat, false, 2, 2, new double[] {so[0], so[1], Short.MIN_VALUE}, true);
		assertEquals(back[0][1], permuted[1][0]);
	}

	@Test
	void bytesPackAndUnpack() {
		float[][] data = {{0, 12.5f, Float.NaN}};
		// With step 0.5 and offset 0, 12.5 packs to 25 and NaN packs to the fill code
		// Byte.MIN_VALUE.
		byte[][] packed = BytePack.pack(data, Float.NaN, 0.5, 0);
		assertArrayEquals(new byte[] {0, 25, Byte.MIN_VALUE}, packed[0]);
		double[][] back = BytePack.unpack(packed[0], 1, 3, new double[] {0.5, 0, Byte.MIN_VALUE}, false);
		assertArrayEquals(new double[] {0, 12.5, Double.NaN}, back[0]);
	}

	@Test
	void ravelAndStoredBytes() throws Exception {
		int[] flat = {1, 2, 3, 4, 5, 6};
		assertArrayEquals(new int[][] {{1, 2, 3}, {4, 5, 6}}, Ravel.unravel(flat, 2, 3));
		// With true the 2 by 3 array is read column by column, which gives three rows of two.
		assertArrayEquals(new int[][] {{1, 4}, {2, 5}, {3, 6}}, Ravel.unravel(flat, 2, 3, true));
		float[] values = {-2.5f, 1e-3f};
		assertArrayEquals(values, StoreBytes.getFloats(StoreBytes.getBytes(values)));
	}
}
