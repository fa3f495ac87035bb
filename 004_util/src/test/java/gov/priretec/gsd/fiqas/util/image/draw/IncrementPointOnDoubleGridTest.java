/*
 * Draws a line through a handler that adds one to each cell it visits.
 */
package gov.priretec.gsd.fiqas.util.image.draw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class IncrementPointOnDoubleGridTest {

    @Test
    void lineIncrementsTheCellsItCrosses() {
        double[][] grid = new double[3][2];
        // From (0, 0) to (2, 0): cells grid[0..2][0] each get 1, and the grid is indexed [x][y].
        LineDrawler.addLine(0, 0, 2, 0, new IncrementPointOnDoubleGrid(grid));
        assertArrayEquals(new double[][] { { 1, 0 }, { 1, 0 }, { 1, 0 } }, grid);
    }
}
