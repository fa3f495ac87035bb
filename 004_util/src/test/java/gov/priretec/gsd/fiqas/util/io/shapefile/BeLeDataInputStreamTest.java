/*
 * Checks that BeLeDataInputStream's UTF reads return the strings DataOutputStream.writeUTF wrote,
 * and that each read adds its two length bytes plus its encoded bytes to the count.
 */
package gov.priretec.gsd.fiqas.util.io.shapefile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class BeLeDataInputStreamTest {

    @Test
    void utfReadsCountTheirLengthAndEncodedBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The é takes two bytes in modified UTF-8, so "héllo" is 6 bytes, or 8 with its length
        // prefix.
        out.writeUTF("héllo"); // 2 length bytes + 6
        out.writeUTF("ab"); // 2 length bytes + 2
        BeLeDataInputStream in = new BeLeDataInputStream(
                new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("héllo", in.readBeUTF());
        assertEquals(8, in.getNumRead());
        assertEquals("ab", in.readLeUTF());
        // 8 bytes from the first string plus 2 length bytes and 2 letters gives 12.
        assertEquals(12, in.getNumRead());
    }
}
