package gov.priretec.gsd.fiqas.util.grid;

/*
 * This interface specifies methods that an implementation 
 * of an eventual arbitrary Grid object should provide.
 * 
 */
public interface Grid {

	/** Get type of grid data */
	public Class<?> type() ;

	/** Get the number of imension of grid. */
	public int rank();

	/** Get total number of grid elements. */
	public int size();

	/** Get number of grid elements in a given dimension. */
	public int dimSize(int dim);

	/** Get scalar, offset fill values (if any) */
	public Number[] getScalarOffsetFill();

	/** Set scalar, offset fill values. All values are optional, but must be of same type if used */
	public Number[] setScalarOffsetFill(Number scalar, Number offset, Number fill);

	/**
	 * Extract subgrid of same rank as current one, where the offset and shape is specified. 
	 * The shape of the sugrid is specified as one int shape for every dimension of the input 
	 * grid, followed by an offset for every dimension. All values will be truncated to fit the 
	 * full shape of the grid.
	 */
	public <T extends Grid> T getSubGrid(int... originAndShape);

	/**
	 * Copy values from the full size src Grid object to corresponding position specifed, 
	 * using from source grid using origin and size array for destination origin and size.
	 */
	public void paste(Grid from, int... originAndShape);

	/** Get underlying 1D array of data  if this is a 1D grid */
	public <T> T as1DArray();

	/** Get underlying ND array of data */
	public <T> T asNDArray();

	/** Get raw data object */
	public <T> T getRaw();

	/**
	 * Check for compatibility between this object and other Grid objects. The implementation 
	 * for this method will need to determine if type, rank and sizes of each dimension in the 
	 * passed grid object are compatibile at each dimension. True returned only if all are 
	 * compatible.
	 */
	public <T extends Grid> boolean isComparable(T grid);

	/** Create a new Grid object with the shape specified. */
	public <T extends Grid> T newInstance(int... shape);

	/**
	 * Create a new grid object (backed by the variable argment array specified), for whose 
	 * dimensions are inferred from the shape of the passed array. Note that implementations
	 * SHOULD NOT copy the values from the variable argument array so this usually allocates
	 *
	 * memory. Implementations could have a 'wrap' field to specify that this is OK.
	 */
	public <T extends Grid> T newInstance(Object a);

	/** Get new Grid object of type byte with the same shape as this */
	public <T extends Grid> T mapToByte();

	/** Get new Grid object of type short with the same shape as this */
	public <T extends Grid> T mapToShort();

	/** Get new Grid object of type int with the same shape as this */
	public <T extends Grid> T mapToInt();

	/** Get new Grid object of type float with the same shape as this */
	public <T extends Grid> T mapToFloat();

	/** Get new Grid object of type double with the same shape as this */
	public <T extends Grid> T mapToDouble();

	/** Get new Grid object of type String with the same shape as this */
	public <T extends Grid> T mapToString();

}
