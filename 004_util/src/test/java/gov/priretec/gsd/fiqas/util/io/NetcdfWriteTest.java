/*
 * Writes small grids, scalars and strings with NetcdfWrite into a per-test folder, then reads them
 * back to check values, types and fill attributes. Reading is done with NetcdfRead or directly
 * with the NetCDF library. The cache folder set through the static setCacheDirectory stays set for
 * later writes in the same run. Each NetcdfRead is destroyed once its checks are done.
 */
package gov.priretec.gsd.fiqas.util.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import gov.priretec.gsd.fiqas.util.bitpack.ShortPack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ucar.nc2.NetcdfFile;

class NetcdfWriteTest {

    @TempDir
    Path dir;

    /**
     * Two rows of three ints, which must read back as the same int[][] shape and values.
     */
    private final int[][] grid = {{1, 2, 3}, {4, 5, 6}};

    @Test
    void gzFileIsWrittenThroughAFreshCacheFolder() {
        // The cache folder does not exist yet inside the fresh temporary folder, so writing the
        // .gz file has to create it.
        NetcdfWrite.setCacheDirectory(dir.resolve("cache").toString());
        String file = dir.resolve("grid.nc.gz").toString();
        new NetcdfWrite().write(file, "grid", grid);
        NetcdfRead read = new NetcdfRead(new DumbFileCache(dir.resolve("readCache").toString()), file, true, false);
        assertArrayEquals(grid, (int[][]) read.readVariable("grid").getRaw());
        read.destroy();
    }

    @Test
    void aFileNamedWithoutAFolderIsWrittenInTheWorkingDirectory() {
        // A relative name with no parent folder; the finally block deletes it, so the working
        // directory is left as it was found.
        File file = new File("workingDirectoryGrid.nc");
        try {
            new NetcdfWrite().write(file.getPath(), "grid", grid);
            assertTrue(file.isFile());
        } finally {
            file.delete();
        }
    }

    @Test
    void scalarsAreWrittenAndACharScalarGetsNoOtherVariablesData() throws Exception {
        String file = dir.resolve("scalars.nc").toString();
        // The attribute list is null; the char 'x' and the int 7 become scalar variables beside
        // the grid.
        new NetcdfWrite().write(file, new String[] {"grid", "letter", "count"}, null, grid, 'x', 7);
        NetcdfRead read = new NetcdfRead(file, true, false);
        assertArrayEquals(grid, (int[][]) read.readVariable("grid").getRaw());
        assertEquals(7, (Integer) read.readVariable("count").getRaw());
        read.destroy();
        // The char scalar is opened with the NetCDF library directly; its first char must be x
        // rather than data from another variable.
        try (NetcdfFile nc = NetcdfFile.open(file)) {
            assertEquals('x', nc.findVariable("letter").read().getChar(0));
        }
    }

    @Test
    void stringsAreWrittenWithoutAnAttributeMap() {
        String file = dir.resolve("names.nc").toString();
        new NetcdfWrite().write(file, "names", new String[] {"ab", "c"});
        NetcdfRead read = new NetcdfRead(file);
        // Names shorter than the longest are padded with char 0, so "c" reads back as {c, 0}.
        assertArrayEquals(new char[][] {{'a', 'b'}, {'c', 0}}, (char[][]) read.readVariable("names").getRaw());
        read.destroy();
    }

    @Test
    void stringVariablesOfDifferentLengthsAreWritten() {
        String file = dir.resolve("names.nc").toString();
        Map<String, Object> shortNames = new HashMap<String, Object>();
        // Each variable gets its own dimension name, n and m, so string lengths 2 and 3 do not
        // clash on one shared dimension.
        NetcdfWrite.addDimNamesToAttrMap(shortNames, "n");
        Map<String, Object> longNames = new HashMap<String, Object>();
        NetcdfWrite.addDimNamesToAttrMap(longNames, "m");
        new NetcdfWrite().write(file, new String[] {"short", "long"}, Arrays.asList(shortNames, longNames),
                new String[] {"ab", "c"}, new String[] {"xyz", "uvw"});
        NetcdfRead read = new NetcdfRead(file);
        assertArrayEquals(new char[][] {{'x', 'y', 'z'}, {'u', 'v', 'w'}}, (char[][]) read.readVariable("long").getRaw());
        read.destroy();
    }

    @Test
    void fillIsWrittenInTheVariablesType() {
        String floatFile = dir.resolve("float.nc").toString();
        // The doubles are scale, offset and fill; the float grid's _FillValue must come back as
        // the float -9999f, matching the variable's type.
        NetcdfWrite.staticWrite(floatFile, "grid", new double[] {1, 0, -9999}, new float[][] {{1f, -9999f}});
        NetcdfRead read = new NetcdfRead(floatFile);
        assertEquals(-9999f, read.readVariableAttribute("grid", "_FillValue"));
        read.destroy();
        // packed as GridFciHexData packs: shorts over 0..1 with fill -1
        String shortFile = dir.resolve("short.nc").toString();
        double[] scaleOffsetFill = {ShortPack.getScalarAndOffset(0, 1)[0], ShortPack.getScalarAndOffset(0, 1)[1], -1};
        short[][] packed = ShortPack.pack(new double[][] {{0.5, -1}}, scaleOffsetFill);
        NetcdfWrite.staticWrite(shortFile, "grid", NetcdfWrite.getAttrMapFor(scaleOffsetFill), packed);
        // Reading with unpacking must restore the packed 0.5 to within 1e-4 and turn the -1 fill
        // into NaN.
        double[][] unpacked = (double[][]) NetcdfRead.staticRead(shortFile, "grid", true, true).getRaw();
        assertEquals(0.5, unpacked[0][0], 1e-4);
        assertTrue(Double.isNaN(unpacked[0][1]));
    }
}
