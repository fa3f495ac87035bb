/*
 * Caches a gzipped file, checks that the copy holds its text and is reused on a second request,
 * then clears it by the source file name.
 */
package gov.priretec.gsd.fiqas.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManualClearFileCacheTest {

    @TempDir
    Path dir;

    @Test
    void cachedCopyIsFoundAgainAndClearedByItsFileName() throws IOException {
        ManualClearFileCache cache = new ManualClearFileCache(dir.toString());
        // in a folder named as mktemp -d names them
        String gz = DumbFileCacheTest.gzFile(Files.createDirectory(dir.resolve("tmp.AbC")));
        String cached = cache.getFileCachedName(gz);
        // The cached copy holds the decompressed text.
        assertEquals("1 2 3\n", Files.readString(Path.of(cached)));
        // A second request returns the same path rather than a new copy.
        assertEquals(cached, cache.getFileCachedName(gz));
        cache.clearFileFromCache(gz);
        // Clearing by the source name deletes the cached file.
        assertFalse(new File(cached).exists());
    }
}
