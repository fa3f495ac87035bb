package gov.priretec.gsd.fiqas.util.image;

/**
 * An class to make sure a specified minimum value is not violated.
 */
public class MinMapValue implements MapValue {
	/**
	 * Each number type has its own limit and flag. A type whose limit was never set passes values
	 * through unchanged, so a MinMapValue(int) leaves bytes and doubles alone.
	 */
	private boolean hasByteMap ;
	private boolean hasShortMap ;
	private boolean hasIntMap ;
	private boolean hasFloatMap ;
	private boolean hasDoubleMap ;
	private byte byteMinValue ;
	private short shortMinValue ;
	private int intMinValue ;
	private float floatMinValue ;
	private double doubleMinValue ;
	
	/**
	 * Constructor
	 * 
	 * @param value
	 *            Set the minimum allowed value.
	 */
	public MinMapValue(byte value) {
		// Only the argument's type gets a limit here. The setMinValue overloads can add limits for
		// other types or replace them later.
		hasByteMap = hasShortMap = hasIntMap = hasFloatMap = hasDoubleMap = false ;
		setMinValue(value) ;
	}
	
	/**
	 * Constructor
	 * 
	 * @param value
	 *            Set the minimum allowed value.
	 */
	public MinMapValue(short value) {
		hasByteMap = hasShortMap = hasIntMap = hasFloatMap = hasDoubleMap = false ;
		setMinValue(value) ;
	}
	
	/**
	 * Constructor
	 * 
	 * @param value
	 *            Set the minimum allowed value.
	 */
	public MinMapValue(int value) {
		hasByteMap = hasShortMap = hasIntMap = hasFloatMap = hasDoubleMap = false ;
		setMinValue(value) ;
	}
	
	/**
	 * Constructor
	 * 
	 * @param value
	 *            Set the minimum allowed value.
	 */
	public MinMapValue(float value) {
		hasByteMap = hasShortMap = hasIntMap = hasFloatMap = hasDoubleMap = false ;
		setMinValue(value) ;
	}
	
	/**
	 * Constructor
	 * 
	 * @param value
	 *            Set the minimum allowed value.
	 */
	public MinMapValue(double value) {
		hasByteMap = hasShortMap = hasIntMap = hasFloatMap = hasDoubleMap = false ;
		setMinValue(value) ;
	}
	
	public void setMinValue(byte value) {
		hasByteMap = true ;
		byteMinValue = value ;
	}
	
	public void setMinValue(short value) {
		hasShortMap = true ;
		shortMinValue = value ;
	}
	
	public void setMinValue(int value) {
		hasIntMap = true ;
		intMinValue = value ;
	}
	
	public void setMinValue(float value) {
		hasFloatMap = true ;
		floatMinValue = value ;
	}
	
	public void setMinValue(double value) {
		hasDoubleMap = true ;
		doubleMinValue = value ;
	}
	
	@Override
	public byte map(byte value) {
		if (hasByteMap && value < byteMinValue) value = byteMinValue ;
		return value ;
	}
	
	@Override
	public short map(short value) {
		if (hasShortMap && value < shortMinValue) value = shortMinValue ;
		return value ;
	}
	
	@Override
	public int map(int value) {
		if (hasIntMap && value < intMinValue) value = intMinValue ;
		return value ;
	}
	
	@Override
	public float map(float value) {
		// NaN fails the comparison and comes back as NaN. The double overload behaves the same
		// way.
		if (hasFloatMap && value < floatMinValue) value = floatMinValue ;
		return value ;
	}
	
	@Override
	public double map(double value) {
		if (hasDoubleMap && value < doubleMinValue) value = doubleMinValue ;
		return value ;
	}
}
