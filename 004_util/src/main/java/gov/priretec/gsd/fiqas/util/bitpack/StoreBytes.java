/*
 * Converts float arrays to and from raw bytes using the big-endian IEEE 754 encoding of
 * DataOutputStream and DataInputStream, four bytes per value; main prints one round trip.
 */
package gov.priretec.gsd.fiqas.util.bitpack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class StoreBytes {

	static int float_size = Float.SIZE / 8;
	
	public static byte[] getBytes(float[] vals) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		for (float v : vals) 
	        dout.writeFloat(v);
		dout.close();
		return bout.toByteArray();
	}
	
	public static float[] getFloats(byte[] bvals) throws IOException {
		// The array size is length / 4, so a length that isn't a multiple of four leaves trailing
		// bytes that make readFloat throw EOFException.
		float [] fvals = new float [bvals.length / float_size];
		ByteArrayInputStream bin = new ByteArrayInputStream(bvals);
		DataInputStream din = new DataInputStream(bin);
		int i = 0;
		while (din.available() > 0) 
			fvals[i++] = din.readFloat();
		return fvals;
	}

	public static void main(String [] args) throws IOException {
		float [] vals = {0.0F, 9.9F};
		byte [] b = getBytes(vals);
		System.out.println("Bytes : " + Arrays.toString(b));
		System.out.println("Floats : " + Arrays.toString(getFloats(b)));
	}
}
