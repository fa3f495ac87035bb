/*
 * With six breakpoints in continuous mode, 0 gives the green, 2.5 the amber and 5 the red, as the
 * exact RGB values below.
 */
package gov.priretec.gsd.fiqas.util.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class TrafficLightColorMappingTest {

    @Test
    void continuousModeReachesEachColourAtTheMiddleOfItsRange() {
        TrafficLightColorMapping cm = new TrafficLightColorMapping(new double[] { 0, 1, 2, 3, 4, 5 }, true);
        // Each expected colour is compared exactly, alpha included.
        assertEquals(new Color(0x2D, 0xC9, 0x37).getRGB(), cm.getRGB(0.0));
        assertEquals(new Color(0xE7, 0xB4, 0x16).getRGB(), cm.getRGB(2.5));
        assertEquals(new Color(0xCC, 0x32, 0x32).getRGB(), cm.getRGB(5.0));
    }
}
