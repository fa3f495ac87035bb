package gov.priretec.gsd.fiqas.util.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class RangeColorMappingTest {

    @Test
    void transparentFillStaysTransparent() {
        RangeColorMapping cm = new RangeColorMapping(new double[] { 0, 1 }, new Color[] { Color.RED },
                new Color(0, 0, 0, 0));
        assertEquals(0, cm.getRGB(Double.NaN) >>> 24);
    }
}
