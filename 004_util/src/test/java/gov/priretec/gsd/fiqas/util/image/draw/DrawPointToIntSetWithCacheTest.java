/*
 * Checks that drawing the same pixel twice, once at 1,2 and once at 1.5,2.5, leaves one set entry,
 * and that after clearToCache the set again holds exactly one entry.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DrawPointToIntSetWithCacheTest {

    @Test
    void aPixelDrawnTwiceIsKeptOnceUntilTheSetIsCleared() {
        Set<int[]> set = new HashSet<int[]>();
        DrawPointToIntSetWithCache handler = new DrawPointToIntSetWithCache(set);
        handler.addPoint(1, 2);
        handler.addPoint(1.5, 2.5, 0);
        assertEquals(1, set.size());
        handler.clearToCache();
        handler.addPoint(1, 2);
        assertEquals(1, set.size());
    }
}
