/*
 * Maps the ends of the byte range, -128 and 127, to black and white.
 */
package gov.priretec.gsd.fiqas.util.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * Both ends must give the colours exactly, with no off-by-one at either limit.
 */
class LinearColorMappingTest {

    @Test
    void fullByteRangeMapsEndsToEndColours() {
        LinearColorMapping cm = new LinearColorMapping(Byte.MIN_VALUE, Byte.MAX_VALUE, Color.BLACK, Color.WHITE);
        assertEquals(Color.BLACK.getRGB(), cm.getRGB(Byte.MIN_VALUE));
        assertEquals(Color.WHITE.getRGB(), cm.getRGB(Byte.MAX_VALUE));
    }
}
