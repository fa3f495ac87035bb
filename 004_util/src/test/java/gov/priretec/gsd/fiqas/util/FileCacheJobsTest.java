/*
 * Builds a plain file, a gzip copy and a zip holding one entry, then asks two file caches for
 * readable names. A plain file comes back under its own path, while compressed files come back as
 * uncompressed copies in the cache folder. It also checks that clearing a cached gzip file deletes
 * its copy.
 */
package gov.priretec.gsd.fiqas.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gov.priretec.gsd.fiqas.util.io.DumbFileCache;
import gov.priretec.gsd.fiqas.util.io.FileCache;
import gov.priretec.gsd.fiqas.util.io.GZip;
import gov.priretec.gsd.fiqas.util.io.ManualClearFileCache;

class FileCacheJobsTest {

	@TempDir
	Path tmp;

	@Test
	void compressedFilesAreUnpackedIntoTheCache() throws Exception {
		Path plain = tmp.resolve("data.txt");
		Files.writeString(plain, "some data");
		String gz = tmp.resolve("data.txt.gz").toString();
		// isGZip then confirms that the output has the gzip format.
		GZip.zipFile(plain.toString(), gz);
		assertTrue(GZip.isGZip(gz));
		String zip = tmp.resolve("data.zip").toString();
		// A zip with a single entry; the cache gives back the text of that entry.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("data.txt"));
			out.write("zipped data".getBytes());
		}

		FileCache cache = new DumbFileCache(tmp.resolve("cache").toString());
		// An uncompressed file is not copied; its own path comes back.
		assertEquals(plain.toString(), cache.getFileCachedName(plain.toString()));
		String fromGz = cache.getFileCachedName(gz);
		// The path is passed as the failure message so a wrong place can be seen.
		assertTrue(fromGz.startsWith(tmp.resolve("cache").toString()), fromGz);
		assertEquals("some data", Files.readString(Path.of(fromGz)));
		assertEquals("zipped data", Files.readString(Path.of(cache.getFileCachedName(zip))));
		cache.clearFileFromCache(gz);
		// Clearing deletes the uncompressed copy made from the gzip file.
		assertFalse(Files.exists(Path.of(fromGz)));

		FileCache manual = new ManualClearFileCache(tmp.resolve("manual").toString());
		String copy = manual.getFileCachedName(gz);
		// This cache also gives a separate, uncompressed copy rather than the gzip path.
		assertNotEquals(gz, copy);
		assertEquals("some data", Files.readString(Path.of(copy)));
	}
}
