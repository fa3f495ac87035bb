package gov.priretec.gsd.fiqas.math.interpolate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BilinearTest {

    @Test
    void emptyMaskListInterpolatesTheWholeValue() {
        int[][] p = {{0, 0}, {100, 100}};
        assertEquals(50, Bilinear.interpolate(p, 0.5, 0.5, new int[0]));
        assertEquals(50, Bilinear.interpolate(p, 0.5, 0.5));
    }
}
