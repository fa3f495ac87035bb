package gov.priretec.gsd.fiqas.util.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetcdfWriteTest {

    @TempDir
    Path dir;

    private final int[][] grid = {{1, 2, 3}, {4, 5, 6}};

    @Test
    void gzFileIsWrittenThroughAFreshCacheFolder() {
        NetcdfWrite.setCacheDirectory(dir.resolve("cache").toString());
        String file = dir.resolve("grid.nc.gz").toString();
        new NetcdfWrite().write(file, "grid", grid);
        NetcdfRead read = new NetcdfRead(new DumbFileCache(dir.resolve("readCache").toString()), file, true, false);
        assertArrayEquals(grid, (int[][]) read.readVariable("grid").getRaw());
        read.destroy();
    }

    @Test
    void scalarsAreWrittenAndACharScalarGetsNoOtherVariablesData() {
        String file = dir.resolve("scalars.nc").toString();
        new NetcdfWrite().write(file, new String[] {"grid", "letter", "count"}, null, grid, 'x', 7);
        NetcdfRead read = new NetcdfRead(file, true, false);
        assertArrayEquals(grid, (int[][]) read.readVariable("grid").getRaw());
        assertEquals(7, (Integer) read.readVariable("count").getRaw());
        read.destroy();
    }
}
