package gov.priretec.gsd.fiqas.util;

import java.util.Random;

/**
 * {@link RandomRepeat} is an extension of {@linkplain Random} which also exposes the seed,
 * and can thus recreate the same sequence of random numbers by calling the 'repeat' method.
 *
 */
public class RandomRepeat extends Random {
    private static final long serialVersionUID = 1L;

    /**
     * Test method.
     * 
     * @param args
     *            Ignored.
     * 
     */
    public static void main(String[] args) {
        RandomRepeat rand = new RandomRepeat();

        for (int i = 1; i < 10; i++) {
            int r = rand.nextInt(100);
            System.out.println(i + ": " + r);
        }

        System.out.println("done");

        rand.repeat();

        for (int i = 1; i < 10; i++) {
            int r = rand.nextInt(100);
            System.out.println(i + ": " + r);
        }

        System.out.println("done");
    }

    // preserved seed so random sequence of numbers can be repeated
    private long seed;

    /**
     * Constructor. Uses the seed from another {@linkplain Random} which will be the source of
     * random values.
     * 
     */
    public RandomRepeat() {
        // Draws the seed from a throwaway Random so that this class can keep it, because Random
        // gives no way to read a seed back.
        this(new Random().nextLong());
    }

    /**
     * Constructor.
     * 
     * @param seed
     *            Long to use as a random seed.
     * 
     */
    public RandomRepeat(long seed) {
        super(seed);
        // Kept because repeat() needs it and Random does not expose it.
        this.seed = seed;
    }

    /**
     * Force the sequence of random values to repeat by resetting the original seed.
     * 
     */
    public void repeat() {
        // setSeed returns the generator to its starting state, so later calls give the same
        // sequence as after construction.
        setSeed(seed);
    }
}
