/*
 * Checks IntGridVariableDepth: a grid built from jagged samples, with a null cell, takes its depth
 * from the longest cell (three here), and removing a cell's only sample leaves getSample returning
 * null.
 */
package gov.priretec.gsd.fiqas.util.datastruct;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class IntGridVariableDepthTest {

    @Test
    void replacedDataSetsTheDepth() {
        Grid<Integer> grid = new IntGridVariableDepth().newInstance(new int[][][] {{{1, 2, 3}, null}, {{4}, {5}}});
        assertEquals(3, grid.getDepth());
    }

    @Test
    void removingTheLastSampleEmptiesTheCell() {
        IntGridVariableDepth grid = new IntGridVariableDepth(1, 1);
        grid.addSample(0, 0, 5);
        grid.removeSample(0, 0, 5);
        assertNull(grid.getSample(0, 0));
    }
}
