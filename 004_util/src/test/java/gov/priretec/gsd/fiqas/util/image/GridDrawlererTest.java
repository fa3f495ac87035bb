/*
 * Draws ints up to 40000, beyond the short range, as grey and checks the pixels against the grey
 * colour mapping.
 */
package gov.priretec.gsd.fiqas.util.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class GridDrawlererTest {

    @Test
    void greyImageOfIntsKeepsValuesAboveTheShortRange() {
        BufferedImage bi = new BufferedImage(1, 2, BufferedImage.TYPE_INT_RGB);
        // 40000 is above 32767, so a wrap to short would change the colour; grid[0][1] lands on
        // pixel (0, 1).
        GridDrawlerer.drawGreyImage(new int[][] { { 0, 40000 } }, 0, 40000, bi);
        LinearColorMapping grey = LinearColorMapping.newGreyColorMapping(0, 40000);
        // The alpha byte is masked off, because only the RGB is compared.
        assertEquals(grey.getRGB(0) & 0xffffff, bi.getRGB(0, 0) & 0xffffff);
        assertEquals(grey.getRGB(40000) & 0xffffff, bi.getRGB(0, 1) & 0xffffff);
    }
}
