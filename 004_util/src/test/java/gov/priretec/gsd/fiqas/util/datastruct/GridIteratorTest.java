/*
 * Runs an IntGrid iterator to its end, restarts it, and checks that it starts again at cell (0, 0)
 * and yields all six cells of a 2 by 3 grid once more.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GridIteratorTest {

    @Test
    void restartBeginsAgainAtTheFirstCell() {
        GridIterator it = new IntGrid(2, 3).getIterator();
        while (it.hasNext()) {
            it.next();
        }
        it.restart();
        it.next();
        assertEquals(0, it.getX());
        assertEquals(0, it.getY());
        // Starts at 1 because the first cell has already been taken by the next call above.
        int count = 1;
        while (it.hasNext()) {
            it.next();
            count++;
        }
        assertEquals(6, count);
    }
}
