package gov.priretec.gsd.fiqas.util.io.shapefile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.net.URL;

/**Extends DataInputStream to provide little endian methods to read values from an input stream. All little 
 * endian methods read the data and keep track of the number of bytes read.
 * 
 */

public class BeLeDataInputStream extends DataInputStream {

    /**
     * Counts only bytes read through this class's Be/Le methods. Inherited DataInputStream methods
     * called directly do not add to it.
     */
    private int numRead = 0;


    public BeLeDataInputStream(BufferedInputStream in) {
        super(in);
    }


    public BeLeDataInputStream(String filename) throws IOException {
        this(new BufferedInputStream(new FileInputStream(filename)));
    }


    public BeLeDataInputStream(URL url) throws IOException {
        this(new BufferedInputStream(url.openStream()));
    }


    public int getNumRead() {
        return numRead;
    }


    /**
     * Skips over and discards n bytes of data from this file. The skipBytes 
     * method makes as many calls to read as are necessary to read n bytes. 
     * If n is negative, no bytes are skipped.
     */
    public int skipBeLeBytes(int n) throws IOException {
        // skipBytes can skip fewer than n at end of stream, so the count adds the number actually
        // skipped.
        int skipped = skipBytes(n);
        numRead += skipped;
        return skipped;
    }


    /**
     * Reads a byte and returns true if it is non-zero. Throws an EOFException
     * if the end of the stream has been reached. This method blocks until input 
     * data is available, the end of the stream is detected, or an exception is 
     * thrown.
     */
    public boolean readBeLeBoolean() throws IOException {

        // Reads from the underlying stream directly, so the count must be updated by hand.
        int bool = in.read();
        if (bool == -1)
            throw new EOFException();
        numRead++;
        return (bool != 0);
    }


    /**
     * Reads a byte. Throws an EOFException if the end of the stream has been
     * reached. This method blocks until input data is available, the end of
     * the stream is detected, or an exception is thrown.
     */
    public byte readBeLeByte(int b) throws IOException {
        int temp = in.read();
        if (temp == -1)
            throw new EOFException();
        numRead++;
        return (byte) temp;
    }


    /**
     * Reads an unsigned byte, which is big endian, and returns it as a Java int. 
     * This method blocks until the byte can be read, the end of the stream is 
     * detected, or an exception is thrown.
     */
    public int readBeUnsignedByte() throws IOException {
        int temp = in.read();
        if (temp == -1)
            throw new EOFException();
        numRead++;
        return temp;
    }


    /**
     * Reads an unsigned byte, which is little endian, and returns it as a Java int. 
     * This method blocks until the byte can be read, the end of the stream is 
     * detected, or an exception is thrown.
     */
    public int readLeUnsignedByte() throws IOException {
        // A single byte has no byte order, so don't do anything special here.

        int temp = in.read();
        if (temp == -1)
            throw new EOFException();
        numRead++;
        return temp;
    }


    /**
     * Reads a two-byte signed value and returns a short, which is big endian. 
     * This method blocks until the two-bytes are read, or an exception is thrown.
     */    
    public short readBeShort() throws IOException {
        // DataInputStream already reads in big endian order, so don't do
        // anything special here.

        short temp = readShort();
        numRead += 2;
        return temp;
    }


    /**
     * Reads a two-byte signed value, which is little endian, and returns a short. 
     * This method blocks until the two-bytes are read, or an exception is thrown.
     */
    public short readLeShort() throws IOException {
        // Only the last read is checked: once the stream ends, every later read also returns -1.
        int byte1 = in.read();
        int byte2 = in.read();
        if (byte2 == -1)
            throw new EOFException();

        // Example: bytes 0x34 then 0x12 give 0x1200 + 0x34 = 0x1234. The shift left 24 then
        // unsigned right keeps only the low 8 bits of each byte.
        numRead += 2;
        // Compensate for the automatic widening of the two values to integers
        // by shifting the integers so that the target value is in the least
        // significant position.
        return (short) (((byte2 << 24) >>> 16) + ((byte1 << 24) >>> 24));
    }


    /**
     * Reads a two-byte unsigned value and returns a non-negative Java int, which is big endian. 
     * This method blocks until the two-bytes are read, or an exception is thrown.
     */
    public int readBeUnsignedShort() throws IOException {
        // DataInputStream already reads in big endian order, so don't do
        // anything special here.

        int temp = readUnsignedShort();
        numRead += 2;
        return temp;
    }


