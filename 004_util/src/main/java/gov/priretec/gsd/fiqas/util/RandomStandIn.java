package gov.priretec.gsd.fiqas.util;

import gov.priretec.gsd.fiqas.util.io.GZip;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;

/**
 * {@link RandomStandIn} is a stand-in class that takes the place of {@linkplain Random} and which
 * takes its values from a fixed list of ints, generated from a seed or read from a (possibly
 * gzipped) file with one value per line.
 * 
 * The list of numbers can be arbitrarily long and is used in sequential order. Once
 * it reaches the end it will wrap around and restart.
 * 
 */
public class RandomStandIn extends Random {

    private static final long serialVersionUID = 1L;

    /**
     * The sequence repeats after this many next() calls.
     */
    private static final int defaultNumValues = 1000000;

    // The array will have a finite number of values, used sequentially. 
    private int[] values = null;
    // The current index into the array of values.
    private int currentIdx = 0;

    /**
     * Test method.
     * 
     * WARNING: not really testing anything?
     * 
     * @param args
     * @throws IOException
     * 
     */
    public static void main(String[] args) throws IOException {
        int seed = 33;

        Random rand = new RandomStandIn(seed);

        for (int i = 1; i < 10; i++) {
            int r = rand.nextInt(100);
            System.out.println(i + ": " + r);
        }
        System.out.println("done");
    }

    /**
     * Constructor. Fills the array with {@linkplain #defaultNumValues} from {@linkplain Random} which will be the source of
     * random values.
     * 
     * The default constructor is arguably not really as useful, so try using one of the constructors
     * that use a source of values.
     * 
     */
    public RandomStandIn() {
        // Seed 0 is fixed, so every default instance yields the same sequence.
        this(0);
    }

    /**
     * Constructor that fills the array with {@linkplain #defaultNumValues} from {@linkplain Random} which will be the source of
     * random values.
     * 
     * @param seed
     *            Long to use as a random seed for generating the values.
     * 
     */
    public RandomStandIn(long seed) {
        Random rand = new Random(seed);

        values = new int[defaultNumValues];
        for (int i = 0; i < values.length; i++) {
            // Full-range ints are stored, and next() keeps only the low bits the caller asks for.
            values[i] = rand.nextInt();
        }
    }

    /**
     * Constructor.
     *
     * @param fileName
     *            Name of the file (plain or gzipped) containing the list of ints, one per line, to use as the
     *            back end for all the deterministic outputs.
     * @throws IOException 
     * 
     */
    public RandomStandIn(String fileName) throws IOException {
        this(GZip.isGZip(fileName)
                ? new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileName))))
                : new BufferedReader(new FileReader(fileName)));
    }

    /**
     * Constructor.
     *
     * @param br
     *            Reader for the list of ints, one per line, to use as the back end for all the deterministic
     *            outputs. The reader is closed afterwards.
     * 
     * @throws IOException
     */
    public RandomStandIn(BufferedReader br) throws IOException {
        List<Integer> valuesList = new ArrayList<Integer>();
        String line;
        while ((line = br.readLine()) != null) {
            // Each line must hold one int after trimming, so a blank or non-numeric line throws
            // NumberFormatException.
            valuesList.add(Integer.parseInt(line.trim()));
        }
        // The reader is consumed and closed here, so callers must not reuse it.
        br.close();

        // An empty input leaves a zero-length array, and the first next() then throws
        // ArrayIndexOutOfBoundsException.
        values = new int[valuesList.size()];
        int idx = 0;
        for (Integer i : valuesList) {
            values[idx++] = i.intValue();
        }
    }

    /**
     * Build the backing for an array of doubles.
     * 
     * If values are not representable as a sequence of 2 ints, then this fails and the backing is not changed.
     * 
     * @param doubles
     * @return True if successful, false if at least one of them could not be built..
     */
    public boolean buildBackingForDoubles(double[] doubles) {
        // reset backing
        int[] oldValues = values;
        // Two ints per double, high part first, in the order nextDouble() consumes them.
        int[] newValues = new int[2 * doubles.length];
        // Two-slot scratch array that buildBackingCore writes each double into.
        values = new int[2];
        int idx = 0;

        // go over them
        for (int i = 0; i < doubles.length; i++) {
            if (!buildBackingCore(doubles[i])) {
                // one of the doubles could not be built, revert: only do everything or nothing
                values = oldValues;
                currentIdx = 0;
                return false;
            }
            newValues[idx++] = values[0];
            newValues[idx++] = values[1];
        }
        values = newValues;
        currentIdx = 0;
        return true;
    }

    /**
     * Give a value from 0 to 1, builds into the first two entries of the backing the two ints that make
     * nextDouble() return that double value.
     * 
     * NOTE that nextDouble() is not overridden, so it is up to you to call it.
     * 
     * @param value
     * @return True if successful, false if the value is not representable as a sequence of 2 ints.
     */
    private boolean buildBackingCore(double value) {
        // nextDouble() builds ((next(26) << 27) + next(27)) / 2^53, so the value is scaled to a
        // 53-bit integer. For example, 0.5 gives 2^52.
        double scaled = ((double) (1L << 53)) * value;
        long longValue = (long) scaled;

        String bits = Long.toBinaryString(longValue);
        while (bits.length() < 64)
            bits = "0" + bits;
        // After padding to 64 bits, characters 11-36 are the high 26 bits and characters 37-63 are
        // the low 27 bits. For 0.5 this gives 2^25 and 0.
        values[0] = Integer.parseInt(bits.substring(11, 37), 2);
        values[1] = Integer.parseInt(bits.substring(37, 64), 2);
        currentIdx = 0;

        String v0 = Integer.toBinaryString(values[0]);
        while (v0.length() < 26)
            v0 = "0" + v0;
        String v1 = Integer.toBinaryString(values[1]);
        while (v1.length() < 27)
            v1 = "0" + v1;

        // This round trip rejects negative values, values of 1.0 or more (whose top bit is
        // dropped) and values finer than 2^-53.
        scaled = (double) (((((long) values[0]) << 27) + (long) values[1])) / (double) (1L << 53);
        if (scaled != value)
            return false;

        return true;
    }
    
    /**
     * Returns a random int from 0 (inclusive) to to (exclusive), taking the next backing value modulo to.
     * 
     * @param to
     * @return the pseudo random int
     */
    @Override
    public int nextInt(int to) {
        // next(31) is never negative, so the result lies in [0, to) for a positive to. A to of 0
        // makes the modulo throw ArithmeticException.
        int val = next(31);
        if (val < to) {
            return val;
        } else {
            return val % to;
        }
    }

    /**
     * Fetches the next value automatically culling the higher bits.
     * 
     * @param bits
     * @return the lowest bits of the next backing value
     */
    @Override
    protected int next(int bits) {
        int num = values[currentIdx++];
        // Wrap to the start after the last value, so the list repeats endlessly.
        if (currentIdx == values.length)
            currentIdx = 0;
        // Shifting left, then unsigned right, keeps only the low bits. For example, bits 31 turns
        // -1 into 2147483647, and bits 32 returns the value unchanged.
        bits = 32 - bits;
        return (num << bits) >>> bits;
    }

    /**
     * If you need to reset the random number sequence, do that here.
     */
    public void resetSequance() {
        // Restarts at the first backing value and keeps the values themselves.
        currentIdx = 0;
    }
    
}
