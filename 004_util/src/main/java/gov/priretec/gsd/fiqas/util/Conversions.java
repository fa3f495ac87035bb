package gov.priretec.gsd.fiqas.util;

/**
 * {@link Conversions} is a place to hold common conversion values.
 * 
 */
public class Conversions {
    /**
     * Multiply kilometers by this to get meters.
     */
    public static final double KM_TO_M = 1000.0;

    /**
     * Multiply meters by this to get feet, so 100 m is about 328.08 ft.
     */
    public static final double METERS_TO_FEET = 3.280839;
}
