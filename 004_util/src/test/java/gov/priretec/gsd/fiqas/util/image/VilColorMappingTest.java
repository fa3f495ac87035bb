/*
 * Values beyond either end take the end colour, whatever their numeric type.
 */
package gov.priretec.gsd.fiqas.util.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class VilColorMappingTest {

    @Test
    void valuesPastTheEndsTakeTheEndColoursWhateverTheirType() {
        VilColorMapping cm = new VilColorMapping();
        int magenta = new Color(0xFD, 0x39, 0xFF).getRGB();
        // 100 as int and as double both give the top colour, magenta.
        assertEquals(magenta, cm.getRGB(100));
        assertEquals(magenta, cm.getRGB(100.0));
        // A float below the range gives white.
        assertEquals(Color.WHITE.getRGB(), cm.getRGB(-1f));
    }
}
