/*
 * Writes NetCDF files with NetcdfWrite and reads them back with NetcdfRead through a
 * DumbFileCache. The first test checks a float grid and a global attribute; the second writes
 * packed shorts with scale, offset and fill attributes, gzips the file, and reads it back through
 * the cache as unpacked doubles.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gov.priretec.gsd.fiqas.util.grid.Grid;
import gov.priretec.gsd.fiqas.util.io.DumbFileCache;
import gov.priretec.gsd.fiqas.util.io.GZip;
import gov.priretec.gsd.fiqas.util.io.NetcdfRead;
import gov.priretec.gsd.fiqas.util.io.NetcdfWrite;

class NetcdfJobsTest {

	@TempDir
	Path tmp;

	@Test
	void writeThenReadBack() throws Exception {
		String file = tmp.resolve("t1.nc").toString();
		float[][] grid = {{1, 2, 3}, {4, 5, 6}};
		Map<String, Object> global = new HashMap<>();
		global.put("title", "test grid");
		// One global attribute and one variable named "grid".
		new NetcdfWrite().write(file, global, "grid", grid);

		NetcdfRead read = new NetcdfRead(new DumbFileCache(tmp.toString()), file, true, false);
		assertEquals("test grid", read.readGlobalStringAttribute("title"));
		Grid back = read.readVariable("grid");
		// The grid is read before destroy is called.
		read.destroy();
		assertArrayEquals(new int[] {2, 3}, new int[] {back.dimSize(0), back.dimSize(1)});
		// The element type is kept: the float array comes back as float[][].
		assertArrayEquals(grid, (float[][]) back.asNDArray());
	}

	@Test
	void packedShortsReadBackUnpackedFromGzipThroughTheFileCache() throws Exception {
		String file = tmp.resolve("packed.nc").toString();
		// Packing attributes built from scale 0.5 and offset 1.
		Map<String, Object> attrs = NetcdfWrite.getAttrMapFor(new double[] {0.5, 1});
		attrs.put("_FillValue", Short.MIN_VALUE);
		// The stored shorts 0, 2 and 4 unpack to 1, 2 and 3 (0.5 times the value, plus 1), and
		// -32768 is the fill.
		NetcdfWrite.staticWrite(file, "packed", attrs, new short[][] {{-32768, 0}, {2, 4}});
		GZip.zipFile(file, file + ".gz");

		DumbFileCache cache = new DumbFileCache(tmp.toString());
		String cached = cache.getFileCachedName(file + ".gz");
		// The gzip file is uncompressed into the .dumbFileCache folder under the folder given to
		// the cache.
		assertTrue(cached.startsWith(tmp.resolve(".dumbFileCache").toString()), cached);
		// With the last flag true the packed shorts come back as doubles, with the fill turned
		// into NaN.
		NetcdfRead read = new NetcdfRead(cache, file + ".gz", true, true);
		double[][] back = (double[][]) read.readVariable("packed").asNDArray();
		read.destroy();
		assertArrayEquals(new double[][] {{Double.NaN, 1}, {2, 3}}, back);
		// The uncompressed file is not copied and keeps its own path.
		assertEquals(file, cache.getFileCachedName(file));
	}
}
