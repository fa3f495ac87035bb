package gov.priretec.gsd.fiqas.util.io;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes a gzipped file, caches it, and checks that destroy deletes the cached copy.
 */
class DumbFileCacheTest {

    @TempDir
    Path dir;

    /** Writes a small gzipped text file and returns its name. */
    static String gzFile(Path dir) throws IOException {
        Path gz = dir.resolve("grid.txt.gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gz))) {
            // The digits and spaces are ASCII, so the default charset gives the same bytes.
            out.write("1 2 3\n".getBytes());
        }
        return gz.toString();
    }

    @Test
    void destroyRemovesTheCachedCopies() throws IOException {
        DumbFileCache cache = new DumbFileCache(dir.toString());
        // The cache folder is the same temporary folder that holds the source file.
        String cached = cache.getFileCachedName(gzFile(dir));
        assertTrue(new File(cached).exists());
        cache.destroy();
        assertFalse(new File(cached).exists());
    }
}
