package gov.priretec.gsd.fiqas.util.image;

/**
 * An class to make sure a specified maximum value is not exceeded.
 */
public class MaxMapValue implements MapValue {
	/**
	 * Each number type has its own limit and flag. A type whose limit was never set passes values
	 * through unchanged, so a MaxMapValue(int) leaves bytes and doubles alone.
	 */
	private boolean hasByteMap ;
	private boolean hasShortMap ;
	private boolean hasIntMap ;
	private boolean hasFloatMap ;
	private boolean hasDoubleMap ;
	private byte byteMaxValue ;
	private short shortMaxValue ;
	private int intMaxValue ;
	private float floatMaxValue ;
	private double doubleMaxValue ;
	
	/**
	 * Constructor
	 * 
	 * @param value
	 *            Set the maximum allowed value.
	 */
	public MaxMapValue(byte value) {
		// Only the argument's type gets a limit here. The setMaxValue overloads can add limits for
		// other types or replace them later.
		hasByteMap = hasShortMap = hasIntMap = hasFloatMap = hasDoubleMap = false ;
		setMaxValue(value) ;
	}
	
	/**
	 * Constructor
	 * 
	 * @param value
	 *            Set the maximum allowed value.
	 */
	public MaxMapValue(short value) {
		hasByteMap = hasShortMap = hasIntMap = hasFloatMap = hasDoubleMap = false ;
		setMaxValue(value) ;
	}
	
	/**
	 * Constructor
	 * 
	 * @param value
	 *            Set the maximum allowed value.
	 */
	public MaxMapValue(int value) {
		hasByteMap = hasShortMap = hasIntMap = hasFloatMap = hasDoubleMap = false ;
		setMaxValue(value) ;
	}
	
	/**
	 * Constructor
	 * 
	 * @param value
	 *            Set the maximum allowed value.
	 */
	public MaxMapValue(float value) {
		hasByteMap = hasShortMap = hasIntMap = hasFloatMap = hasDoubleMap = false ;
		setMaxValue(value) ;
	}
	
	/**
	 * Constructor
	 * 
	 * @param value
	 *            Set the maximum allowed value.
	 */
	public MaxMapValue(double value) {
		hasByteMap = hasShortMap = hasIntMap = hasFloatMap = hasDoubleMap = false ;
		setMaxValue(value) ;
	}
	
	public void setMaxValue(byte value) {
		hasByteMap = true ;
		byteMaxValue = value ;
	}
	
	public void setMaxValue(short value) {
		hasShortMap = true ;
		shortMaxValue = value ;
	}
	
	public void setMaxValue(int value) {
		hasIntMap = true ;
		intMaxValue = value ;
	}
	
	public void setMaxValue(float value) {
		hasFloatMap = true ;
		floatMaxValue = value ;
	}
	
	public void setMaxValue(double value) {
		hasDoubleMap = true ;
		doubleMaxValue = value ;
	}
	
	@Override
	public byte map(byte value) {
		if (hasByteMap && value > byteMaxValue) value = byteMaxValue ;
		return value ;
	}
	
	@Override
	public short map(short value) {
		if (hasShortMap && value > shortMaxValue) value = shortMaxValue ;
		return value ;
	}
	
	@Override
	public int map(int value) {
		if (hasIntMap && value > intMaxValue) value = intMaxValue ;
		return value ;
	}
	
	@Override
	public float map(float value) {
		// NaN fails the comparison and comes back as NaN. The double overload behaves the same
		// way.
		if (hasFloatMap && value > floatMaxValue) value = floatMaxValue ;
		return value ;
	}
	
	@Override
	public double map(double value) {
		if (hasDoubleMap && value > doubleMaxValue) value = doubleMaxValue ;
		return value ;
	}
}
