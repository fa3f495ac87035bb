/*
 * Tests NetcdfRead against files that NetcdfWrite makes in a JUnit temporary folder. It covers the
 * cache folder a static read of a gzipped file uses, the fill reported for packed variables, and
 * how scaled variables are unpacked. One test relaunches this class as a second JVM through main,
 * so that it can give the read an environment variable of its own. The other tests write a file,
 * open a reader, read from it and then destroy the reader.
 */
package gov.priretec.gsd.fiqas.util.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetcdfReadTest {

    /**
     * A fresh folder for each test, so no file or cache folder is shared between tests.
     */
    @TempDir
    Path dir;

    /**
     * Pairs up alternating keys and values, so attrs("scale_factor", 2.0, "_FillValue", -999.5f)
     * gives two entries. An odd count throws at keyValues[i + 1], and a key that is not a String
     * throws at the cast.
     */
    private static Map<String, Object> attrs(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Run by the test below in a JVM of its own: a static read of the file named by args[0]. */
    public static void main(String[] args) {
        // args[0] is the gzipped path that the test below passes on the child's command line.
        NetcdfRead.staticRead(args[0]);
    }

    @Test
    void staticReadUnpacksUnderTheCacheFolderTheEnvironmentNames() throws Exception {
        // The .nc.gz ending makes this a gzipped file, which the static read has to unpack first.
        String gz = dir.resolve("grid.nc.gz").toString();
        new NetcdfWrite().write(gz, "grid", new int[][] {{1, 2}});
        // the variable can only be set for a new JVM
        ProcessBuilder java = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), NetcdfReadTest.class.getName(), gz).inheritIO();
        // Only the child process gets TMP_CACHE_DIR, and it points at a cache folder inside the
        // temporary folder.
        java.environment().put("TMP_CACHE_DIR", dir.resolve("cache").toString());
        // The child exits with 0 only if main returns; an uncaught exception gives a nonzero
        // status.
        assertEquals(0, java.start().waitFor());
        assertTrue(Files.isDirectory(dir.resolve("cache/.dumbFileCache")));
    }

    @Test
    void packedVariablesKeepAMissingOrFractionalFill() {
        String file = dir.resolve("fill.nc").toString();
        // noFill has only a scale, while floatFill has scale 2.0 and a float fill of -999.5.
        List<Map<String, ?>> attrMaps = Arrays.asList(attrs("scale_factor", 0.5), attrs("scale_factor", 2.0, "_FillValue", -999.5f));
        new NetcdfWrite().write(file, new String[] {"noFill", "floatFill"}, attrMaps, new short[][] {{0, 1}}, new float[][] {{1f, -999.5f}});
        NetcdfRead read = new NetcdfRead(file);
        // Index 2 of getScalarOffsetFill holds the fill, and it is null for a variable without
        // _FillValue.
        assertNull(read.readVariable("noFill").getScalarOffsetFill()[2]);
        assertEquals(-999.5f, read.readVariable("floatFill").getScalarOffsetFill()[2]);
        read.destroy();
    }

    @Test
    void unpacksAOneRowGridAndDropsOnlyIndexedDimensions() {
        String file = dir.resolve("rows.nc").toString();
        List<Map<String, ?>> attrMaps = Arrays.asList(attrs("scale_factor", 0.5), attrs("scale_factor", 0.5));
        new NetcdfWrite().write(file, new String[] {"row", "cube"}, attrMaps,
                new byte[][] {{1, 2, 3}}, new short[][][] {{{1, 2, 3}}, {{4, 5, 6}}});
        NetcdfRead read = new NetcdfRead(file, true, true);
        // The bytes 1, 2, 3 are scaled by 0.5 to 0.5, 1, 1.5.
        assertArrayEquals(new double[][] {{0.5, 1, 1.5}}, (double[][]) read.readVariable("row").getRaw());
        // the file holds cube reversed, as [3][1][2]; its slice 1 is a 1 x 2 grid
        assertArrayEquals(new double[][] {{1, 2.5}}, (double[][]) read.readVariable("cube", false, true, 1).getRaw());
        read.destroy();
    }
}
