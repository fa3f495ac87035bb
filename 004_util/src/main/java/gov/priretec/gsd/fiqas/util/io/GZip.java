package gov.priretec.gsd.fiqas.util.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**Tests for, packs and unpacks gzip files.
 * 
 */
public class GZip {

    /**
     * @return true if the file starts with the gzip magic number; false if it does not or can't be read.
     */
    public static boolean isGZip(String fileName) {
        try (InputStream in = new FileInputStream(fileName)) {
            return in.read() == 0x1f && in.read() == 0x8b;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unpacks the gzip file gzFileName into destFileName.
     */
    public static void unZipFile(String gzFileName, String destFileName) throws IOException {
        try (InputStream in = new GZIPInputStream(new FileInputStream(gzFileName));
                OutputStream out = new FileOutputStream(destFileName)) {
            in.transferTo(out);
        }
    }

    /**
     * Packs srcFileName into the gzip file destFileName.
     */
    public static void zipFile(String srcFileName, String destFileName) throws IOException {
        try (InputStream in = new FileInputStream(srcFileName);
                OutputStream out = new GZIPOutputStream(new FileOutputStream(destFileName))) {
            in.transferTo(out);
        }
    }
}
