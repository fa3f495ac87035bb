/*
 * Checks that hasNext can be called more than once without skipping or losing the point it found.
 */
package gov.priretec.gsd.fiqas.util.image.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;

import org.junit.jupiter.api.Test;

class FindNextTest {

    @Test
    void hasNextCalledTwiceKeepsThePointItFound() {
        // Value 1 sits at [0][0] and [1][1].
        FindNext fn = FindNext.newInstance(new int[][] { { 1, 0 }, { 0, 1 } }, 1);
        assertTrue(fn.hasNext());
        assertTrue(fn.hasNext());
        assertEquals(new Point(0, 0), fn.next());
        assertTrue(fn.hasNext());
        assertTrue(fn.hasNext());
        assertEquals(new Point(1, 1), fn.next());
        // After both hits, hasNext stays false on repeated calls.
        assertFalse(fn.hasNext());
        assertFalse(fn.hasNext());
    }
}