    /**
     * Reads a two-byte unsigned value, which is little endian, and returns a non-negative 
     * Java int. This method blocks until the two-bytes are read, or an exception is thrown.
     */    
    public int readLeUnsignedShort() throws IOException {
        // The low-order byte comes first in the stream, so the two bytes
        // must be swapped to form the integer.
        int byte1 = in.read();
        int byte2 = in.read();
        if (byte2 == -1)
            throw new EOFException();

        // Example: bytes 0xFF 0xFF give 65535. The result is always between 0 and 65535.
        numRead += 2;
        // Compensate for the automatic widening of the two values to integers
        // by shifting the integers so that the target value is in the least
        // significant position.
        return ((byte2 << 24) >>> 16) + ((byte1 << 24) >>> 24);
    }


    /**
     * Reads a two byte Unicode char value and returns a big endian char. 
     * This method blocks until the two-bytes are read, or an exception is thrown.
     */
    public char readBeChar() throws IOException {
        char temp = readChar();
        numRead += 2;
        return temp;
    }


    /**
     * Reads a two byte Unicode char value returns a little endian char. 
     * This method blocks until the two-bytes are read, or an exception is thrown.
     */
    public char readLeChar() throws IOException {
        int byte1 = in.read();
        int byte2 = in.read();
        if (byte2 == -1)
            throw new EOFException();

        numRead += 2;
        // Compensate for the automatic widening of the two values to integers
        // by shifting the integers so that the target value is in the least
        // significant position.
        return (char) (((byte2 << 24) >>> 16) + ((byte1 << 24) >>> 24));
    }


    /**
     * Reads a four-byte signed value and returns an int, which is big endian. 
     * This method blocks until the four-bytes are read, or an exception is thrown.
     */
    public int readBeInt() throws IOException {
        int temp = readInt();
        numRead += 4;
        return temp;
    }


    /**
     * Reads a four-byte signed value, which is little endian, and returns an int. 
     * This method blocks until the four-bytes are read, or an exception is thrown.
     */
    public int readLeInt() throws IOException {
        int byte1 = in.read();
        int byte2 = in.read();
        int byte3 = in.read();
        int byte4 = in.read();

        if (byte4 == -1)
            throw new EOFException();

        // Example: bytes 0x78 0x56 0x34 0x12 give 0x12345678. The top byte, shifted by 24,
        // supplies the sign bit.
        numRead += 4;
        // Compensate for the automatic widening of the four values to integers
        // by shifting the integers so that the target value is in the least
        // significant position.
        return (byte4 << 24) + 
                (byte3 << 24 >>> 8) + (byte2 << 24 >>> 16) + (byte1 << 24 >>> 24);
    }


    /**
     * Reads an eight-byte signed value and returns a big endian long. 
     * This method blocks until the eight-bytes are read, or an exception is thrown.
     */
    public long readBeLong() throws IOException {
        long temp = readLong();
        numRead += 8;
        return temp;
    }


    /**
     * Reads an eight-byte signed value and returns a little endian long. 
     * This method blocks until the eight-bytes are read, or an exception is thrown.
     */
    public long readLeLong() throws IOException {
        // The low-order byte comes first in the stream, so the eight bytes
        // are reassembled in reverse order.

        long byte1 = in.read();
        long byte2 = in.read();
        long byte3 = in.read();
        long byte4 = in.read();
        long byte5 = in.read();
        long byte6 = in.read();
        long byte7 = in.read();
        long byte8 = in.read();

        if (byte8 == -1)
            throw new EOFException();

        // The bytes are held as longs, so the shifts are 64-bit. byte8 << 56 supplies the sign
        // bit.
        numRead += 8;
        // Compensate for the automatic widening of the eight values to longs
        // by shifting the values so that the target value is in the least
        // significant position.
        return (byte8 << 56) + 
                (byte7 << 56 >>> 8) + (byte6 << 56 >>> 16) + 
                (byte5 << 56 >>> 24) + (byte4 << 56 >>> 32) + 
                (byte3 << 56 >>> 40) + (byte2 << 56 >>> 48) + 
                (byte1 << 56 >>> 56);
    }


