package gov.priretec.gsd.fiqas.util.io.shapefile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**Extends DataOutputStream to provide big and little endian methods to write values to an output stream. All 
 * big/little endian methods write the data and keep track of the number of bytes written.
 * 
 */

public class BeLeDataOutputStream extends DataOutputStream {

    private int numWritten = 0;


    public BeLeDataOutputStream(OutputStream out) {
        super(out);
    }


    public int getNumWritten() {
        return numWritten;
    }


    /**
     * Writes n zero bytes.
     */
    public void skipBeLeBytes(int n) throws IOException {
        for (int i = 0; i < n; i++) {
            write(0);
        }
        numWritten += n;
    }


    public void writeBeInt(int v) throws IOException {
        writeInt(v);
        numWritten += 4;
    }


    public void writeLeInt(int v) throws IOException {
        writeInt(Integer.reverseBytes(v));
        numWritten += 4;
    }


    public void writeLeDouble(double v) throws IOException {
        writeLong(Long.reverseBytes(Double.doubleToLongBits(v)));
        numWritten += 8;
    }


    public void writeLeDoubles(double[] v) throws IOException {
        for (double d : v) {
            writeLeDouble(d);
        }
    }
}
