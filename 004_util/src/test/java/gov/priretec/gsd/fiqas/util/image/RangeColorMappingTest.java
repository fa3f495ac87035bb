/*
 * Checks that a fill colour with alpha 0 keeps that alpha when NaN is mapped.
 */
package gov.priretec.gsd.fiqas.util.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class RangeColorMappingTest {

    @Test
    void transparentFillStaysTransparent() {
        RangeColorMapping cm = new RangeColorMapping(new double[] { 0, 1 }, new Color[] { Color.RED },
                new Color(0, 0, 0, 0));
        // The unsigned shift reads the alpha byte, which must be 0.
        assertEquals(0, cm.getRGB(Double.NaN) >>> 24);
        // After setFill, NaN must return the new fill unchanged, its zero alpha included.
        cm.setFill(-1.0, 0x00123456);
        assertEquals(0x00123456, cm.getRGB(Double.NaN));
    }
}
