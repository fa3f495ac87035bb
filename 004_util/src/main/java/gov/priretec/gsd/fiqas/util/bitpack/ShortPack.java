package gov.priretec.gsd.fiqas.util.bitpack;

import gov.priretec.gsd.fiqas.util.grid.tool.GridSummary;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;

/**
 * This class compresses/decompresses an underlying double (or float) into
 * shorts using a scalar and an offset, and uses a fill value (-32768) for
 * missing values. Since one short value is reserved for the fill value, packed
 * data is restricted to the range -32766 to 32767.
 */
public class ShortPack {

    /**
     * 0x8000 is the int 32768, which lies outside the short range, so the cast is required and
     * wraps it to -32768, the same bits as Short.MIN_VALUE. The range from getScalarAndOffset
     * starts at -32766, so in-range data never packs to this value.
     */
    final static short defaultShortFill = (short)0x8000;

    final static double defaultDoubleFill = Double.NaN;

    /**
     * Get the scalar and offset for shorts.
     * 
     * @param data
     *            The data to be shorts
     * @return the scalar and offset values for data in short format.
     * @sig signature ShortPack.getScalarAndOffset (double1D) return double1D
     */
    public static double[] getScalarAndOffset(double[] data) {
        return ShortPack.getScalarAndOffset(data, Double.NaN);
    }

    /**
     * Same as one-parameter version except that the data source is assumed to
     * have a source fill value.
     * 
     * @param data
     *            The data to scale/shift and place in the output short data
     *            array.
     * @param srcFill
     *            The fill value for the original data, NaN means no fill value.
     * 
     * @return Scalar and offset values for data in short format.
     * @sig signature ShortPack.getScalarAndOffset (double1D double) return
     *      double1D
     */
    public static double[] getScalarAndOffset(double[] data, double srcFill) {
        // The data is wrapped as a one-row 2D array without copying, so the 2D path computes the
        // range.
        return ShortPack.getScalarAndOffset(new double[][] { data }, srcFill);
    }

    /**
     * Get the scalar and offset for shorts.
     * 
     * @param data
     *            The data to get the scalar and offset.
     * 
     * @return Scalar and offset values for data in short format.
     * @sig signature ShortPack.getScalarAndOffset (double2D) return double1D
     */
    public static double[] getScalarAndOffset(double[][] data) {
        return ShortPack.getScalarAndOffset(data, Double.NaN);
    }

    /**
     * Same as one-parameter version except that there is assumed to be a fill
     * value for data.
     * 
     * @param data
     *            The data to pack.
     * @param srcFill
     *            The source fill value.
     * 
     * @return the scalar and offset value for data in short format
     * @sig signature ShortPack.getScalarAndOffset (double2D double) return
     *      double1D
     */
    public static double[] getScalarAndOffset(double[][] data, double srcFill) {
        // Scalar and offset depend only on the overall minimum (index 0) and maximum (index 1) of
        // the data.
        double[] minMax = GridSummary.getMinMax(data, srcFill);
        return getScalarAndOffset(minMax[0], minMax[1]);
    }

    /**
     * Get the scalar and offset for short data.
     * 
     * 
     * @param data
     *            The data to packed.
     * 
     * @return the scalar and offset value for data in short format.
     * @sig signature ShortPack.getScalarAndOffset (double3D) return double1D
     */
    public static double[] getScalarAndOffset(double[][][] data) {
        return ShortPack.getScalarAndOffset(data, Double.NaN);
    }

    /**
     * Same as one-parameter version except that data has a fill value.
     * 
     * @param data
     *            The data to pack.
     * @param srcFill
     *            The source fill value.
     * 
     * @return Scalar and offset for data in short format.
     * @sig signature ShortPack.getScalarAndOffset (double3D double) return
     *      double1D
     */
    public static double[] getScalarAndOffset(double[][][] data, double srcFill) {

        // The data must have at least one slice. The overall range combines the minimum and
        // maximum of each slice.
        double[] minMax = GridSummary.getMinMax(data[0], srcFill);
        double min = minMax[0];
        double max = minMax[1];

        // Comparisons with NaN are false, so a NaN extreme from a later slice never replaces the
        // running value.
        for (int i = 1; i < data.length; i++) {
            minMax = GridSummary.getMinMax(data[i], srcFill);
            if (min > minMax[0])
                min = minMax[0];
            if (max < minMax[1])
                max = minMax[1];
        }
        return ShortPack.getScalarAndOffset(min, max);
    }

    /**
     * Get the scalar and offset that map the range [srcMin, srcMax] onto the
     * shorts -32766 to 32767.
     * 
     * @param srcMin
     *            The minimum value of the data
     * @param srcMax
     *            The maximum value of the data.
     * 
     * @return Scalar and offset for data in short format.
     * @sig signature ShortPack.getScalarAndOffset (double double) return
     *      double1D
     */
    public static double[] getScalarAndOffset(double srcMin, double srcMax) {

        // The divisor is int arithmetic: 32767 - (-32768) - 2 = 65533, the number of steps from
        // -32766 up to 32767. For srcMin = 0 and srcMax = 65533 the scalar is exactly 1.0. For
        // srcMin = -10 and srcMax = 10 it is 20 / 65533, about 0.000305 per step. When srcMin
        // equals srcMax the scalar is 0.
        double scalar = (srcMax - srcMin) / (Short.MAX_VALUE - Short.MIN_VALUE - 2);

        // The offset is srcMin + 32766 * scalar, so srcMin packs to Short.MIN_VALUE + 2 = -32766
        // and srcMax packs to 32767. With srcMin = 0 and srcMax = 65533 the offset is 32766: 0
        // packs to round(-32766) = -32766 and 65533 packs to 32767. With a zero scalar the offset
        // equals srcMin. Packing srcMin then computes 0 / 0, Math.round(NaN) is 0, and unpack
        // gives 0 * 0 + srcMin, so a constant field survives the round trip.
        double offset = srcMin - (scalar * (Short.MIN_VALUE + 2));

        // Only two elements are returned. The pack overloads that take a double[] accept a
        // two-element array and treat it as having no source fill. The array-based unpack and
        // shortUnPack overloads read index 2 unconditionally, so they need a third element.
        return new double[]{scalar, offset};
    }

    /**
     * Pack v into a short value using the scalar and offset, i.e.
     * <code>round((v - offset) / scalar)</code>. Values outside the short range
     * wrap around on the cast to short.
     * 
     * @param v
     *            the value to represent.
     * @param scalar
     *            the scale of encoding represent each value share in the range
     * @param offset
     *            the offset of the range being represented. When expanded with
     *            the scalar it translates to:
     * 
     *            <pre>
     * <code>
     * (v * scalar + offset)
     * </code>
     * </pre>
     * 
     * @return the packed short value.
     * @sig signature ShortPack.pack (double double double) return short
     */
    public static short pack(double v, double scalar, double offset) {
        // Math.round rounds halves upward and returns a long, and the cast keeps only its low 16
        // bits. Example with scalar 0.01 and offset 100: v = 100.125 gives a quotient of 12.5,
        // which rounds to 13. A quotient that rounds to 32768 wraps to -32768, the same bits as
        // defaultShortFill, and the fill-aware unpack paths then read it back as missing. A NaN v
        // rounds to 0 rather than to any fill value, so a fill has to be recognised before this
        // call.
        return (short)(Math.round((v - offset) / scalar));
    }

    /**
     * Create the double value from v.
     * 
     * @param v
     *            the short value to decompress.
     * @param scalar
     *            the scale of encoding represent each value share in the range
     * @param offset
     *            the offset of the range being represented. When expanded with
     *            the scalar it translates to:
     * 
     *            <pre>
     * <code>
     * (v * scalar + offset)
     * </code>
     * </pre>
     * 
     * 
     * @return Return uncompressed float/double value.
     * @sig signature ShortPack.unpack (double double double) return double
     * 
     */
    public static double unpack(double v, double scalar, double offset) {
        // The parameter is a double so that a signed short and the int produced by value & 0xffff
        // both widen into it without a cast. As long as the packed quotient stayed within the
        // short range, the result lies within scalar / 2 of the value that was packed. With scalar
        // 1 and offset 32766, the short -32766 unpacks to 0.
        return (v * scalar) + offset;
    }

    /**
     * Pack srcLen values of src starting at srcStrIdx into dest starting at
     * destStrIdx with stride destStride.
     * 
     * @param src
     *            Double data to convert.
     * @param srcStrIdx
     *            Starting index of src.
     * @param srcLen
     *            Number of values to pack.
     * @param srcFill
     *            fill value for data.
     * @param scalar
     *            Scalar to use for double -> short conversion.
     * @param offset
     *            Offset to use for double -> short conversion.
     * @param destFill
     *            Fill value for short data.
     * @param destStrIdx
     *            Start index for short data.
     * @param destStride
     *            Stride quantum for short data.
     * @param dest
     *            Short data to hold converted values.
     * 
     * @sig signature ShortPack.pack (double1D int int double double double
     *      short int int short1D) return void
     */
    public static void pack(double[] src, int srcStrIdx, int srcLen, double srcFill, double scalar, double offset, short destFill, int destStrIdx, int destStride, short[] dest) {

        // A NaN fill gets its own loop because NaN == NaN is false. In the equality loop below, a
        // NaN srcFill would match nothing, and NaN sources would pack to 0 instead of destFill.
        if (Double.isNaN(srcFill)) {
            // dest is written at destStrIdx, destStrIdx + destStride, and so on, so it needs at
            // least destStrIdx + (srcLen - 1) * destStride + 1 elements. A srcLen of 0 writes
            // nothing. Example: destStrIdx 1, destStride 3 and srcLen 4 write dest[1], dest[4],
            // dest[7] and dest[10].
            for (int i = 0, srcIdx = srcStrIdx, destIdx = destStrIdx; i < srcLen; i++, srcIdx++, destIdx += destStride) {
                if (Double.isNaN(src[srcIdx]))
                    dest[destIdx] = destFill;
                else
                    dest[destIdx] = pack(src[srcIdx], scalar, offset);
            }
            return;
        }
        // With a numeric srcFill the test is exact equality. A NaN in src is then not treated as
        // fill, and pack turns it into 0.
        for (int i = 0, srcIdx = srcStrIdx, destIdx = destStrIdx; i < srcLen; i++, srcIdx++, destIdx += destStride) {
            if (src[srcIdx] == srcFill)
                dest[destIdx] = destFill;
            else
                dest[destIdx] = pack(src[srcIdx], scalar, offset);
        }
    }

    /**
     * Unpack len shorts of src starting at srcStrIdx with stride srcStride into
     * dest starting at destStrIdx.
     * 
     * @param src
     *            Short data to convert.
     * @param srcStrIdx
     *            Starting index of src.
     * @param srcStride
     *            Stride in units of src indexes to unpack.
     * @param srcFill
     *            fill value for short data.
     * @param scalar
     *            Scalar to use for short -> double conversion.
     * @param offset
     *            Offset to use for short -> double conversion.
     * @param destFill
     *            Fill value for double data.
     * @param destStrIdx
     *            Start index for double data.
     * @param len
     *            Number of values to unpack.
     * @param dest
     *            Double data to hold converted values.
     * 
     * @sig signature ShortPack.unpack (short1D int int short double double
     *      double int int double1D) return void
     */
    public static void unpack(short[] src, int srcStrIdx, int srcStride, short srcFill, double scalar, double offset, double destFill, int destStrIdx, int len, double[] dest) {
        // This mirrors the strided pack: src is read at srcStrIdx, srcStrIdx + srcStride, and so
        // on, while dest is filled contiguously. src therefore needs srcStrIdx + (len - 1) *
        // srcStride + 1 elements.
        for (int i = 0, srcIdx = srcStrIdx, destIdx = destStrIdx; i < len; i++, srcIdx += srcStride, destIdx++) {
            // The fill test runs on the raw signed short before decoding. Otherwise the fill would
            // decode to an ordinary number: -32768 with scalar 1 and offset 32766 gives -2.
            if (src[srcIdx] == srcFill)
                dest[destIdx] = destFill;
            else
                dest[destIdx] = unpack(src[srcIdx], scalar, offset);
        }
    }

