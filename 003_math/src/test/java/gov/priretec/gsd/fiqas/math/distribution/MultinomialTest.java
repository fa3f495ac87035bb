/*
 * Checks that Multinomial.probability keeps small factors accurate, expecting about 3.51e-6.
 */
package gov.priretec.gsd.fiqas.math.distribution;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MultinomialTest {

    @Test
    void smallProbabilitiesKeepTheirPowerOfTen() {
        // 100! / (20! 20! 20! 40!) * 0.1^20 * 0.2^20 * 0.3^20 * 0.4^40
        Multinomial multi = new Multinomial(100, new double[] {0.1, 0.2, 0.3, 0.4});
        // The result goes through String.valueOf and back, so the test passes for any returned
        // type whose text parses as a double.
        double p = Double.parseDouble(String.valueOf(multi.probability(new int[] {20, 20, 20, 40})));
        assertEquals(3.5108267338826983e-6, p, 1e-15);
    }
}
