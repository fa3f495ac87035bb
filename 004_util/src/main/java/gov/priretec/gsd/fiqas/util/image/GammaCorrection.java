/*
 * Raises a raw value to the power 1/gamma without first scaling it to 0..1, rounding back for
 * integer types.
 */
package gov.priretec.gsd.fiqas.util.image;

public class GammaCorrection implements MapValue{
	final double oneOverGamma;
	
	public GammaCorrection(double gamma) {
		oneOverGamma = 1.0 / gamma;
	}

	@Override
	public double map(double value) {
		return oneOverGamma == 1.0 ? value : Math.pow(value, oneOverGamma);
	}

	@Override
	public byte map(byte value) {
		// The byte is read unsigned, 0 to 255; with gamma 2, 255 becomes 16, and results above 127
		// wrap when cast back.
		return (byte)Math.round(map((double)(value & 0xFF)));
	}

	@Override
	public short map(short value) {
		return (short)Math.round(map((double)value));
	}

	@Override
	public int map(int value) {
		return (int)Math.round(map((double)value));
	}

	@Override
	public float map(float value) {
		return (float)map((double)value);
	}
}
