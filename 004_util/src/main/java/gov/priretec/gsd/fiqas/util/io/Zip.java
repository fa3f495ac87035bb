package gov.priretec.gsd.fiqas.util.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**Tests for and unpacks zip files that hold exactly one file.
 * 
 */
public class Zip {

    /**
     * @return true if the file is a zip archive with exactly one entry; false otherwise or if it can't be read.
     */
    public static boolean isZipOfOne(String fileName) {
        try (ZipFile zip = new ZipFile(fileName)) {
            return zip.size() == 1;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Extracts the one entry of the zip file zipFileName into destFileName.
     */
    public static void unZipFile(String zipFileName, String destFileName) throws IOException {
        try (ZipFile zip = new ZipFile(zipFileName)) {
            ZipEntry entry = zip.entries().nextElement();
            try (InputStream in = zip.getInputStream(entry);
                    OutputStream out = new FileOutputStream(destFileName)) {
                in.transferTo(out);
            }
        }
    }
}