    /**
     * Reads in a string using modified UTF-8 format. This method blocks until
     * enough bytes for the string are read, or an exception is thrown.
     */
    public String readBeUTF() throws IOException {
        // DataInputStream.readUTF already reads in big endian order.

        in.mark(2);
        // Peeks at the 2-byte length, then resets so readUTF sees the prefix again. The mark works
        // because the constructor takes a BufferedInputStream. numRead adds the encoded byte
        // length plus the prefix, not the character count.
        int numbytes = readUnsignedShort();
        in.reset();
        String temp = readUTF();
        numRead += numbytes + 2;
        return temp;
    }


    /**
     * Reads in a string using modified UTF-8 format. This method blocks until
     * enough bytes for the string are read, or an exception is thrown.
     */
    public String readLeUTF() throws IOException {

        // The length prefix is read in big endian order
        int byte1 = in.read();
        int byte2 = in.read();
        if (byte2 == -1)
            throw new EOFException();
        // Example: prefix bytes 0x00 0x05 mean 5 encoded bytes. Each character takes at least one
        // byte, so numbytes chars is enough room.
        int numbytes = (byte1 << 8) + byte2;
        char[] result = new char[numbytes];
        int numread = 0;
        int numchars = 0;

        while (numread < numbytes) {
            int c1 = readUnsignedByte();
            // The high nibble gives the sequence length: 0-7 means one byte, 12 or 13 means two,
            // 14 means three. Continuation bytes (8-11) and 15 are rejected.
            int test = c1 >> 4;

            if (test < 8) {
                numread++;
                result[numchars++] = (char) c1;
            } else if (test == 12 || test == 13) {
                numread += 2;
                // Checked before reading more bytes, so a character cannot extend past the
                // declared length.
                if (numread > numbytes)
                    throw new UTFDataFormatException();
                int c2 = readUnsignedByte();
                if ((c2 & 0xC0) != 0x80)
                    throw new UTFDataFormatException();
                // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                result[numchars++] = (char) (((c1 & 0x1F) << 6) | (c2 & 0x3F));
            } else if (test == 14) {
                numread += 3;
                if (numread > numbytes)
                    throw new UTFDataFormatException();
                int c2 = readUnsignedByte();
                int c3 = readUnsignedByte();
                if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80))
                    throw new UTFDataFormatException();
                result[numchars++] = (char) (((c1 & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0));
            } else
                throw new UTFDataFormatException();
        }

        // Counts the prefix plus the encoded bytes, matching readBeUTF.
        numRead += numbytes + 2;
        return new String(result, 0, numchars);
    }


    /**
     * Reads a double-precision floating point, which is big endian. This method 
     * blocks until the eight-bytes are read, or an exception is thrown.
     */
    public double readBeDouble() throws IOException {
        double temp = readDouble();
        numRead += 8;
        return temp;
    }


    /**
     * Reads a double-precision floating point, which is little endian. This method 
     * blocks until the eight-bytes are read, or an exception is thrown.
     */
    public double readLeDouble() throws IOException {
        // readLeLong already adds 8 to numRead, so there is no extra increment here.
        return Double.longBitsToDouble(readLeLong());
    }


    /**
     * Reads a single-precision floating point, which is big endian. This method 
     * blocks until the four-bytes are read, or an exception is thrown. 
     */
    public float readBeFloat() throws IOException {
        float temp = readFloat();
        numRead += 4;
        return temp;
    }


    /**
     * Reads a single-precision floating point, which is little endian. This method 
     * blocks until the four-bytes are read, or an exception is thrown. 
     */
    public float readLeFloat() throws IOException {
        // readLeInt already adds 4 to numRead.
        return Float.intBitsToFloat(readLeInt());
    }


    /**
     * Reads a certain number of doubles, which is big endian. This method will not 
     * return until the bytes are read, or an exception is thrown. 
     */
    public void readBeDoubles(double[] d, int n) throws IOException {
        // d must hold at least n elements. If n is zero or negative, nothing is read.
        for (int i = 0; i < n; i++)
            d[i] = readBeDouble();
    }


    /**
     * Reads a certain number of doubles, which is little endian. This method will 
     * not return until the bytes are read, or an exception is thrown. 
     */
    public void readLeDoubles(double[] d, int n) throws IOException {
        for (int i = 0; i < n; i++)
            d[i] = readLeDouble();
    }


}
