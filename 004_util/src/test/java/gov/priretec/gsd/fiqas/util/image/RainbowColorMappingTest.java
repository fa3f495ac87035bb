/*
 * Anchors are floats, but int, short and double inputs must each map to the colour of their
 * anchor.
 */
package gov.priretec.gsd.fiqas.util.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class RainbowColorMappingTest {

    @Test
    void valueOfAnotherTypeThanTheAnchorsIsMapped() {
        RainbowColorMapping cm = new RainbowColorMapping(new float[] {0, 10, 20},
                new Color[] {Color.RED, Color.GREEN, Color.BLUE});
        // 10 as int gives green, short 20 gives blue, and double 0.0 gives red.
        assertEquals(Color.GREEN.getRGB(), cm.getRGB(10));
        assertEquals(Color.BLUE.getRGB(), cm.getRGB((short) 20));
        assertEquals(Color.RED.getRGB(), cm.getRGB(0.0));
    }
}
