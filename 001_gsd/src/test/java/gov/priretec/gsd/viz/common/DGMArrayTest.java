package gov.priretec.gsd.viz.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DGMArrayTest {

    @Test
    void highResPolygonIsWrittenUnderItsOwnOperator(@TempDir Path dir) throws Exception {
        DGMArray dgm = new DGMArray();
        dgm.store(dir.toString(), "header.dgm");
        int start = (int) Files.size(dir.resolve("header.dgm"));
        dgm.addHighResPolygonEx((short) 3, new int[] {0, 100000, 0}, new int[] {0, 0, 100000});
        dgm.store(dir.toString(), "polygon.dgm");
        byte[] bytes = Files.readAllBytes(dir.resolve("polygon.dgm"));
        assertEquals(DGMConstants.DRAW_HIGH_RES_POLYGON_EX, (short) ((bytes[start] & 0xFF) << 8 | bytes[start + 1] & 0xFF));
    }
}