    /**
     * Unpack data into a one dimensional array.
     * 
     * @param data
     *            packed data to convert.
     * @param unsigned
     *            if the data being decoded is unsigned.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @return Return single dimension array of data.
     * 
     * @sig signature ShortPack.unpack (short1D boolean double1D) return
     *      double1D
     */
    public static double[] unpack(short[] data, boolean unsigned, double[] scaleOffsetFill) {

        // The result holds one double per short, so an empty input gives an empty result.
        int d1 = data.length;

        double scalar = scaleOffsetFill[0];
        double offset = scaleOffsetFill[1];
        double ans[] = new double[d1];
        // Only whether the third element is NaN matters. Any other value turns on fill handling,
        // with defaultShortFill as the packed fill and NaN as the result, whatever number is
        // stored there. The array therefore needs at least three elements.
        if (Double.isNaN(scaleOffsetFill[2])) {
            if (unsigned) {
                for (int i = 0; i < d1; i++) {
                    // The cast sign-extends the short to an int, and the mask drops that
                    // extension, leaving 0 to 65535: -1 becomes 65535 and -32768 becomes 32768.
                    // Scalar and offset must have been chosen for this 0 to 65535 range, not for
                    // the -32766 to 32767 range that getScalarAndOffset maps onto.
                    ans[i] = unpack((int)data[i] & 0xffff, scalar, offset);
                }
            } else {
                for (int i = 0; i < d1; i++) {
                    ans[i] = unpack(data[i], scalar, offset);
                }
            }
        } else {
            // The comparison is made on the signed value before masking. After masking,
            // defaultShortFill would be the int 32768 and would never equal the short -32768.
            short srcFill = defaultShortFill;
            short value;
            if (unsigned) {
                for (int i = 0; i < d1; i++) {
                    value = data[i];
                    if (value == srcFill) {
                        ans[i] = Double.NaN;
                    } else {
                        ans[i] = unpack(value & 0xffff, scalar, offset);
                    }
                }
            } else {
                for (int i = 0; i < d1; i++) {
                    value = data[i];
                    if (value == srcFill) {
                        ans[i] = Double.NaN;
                    } else {
                        ans[i] = unpack(value, scalar, offset);
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Unpack data into a two dimensional array.
     * 
     * @param data
     *            packed data to convert.
     * @param unsigned
     *            if the data being decoded is unsigned.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The minor dimension size.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @param permute
     *            if true, permute the data to <code>d2,d1</code> rather than
     *            the default <code>d1,d2</code>
     * @return Return 2 dimensional array of data.
     * 
     * @sig signature ShortPack.unpack (short1D boolean int int double1D boolean) return
     *      double2D
     */
    public static double[][] unpack(short[] data, boolean unsigned, int d1, int d2, double[] scaleOffsetFill, boolean permute) {
        // data is a flat row-major array, so element [i][j] is read from data[i * d2 + j]. Only
        // the first d1 * d2 shorts are read, and a shorter array throws
        // ArrayIndexOutOfBoundsException. Example with d1 = 2 and d2 = 3: data[5] becomes element
        // [1][2], or [2][1] when permuted into the d2 x d1 result.
        if (unsigned) {
            // As in the 1D form, a non-NaN third element only selects fill handling. The packed
            // fill is defaultShortFill, missing values become NaN, and the NaN passed to the
            // no-fill cores is not read there.
            if (Double.isNaN(scaleOffsetFill[2])) {
                if (permute) {
                    return unpackUnsignedPermuteCore(data, d1, d2, scaleOffsetFill[0], scaleOffsetFill[1],
                                                     Double.NaN);
                }
                return unpackUnsignedCore(data, d1, d2, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);

            }
            if (permute) {
                return unpackUnsignedPermuteCore(data, d1, d2, defaultShortFill, scaleOffsetFill[0],
                                                 scaleOffsetFill[1], Double.NaN);
            }
            return unpackUnsignedCore(data, d1, d2, defaultShortFill, scaleOffsetFill[0], scaleOffsetFill[1],
                                      Double.NaN);

        }
        if (Double.isNaN(scaleOffsetFill[2])) {
            if (permute) {
                return unpackPermuteCore(data, d1, d2, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
            }
            return unpackCore(data, d1, d2, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);

        }
        if (permute) {
            return unpackPermuteCore(data, d1, d2, defaultShortFill, scaleOffsetFill[0], scaleOffsetFill[1],
                                     Double.NaN);
        }
        return unpackCore(data, d1, d2, defaultShortFill, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);

    }

    /**
     * Unpack data into a 3 dimensional array.
     * 
     * @param data
     *            packed data to convert.
     * @param unsigned
     *            if the data being decoded is unsigned.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The minor dimension size.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @param permute
     *            if true, permute the data to <code>d3,d2,d1</code> rather than
     *            the default <code>d1,d2,d3</code>
     * @return Return 3 dimensional array of data.
     * 
     * @sig signature ShortPack.unpack (short1D boolean int int int double1D boolean) return
     *      double3D
     */
    public static double[][][] unpack(short[] data, boolean unsigned, int d1, int d2, int d3, double[] scaleOffsetFill, boolean permute) {
        // In the 3D flat layout, element [i][j][k] comes from data[(i * d2 + j) * d3 + k]. With d1
        // = 2, d2 = 3 and d3 = 4, data[23] is element [1][2][3], or [3][2][1] in the permuted d3 x
        // d2 x d1 result.
        if (unsigned) {
            if (Double.isNaN(scaleOffsetFill[2])) {
                if (permute) {
                    return unpackUnsignedPermuteCore(data, d1, d2, d3, scaleOffsetFill[0], scaleOffsetFill[1],
                                                     Double.NaN);

                }
                return unpackUnsignedCore(data, d1, d2, d3, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
            }
            if (permute) {
                return unpackUnsignedPermuteCore(data, d1, d2, d3, defaultShortFill, scaleOffsetFill[0],
                                                 scaleOffsetFill[1], Double.NaN);

            }
            return unpackUnsignedCore(data, d1, d2, d3, defaultShortFill, scaleOffsetFill[0], scaleOffsetFill[1],
                                      Double.NaN);

        }
        if (Double.isNaN(scaleOffsetFill[2])) {
            if (permute) {
                return unpackPermuteCore(data, d1, d2, d3, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
            }
            return unpackCore(data, d1, d2, d3, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
        }
        if (permute) {
            return unpackPermuteCore(data, d1, d2, d3, defaultShortFill, scaleOffsetFill[0], scaleOffsetFill[1],
                                     Double.NaN);
        }
        return unpackCore(data, d1, d2, d3, defaultShortFill, scaleOffsetFill[0], scaleOffsetFill[1],
                          Double.NaN);

    }

    /**
     * Unpack data into a 4 dimensional array.
     * 
     * @param data
     *            packed data to convert.
     * @param unsigned
     *            if the data being decoded is unsigned.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The third dimension size.
     * @param d4
     *            The minor dimension size.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @param permute
     *            if true, permute the data to <code>d4,d3,d2,d1</code> rather
     *            than the default <code>d1,d2,d3,d4</code>
     * @return Return 4 dimensional array of data.
     * 
     * @sig signature ShortPack.unpack (short1D boolean int int int int double1D boolean) return
     *      double4D
     */
    public static double[][][][] unpack(short[] data, boolean unsigned, int d1, int d2, int d3, int d4, double[] scaleOffsetFill, boolean permute) {
        // In the 4D flat layout, element [i][j][k][l] comes from data[((i * d2 + j) * d3 + k) * d4
        // + l]. Permuting reverses all four indices, which gives a d4 x d3 x d2 x d1 result.
        if (unsigned) {
            if (Double.isNaN(scaleOffsetFill[2])) {
                if (permute) {
                    return unpackUnsignedPermuteCore(data, d1, d2, d3, d4, scaleOffsetFill[0], scaleOffsetFill[1],
                                                     Double.NaN);

                }
                return unpackUnsignedCore(data, d1, d2, d3, d4, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
            }
            if (permute) {
                return unpackUnsignedPermuteCore(data, d1, d2, d3, d4, defaultShortFill, scaleOffsetFill[0],
                                                 scaleOffsetFill[1], Double.NaN);

            }
            return unpackUnsignedCore(data, d1, d2, d3, d4, defaultShortFill, scaleOffsetFill[0],
                                      scaleOffsetFill[1], Double.NaN);

        }
        if (Double.isNaN(scaleOffsetFill[2])) {
            if (permute) {
                return unpackPermuteCore(data, d1, d2, d3, d4, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
            }
            return unpackCore(data, d1, d2, d3, d4, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN);
        }
        if (permute) {
            return unpackPermuteCore(data, d1, d2, d3, d4, defaultShortFill, scaleOffsetFill[0],
                                     scaleOffsetFill[1], Double.NaN);
        }
        return unpackCore(data, d1, d2, d3, d4, defaultShortFill, scaleOffsetFill[0], scaleOffsetFill[1],
                          Double.NaN);

    }

    /**
     * Pack data with the encoding scale/offset/fill
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            tuple scale offset fill
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * 
     * @return Return packed data.
     * 
     * @sig signature ShortPack.pack (float2D double1D boolean) return
     *      short2D
     */
    public static short[][] pack(float[][] data, double[] scaleOffsetFill, boolean permute) {

        float fill = Float.NaN;
        // Index 2 is read unconditionally here, so the array needs three elements. The double fill
        // is narrowed to float before the exact comparisons in the cores.
        if (!Double.isNaN(scaleOffsetFill[2])) {
            fill = (float)scaleOffsetFill[2];
        }
        return pack(data, fill, scaleOffsetFill[0], scaleOffsetFill[1], defaultShortFill, permute);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * 
     * @return Return packed data using defaultShortFill.
     * 
     * @sig signature ShortPack.pack (float2D float double double) return
     *      short2D
     */
    public static short[][] pack(float[][] data, float srcFill, double scalar, double offset) {
        return pack(data, srcFill, scalar, offset, false);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * 
     * @return Return packed data using defaultShortFill.
     * 
     * @sig signature ShortPack.pack (float2D float double double boolean)
     *      return short2D
     */
    public static short[][] pack(float[][] data, float srcFill, double scalar, double offset, boolean permute) {
        return pack(data, srcFill, scalar, offset, defaultShortFill, permute);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * 
     * @return Return packed data using destFill.
     * 
     * @sig signature ShortPack.shortPack (float2D float double double short) return
     *      short2D
     */
    public static short[][] shortPack(float[][] data, float srcFill, double scalar, double offset, short destFill) {
        return pack(data, srcFill, scalar, offset, destFill, false);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * 
     * @return Return packed data using destFill.
     * 
     * @sig signature ShortPack.pack (float2D float double double short boolean) return
     *      short2D
     */
    public static short[][] pack(float[][] data, float srcFill, double scalar, double offset, short destFill, boolean permute) {
        // The float paths never use a ForkJoinPool and always run on the calling thread. A NaN
        // fill goes to the cores that test Float.isNaN, because == never matches NaN.
        if (Float.isNaN(srcFill)) {
            if (permute)
                return packPermuteCore(data, scalar, offset, destFill);
            return packCore(data, scalar, offset, destFill);
        } else if (permute) {
            return packPermuteCore(data, srcFill, scalar, offset, destFill);
        }
        return packCore(data, srcFill, scalar, offset, destFill);
    }

    // Float arrays with NaN as the source fill.
    /**
     * 
     * @sig signature ShortPack.packPermuteCore (float2D double double short) return
     *      short2D
     */
    private static short[][] packPermuteCore(float[][] data, double scalar, double offset, short destFill) {
        int d1 = data.length;
        // The row length comes from the first row, so rows must be rectangular. A shorter later
        // row throws, a longer one has its tail ignored, and an empty outer array throws here.
        int d2 = data[0].length;
        // The permuted output is d2 x d1: source [i][j] lands at [j][i].
        short[][] ans = new short[d2][d1];
        packPermuteCore(0, d1, data, scalar, offset, destFill, ans);
        return ans;
    }

    /**
     * Each call covers rows strIdx to endIdx - 1, which are columns of ans in the permuted layout.
     * Calls with disjoint row ranges therefore write disjoint elements.
     */
    private static short[][] packPermuteCore(int strIdx, int endIdx, float[][] data, double scalar, double offset, short destFill, short[][] ans) {
        int d2 = data[0].length;
        for (int i = strIdx; i < endIdx; i++) {
            for (int j = 0; j < d2; j++) {
                float v = data[i][j];
                if (Float.isNaN(v)) {
                    ans[j][i] = destFill;
                    continue;
                }
                ans[j][i] = pack(v, scalar, offset);
            }
        }
        return ans;
    }

    /**
     * 
     * @sig signature ShortPack.packCore (float2D double double short) return
     *      short2D
     */
    private static short[][] packCore(float[][] data, double scalar, double offset, short destFill) {
        int d1 = data.length;
        int d2 = data[0].length;
        short[][] ans = new short[d1][d2];
        return packCore(0, d1, data, scalar, offset, destFill, ans);
    }

    /**
     * 
     * @sig signature ShortPack.packCore (int int float2D double double short short2D) return
     *      short2D
     */
    private static short[][] packCore(int strIdx, int endIdx, float[][] data, double scalar, double offset, short destFill, short[][] ans) {
        int d2 = data[0].length;
        for (int i = strIdx; i < endIdx; i++) {
            for (int j = 0; j < d2; j++) {
                float v = data[i][j];
                if (Float.isNaN(v)) {
                    ans[i][j] = destFill;
                    continue;
                }
                ans[i][j] = pack(v, scalar, offset);
            }
        }
        return ans;
    }

    // Float arrays with an explicit source fill value.
    /**
     * 
     * @sig signature ShortPack.packPermuteCore (float2D float double double short) return
     *      short2D
     */
    private static short[][] packPermuteCore(float[][] data, float srcFill, double scalar, double offset, short destFill) {
        int d1 = data.length;
        int d2 = data[0].length;
        short[][] dest = new short[d2][d1];
        return packPermuteCore(0, d1, data, srcFill, scalar, offset, destFill, dest);
    }

    /**
     * 
     * @sig signature ShortPack.packPermuteCore (int int float2D float double double short short2D) return
     *      short2D
     */
    private static short[][] packPermuteCore(int strIdx, int endIdx, float[][] src, float srcFill, double scalar, double offset, short destFill, short[][] dest) {
        int d2 = src[0].length;
        for (int i = strIdx; i < endIdx; i++) {
            for (int j = 0; j < d2; j++) {
                // This is exact float equality. A NaN element packs to 0 when srcFill is numeric.
                if (src[i][j] == srcFill) {
                    dest[j][i] = destFill;
                    continue;
                }
                dest[j][i] = pack(src[i][j], scalar, offset);
            }
        }
        return dest;
    }

    /**
     * 
     * @sig signature ShortPack.packCore (float2D float double double short) return
     *      short2D
     */
    private static short[][] packCore(float[][] data, float srcFill, double scalar, double offset, short destFill) {
        int d1 = data.length;
        int d2 = data[0].length;
        short[][] ans = new short[d1][d2];
        return packCore(0, d1, data, srcFill, scalar, offset, destFill, ans);
    }

    /**
     * 
     * @sig signature ShortPack.packCore (int int float2D float double double short short2D) return
     *      short2D
     */
    private static short[][] packCore(int strIdx, int endIdx, float[][] src, float srcFill, double scalar, double offset, short destFill, short[][] dest) {
        int d2 = src[0].length;
        for (int i = strIdx; i < endIdx; i++) {
            for (int j = 0; j < d2; j++) {
                if (src[i][j] == srcFill) {
                    dest[i][j] = destFill;
                    continue;
                }
                dest[i][j] = pack(src[i][j], scalar, offset);
            }
        }
        return dest;
    }

    // Double arrays
    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @return Return packed data as short ints using Short.MIN_VALUE as the
     *         fill value.
     * 
     * @sig signature ShortPack.pack (double2D double1D) return
     *      short2D
     */
    public static short[][] pack(double[][] data, double[] scaleOffsetFill) {
        return pack(data, scaleOffsetFill, false, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double2D double1D ForkJoinPool) return
     *      short2D
     */
    public static short[][] pack(double[][] data, double[] scaleOffsetFill, ForkJoinPool fjp) {
        return pack(data, scaleOffsetFill, false, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double2D double1D boolean) return
     *      short2D
     */
    public static short[][] pack(double[][] data, double[] scaleOffsetFill, boolean permute) {
        return pack(data, scaleOffsetFill, permute, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double2D double1D boolean ForkJoinPool) return
     *      short2D
     */
    public static short[][] pack(double[][] data, double[] scaleOffsetFill, boolean permute, ForkJoinPool fjp) {
        // The boxed Double is unboxed on the call below. A two-element [scalar, offset] array is
        // accepted and means no source fill, and a NaN third element means the same.
        Double fill = Double.NaN;
        if (scaleOffsetFill.length > 2 && !Double.isNaN(scaleOffsetFill[2])) {
            fill = scaleOffsetFill[2];
        }
        return pack(data, fill, scaleOffsetFill[0], scaleOffsetFill[1], defaultShortFill, permute, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double2D double double double) return
     *      short2D
     */
    public static short[][] pack(double[][] data, double srcFill, double scalar, double offset) {
        return pack(data, srcFill, scalar, offset, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double2D double double double ForkJoinPool) return
     *      short2D
     */
    public static short[][] pack(double[][] data, double srcFill, double scalar, double offset, ForkJoinPool fjp) {
        return pack(data, srcFill, scalar, offset, false, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double2D double double double boolean) return
     *      short2D
     */
    public static short[][] pack(double[][] data, double srcFill, double scalar, double offset, boolean permute) {
        return pack(data, srcFill, scalar, offset, permute, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param permute
     *            if true, inverse the index order of data passed in pack.
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double2D double double double boolean ForkJoinPool) return
     *      short2D
     */
    public static short[][] pack(double[][] data, double srcFill, double scalar, double offset, boolean permute, ForkJoinPool fjp) {
        return pack(data, srcFill, scalar, offset, defaultShortFill, permute, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * 
     * @return Return packed data as short ints using destFill
     * 
     * @sig signature ShortPack.pack (double2D double double double short) return
     *      short2D
     */
    public static short[][] pack(double[][] data, double srcFill, double scalar, double offset, short destFill) {
        return pack(data, srcFill, scalar, offset, destFill, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * 
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using destFill
     * 
     * @sig signature ShortPack.pack (double2D double double double short ForkJoinPool) return
     *      short2D
     */
    public static short[][] pack(double[][] data, double srcFill, double scalar, double offset, short destFill, ForkJoinPool fjp) {
        return pack(data, srcFill, scalar, offset, destFill, false, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * 
     * @return Return packed data
     * 
     * @sig signature ShortPack.pack (double2D double double double short boolean) return
     *      short2D
     */
    public static short[][] pack(double[][] data, double srcFill, double scalar, double offset, short destFill, boolean permute) {
        return pack(data, srcFill, scalar, offset, destFill, permute, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data
     * 
     * @sig signature ShortPack.pack (double2D double double double short boolean ForkJoinPool) return
     *      short2D
     */
    public static short[][] pack(double[][] data, double srcFill, double scalar, double offset, short destFill, boolean permute, ForkJoinPool fjp) {
        // A null pool falls back to the shared shortPackPool, which stays null until
        // setForkJoinPool is called. In that case the cores below pack serially on the calling
        // thread.
        if (fjp == null)
            fjp = shortPackPool;

        // NaN fills have their own cores and task classes because NaN == NaN is false. Sending a
        // NaN srcFill to the equality cores would pack every missing value to 0.
        if (Double.isNaN(srcFill)) {
            if (permute)
                return packPermuteCore(data, scalar, offset, destFill, fjp);
            return packCore(data, scalar, offset, destFill, fjp);
        }
        if (permute)
            return packPermuteCore(data, srcFill, scalar, offset, destFill, fjp);
        return packCore(data, srcFill, scalar, offset, destFill, fjp);
    }

    // Double arrays with NaN as the source fill.
    /**
     * 
     * @sig signature ShortPack.packPermuteCore (double2D double double short ForkJoinPool) return
     *      short2D
     */
    private static short[][] packPermuteCore(double[][] data, double scalar, double offset, short destFill, ForkJoinPool fjp) {
        int d1 = data.length;
        int d2 = data[0].length;
        // The transposed d2 x d1 output is allocated once here, and every task writes into it.
        short[][] ans = new short[d2][d1];
        if (fjp == null) { // No parallel process.
            packPermuteCore(0, d1, data, scalar, offset, destFill, ans);
        } else { // Parallel process.
            // invoke returns only after the whole task tree has completed, and the joins make the
            // workers' writes visible here, so ans is fully written on return. The root task spans
            // rows 0 to d1 - 1 and splits them by row.
            fjp.invoke(new SP_2D_Double_NaN_Permute(data, 0, d1, scalar, offset, destFill, ans));
        }
        return ans;
    }

    /**
     * 
     * @sig signature ShortPack.packPermuteCore (int int double2D double double short short2D) return
     * @sig short2D
     */
    private static short[][] packPermuteCore(int strIdx, int endIdx, double[][] data, double scalar, double offset, short destFill, short[][] ans) {
        int d2 = data[0].length;
        for (int i = strIdx; i < endIdx; i++) {
            for (int j = 0; j < d2; j++) {
                double v = data[i][j];
                if (Double.isNaN(v)) {
                    ans[j][i] = destFill;
                    continue;
                }
                ans[j][i] = pack(v, scalar, offset);
            }
        }
        return ans;
    }

    /**
     * 
     * @sig signature ShortPack.packCore (double2D double double short ForkJoinPool) return
     *      short2D
     */
    private static short[][] packCore(double[][] data, double scalar, double offset, short destFill, ForkJoinPool fjp) {
        int d1 = data.length;
        int d2 = data[0].length;
        short[][] ans = new short[d1][d2];
        // A null pool can reach this point only when the caller passed null and shortPackPool is
        // still unset.
        if (fjp == null) { // No parallel process.
            packCore(0, d1, data, scalar, offset, destFill, ans);
        } else { // Parallel process.
            fjp.invoke(new SP_2D_Double_NaN(data, 0, d1, scalar, offset, destFill, ans));
        }
        return ans;
    }

    /**
     * 
     * @sig signature ShortPack.packCore (int int double2D double double short short2D) return
     *      short2D
     */
    private static short[][] packCore(int strIdx, int endIdx, double[][] data, double scalar, double offset, short destFill, short[][] ans) {
        int d2 = data[0].length;
        for (int i = strIdx; i < endIdx; i++) {
            for (int j = 0; j < d2; j++) {
                double v = data[i][j];
                if (Double.isNaN(v)) {
                    ans[i][j] = destFill;
                    continue;
                }
                ans[i][j] = pack(v, scalar, offset);
            }
        }
        return ans;
    }

    // Double arrays with an explicit source fill value.
    /**
     * 
     * @sig signature ShortPack.packPermuteCore (double2D double double double short ForkJoinPool) return
     * @sig short2D
     */
    private static short[][] packPermuteCore(double[][] data, double srcFill, double scalar, double offset, short destFill, ForkJoinPool fjp) {
        int d1 = data.length;
        int d2 = data[0].length;
        short[][] ans = new short[d2][d1];
        // This follows the same rule: with a null pool the whole range is packed on this thread.
        if (fjp == null) { // No parallel process.
            packPermuteCore(0, d1, data, srcFill, scalar, offset, destFill, ans);
        } else { // Parallel process.
            fjp.invoke(new SP_2D_Double_Permute(data, 0, d1, srcFill, scalar, offset, destFill, ans));
        }
        return ans;
    }

    /**
     * 
     * @sig signature ShortPack.packPermuteCore (int int double2D double double double short short2D) return
     * @sig short2D
     */
    private static short[][] packPermuteCore(int strIdx, int endIdx, double[][] src, double srcFill, double scalar, double offset, short destFill, short[][] dest) {
        int d2 = src[0].length;
        for (int i = strIdx; i < endIdx; i++) {
            for (int j = 0; j < d2; j++) {
                // This is exact double equality, so a srcFill one ulp away from the stored fill
                // matches nothing. A NaN element packs to 0 on this path.
                if (src[i][j] == srcFill) {
                    dest[j][i] = destFill;
                    continue;
                }
                dest[j][i] = pack(src[i][j], scalar, offset);
            }
        }
        return dest;
    }

    /**
     * 
     * @sig signature ShortPack.packCore (double2D double double double short ForkJoinPool) return
     * @sig short2D
     */
    private static short[][] packCore(double[][] data, double srcFill, double scalar, double offset, short destFill, ForkJoinPool fjp) {
        int d1 = data.length;
        int d2 = data[0].length;
        short[][] ans = new short[d1][d2];
        if (fjp == null) { // No parallel process.
            packCore(0, d1, data, srcFill, scalar, offset, destFill, ans);
        } else { // Parallel process.
            // Each leaf task calls the serial core below on its own row range of the shared ans,
            // so no two leaves write the same element.
            fjp.invoke(new SP_2D_Double(data, 0, d1, srcFill, scalar, offset, destFill, ans));
        }
        return ans;
    }

    /**
     * 
     * @sig signature ShortPack.packCore (int int double2D double double double short short2D) return
     * @sig short2D
     */
    private static short[][] packCore(int strIdx, int endIdx, double[][] src, double srcFill, double scalar, double offset, short destFill, short[][] dest) {
        int d2 = src[0].length;
        for (int i = strIdx; i < endIdx; i++) {
            for (int j = 0; j < d2; j++) {
                if (src[i][j] == srcFill) {
                    dest[i][j] = destFill;
                    continue;
                }
                dest[i][j] = pack(src[i][j], scalar, offset);
            }
        }
        return dest;
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double4D double1D) return
     *      short4D
     */
    public static short[][][][] pack(double[][][][] data, double[] scaleOffsetFill) {
        return pack(data, scaleOffsetFill, false, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * 
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * @return Return packed data as short ints using Short.MIN_VALUE as
     *         destFill
     * 
     * @sig signature ShortPack.pack (double4D double1D ForkJoinPool) return
     *      short4D
     */
    public static short[][][][] pack(double[][][][] data, double[] scaleOffsetFill, ForkJoinPool fjp) {
        return pack(data, scaleOffsetFill, false, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as
     *         destFill
     * 
     * @sig signature ShortPack.pack (double4D double1D boolean) return
     *      short4D
     */
    public static short[][][][] pack(double[][][][] data, double[] scaleOffsetFill, boolean permute) {
        return pack(data, scaleOffsetFill, permute, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * 
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as
     *         destFill
     * 
     * @sig signature ShortPack.pack (double4D double1D boolean ForkJoinPool) return
     *      short4D
     */
    public static short[][][][] pack(double[][][][] data, double[] scaleOffsetFill, boolean permute, ForkJoinPool fjp) {
        // The same fill rule as the 2D form applies: two elements or a NaN third element means no
        // source fill.
        Double fill = Double.NaN;
        if (scaleOffsetFill.length > 2 && !Double.isNaN(scaleOffsetFill[2])) {
            fill = scaleOffsetFill[2];
        }
        return pack(data, fill, scaleOffsetFill[0], scaleOffsetFill[1], defaultShortFill, permute, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as
     *         destFill
     * 
     * @sig signature ShortPack.pack (double4D double double double) return
     *      short4D
     */
    public static short[][][][] pack(double[][][][] data, double srcFill, double scalar, double offset) {
        return pack(data, srcFill, scalar, offset, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * 
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as
     *         destFill
     * 
     * @sig signature ShortPack.pack (double4D double double double ForkJoinPool) return
     *      short4D
     */
    public static short[][][][] pack(double[][][][] data, double srcFill, double scalar, double offset, ForkJoinPool fjp) {
        return pack(data, srcFill, scalar, offset, false, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as
     *         destFill
     * 
     * @sig signature ShortPack.pack (double4D double double double boolean) return
     *      short4D
     */
    public static short[][][][] pack(double[][][][] data, double srcFill, double scalar, double offset, boolean permute) {
        return pack(data, srcFill, scalar, offset, permute, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param permute
     *            if true, inverse the index order of data passed in pack.
     * 
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as
     *         destFill
     * 
     * @sig signature ShortPack.pack (double4D double double double boolean ForkJoinPool) return
     *      short4D
     */
    public static short[][][][] pack(double[][][][] data, double srcFill, double scalar, double offset, boolean permute, ForkJoinPool fjp) {
        return pack(data, srcFill, scalar, offset, defaultShortFill, permute, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * 
     * @return Return packed data as short ints using destFill
     * 
     * @sig signature ShortPack.pack (double4D double double double short) return
     *      short4D
     */
    public static short[][][][] pack(double[][][][] data, double srcFill, double scalar, double offset, short destFill) {
        return pack(data, srcFill, scalar, offset, destFill, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * 
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using destFill
     * 
     * @sig signature ShortPack.pack (double4D double double double short ForkJoinPool) return
     *      short4D
     */
    public static short[][][][] pack(double[][][][] data, double srcFill, double scalar, double offset, short destFill, ForkJoinPool fjp) {
        return pack(data, srcFill, scalar, offset, destFill, false, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * 
     * @return Return packed data
     * 
     * @sig signature ShortPack.pack (double4D double double double short boolean) return
     *      short4D
     */
    public static short[][][][] pack(double[][][][] data, double srcFill, double scalar, double offset, short destFill, boolean permute) {
        return pack(data, srcFill, scalar, offset, destFill, permute, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * @param permute
     *            if true, inverse the index order of data packed, else not.
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data
     * 
     * @sig signature ShortPack.pack (double4D double double double short boolean ForkJoinPool) return
     *      short4D
     */
    public static short[][][][] pack(double[][][][] data, double srcFill, double scalar, double offset, short destFill, boolean permute, ForkJoinPool fjp) {
        // As in the 2D version, a null argument together with a null shortPackPool means serial
        // packing.
        if (fjp == null)
            fjp = shortPackPool;

        if (Double.isNaN(srcFill)) {
            if (permute)
                return packPermuteCore(data, scalar, offset, destFill, fjp);
            return packCore(data, scalar, offset, destFill, fjp);
        }
        if (permute)
            return packPermuteCore(data, srcFill, scalar, offset, destFill, fjp);
        return packCore(data, srcFill, scalar, offset, destFill, fjp);
    }

    // Double arrays with NaN as the source fill.
    /**
     * 
     * @sig signature ShortPack.packPermuteCore (double4D double double short ForkJoinPool) return
     * @sig short4D
     */
    private static short[][][][] packPermuteCore(double[][][][] data, double scalar, double offset, short destFill, ForkJoinPool fjp) {
        int d1 = data.length;
        int d2 = data[0].length;
        // The inner sizes come from data[0], data[0][0] and data[0][0][0], so the array must be
        // rectangular in every dimension. An empty dimension other than the last throws here.
        int d3 = data[0][0].length;
        int d4 = data[0][0][0].length;
        // The shape is reversed, so source [i][j][k][l] lands at [l][k][j][i].
        short[][][][] ans = new short[d4][d3][d2][d1];
        if (fjp == null) { // No parallel process.
            packPermuteCore(0, d1, 0, d2, 0, d3, 0, d4, data, scalar, offset, destFill, ans);
        } else { // Parallel process.
            fjp.invoke(new SP_4D_Double_NaN_Permute(data, scalar, offset, destFill, ans));
        }
        return ans;
    }

    /**
     * 
     * @sig signature ShortPack.packPermuteCore (int int int int int int int int double4D double double short short4D) return
     * @sig short4D
     */
    private static short[][][][] packPermuteCore(int sIdx1, int eIdx1, int sIdx2, int eIdx2, int sIdx3, int eIdx3, int sIdx4, int eIdx4, double[][][][] data, double scalar,
            double offset, short destFill, short[][][][] ans) {

        // The four ranges select a box of the source, and disjoint boxes write disjoint elements
        // of ans, which is what lets the 4D tasks share it. With full ranges this packs the whole
        // array.
        for (int i = sIdx1; i < eIdx1; i++) {
            for (int j = sIdx2; j < eIdx2; j++) {
                for (int k = sIdx3; k < eIdx3; k++) {
                    for (int l = sIdx4; l < eIdx4; l++) {
                        double v = data[i][j][k][l];
                        if (Double.isNaN(v)) {
                            ans[l][k][j][i] = destFill;
                            continue;
                        }
                        ans[l][k][j][i] = pack(v, scalar, offset);
                    }
                }
            }
        }
        return ans;
    }

    /**
     * 
     * @sig signature ShortPack.packCore (double4D double double short ForkJoinPool) return
     * @sig short4D
     */
    private static short[][][][] packCore(double[][][][] data, double scalar, double offset, short destFill, ForkJoinPool fjp) {
        int d1 = data.length;
        int d2 = data[0].length;
        int d3 = data[0][0].length;
        int d4 = data[0][0][0].length;
        short[][][][] ans = new short[d1][d2][d3][d4];
        if (fjp == null) { // No parallel process.
            packCore(0, d1, 0, d2, 0, d3, 0, d4, data, scalar, offset, destFill, ans);
        } else { // Parallel process.
            fjp.invoke(new SP_4D_Double_NaN(data, scalar, offset, destFill, ans));
        }
        return ans;
    }

    /**
     * 
     * @sig signature ShortPack.packCore (int int int int int int int int double4D double double short short4D) return
     * @sig short4D
     */
    private static short[][][][] packCore(int sIdx1, int eIdx1, int sIdx2, int eIdx2, int sIdx3, int eIdx3, int sIdx4, int eIdx4, double[][][][] data, double scalar,
            double offset, short destFill, short[][][][] ans) {

        for (int i = sIdx1; i < eIdx1; i++) {
            for (int j = sIdx2; j < eIdx2; j++) {
                for (int k = sIdx3; k < eIdx3; k++) {
                    for (int l = sIdx4; l < eIdx4; l++) {
                        double v = data[i][j][k][l];
                        if (Double.isNaN(v)) {
                            ans[i][j][k][l] = destFill;
                            continue;
                        }
                        ans[i][j][k][l] = pack(v, scalar, offset);
                    }
                }
            }
        }
        return ans;
    }

    // Double arrays with an explicit source fill value.
    /**
     * 
     * @sig signature ShortPack.packPermuteCore (double4D double double double short ForkJoinPool) return
     * @sig short4D
     */
    private static short[][][][] packPermuteCore(double[][][][] data, double srcFill, double scalar, double offset, short destFill, ForkJoinPool fjp) {
        int d1 = data.length;
        int d2 = data[0].length;
        int d3 = data[0][0].length;
        int d4 = data[0][0][0].length;
        short[][][][] ans = new short[d4][d3][d2][d1];
        if (fjp == null) { // No parallel process.
            packPermuteCore(0, d1, 0, d2, 0, d3, 0, d4, data, srcFill, scalar, offset, destFill, ans);
        } else { // Parallel process.
            fjp.invoke(new SP_4D_Double_Permute(data, srcFill, scalar, offset, destFill, ans));
        }
        return ans;
    }

    /**
     * 
     * @sig signature ShortPack.packPermuteCore (int int int int int int int int double4D double double double short short4D) return
     * @sig short4D
     */
    private static short[][][][] packPermuteCore(int sIdx1, int eIdx1, int sIdx2, int eIdx2, int sIdx3, int eIdx3, int sIdx4, int eIdx4, double[][][][] src, double srcFill,
            double scalar, double offset, short destFill, short[][][][] dest) {

        for (int i = sIdx1; i < eIdx1; i++) {
            for (int j = sIdx2; j < eIdx2; j++) {
                for (int k = sIdx3; k < eIdx3; k++) {
                    for (int l = sIdx4; l < eIdx4; l++) {
                        // This is exact double equality, as in the 2D core. A NaN element packs to
                        // 0 when srcFill is numeric.
                        if (src[i][j][k][l] == srcFill) {
                            dest[l][k][j][i] = destFill;
                            continue;
                        }
                        dest[l][k][j][i] = pack(src[i][j][k][l], scalar, offset);
                    }
                }
            }
        }
        return dest;
    }

    /**
     * 
     * @sig signature ShortPack.packCore (double4D double double double short ForkJoinPool) return
     * @sig short4D
     */
    private static short[][][][] packCore(double[][][][] data, double srcFill, double scalar, double offset, short destFill, ForkJoinPool fjp) {
        int d1 = data.length;
        int d2 = data[0].length;
        int d3 = data[0][0].length;
        int d4 = data[0][0][0].length;
        short[][][][] ans = new short[d1][d2][d3][d4];
        if (fjp == null) { // No parallel process.
            packCore(0, d1, 0, d2, 0, d3, 0, d4, data, srcFill, scalar, offset, destFill, ans);
        } else { // Parallel process.
            fjp.invoke(new SP_4D_Double(data, srcFill, scalar, offset, destFill, ans));
        }
        return ans;
    }

    /**
     * 
     * @sig signature ShortPack.packCore (int int int int int int int int double4D double double double short short4D) return
     * @sig short4D
     */
    private static short[][][][] packCore(int sIdx1, int eIdx1, int sIdx2, int eIdx2, int sIdx3, int eIdx3, int sIdx4, int eIdx4, double[][][][] src, double srcFill,
            double scalar, double offset, short destFill, short[][][][] dest) {

        for (int i = sIdx1; i < eIdx1; i++) {
            for (int j = sIdx2; j < eIdx2; j++) {
                for (int k = sIdx3; k < eIdx3; k++) {
                    for (int l = sIdx4; l < eIdx4; l++) {
                        // This is exact equality against a numeric srcFill. Only the elements
                        // inside the given box are written.
                        if (src[i][j][k][l] == srcFill) {
                            dest[i][j][k][l] = destFill;
                            continue;
                        }
                        dest[i][j][k][l] = pack(src[i][j][k][l], scalar, offset);
                    }
                }
            }
        }
        return dest;
    }

    /**
     * Unpack data into a two-dimensional array.
     * 
     * @param data
     *            packed data to convert.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * 
     * @return Return data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.shortUnPack (short2D double1D) return double2D
     */
    public static double[][] shortUnPack(short[][] data, double[] scaleOffsetFill) {
        return shortUnPack(data, scaleOffsetFill, false);
    }

    /**
     * Unpack data into a two dimensional array.
     * 
     * @param data
     *            packed data to convert.
     * @param scaleOffsetFill
     *            is assumed to be a {scalar, offset, fill} tuple.
     * @param permute
     *            when true, inverts the dimensional index, e.g. i becomes j and
     *            j becomes i.
     * @return Return data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.shortUnPack (short2D double1D boolean) return double2D
     */
    public static double[][] shortUnPack(short[][] data, double[] scaleOffsetFill, boolean permute) {
        // Index 2 is read unconditionally, so the array needs three elements. A non-NaN value only
        // turns on fill handling, with defaultShortFill as the packed fill and NaN as the result.
        if (Double.isNaN(scaleOffsetFill[2])) {
            return shortUnPack(data, scaleOffsetFill[0], scaleOffsetFill[1], permute);
        } else {
            return shortUnPack(data, defaultShortFill, scaleOffsetFill[0], scaleOffsetFill[1], Double.NaN,
                               permute);
        }
    }

    /**
     * Unpack the data, replacing shorts equal to <code>srcFill</code> with
     * NaN. The output indexing is the same as the input indexing.
     * 
     * @param data
     *            The 2D array that needs to be unpacked.
     * @param srcFill
     *            The value in the packed data that corresponds to the fill
     *            value.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * 
     * @return Return data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.shortUnPack (short2D short double double) return
     *      double2D
     */
    public static double[][] shortUnPack(short[][] data, short srcFill, double scalar, double offset) {
        return shortUnPack(data, srcFill, scalar, offset, Double.NaN, false);
    }

    /**
     * Unpack the data, replacing shorts equal to <code>srcFill</code> with
     * destFill. The output indexing is the same as the input indexing.
     * 
     * @param data
     *            The 2D array that needs to be unpacked.
     * @param srcFill
     *            The value in the packed data that corresponds to the fill
     *            value.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * @param destFill
     *            What Java double value to place in if the input short equals
     *            the srcFill.
     * 
     * @return Return data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.shortUnPack (short2D short double double double) return
     * @sig double2D
     */
    public static double[][] shortUnPack(short[][] data, short srcFill, double scalar, double offset, double destFill) {
        return shortUnPack(data, srcFill, scalar, offset, destFill, false);
    }

    /**
     * Unpack the data, replacing shorts equal to <code>srcFill</code> with
     * destFill.
     * 
     * @param data
     *            The 2D array that needs to be unpacked.
     * @param srcFill
     *            The value in the packed data that corresponds to the fill
     *            value.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * @param destFill
     *            What Java double value to place in if the input short equals
     *            the srcFill.
     * @param permute
     *            Set to true if you want to permute the data, i.e. switch the
     *            i with j index.
     * @return Return data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.shortUnPack (short2D short double double double boolean) return
     * @sig double2D
     */
    public static double[][] shortUnPack(short[][] data, short srcFill, double scalar, double offset, double destFill,
            boolean permute) {
        if (permute)
            return shortUnPackPermuteCore(data, srcFill, scalar, offset, destFill);
        return shortUnPackCore(data, srcFill, scalar, offset, destFill);
    }

    /**
     * Unpack data without a fill value.
     * 
     * @sig signature ShortPack.shortUnPack (short2D double double) return
     *      double2D
     */
    public static double[][] shortUnPack(short[][] data, double scalar, double offset) {
        return shortUnPack(data, scalar, offset, false);
    }

    /**
     * Unpack data without a fill value.
     * 
     * @param data
     *            Packed data to decode
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * @param permute
     *            Permute the output if true.
     * 
     * @return Return an unpacked 2 dimensional array.
     * 
     * @sig signature ShortPack.shortUnPack (short2D double double boolean) return
     *      double2D
     */
    public static double[][] shortUnPack(short[][] data, double scalar, double offset, boolean permute) {
        // Without a fill value every short, -32768 included, decodes to a number.
        if (permute)
            return shortUnPackPermuteCore(data, scalar, offset);
        return shortUnPackCore(data, scalar, offset);
    }

    // Decoders from a flat short array.

    /**
     * Unpack signed shorts into a two dimensional array with the d1, d2
     * indices permuted.
     * 
     * @param data
     *            The flat array that needs to be unpacked.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The minor dimension size.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * @param destFill
     *            Unused.
     * 
     * @return Return data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.unpackPermuteCore (short1D int int double
     *      double double) return double2D
     */
    private static double[][] unpackPermuteCore(short[] data, int d1, int d2, double scalar, double offset, double destFill) {
        double[][] ans = new double[d2][d1];
        // idx follows the loop order, so the flat array is read strictly in sequence and element
        // [i][j] comes from data[i * d2 + j].
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++, idx++) {
                ans[j][i] = unpack(data[idx], scalar, offset);
            }
        }
        return ans;
    }
    
    /**
     * Unpack signed shorts into a two dimensional array without permuting
     * the i and j dimensions.
     * 
     * @param data
     *            The flat array that needs to be unpacked. 
     * @param d1
     *            The major dimension size.
     * @param d2 
     *            The minor dimension size.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * @param destFill
     *            Unused.
     * @return Return data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.unpackCore (short1D int int double double double) return double2D
     */
    private static double[][] unpackCore(short[] data, int d1, int d2, double scalar, double offset, double destFill) {  
        double[][] ans = new double[d1][d2];       
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++, idx++) {
                ans[i][j] = unpack(data[idx], scalar, offset);
            }
        }
        return ans;
    }

    /**
     * Unpack signed shorts into a two dimensional array with the d1, d2
     * indices permuted.
     * 
     * @param data
     *            The flat array that needs to be unpacked.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The minor dimension size.
     * @param srcFill
     *            The value in the packed data that corresponds to the fill
     *            value.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * @param destFill
     *            What Java double value to place in if the input short equals
     *            the srcFill.
     * 
     * @return Return data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.unpackPermuteCore (short1D int int short double
     *      double double) return double2D
     */
    private static double[][] unpackPermuteCore(short[] data, int d1, int d2, short srcFill, double scalar,
            double offset, double destFill) {
        
        double[][] ans = new double[d2][d1];
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++, idx++) {
                short value = data[idx];
                // The fill test runs on the raw short before decoding, so the fill never turns
                // into a number.
                if (value == srcFill) {
                    ans[j][i] = destFill;
                } else {
                    ans[j][i] = unpack(value, scalar, offset);
                }
            }
        }
        return ans;
    }

    /**
     * Unpack signed shorts into a two dimensional array without any permuting
     * of i,j to j,i.
     * 
     * @param data
     *            The flat array that needs to be unpacked.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The minor dimension size.
     * @param srcFill
     *            The value in the packed data that corresponds to the fill
     *            value.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * @param destFill
     *            What Java double value to place in if the input short equals
     *            the srcFill.
     * 
     * @return Return data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.unpackCore (short1D int int short double double
     *      double) return double2D
     */
    private static double[][] unpackCore(short[] data, int d1, int d2, short srcFill, double scalar, double offset,
            double destFill) {
        
        short value;
        double[][] ans = new double[d1][d2];
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++, idx++) {
                value = data[idx];
                if (value == srcFill) {
                    ans[i][j] = destFill;
                } else {
                    ans[i][j] = unpack(value, scalar, offset);
                }
            }
        }
        return ans;
    }
    
    /**
     * Unpack shorts as unsigned 16-bit quantities into a two dimensional
     * array with the d1, d2 indices permuted. The sign extension of the short
     * is masked off with <code>& 0xffff</code>.
     * 
     * @param data
     *            The flat array that needs to be unpacked.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The minor dimension size.
     * @param scalar
     *            The scalar to expand the (unsigned) shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * @param destFill
     *            Unused.
     *   
     * @return 2 dimensional array of data.
     * 
     * @sig signature ShortPack.unpackUnsignedPermuteCore (short1D int int double double double) return
     * @sig double2D
     */
    private static double[][] unpackUnsignedPermuteCore(short[] data, int d1, int d2, double scalar,
    double offset, double destFill) {

        double[][] ans = new double[d2][d1];
        for (int i = 0, idx= 0; i < d1; i++) {
            for (int j = 0; j < d2; j++,idx++  ) {
                // The short is promoted to int before the mask, so -2 decodes as 65534.
                ans[j][i] = unpack(data[idx] & 0xffff, scalar, offset);
            }
        }
        return ans;
    }

    /**
     * Unpack shorts as unsigned 16-bit quantities into a two dimensional
     * array without permuting the indices.
     * 
     * @param data
     *            The flat array that needs to be unpacked.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The minor dimension size.
     * @param scalar
     *            The scalar to expand the (unsigned) shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * @param destFill
     *            Unused.
     *   
     * @return 2 dimensional array of data.
     * 
     * @sig signature ShortPack.unpackUnsignedCore (short1D int int double double double) return
     * @sig double2D
     */
    private static double[][] unpackUnsignedCore(short[] data, int d1, int d2, double scalar,
    double offset, double destFill) {

        double[][] ans = new double[d1][d2];
        for (int i = 0, idx= 0; i < d1; i++) {
            for (int j = 0; j < d2; j++,idx++  ) {
                ans[i][j] = unpack( data[idx] & 0xffff, scalar, offset);
            }
        }
        return ans;
    }

    /**
     * Unpack shorts as unsigned 16-bit quantities into a two dimensional
     * array with the d1, d2 indices permuted. Shorts equal to srcFill become
     * destFill.
     * 
     * @param data
     *            The flat array that needs to be unpacked.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The minor dimension size.
     * @param srcFill
     *            The value in the packed data that corresponds to the fill
     *            value.
     * @param scalar
     *            The scalar to expand the (unsigned) shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * @param destFill
     *            What Java double value to place in if the input short equals
     *            the srcFill.
     * 
     * @return Data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.unpackUnsignedPermuteCore (short1D int int short
     *      double double double) return double2D
     */
    private static double[][] unpackUnsignedPermuteCore(short[] data, int d1, int d2, short srcFill, double scalar,
            double offset, double destFill) {
        double[][] ans = new double[d2][d1];
        short value;
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++, idx++) {
                value = data[idx];
                // This is a signed comparison made before masking. defaultShortFill matches as
                // -32768 but would be 32768 after the mask.
                if (value == srcFill) {
                    ans[j][i] = destFill;
                } else {
                    ans[j][i] = unpack(value & 0xffff, scalar, offset);
                }
            }
        }
        return ans;
    }

    /**
     * Unpack shorts as unsigned 16-bit quantities into a two dimensional
     * array without permuting the indices. Shorts equal to srcFill become
     * destFill.
     * 
     * @param data
     *            The flat array that needs to be unpacked.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The minor dimension size.
     * @param srcFill
     *            The Java signed short representation of the bits a fill value.
     * @param scalar
     *            The scalar value by which the shorts (converted unsigned
     *            integers) will be multiplied.
     * @param offset
     *            The offset value by the shorts (converted unsigned integers)
     *            will be added.
     * @param destFill
     *            The fill value to be used if a short equals the
     *            <code>srcFill</code> quantity.
     * @return Unpacked data with the indexes <i,j>.
     * 
     * @sig signature ShortPack.unpackUnsignedCore (short1D int int short double double
     *      double) return double2D
     */
    private static double[][] unpackUnsignedCore(short[] data, int d1, int d2, short srcFill, double scalar,
            double offset, double destFill) {
        double[][] ans = new double[d1][d2];
        short value;
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++, idx++) {
                value = data[idx];
                if (value == srcFill) {
                    ans[i][j] = destFill;
                } else {
                    ans[i][j] = unpack(value & 0xffff, scalar, offset);
                }
            }
        }
        return ans;
    }

    /**
     * Unpack signed shorts into a 3 dimensional array permuted to
     * <code>d3,d2,d1</code>.
     * 
     * @param data
     *            packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The minor dimension size.
     * @param scalar
     *            The scale factor that expands the shorts.
     * @param offset
     *            The offset that expands the shorts.
     * @param destFill
     *            Unused.
     * 
     * @return Data dimensioned as [k,j,i].
     * 
     * @sig signature ShortPack.unpackPermuteCore (short1D int int int double double
     *      double) return double3D
     */
    private static double[][][] unpackPermuteCore(short[] data, int d1, int d2, int d3, double scalar, double offset,
            double destFill) {
        
        double[][][] ans = new double[d3][d2][d1];
        // idx advances once per innermost step, which gives data[(i * d2 + j) * d3 + k].
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++, idx++) {
                    ans[k][j][i] = unpack(data[idx], scalar, offset);
                }
            }
        }
        return ans;
    }

    /**
     * Unpack signed shorts into a 3 dimensional array.
     * 
     * @param data
     *            packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The minor dimension size.
     * @param scalar
     *            The scale factor that expands the shorts.
     * @param offset
     *            The offset that expands the shorts.
     * @param destFill
     *            Unused.
     * @return Return 3 dimensional array of data.
     * 
     * @sig signature ShortPack.unpackCore (short1D int int int double double
     *      double) return double3D
     */
    private static double[][][] unpackCore(short[] data, int d1, int d2, int d3, double scalar, double offset,
            double destFill) {
   
        double[][][] ans = new double[d1][d2][d3];
        for (int i = 0, idx=0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++, idx++) {
                    ans[i][j][k] = unpack(data[idx], scalar, offset);
                }
            }
        }
        return ans;
    }

    /**
     * Unpack signed shorts into a 3 dimensional array permuted to
     * <code>d3,d2,d1</code>. Shorts equal to srcFill become destFill.
     * 
     * @param data
     *            packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The minor dimension size.
     * @param srcFill
     *            The packed value that is replaced by destFill.
     * @param scalar
     *            The scale factor that expands the shorts.
     * @param offset
     *            The offset that expands the shorts.
     * @param destFill
     *            The value that the shorts that equal srcFill are going to be
     *            defaulted to.
     * 
     * @return A 3 dimensional array with the shorts unpacked by their
     *         scalar/offset.
     * 
     * @sig signature ShortPack.unpackPermuteCore (short1D int int int short double
     *      double double) return double3D
     */
    private static double[][][] unpackPermuteCore(short[] data, int d1, int d2, int d3, short srcFill, double scalar, double offset,
            double destFill) {

        double[][][] ans = new double[d3][d2][d1];
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++, idx++) {
                    short value = data[idx];
                    if (value == srcFill) {
                        ans[k][j][i] = destFill;
                    } else {
                        ans[k][j][i] = unpack(value, scalar, offset);
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Unpack signed shorts into a 3 dimensional array. Shorts equal to
     * srcFill become destFill.
     * 
     * @param data
     *            packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The minor dimension size.
     * @param srcFill
     *            The packed value that is replaced by destFill.
     * @param scalar
     *            The scale factor that expands the shorts.
     * @param offset
     *            The offset that expands the shorts.
     * @param destFill
     *            The value that the shorts that equal srcFill are going to be
     *            defaulted to.
     * 
     * @return A 3 dimensional array with the shorts unpacked by their
     *         scalar/offset.
     * 
     * @sig signature ShortPack.unpackCore (short1D int int int short
     *      double double double) return double3D
     */
    private static double[][][] unpackCore(short[] data, int d1, int d2, int d3, short srcFill, double scalar, double offset,
            double destFill) {

        double[][][] ans = new double[d1][d2][d3];
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++, idx++) {
                    short value = data[idx];
                    if (value == srcFill) {
                        ans[i][j][k] = destFill;
                    } else {
                        ans[i][j][k] = unpack(value, scalar, offset);
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Unpack shorts as unsigned 16-bit quantities into a 3 dimensional array
     * permuted to <code>d3,d2,d1</code>.
     * 
     * @param data
     *            The packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The minor dimension size.
     * @param scalar
     *            The scale factor that expands the shorts.
     * @param offset
     *            The offset that expands the shorts.
     * @param destFill
     *            Unused.
     * 
     * @return A 3 dimensional array with the shorts unpacked by their
     *         scalar/offset.
     * 
     * @sig signature ShortPack.unpackUnsignedPermuteCore (short1D int int int
     *      double double double) return double3D
     */
    private static double[][][] unpackUnsignedPermuteCore(short[] data, int d1, int d2, int d3, double scalar,
            double offset, double destFill) {
        
        double[][][] ans = new double[d3][d2][d1];
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++, idx++) {
                    ans[k][j][i] = unpack(data[idx] & 0xffff, scalar, offset);
                }
            }
        }
        return ans;
    }
    
    /**
     * Unpack shorts as unsigned 16-bit quantities into a 3 dimensional array.
     * 
     * @param data
     *            The packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The minor dimension size.
     * @param scalar
     *            The scale factor that expands the shorts.
     * @param offset
     *            The offset that expands the shorts.
     * @param destFill
     *            Unused.
     * 
     * @return A 3 dimensional array with the shorts unpacked by their
     *         scalar/offset.
     * 
     * @sig signature ShortPack.unpackUnsignedCore (short1D int int int
     *      double double double) return double3D
     */
    private static double[][][] unpackUnsignedCore(short[] data, int d1, int d2, int d3, double scalar,
            double offset, double destFill) {
        
        double[][][] ans = new double[d1][d2][d3];
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++, idx++) {
                    ans[i][j][k] = unpack(data[idx] & 0xffff , scalar, offset);
                }
            }
        }
        return ans;
    }

    /**
     * Unpack shorts as unsigned 16-bit quantities into a 3 dimensional array
     * permuted to <code>d3,d2,d1</code>. Shorts equal to srcFill become
     * destFill.
     * 
     * @param data
     *            The packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The minor dimension size.
     * @param srcFill
     *            The packed value that is replaced by destFill.
     * @param scalar
     *            The scale factor that expands the shorts.
     * @param offset
     *            The offset that expands the shorts.
     * @param destFill
     *            The fill value for the doubles that the srcFill equals.
     * 
     * @return A 3 dimensional array of unpacked data.
     * 
     * @sig signature ShortPack.unpackUnsignedPermuteCore (short1D int int int
     *      short double double double) return double3D
     */
    private static double[][][] unpackUnsignedPermuteCore(short[] data, int d1, int d2, int d3, short srcFill,
            double scalar, double offset, double destFill) {

        double[][][] ans = new double[d3][d2][d1];
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++, idx++) {
                    short value = data[idx];
                    // The raw signed short is compared first. Only non-fill values are masked to
                    // the 0 to 65535 range.
                    if (value == srcFill) {
                        ans[k][j][i] = destFill;
                    } else {
                        ans[k][j][i] = unpack(value & 0xffff, scalar, offset);
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Unpack shorts as unsigned 16-bit quantities into a 3 dimensional array.
     * Shorts equal to srcFill become destFill.
     * 
     * @param data
     *            The packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The minor dimension size.
     * @param srcFill
     *            The packed value that is replaced by destFill.
     * @param scalar
     *            The scale factor that expands the shorts.
     * @param offset
     *            The offset that expands the shorts.
     * @param destFill
     *            The fill value for the doubles that the srcFill equals.
     * 
     * @return A 3 dimensional array of unpacked data.
     * 
     * @sig signature ShortPack.unpackUnsignedCore (short1D int int int
     *      short double double double) return double3D
     */
    private static double[][][] unpackUnsignedCore(short[] data, int d1, int d2, int d3, short srcFill, double scalar,
            double offset, double destFill) {

        double[][][] ans = new double[d1][d2][d3];
        for (int i = 0, idx = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++, idx++) {
                    short value = data[idx];
                    if (value == srcFill) {
                        ans[i][j][k] = destFill;
                    } else {
                        ans[i][j][k] = unpack(value & 0xffff, scalar, offset);
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Unpack signed shorts into a 4 dimensional array permuted to
     * <code>d4,d3,d2,d1</code>.
     * 
     * @param data
     *            The packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The third dimension size.
     * @param d4
     *            The minor dimension size.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.  
     * @param destFill
     *            Unused.
     * @return Return data unpacked as a 4 dimensional array of doubles.
     * 
     * @sig signature ShortPack.unpackPermuteCore (short1D int int int int
     *      double double double) return double4D
     */
    private static double[][][][] unpackPermuteCore(short[] data, int d1, int d2, int d3, int d4, double scalar,
            double offset, double destFill) {
        
        double[][][][] ans = new double[d4][d3][d2][d1];
        // idx follows the four loops in order, so the flat layout is row-major over d1, d2, d3,
        // d4.
        for (int i = 0, idx= 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    for (int l = 0; l < d4; l++, idx++) {
                        ans[l][k][j][i] = unpack(data[idx], scalar, offset);
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Unpack signed shorts into a 4 dimensional array.
     * 
     * @param data
     *            The packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The third dimension size.
     * @param d4
     *            The minor dimension size.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.  
     * @param destFill
     *            Unused.
     * @return Return data unpacked as a 4 dimensional array of doubles.
     * 
     * @sig signature ShortPack.unpackCore (short1D int int int int
     *      double double double) return double4D
     */
    private static double[][][][] unpackCore(short[] data, int d1, int d2, int d3, int d4, double scalar,
            double offset, double destFill) {
        
        double[][][][] ans = new double[d1][d2][d3][d4];
        for (int i = 0, idx= 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    for (int l = 0; l < d4; l++, idx++) {
                        ans[i][j][k][l] = unpack(data[idx], scalar, offset);
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Unpack signed shorts into a 4 dimensional array permuted to
     * <code>d4,d3,d2,d1</code>. Shorts equal to srcFill become destFill.
     * 
     * @param data
     *            The packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The third dimension size.
     * @param d4
     *            The minor dimension size.
     * @param srcFill
     *            The value in the packed data that corresponds to the fill
     *            value.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.  
     * @param destFill
     *            What Java double value to place in if the input short equals
     *            the srcFill.
     * @return Return data unpacked as a 4 dimensional array of doubles.
     * 
     * @sig signature ShortPack.unpackPermuteCore (short1D int int int int
     *      short double double double) return double4D
     */
    private static double[][][][] unpackPermuteCore(short[] data, int d1, int d2, int d3, int d4, short srcFill, double scalar,
            double offset, double destFill) {
        
        double[][][][] ans = new double[d4][d3][d2][d1];
        for (int i = 0, idx= 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    for (int l = 0; l < d4; l++, idx++) {                        
                        short value = data[idx];
                        if (value == srcFill) {
                            ans[l][k][j][i] = destFill;
                        } else {
                            ans[l][k][j][i] = unpack(value, scalar, offset);
                        }
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Unpack signed shorts into a 4 dimensional array. Shorts equal to
     * srcFill become destFill.
     * 
     * @param data
     *            The packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The third dimension size.
     * @param d4
     *            The minor dimension size.
     * @param srcFill
     *            The value in the packed data that corresponds to the fill
     *            value.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.  
     * @param destFill
     *            What Java double value to place in if the input short equals
     *            the srcFill.
     * @return Return data unpacked as a 4 dimensional array of doubles.
     * 
     * @sig signature ShortPack.unpackCore (short1D int int int int
     *      short double double double) return double4D
     */
    private static double[][][][] unpackCore(short[] data, int d1, int d2, int d3, int d4, short srcFill, double scalar,
            double offset, double destFill) {

        double[][][][] ans = new double[d1][d2][d3][d4];
        for (int i = 0, idx= 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    for (int l = 0; l < d4; l++, idx++) {
                        short value = data[idx];
                        if (value == srcFill) {
                            ans[i][j][k][l] = destFill;
                        } else {
                            ans[i][j][k][l] = unpack(value, scalar, offset);
                        }
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Unpack shorts as unsigned 16-bit quantities into a 4 dimensional array
     * permuted to <code>d4,d3,d2,d1</code>.
     * 
     * @param data
     *            The packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The third dimension size.
     * @param d4
     *            The minor dimension size.
     * @param scalar
     *            The scalar to expand the (unsigned) shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.  
     * @param destFill
     *            Unused.
     * @return Return data unpacked as a 4 dimensional array of doubles.
     * 
     * @sig signature ShortPack.unpackUnsignedPermuteCore (short1D int int int int
     *      double double double) return double4D
     */
    private static double[][][][] unpackUnsignedPermuteCore(short[] data, int d1, int d2, int d3, int d4, double scalar,
            double offset, double destFill) { 
        
        double[][][][] ans = new double[d4][d3][d2][d1];
        for (int i = 0, idx= 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    for (int l = 0; l < d4; l++, idx++) {
                        ans[l][k][j][i] = unpack(data[idx] & 0xffff, scalar, offset);
                    }
                }
            }
        }
        return ans;
    }
    
    /**
     * Unpack shorts as unsigned 16-bit quantities into a 4 dimensional array.
     * 
     * @param data
     *            The packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The third dimension size.
     * @param d4
     *            The minor dimension size.
     * @param scalar
     *            The scalar to expand the (unsigned) shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.  
     * @param destFill
     *            Unused.
     * @return Return data unpacked as a 4 dimensional array of doubles.
     * 
     * @sig signature ShortPack.unpackUnsignedCore (short1D int int int int
     *      double double double) return double4D
     */
    private static double[][][][] unpackUnsignedCore(short[] data, int d1, int d2, int d3, int d4, double scalar,
            double offset, double destFill) {
        
        double[][][][] ans = new double[d1][d2][d3][d4];
        for (int i = 0, idx= 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    for (int l = 0; l < d4; l++, idx++) {
                        ans[i][j][k][l] = unpack(data[idx] & 0xffff, scalar, offset);
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Unpack shorts as unsigned 16-bit quantities into a 4 dimensional array.
     * Shorts equal to srcFill become destFill.
     * 
     * @param data
     *            The packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The third dimension size.
     * @param d4
     *            The minor dimension size.
     * @param srcFill
     *            The value in the packed data that corresponds to the fill
     *            value, assumed to be the raw bits of a signed Java Short.
     * @param scalar
     *            The scalar to expand the (unsigned) shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.  
     * @param destFill
     *            What Java double value to place in if the input short equals
     *            the srcFill.
     * @return Return data unpacked as a 4 dimensional array of doubles.
     * 
     * @sig signature ShortPack.unpackUnsignedCore (short1D int int int int
     *      short double double double) return double4D
     */
    private static double[][][][] unpackUnsignedCore(short[] data, int d1, int d2, int d3, int d4,  short srcFill, double scalar,
            double offset, double destFill) {
        
        double[][][][] ans = new double[d1][d2][d3][d4];
        for (int i = 0, idx= 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    for (int l = 0; l < d4; l++, idx++) {
                        short value = data[idx];
                        if (value == srcFill) {
                            ans[i][j][k][l] = destFill;
                        } else {
                            ans[i][j][k][l] = unpack(value & 0xffff, scalar, offset);
                        }
                    }
                }
            }
        }
        return ans;
    }
    
    /**
     * Unpack shorts as unsigned 16-bit quantities into a 4 dimensional array
     * permuted to <code>d4,d3,d2,d1</code>. Shorts equal to srcFill become
     * destFill.
     * 
     * @param data
     *            The packed data to convert.
     * @param d1
     *            The major dimension size.
     * @param d2
     *            The second dimension size.
     * @param d3
     *            The third dimension size.
     * @param d4
     *            The minor dimension size.
     * @param srcFill
     *            The value in the packed data that corresponds to the fill
     *            value, assumed to be the raw bits of a signed Java Short.
     * @param scalar
     *            The scalar to expand the (unsigned) shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.  
     * @param destFill
     *            What Java double value to place in if the input short equals
     *            the srcFill.
     * @return Return data unpacked as a 4 dimensional array of doubles.
     * 
     * @sig signature ShortPack.unpackUnsignedPermuteCore (short1D int int int int
     *      short double double double) return double4D
     */
    private static double[][][][] unpackUnsignedPermuteCore(short[] data, int d1, int d2, int d3, int d4,  short srcFill, double scalar,
            double offset, double destFill) {
        
        double[][][][] ans = new double[d4][d3][d2][d1];
        for (int i = 0, idx= 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                for (int k = 0; k < d3; k++) {
                    for (int l = 0; l < d4; l++, idx++) {
                        short value = data[idx];
                        // The fill test comes before the mask, as in the lower-dimensional
                        // unsigned cores.
                        if (value == srcFill) {
                            ans[l][k][j][i] = destFill;
                        } else {
                            ans[l][k][j][i] = unpack(value & 0xffff, scalar, offset);
                        }
                    }
                }
            }
        }
        return ans;
    }
    
    /**
     * Unpack data into a two dimensional array with the i,j indices permuted
     * to j,i.
     * 
     * @param data
     *            The 2D array that needs to be unpacked.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * 
     * @return Return data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.shortUnPackPermuteCore (short2D double double) return double2D
     */
    private static double[][] shortUnPackPermuteCore(short[][] data, double scalar, double offset) {
        int d1 = data.length;
        // The row length comes from the first row, so the input must be rectangular, and an empty
        // outer array throws here.
        int d2 = data[0].length;

        double[][] ans = new double[d2][d1];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[j][i] = unpack(data[i][j], scalar, offset);
            }
        }
        return ans;
    }

    /**
     * Unpack data into a two dimensional array without any permuting of i,j
     * to j,i.
     * 
     * @param data
     *            The 2D array that needs to be unpacked.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * 
     * @return data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.shortUnPackCore (short2D double double) return double2D
     */
    private static double[][] shortUnPackCore(short[][] data, double scalar, double offset) {
        int d1 = data.length;
        int d2 = data[0].length;

        double[][] ans = new double[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                ans[i][j] = unpack(data[i][j], scalar, offset);
            }
        }
        return ans;
    }

    /**
     * Unpack data into a two dimensional array with the i,j indices permuted
     * to j,i. Shorts equal to srcFill become destFill.
     * 
     * @param data
     *            The 2D array that needs to be unpacked.
     * @param srcFill
     *            The fill value in the packed data.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * @param destFill
     *            What is to be placed in the unpacked data if an input short
     *            equals srcFill.
     * 
     * @return data unpacked as doubly dimensioned array of doubles.
     * 
     * @sig signature ShortPack.shortUnPackPermuteCore (short2D short double double double) return
     * @sig double2D
     */
    private static double[][] shortUnPackPermuteCore(short[][] data, short srcFill, double scalar, double offset,
            double destFill) {
        int d1 = data.length;
        int d2 = data[0].length;

        double[][] ans = new double[d2][d1];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                // The fill is tested before decoding. Otherwise, with scalar 1 and offset 32766, a
                // fill of -32768 would decode to -2.
                if ((data[i][j]) == srcFill) {
                    ans[j][i] = destFill;
                } else {
                    ans[j][i] = unpack(data[i][j], scalar, offset);
                }
            }
        }
        return ans;
    }

    /**
     * Unpack data into a two dimensional array without any permuting of i,j
     * to j,i. Shorts equal to srcFill become destFill.
     * 
     * @param data
     *            The 2D array that needs to be unpacked.
     * @param srcFill
     *            The fill value in the packed data.
     * @param scalar
     *            The scalar to expand the shorts by.
     * @param offset
     *            The offset to scale the unpacked shorts by.
     * @param destFill
     *            What is to be placed in the unpacked data if an input short
     *            equals srcFill.
     * 
     * @return A 2 dimensional array with the shorts unpacked by their
     *         scalar/offset.
     * 
     * @sig signature ShortPack.shortUnPackCore (short2D short double double double) return 
     * @sig double2D
     */
    private static double[][] shortUnPackCore(short[][] data, short srcFill, double scalar, double offset,
            double destFill) {
        int d1 = data.length;
        int d2 = data[0].length;

        double[][] ans = new double[d1][d2];
        for (int i = 0; i < d1; i++) {
            for (int j = 0; j < d2; j++) {
                if ((data[i][j]) == srcFill) {
                    ans[i][j] = destFill;
                } else {
                    ans[i][j] = unpack(data[i][j], scalar, offset);
                }
            }
        }
        return ans;
    }

    // Double 3D arrays, packed one 2D slice at a time.
    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double3D double1D) return
     *      short3D
     */
    public static short[][][] pack(double[][][] data, double[] scaleOffsetFill) {
        return pack(data, scaleOffsetFill, false, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double3D double1D ForkJoinPool) return
     *      short3D
     */
    public static short[][][] pack(double[][][] data, double[] scaleOffsetFill, ForkJoinPool fjp) {
        return pack(data, scaleOffsetFill, false, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @param permute
     *            if true, inverse the index order of each 2D slice, else not.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double3D double1D boolean) return
     *      short3D
     */
    public static short[][][] pack(double[][][] data, double[] scaleOffsetFill, boolean permute) {
        return pack(data, scaleOffsetFill, permute, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param scaleOffsetFill
     *            is assumed to be a <code>[scalar, offset, fill]</code> tuple.
     * @param permute
     *            if true, inverse the index order of each 2D slice, else not.
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double3D double1D boolean ForkJoinPool) return
     *      short3D
     */
    public static short[][][] pack(double[][][] data, double[] scaleOffsetFill, boolean permute, ForkJoinPool fjp) {
        Double fill = Double.NaN;
        if (scaleOffsetFill.length > 2 && !Double.isNaN(scaleOffsetFill[2])) {
            fill = scaleOffsetFill[2];
        }
        // The same fill rule as the 2D form applies: a two-element array or a NaN third element
        // means no source fill.
        return pack(data, fill, scaleOffsetFill[0], scaleOffsetFill[1], defaultShortFill, permute, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double3D double double double) return
     *      short3D
     */
    public static short[][][] pack(double[][][] data, double srcFill, double scalar, double offset) {
        return pack(data, srcFill, scalar, offset, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double3D double double double ForkJoinPool) return
     *      short3D
     */
    public static short[][][] pack(double[][][] data, double srcFill, double scalar, double offset, ForkJoinPool fjp) {
        return pack(data, srcFill, scalar, offset, false, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param permute
     *            if true, inverse the index order of each 2D slice, else not.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double3D double double double boolean) return
     *      short3D
     */
    public static short[][][] pack(double[][][] data, double srcFill, double scalar, double offset, boolean permute) {
        return pack(data, srcFill, scalar, offset, permute, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param permute
     *            if true, inverse the index order of each 2D slice, else not.
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using Short.MIN_VALUE as destFill
     * 
     * @sig signature ShortPack.pack (double3D double double double boolean ForkJoinPool) return
     *      short3D
     */
    public static short[][][] pack(double[][][] data, double srcFill, double scalar, double offset, boolean permute, ForkJoinPool fjp) {
        return pack(data, srcFill, scalar, offset, defaultShortFill, permute, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * 
     * @return Return packed data as short ints using destFill
     * 
     * @sig signature ShortPack.pack (double3D double double double short) return
     *      short3D
     */
    public static short[][][] pack(double[][][] data, double srcFill, double scalar, double offset, short destFill) {
        return pack(data, srcFill, scalar, offset, destFill, null);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data as short ints using destFill
     * 
     * @sig signature ShortPack.pack (double3D double double double short ForkJoinPool) return
     *      short3D
     */
    public static short[][][] pack(double[][][] data, double srcFill, double scalar, double offset, short destFill, ForkJoinPool fjp) {
        return pack(data, srcFill, scalar, offset, destFill, false, fjp);
    }

    /**
     * Pack data with the encoding parameters.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * @param permute
     *            if true, inverse the index order of each 2D slice, else not.
     * 
     * @return Return packed data
     * 
     * @sig signature ShortPack.pack (double3D double double double short boolean) return
     *      short3D
     */
    public static short[][][] pack(double[][][] data, double srcFill, double scalar, double offset, short destFill, boolean permute) {
        return pack(data, srcFill, scalar, offset, destFill, permute, null);
    }

    /**
     * Pack data with the encoding parameters, one 2D slice at a time.
     * 
     * @param data
     *            The data to encode.
     * @param srcFill
     *            The source fill value.
     * @param scalar
     *            The scale factor for encoding the data into a short
     * @param offset
     *            The offset factor for encoding the data into a short
     * @param destFill
     *            The target fill value.
     * @param permute
     *            if true, inverse the index order of each 2D slice, else not.
     * @param fjp
     *            The <code>ForkJoinPool</code> instance.
     * 
     * @return Return packed data
     * 
     * @sig signature ShortPack.pack (double3D double double double short boolean ForkJoinPool) return
     *      short3D
     */
    public static short[][][] pack(double[][][] data, double srcFill, double scalar, double offset, short destFill, boolean permute, ForkJoinPool fjp) {
        if (fjp == null)
            fjp = shortPackPool;

        // Each slice data[i] is sized on its own, so slices may differ in shape. Each slice is
        // packed by its own complete invoke, one slice after another, so parallelism only happens
        // within a slice. An empty data gives an empty result.
        int len = data.length;
        // Only the outer level is allocated here. Each ans[i] is the new array returned by the 2D
        // core.
        short[][][] ans = new short[len][][];
        if (Double.isNaN(srcFill)) {
            if (permute) {
                for (int i = 0; i < len; i++) {
                    ans[i] = packPermuteCore(data[i], scalar, offset, destFill, fjp);
                }
            } else {
                for (int i = 0; i < len; i++) {
                    ans[i] = packCore(data[i], scalar, offset, destFill, fjp);
                }
            }
        } else if (permute) {
            for (int i = 0; i < len; i++) {
                ans[i] = packPermuteCore(data[i], srcFill, scalar, offset, destFill, fjp);
            }
        } else {
            for (int i = 0; i < len; i++) {
                ans[i] = packCore(data[i], srcFill, scalar, offset, destFill, fjp);
            }
        }
        return ans;
    }

    /**
     * Sets the pool that pack calls use when they pass a null pool. Passing null here returns
     * those calls to serial packing. The field is a plain static shared by every caller.
     */
    public static void setForkJoinPool(ForkJoinPool fjp) {
        shortPackPool = fjp;
    }

    /**
     * splitThresh is the element count below which a task packs serially instead of splitting. It
     * is read on every compute call, so a change also affects tasks that are already running.
     */
    public static void setForkJoinPool(ForkJoinPool fjp, int splitThresh) {
        shortPackPool = fjp;
        splitThreshold = splitThresh;
    }

    /**
     * This is null by default, so until a pool is set, calls without an explicit pool pack
     * serially on the calling thread.
     */
    static ForkJoinPool shortPackPool = null;

    /**
     * The threshold is counted in elements: values for 1D, rows times row length for 2D, and box
     * volume for 4D.
     */
    static int splitThreshold = 2000;

    /**
     * Class to pack double1d values into a short1D using ForkJoin.
     */
    @SuppressWarnings("serial")
    static class SP_1D_Double extends RecursiveAction {

        final double[] src;

        final int srcStrIdx, destStrIdx, destStride, len;

        final double srcFill, scalar, offset;

        final short destFill;

        final short[] dest;

        /**
         * The argument order matches the serial pack(double[], ...) overload, so a leaf passes its
         * fields straight through.
         */
        SP_1D_Double(double[] src, int srcStrIdx, int srcLen, double srcFill, double scalar, double offset, short destFill, int destStrIdx, int destStride, short[] dest) {
            this.src = src;

            this.srcStrIdx = srcStrIdx;
            this.len = srcLen;

            this.srcFill = srcFill;
            this.destFill = destFill;

            this.scalar = scalar;
            this.offset = offset;

            this.destStrIdx = destStrIdx;
            this.destStride = destStride;
            this.dest = dest;
        }

        protected void compute() {
            // The serial pack handles both a NaN and a numeric srcFill, so this one task class
            // serves both cases.
            if (len < ShortPack.splitThreshold) {
                pack(src, srcStrIdx, len, srcFill, scalar, offset, destFill, destStrIdx, destStride, dest);
            } else {
                // The shift >>> 1 halves len, so len1 is floor(len / 2) and len2 is the rest.
                // Example: len 2001 splits into 1000 values at srcStrIdx and 1001 values at
                // srcStrIdx + 1000.
                int len1 = len >>> 1;
                int len2 = len - len1;
                int srcStrIdx2 = srcStrIdx + len1;
                // The second half starts destStride * len1 further into dest, so strided output
                // from both halves still interleaves exactly as one serial call would.
                int destStrIdx2 = destStrIdx + destStride * len1;
                invokeAll(new SP_1D_Double(src, srcStrIdx, len1, srcFill, scalar, offset, destFill, destStrIdx,
                                           destStride, dest),
                          new SP_1D_Double(src, srcStrIdx2, len2, srcFill, scalar, offset, destFill, destStrIdx2,
                                           destStride, dest));
            }
        }
    }

    /**
     * Class to unpack from shorts into a 1D Double.
     */
    @SuppressWarnings("serial")
    static class SU_1D_Double extends RecursiveAction {

        final short[] src;

        final int srcStrIdx, destStrIdx, srcStride, len;

        final short srcFill;

        final double destFill, scalar, offset;

        final double[] dest;

        /**
         * The argument order follows the strided unpack overload, with len after destStrIdx.
         */
        SU_1D_Double(short[] src, int srcStrIdx, int srcStride, short srcFill, double scalar, double offset, double destFill, int destStrIdx, int len, double[] dest) {
            this.src = src;
            this.srcStrIdx = srcStrIdx;
            this.srcStride = srcStride;
            this.srcFill = srcFill;
            this.destFill = destFill;

            this.scalar = scalar;
            this.offset = offset;

            this.destStrIdx = destStrIdx;
            this.len = len;
            this.dest = dest;
        }

        protected void compute() {
            // Below the threshold the strided serial unpack handles the whole range, with the fill
            // test on the raw short.
            if (len < ShortPack.splitThreshold) {
                unpack(src, srcStrIdx, srcStride, srcFill, scalar, offset, destFill, destStrIdx, len, dest);
            } else {
                // The second half starts srcStride * len1 further into src but only len1 further
                // into dest, because dest is contiguous. Example: len 4000 with srcStride 2 splits
                // into 2000 and 2000, with the second src start 4000 later and the second dest
                // start 2000 later.
                int len1 = len >>> 1;
                int len2 = len - len1;
                int srcStrIdx2 = srcStrIdx + srcStride * len1;
                int destStrIdx2 = destStrIdx + len1;
                invokeAll(new SU_1D_Double(src, srcStrIdx, srcStride, srcFill, scalar, offset, destFill, destStrIdx,
                                           len1, dest),
                          new SU_1D_Double(src, srcStrIdx2, srcStride, srcFill, scalar, offset, destFill, destStrIdx2,
                                           len2, dest));
            }
        }
    }

    /**
     * Class to pack float 2D values into a short 2D using ForkJoin. This
     * preserves the input to output indexes.
     */
    @SuppressWarnings("serial")
    static class SP_2D_Float extends RecursiveAction {

        final float[][] src;

        final int strIdx, endIdx, d2;

        final float srcFill;

        final double scalar, offset;

        final short destFill;

        final short[][] dest;

        SP_2D_Float(float[][] src, int strIdx, int endIdx, float srcFill, double scalar, double offset, short destFill, short[][] dest) {
            this.src = src;
            this.dest = dest;

            this.strIdx = strIdx;
            this.endIdx = endIdx;

            this.srcFill = srcFill;
            this.destFill = destFill;

            this.scalar = scalar;
            this.offset = offset;
            // d2 is taken once from the first row, and rows times d2 is used as the element count
            // when deciding whether to split.
            this.d2 = src[0].length;
        }

        protected void compute() {
            // Splitting stops at a single row, so a task never splits into an empty half, whatever
            // splitThreshold is. Example with d2 = 500 and splitThreshold 2000: 10 rows (5000
            // elements) split 5 and 5. Five rows (2500) split 2 and 3. Two rows (1000) and three
            // rows (1500) then pack serially.
            if ((endIdx - strIdx) < 2 || (d2 * (endIdx - strIdx)) < ShortPack.splitThreshold) {
                // This task holds srcFill itself, so each leaf picks the NaN-testing core or the
                // equality core.
                if (Float.isNaN(srcFill))
                    packCore(strIdx, endIdx, src, scalar, offset, destFill, dest);
                else
                    packCore(strIdx, endIdx, src, srcFill, scalar, offset, destFill, dest);
            } else {
                // The midpoint rounds down, and the halves [strIdx, idx) and [idx, endIdx)
                // together cover every row exactly once.
                int idx = strIdx + (endIdx - strIdx) / 2;
                invokeAll(new SP_2D_Float(src, strIdx, idx, srcFill, scalar, offset, destFill, dest),
                          new SP_2D_Float(src, idx, endIdx, srcFill, scalar, offset, destFill, dest));
            }
        }
    }

    /**
     * Class to pack double 2D values into a short 2D using ForkJoin. This
     * preserves the input to output indexes.
     */
    @SuppressWarnings("serial")
    static class SP_2D_Double extends RecursiveAction {

        final double[][] src;

        final int strIdx, endIdx, d2;

        final double srcFill, scalar, offset;

        final short destFill;

        final short[][] dest;

        SP_2D_Double(double[][] src, int strIdx, int endIdx, double srcFill, double scalar, double offset,
                short destFill, short[][] dest) {
            this.src = src;
            this.dest = dest;

            this.strIdx = strIdx;
            this.endIdx = endIdx;

            this.srcFill = srcFill;
            this.destFill = destFill;

            this.scalar = scalar;
            this.offset = offset;
            this.d2 = src[0].length;
        }

        protected void compute() {
            // The core here compares with ==, so this task must not be given a NaN srcFill. NaN
            // fills belong to SP_2D_Double_NaN.
            if ((endIdx - strIdx) < 2 || (d2 * (endIdx - strIdx)) < ShortPack.splitThreshold) {
                packCore(strIdx, endIdx, src, srcFill, scalar, offset, destFill, dest);
            } else {
                int idx = strIdx + (endIdx - strIdx) / 2;
                invokeAll(new SP_2D_Double(src, strIdx, idx, srcFill, scalar, offset, destFill, dest),
                          new SP_2D_Double(src, idx, endIdx, srcFill, scalar, offset, destFill, dest));
            }
        }
    }

    /**
     * Class to pack double 2D values into a short 2D using ForkJoin. This
     * preserves the input to output indexes and uses NaN as the source fill.
     */
    @SuppressWarnings("serial")
    static class SP_2D_Double_NaN extends RecursiveAction {

        final double[][] src;

        final int strIdx, endIdx, d2;

        final double scalar, offset;

        final short destFill;

        final short[][] dest;

        SP_2D_Double_NaN(double[][] src, int strIdx, int endIdx, double scalar, double offset, short destFill,
                short[][] dest) {
            this.src = src;
            this.dest = dest;

            this.strIdx = strIdx;
            this.endIdx = endIdx;

            this.destFill = destFill;

            this.scalar = scalar;
            this.offset = offset;
            this.d2 = src[0].length;
        }

        protected void compute() {
            if ((endIdx - strIdx) < 2 || (d2 * (endIdx - strIdx)) < ShortPack.splitThreshold) {
                // This uses the same split rule as SP_2D_Double. The leaves test each element with
                // Double.isNaN instead of comparing against a stored fill.
                packCore(strIdx, endIdx, src, scalar, offset, destFill, dest);
            } else {
                int idx = strIdx + (endIdx - strIdx) / 2;
                invokeAll(new SP_2D_Double_NaN(src, strIdx, idx, scalar, offset, destFill, dest),
                          new SP_2D_Double_NaN(src, idx, endIdx, scalar, offset, destFill, dest));
            }
        }
    }

    /**
     * Class to pack double 2D values into a short 2D using ForkJoin. This does
     * exchange the i,j to j,i.
     */
    @SuppressWarnings("serial")
    static class SP_2D_Double_Permute extends RecursiveAction {

        final double[][] src;

        final int strIdx, endIdx, d2;

        final double srcFill, scalar, offset;

        final short destFill;

        final short[][] dest;

        SP_2D_Double_Permute(double[][] src, int strIdx, int endIdx, double srcFill, double scalar, double offset,
                short destFill, short[][] dest) {
            this.src = src;
            this.dest = dest;

            this.strIdx = strIdx;
            this.endIdx = endIdx;

            this.srcFill = srcFill;
            this.destFill = destFill;

            this.scalar = scalar;
            this.offset = offset;
            this.d2 = src[0].length;
        }

        protected void compute() {
            if ((endIdx - strIdx) < 2 || (d2 * (endIdx - strIdx)) < ShortPack.splitThreshold) {
                // Leaves write the transposed column [j][i] for their own rows i, so disjoint row
                // ranges give disjoint destination columns.
                packPermuteCore(strIdx, endIdx, src, srcFill, scalar, offset, destFill, dest);
            } else {
                int idx = strIdx + (endIdx - strIdx) / 2;
                invokeAll(new SP_2D_Double_Permute(src, strIdx, idx, srcFill, scalar, offset, destFill, dest),
                          new SP_2D_Double_Permute(src, idx, endIdx, srcFill, scalar, offset, destFill, dest));
            }
        }
    }

    /**
     * Class to pack double 2D values into a short 2D using ForkJoin. This does
     * exchange the i,j to j,i and uses NaN as the source fill.
     */
    @SuppressWarnings("serial")
    static class SP_2D_Double_NaN_Permute extends RecursiveAction {

        final double[][] src;

        final int strIdx, endIdx, d2;

        final double scalar, offset;

        final short destFill;

        final short[][] dest;

        SP_2D_Double_NaN_Permute(double[][] src, int strIdx, int endIdx, double scalar, double offset, short destFill,
                short[][] dest) {
            this.src = src;
            this.dest = dest;

            this.strIdx = strIdx;
            this.endIdx = endIdx;

            this.destFill = destFill;

            this.scalar = scalar;
            this.offset = offset;
            this.d2 = src[0].length;
        }

        protected void compute() {
            if ((endIdx - strIdx) < 2 || (d2 * (endIdx - strIdx)) < ShortPack.splitThreshold) {
                // As in SP_2D_Double_Permute, each leaf writes only the destination columns that
                // match its own rows.
                packPermuteCore(strIdx, endIdx, src, scalar, offset, destFill, dest);
            } else {
                int idx = strIdx + (endIdx - strIdx) / 2;
                invokeAll(new SP_2D_Double_NaN_Permute(src, strIdx, idx, scalar, offset, destFill, dest),
                          new SP_2D_Double_NaN_Permute(src, idx, endIdx, scalar, offset, destFill, dest));
            }
        }
    }

    /**
     * Class to pack double 4D values into a short 4D using ForkJoin. This
     * preserves the input to output indexes.
     */
    @SuppressWarnings("serial")
    static class SP_4D_Double extends RecursiveAction {

        // Source data.
        final double[][][][] src;

        // Index ranges for d1,d2,d3,d4 of the input double data.
        final int sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4;

        final double srcFill, scalar, offset;

        final short destFill;

        final short[][][][] dest;

        SP_4D_Double(double[][][][] src, double srcFill, double scalar, double offset, short destFill,
                short[][][][] dest) {

            // The root task covers every index of every dimension. Sizes come from the first
            // element at each level, as in the serial core.
            this(0, src.length, 0, src[0].length, 0, src[0][0].length, 0, src[0][0][0].length, src, srcFill, scalar,
                 offset, destFill, dest);
        }

        SP_4D_Double(int sIdx1, int eIdx1, int sIdx2, int eIdx2, int sIdx3, int eIdx3, int sIdx4, int eIdx4,
                double[][][][] src, double srcFill, double scalar, double offset, short destFill, short[][][][] dest) {
            this.src = src;
            this.dest = dest;

            this.sIdx1 = sIdx1;
            this.eIdx1 = eIdx1;

            this.sIdx2 = sIdx2;
            this.eIdx2 = eIdx2;

            this.sIdx3 = sIdx3;
            this.eIdx3 = eIdx3;

            this.sIdx4 = sIdx4;
            this.eIdx4 = eIdx4;

            this.srcFill = srcFill;
            this.destFill = destFill;

            this.scalar = scalar;
            this.offset = offset;
        }

        protected void compute() {
            int delta1 = eIdx1 - sIdx1;
            int delta2 = eIdx2 - sIdx2;
            int delta3 = eIdx3 - sIdx3;
            int delta4 = eIdx4 - sIdx4;

            // The box volume decides whether to split. Below splitThreshold elements the box is
            // packed serially. Example with 2000: a 10 x 10 x 10 x 10 box (10000) splits along
            // axis 1. The resulting 5 x 10 x 10 x 10 (5000) splits along axis 2, and 5 x 5 x 10 x
            // 10 (2500) splits along axis 3. The final 5 x 5 x 5 x 10 box (1250) packs serially.
            if ((delta1 * delta2 * delta3 * delta4) < ShortPack.splitThreshold) {
                packCore(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src, srcFill, scalar, offset,
                         destFill, dest);
            } else {

                // Split along the longest axis.
                int dim = 1, max = delta1;
                // The strict comparisons keep the lower-numbered axis on ties. Deltas of 4, 100,
                // 100 and 3 split along axis 2.
                if (max < delta2) {
                    max = delta2;
                    dim = 2;
                }
                if (max < delta3) {
                    max = delta3;
                    dim = 3;
                }
                if (max < delta4) {
                    max = delta4;
                    dim = 4;
                }

                if (dim == 1) {
                    // Both halves share every other range and split this one at idx, so together
                    // they cover the box exactly once and write disjoint elements of dest.
                    int idx = sIdx1 + (eIdx1 - sIdx1) / 2;
                    invokeAll(new SP_4D_Double(sIdx1, idx, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src, srcFill,
                                               scalar, offset, destFill, dest),
                              new SP_4D_Double(idx, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src, srcFill,
                                               scalar, offset, destFill, dest));
                } else if (dim == 2) {
                    int idx = sIdx2 + (eIdx2 - sIdx2) / 2;
                    invokeAll(new SP_4D_Double(sIdx1, eIdx1, sIdx2, idx, sIdx3, eIdx3, sIdx4, eIdx4, src, srcFill,
                                               scalar, offset, destFill, dest),
                              new SP_4D_Double(sIdx1, eIdx1, idx, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src, srcFill,
                                               scalar, offset, destFill, dest));
                } else if (dim == 3) {
                    int idx = sIdx3 + (eIdx3 - sIdx3) / 2;
                    invokeAll(new SP_4D_Double(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, idx, sIdx4, eIdx4, src, srcFill,
                                               scalar, offset, destFill, dest),
                              new SP_4D_Double(sIdx1, eIdx1, sIdx2, eIdx2, idx, eIdx3, sIdx4, eIdx4, src, srcFill,
                                               scalar, offset, destFill, dest));
                } else {
                    int idx = sIdx4 + (eIdx4 - sIdx4) / 2;
                    invokeAll(new SP_4D_Double(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, idx, src, srcFill,
                                               scalar, offset, destFill, dest),
                              new SP_4D_Double(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, idx, eIdx4, src, srcFill,
                                               scalar, offset, destFill, dest));
                }
            }
        }
    }

    /**
     * Class to pack double 4D values into a short 4D using ForkJoin. This
     * preserves the input to output indexes and uses NaN as the source fill.
     */
    @SuppressWarnings("serial")
    static class SP_4D_Double_NaN extends RecursiveAction {

        // Source data.
        final double[][][][] src;

        // Index ranges for d1,d2,d3,d4 of the input double data.
        final int sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4;

        final double scalar, offset;

        final short destFill;

        final short[][][][] dest;

        SP_4D_Double_NaN(double[][][][] src, double scalar, double offset, short destFill, short[][][][] dest) {
            // The root covers the whole array, sized from data[0], data[0][0] and data[0][0][0].
            this(0, src.length, 0, src[0].length, 0, src[0][0].length, 0, src[0][0][0].length, src, scalar, offset,
                 destFill, dest);
        }

        SP_4D_Double_NaN(int sIdx1, int eIdx1, int sIdx2, int eIdx2, int sIdx3, int eIdx3, int sIdx4, int eIdx4,
                double[][][][] src, double scalar, double offset, short destFill, short[][][][] dest) {
            this.src = src;
            this.dest = dest;

            this.sIdx1 = sIdx1;
            this.eIdx1 = eIdx1;

            this.sIdx2 = sIdx2;
            this.eIdx2 = eIdx2;

            this.sIdx3 = sIdx3;
            this.eIdx3 = eIdx3;

            this.sIdx4 = sIdx4;
            this.eIdx4 = eIdx4;

            this.destFill = destFill;

            this.scalar = scalar;
            this.offset = offset;
        }

        protected void compute() {
            int delta1 = eIdx1 - sIdx1;
            int delta2 = eIdx2 - sIdx2;
            int delta3 = eIdx3 - sIdx3;
            int delta4 = eIdx4 - sIdx4;

            if ((delta1 * delta2 * delta3 * delta4) < ShortPack.splitThreshold) {
                // Leaves test each element with Double.isNaN, so this task is meant for a NaN
                // source fill.
                packCore(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src, scalar, offset, destFill, dest);
            } else {

                // Split along the longest axis.
                int dim = 1, max = delta1;
                if (max < delta2) {
                    max = delta2;
                    dim = 2;
                }
                if (max < delta3) {
                    max = delta3;
                    dim = 3;
                }
                if (max < delta4) {
                    max = delta4;
                    dim = 4;
                }

                if (dim == 1) {
                    int idx = sIdx1 + (eIdx1 - sIdx1) / 2;
                    invokeAll(new SP_4D_Double_NaN(sIdx1, idx, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src, scalar,
                                                   offset, destFill, dest),
                              new SP_4D_Double_NaN(idx, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src, scalar,
                                                   offset, destFill, dest));
                } else if (dim == 2) {
                    int idx = sIdx2 + (eIdx2 - sIdx2) / 2;
                    invokeAll(new SP_4D_Double_NaN(sIdx1, eIdx1, sIdx2, idx, sIdx3, eIdx3, sIdx4, eIdx4, src, scalar,
                                                   offset, destFill, dest),
                              new SP_4D_Double_NaN(sIdx1, eIdx1, idx, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src, scalar,
                                                   offset, destFill, dest));
                } else if (dim == 3) {
                    int idx = sIdx3 + (eIdx3 - sIdx3) / 2;
                    invokeAll(new SP_4D_Double_NaN(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, idx, sIdx4, eIdx4, src, scalar,
                                                   offset, destFill, dest),
                              new SP_4D_Double_NaN(sIdx1, eIdx1, sIdx2, eIdx2, idx, eIdx3, sIdx4, eIdx4, src, scalar,
                                                   offset, destFill, dest));
                } else {
                    int idx = sIdx4 + (eIdx4 - sIdx4) / 2;
                    invokeAll(new SP_4D_Double_NaN(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, idx, src, scalar,
                                                   offset, destFill, dest),
                              new SP_4D_Double_NaN(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, idx, eIdx4, src, scalar,
                                                   offset, destFill, dest));
                }
            }
        }
    }

    /**
     * Class to pack double 4D values into a short 4D using ForkJoin. This
     * reverses the index order of the data.
     */
    @SuppressWarnings("serial")
    static class SP_4D_Double_Permute extends RecursiveAction {

        // Source data.
        final double[][][][] src;

        // Index ranges for d1,d2,d3,d4 of the input double data.
        final int sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4;

        final double srcFill, scalar, offset;

        final short destFill;

        final short[][][][] dest;

        SP_4D_Double_Permute(double[][][][] src, double srcFill, double scalar, double offset, short destFill,
                short[][][][] dest) {

            // The root covers the whole source array. The destination must already have the
            // reversed shape d4 x d3 x d2 x d1.
            this(0, src.length, 0, src[0].length, 0, src[0][0].length, 0, src[0][0][0].length, src, srcFill, scalar,
                 offset, destFill, dest);
        }

        SP_4D_Double_Permute(int sIdx1, int eIdx1, int sIdx2, int eIdx2, int sIdx3, int eIdx3, int sIdx4, int eIdx4,
                double[][][][] src, double srcFill, double scalar, double offset, short destFill, short[][][][] dest) {
            this.src = src;
            this.dest = dest;

            this.sIdx1 = sIdx1;
            this.eIdx1 = eIdx1;

            this.sIdx2 = sIdx2;
            this.eIdx2 = eIdx2;

            this.sIdx3 = sIdx3;
            this.eIdx3 = eIdx3;

            this.sIdx4 = sIdx4;
            this.eIdx4 = eIdx4;

            this.srcFill = srcFill;
            this.destFill = destFill;

            this.scalar = scalar;
            this.offset = offset;
        }

        protected void compute() {
            int delta1 = eIdx1 - sIdx1;
            int delta2 = eIdx2 - sIdx2;
            int delta3 = eIdx3 - sIdx3;
            int delta4 = eIdx4 - sIdx4;

            if ((delta1 * delta2 * delta3 * delta4) < ShortPack.splitThreshold) {
                // Leaves write the reversed index [l][k][j][i]. Reversing is one-to-one, so
                // disjoint source boxes still write disjoint destination elements.
                packPermuteCore(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src, srcFill, scalar, offset,
                                destFill, dest);
            } else {

                // Split along the longest axis.
                int dim = 1, max = delta1;
                if (max < delta2) {
                    max = delta2;
                    dim = 2;
                }
                if (max < delta3) {
                    max = delta3;
                    dim = 3;
                }
                if (max < delta4) {
                    max = delta4;
                    dim = 4;
                }

                if (dim == 1) {
                    int idx = sIdx1 + (eIdx1 - sIdx1) / 2;
                    invokeAll(new SP_4D_Double_Permute(sIdx1, idx, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src,
                                                       srcFill, scalar, offset, destFill, dest),
                              new SP_4D_Double_Permute(idx, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src,
                                                       srcFill, scalar, offset, destFill, dest));
                } else if (dim == 2) {
                    int idx = sIdx2 + (eIdx2 - sIdx2) / 2;
                    invokeAll(new SP_4D_Double_Permute(sIdx1, eIdx1, sIdx2, idx, sIdx3, eIdx3, sIdx4, eIdx4, src,
                                                       srcFill, scalar, offset, destFill, dest),
                              new SP_4D_Double_Permute(sIdx1, eIdx1, idx, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src,
                                                       srcFill, scalar, offset, destFill, dest));
                } else if (dim == 3) {
                    int idx = sIdx3 + (eIdx3 - sIdx3) / 2;
                    invokeAll(new SP_4D_Double_Permute(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, idx, sIdx4, eIdx4, src,
                                                       srcFill, scalar, offset, destFill, dest),
                              new SP_4D_Double_Permute(sIdx1, eIdx1, sIdx2, eIdx2, idx, eIdx3, sIdx4, eIdx4, src,
                                                       srcFill, scalar, offset, destFill, dest));
                } else {
                    int idx = sIdx4 + (eIdx4 - sIdx4) / 2;
                    invokeAll(new SP_4D_Double_Permute(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, idx, src,
                                                       srcFill, scalar, offset, destFill, dest),
                              new SP_4D_Double_Permute(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, idx, eIdx4, src,
                                                       srcFill, scalar, offset, destFill, dest));
                }
            }
        }
    }

    /**
     * Class to pack double 4D values into a short 4D using ForkJoin. This
     * reverses the index order of the data and uses NaN as the source fill.
     */
    @SuppressWarnings("serial")
    static class SP_4D_Double_NaN_Permute extends RecursiveAction {

        // Source data.
        final double[][][][] src;

        // Index ranges for d1,d2,d3,d4 of the input double data.
        final int sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4;

        final double scalar, offset;

        final short destFill;

        final short[][][][] dest;

        SP_4D_Double_NaN_Permute(double[][][][] src, double scalar, double offset, short destFill, short[][][][] dest) {
            // The root covers the whole source array. The destination must already have the
            // reversed shape.
            this(0, src.length, 0, src[0].length, 0, src[0][0].length, 0, src[0][0][0].length, src, scalar, offset,
                 destFill, dest);
        }

        SP_4D_Double_NaN_Permute(int sIdx1, int eIdx1, int sIdx2, int eIdx2, int sIdx3, int eIdx3, int sIdx4, int eIdx4,
                double[][][][] src, double scalar, double offset, short destFill, short[][][][] dest) {
            this.src = src;
            this.dest = dest;

            this.sIdx1 = sIdx1;
            this.eIdx1 = eIdx1;

            this.sIdx2 = sIdx2;
            this.eIdx2 = eIdx2;

            this.sIdx3 = sIdx3;
            this.eIdx3 = eIdx3;

            this.sIdx4 = sIdx4;
            this.eIdx4 = eIdx4;

            this.destFill = destFill;

            this.scalar = scalar;
            this.offset = offset;
        }

        protected void compute() {
            int delta1 = eIdx1 - sIdx1;
            int delta2 = eIdx2 - sIdx2;
            int delta3 = eIdx3 - sIdx3;
            int delta4 = eIdx4 - sIdx4;

            if ((delta1 * delta2 * delta3 * delta4) < ShortPack.splitThreshold) {
                // Leaves test each element with Double.isNaN and write the reversed index, so
                // sibling boxes never write the same element.
                packPermuteCore(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src, scalar, offset, destFill, dest);
            } else {

                // Split along the longest axis.
                int dim = 1, max = delta1;
                if (max < delta2) {
                    max = delta2;
                    dim = 2;
                }
                if (max < delta3) {
                    max = delta3;
                    dim = 3;
                }
                if (max < delta4) {
                    max = delta4;
                    dim = 4;
                }

                if (dim == 1) {
                    int idx = sIdx1 + (eIdx1 - sIdx1) / 2;
                    invokeAll(new SP_4D_Double_NaN_Permute(sIdx1, idx, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src,
                                                           scalar, offset, destFill, dest),
                              new SP_4D_Double_NaN_Permute(idx, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src,
                                                           scalar, offset, destFill, dest));
                } else if (dim == 2) {
                    int idx = sIdx2 + (eIdx2 - sIdx2) / 2;
                    invokeAll(new SP_4D_Double_NaN_Permute(sIdx1, eIdx1, sIdx2, idx, sIdx3, eIdx3, sIdx4, eIdx4, src,
                                                           scalar, offset, destFill, dest),
                              new SP_4D_Double_NaN_Permute(sIdx1, eIdx1, idx, eIdx2, sIdx3, eIdx3, sIdx4, eIdx4, src,
                                                           scalar, offset, destFill, dest));
                } else if (dim == 3) {
                    int idx = sIdx3 + (eIdx3 - sIdx3) / 2;
                    invokeAll(new SP_4D_Double_NaN_Permute(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, idx, sIdx4, eIdx4, src,
                                                           scalar, offset, destFill, dest),
                              new SP_4D_Double_NaN_Permute(sIdx1, eIdx1, sIdx2, eIdx2, idx, eIdx3, sIdx4, eIdx4, src,
                                                           scalar, offset, destFill, dest));
                } else {
                    int idx = sIdx4 + (eIdx4 - sIdx4) / 2;
                    invokeAll(new SP_4D_Double_NaN_Permute(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, sIdx4, idx, src,
                                                           scalar, offset, destFill, dest),
                              new SP_4D_Double_NaN_Permute(sIdx1, eIdx1, sIdx2, eIdx2, sIdx3, eIdx3, idx, eIdx4, src,
                                                           scalar, offset, destFill, dest));
                }
            }
        }
    }
}
