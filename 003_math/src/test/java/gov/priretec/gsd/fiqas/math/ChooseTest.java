/*
 * Checks that Choose.eval returns exact long results, including C(60, 30), and that C(62, 3) and
 * C(62, 59) are both 37820.
 */
package gov.priretec.gsd.fiqas.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChooseTest {

    @Test
    void evalIsExact() {
        assertEquals(118264581564861424L, Choose.eval(60, 30));
        assertEquals(37820L, Choose.eval(62, 3));
        assertEquals(37820L, Choose.eval(62, 59));
    }
}
