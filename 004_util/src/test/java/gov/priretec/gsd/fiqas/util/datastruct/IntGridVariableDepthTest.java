package gov.priretec.gsd.fiqas.util.datastruct;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IntGridVariableDepthTest {

    @Test
    void replacedDataSetsTheDepth() {
        Grid<Integer> grid = new IntGridVariableDepth().newInstance(new int[][][] {{{1, 2, 3}, null}, {{4}, {5}}});
        assertEquals(3, grid.getDepth());
    }
}
