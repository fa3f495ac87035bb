package gov.priretec.gsd.fiqas.util.image;

/**
 * The <code>MapValue</code> interface has methods to be used when mapping a value
 * in some way.
 *
 */
public interface MapValue {
	/**
	 * Map a value to a corrected value.
	 * @param  value  The value to map
	 * @return Return the mapped value
	 */
	byte map(byte value) ;
	
	/**
	 * Map a value to a corrected value.
	 * @param  value  The value to map
	 * @return Return the mapped value
	 */
	short map(short value) ;
	
	/**
	 * Map a value to a corrected value.
	 * @param  value  The value to map
	 * @return Return the mapped value
	 */
	int map(int value) ;
	
	/**
	 * Map a value to a corrected value.
	 * @param  value  The value to map
	 * @return Return the mapped value
	 */
	float map(float value) ;
	
	/**
	 * Map a value to a corrected value.
	 * @param  value  The value to map
	 * @return Return the mapped value
	 */
	double map(double value) ;
}
