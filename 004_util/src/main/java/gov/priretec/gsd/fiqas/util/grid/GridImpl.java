/*
 * Implements the grid contract over a plain Java array of any rank, held as-is next to a GridStats
 * record of rank, per-dimension sizes, element count and element type. The stats are either
 * derived by reflection in stats(), which walks the first element of each nesting level, or
 * supplied by the caller. Every query then reads the stats rather than the array. Sub-grid
 * extraction, pasting and element-type conversion are handed to GridCast. newInstance(Object)
 * picks the 2D, 3D or generic class by the rank it finds. Optional scale, offset and fill numbers
 * ride along, and the fill is checked against the element type.
 */
package gov.priretec.gsd.fiqas.util.grid;

import gov.priretec.gsd.fiqas.util.grid.tool.GridCast;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * This class implements the Grid interface using a simple rank limitd 
 * multi-dimensional array. Note that this does provide a function
 * for mapping data to new GridImpl objects.
 * 
 */
public class GridImpl implements Grid {

	// The raw data backing this grid
	protected Object a;

	// Data stats as a convenience
	protected GridStats stats;

	// Optional scale, offset and fill attributes
	protected Number scalar = null;
	protected Number offset = null;
	protected Number fill = null;
	
	// Private default constructor
	private GridImpl() {
	}
	
	/** Create default impl using passed data */
	public GridImpl(Object a) {
		this(a, stats(a));
	}
	
	/**
	 * Create default impl using passed data  where rank and size are specified
	 * by passed dimension size array
	 */
	public GridImpl(Object a, int dimSizes[], Class<?> type) {
		// Rank is the length of dimSizes and size is the product of its entries.
		this(a, new GridStats(dimSizes, type));
	}

	/** Create default impl using passed data that is same as cast array */
	public GridImpl(Object a, int rank, int dimSizes[], Class<?> type) {
		this(a, new GridStats(rank, dimSizes, type));
	}
	
	/**
	 * Create default impl using passed data that is same as cast array, where 
	 * size is known
	 */
	public GridImpl(Object a, int rank, int dimSizes[], int size, Class<?> type) {
		this(a, new GridStats(rank, dimSizes, size, type));
	}
	
	public GridImpl(Object a, GridStats stats) {
		this.a = a;
		this.stats = stats;
	}

	@Override
	public <T extends Grid> T newInstance(int... shape) {
		// The new grid is always the generic class, even when this grid is 2D or 3D.
		return (T) new GridImpl(GridCast.newInstance(type(), shape));
	}
	
	@Override
	public <T extends Grid> T newInstance(Object a) {
		GridStats stat = stats(a);
		// Rank 2 and rank 3 get the specialised classes; every other rank, including 0 for a
		// non-array object, gets GridImpl.
		if(stat.rank == 2) return grid2DFromArray(a, stat);
		if(stat.rank == 3) return grid3DFromArray(a, stat);
		return gridNDFromArray(a, stat);
	}
	
	public static <T extends Grid> T fromArray(Object a) {
		// The default-constructed grid has no data or stats; it serves only to call newInstance,
		// which reads neither.
		return new GridImpl().newInstance(a);
	}
	
	public static <T extends Grid2D> T grid2DFromArray(Object a, GridStats stat) {
		return (T) new Grid2DImpl(a, stat);
	}
	
	public static <T extends Grid3D> T grid3DFromArray(Object a, GridStats stat) {
		return (T) new Grid3DImpl(a, stat);
	}
	
	public static <T extends Grid> T gridNDFromArray(Object a, GridStats stat) {
		return (T) new GridImpl(a, stat);
	}	

	@Override
	public Number[] getScalarOffsetFill() {
		return new Number[] { scalar, offset, fill };
	}	
	
	@Override
	public Number[] setScalarOffsetFill(Number scalar, Number offset,  
			Number fill) 
	{
		Number tmp = null;
		boolean validFill = true;
		
		// With a null fill the type becomes Void.TYPE and matches no branch, so the stored fill
		// becomes null; the same happens for element types not listed below, such as String.
		Class<?> type = fill == null ? Void.TYPE : type(); // a null fill is left unset
		
		if(type.equals(byte.class)) {
			Byte b = fill.byteValue();
			// A fill is accepted only if it survives a round trip through the element type: 2.5 on
			// an int grid gives 2, and 2.0 differs from 2.5, so it is rejected.
			if(fill.doubleValue() != new Double(b.byteValue())) {
				validFill = false;
			} else {
				tmp = b;
			}
		} else if(type.equals(short.class)) {
			Short s = fill.shortValue();
			if(fill.doubleValue() != new Double(s.shortValue())) {
				validFill = false;
			} else {
				tmp = s;
			}
		} else if(type.equals(int.class)) {
			Integer i = fill.intValue();
			if(fill.doubleValue() != new Double(i.intValue())) {
				validFill = false;
			} else {
				tmp = i;
			}
		} else if(type.equals(float.class)) {
			Float f = fill.floatValue();
			if(fill.doubleValue() != new Double(f.floatValue())) {
				validFill = false;
			} else {
				tmp = f;
			}
		} else if(type.equals(double.class)) {
			// A double holds any fill, so no check is needed.
			tmp = fill.doubleValue();
		} 
		
		if(!validFill) {
			throw new RuntimeException("Fill value does not match type with data");
		}
		
		// The previous triple is returned; scalar and offset are stored without any type check.
		Number[] oldValue = new Number[] { this.scalar, this.offset, this.fill };
		
		this.scalar = scalar;
		this.offset = offset;
		this.fill = tmp;
		
		return oldValue;
	}
	
	public static GridStats stats(Object a) {
		Class<?> root = a.getClass();
		// A non-array object is a rank-0 grid of one element whose type is the object's own class.
		if (!root.isArray()) return new GridStats(0, new int[] { 1 }, 1, root);

		// Compute rank and root type
		int rank = 0;
		Class<?> cur = root;
		// Each array nesting level adds one to the rank, and the innermost component is the
		// element type, so float[3][4] gives rank 2 with type float.
		while (cur.isArray()) {
			rank++;
			cur = cur.getComponentType();
		}
		Class<?> type = cur;

		// Introspect array to find out size of each dimension.

		// Compute size at every dimension and total size
		int[] sizes = new int[rank];
		int totalSize = 1;
		cur = root;
		Object ocur = a;
		for (int i = 0; i < rank; i++) {
			// Only the first sub-array at each level is measured, so the data is taken to be
			// rectangular; float[3][4] yields sizes {3, 4} and a total of 12.
			int size = Array.getLength(ocur);
			totalSize *= size;
			sizes[i] = size;

			cur = cur.getComponentType();
			// A zero-length level stops the descent, leaving deeper sizes at 0 and the total at 0.
			if (size == 0) break;
			ocur = Array.get(ocur, 0);
		}

		return new GridStats(rank, sizes, totalSize, type);
	}

	@Override
	public <T extends Grid> T getSubGrid(int... originAndShape) {
		return (T) new GridImpl(GridCast.subGrid(a, dimSizes(), type(), originAndShape));
	}
	
	@Override
	public void paste(Grid from, int... originAndShape) {
		// This grid is the destination: the source's raw array goes to GridCast together with this
		// grid's own array and shape.
		GridCast.paste(from.getRaw(), getRaw(), dimSizes(), type(), originAndShape);
	}
	
	@Override
	public <T> T as1DArray() {
		if(rank() == 1) return (T) asNDArray();
		throw new UnsupportedOperationException();
	}	
	
	@Override
	public <T> T asNDArray() {
		// The backing array itself is returned, so writes through it change this grid.
		return getRaw();
	}	
	
	@Override
	public <T> T getRaw() {
		return (T) a;
	}
	
	@Override
	public int dimSize(int dim) {
		return stats.dimSizes[dim];
	}	

	/**
	 * Get all the dim values for a Grid instance
	 * 
	 * @return size of each dimension
	 * */
	public int[] dimSizes() {
		// The internal array is returned, so changing it changes this grid's stats.
		return stats.dimSizes;
	}

	@Override
	public int rank() {
		return stats.rank;
	}

	@Override
	public int size() {
		return stats.size;
	}

	@Override
	public Class<?> type() {
		return stats.type;
	}

	@Override
	public <T extends Grid> boolean isComparable(T grid) {

		// Identity and null are settled first; after that, element count, element type, rank and
		// each dimension size must all match.
		if (this == grid)
			return true;
		if (grid == null)
			return false;
		if (size() != grid.size())
			return false;
		if (type() == null) {
			if (grid.type() != null)
				return false;
		} else if (!type().equals(grid.type()))
			return false;
		int rank = rank();
		if (rank != grid.rank())
			return false;

		for (int dim = 0; dim < rank; dim++) {
			if (dimSize(dim) != grid.dimSize(dim))
				return false;
		}

		return true;
	}

	/**
	 * Data type for storing grid stats 
	 */
	public static class GridStats {
		int rank;
		int[] dimSizes;
		int size;
		Class<?> type;

		public GridStats(int[] dimSizes, Class<?> type) {
			this.rank = dimSizes.length;
			this.dimSizes = Arrays.copyOf(dimSizes, this.rank);
			int size = 1;
			for (int s : dimSizes)
				size *= s;
			this.size = size;
			this.type = type;
		}

		public GridStats(int rank, int[] dimSizes, Class<?> type) {
			this.rank = rank;
			// Size multiplies every entry of the passed array, while the stored copy is cut or
			// zero-padded to exactly rank entries.
			this.dimSizes = Arrays.copyOf(dimSizes, this.rank);
			int size = 1;
			for (int s : dimSizes)
				size *= s;
			this.size = size;
			this.type = type;
		}

		public GridStats(int rank, int[] dimSizes, int size, Class<?> type) {
			this.rank = rank;
			this.dimSizes = Arrays.copyOf(dimSizes, this.rank);
			// The given size is stored as is, without checking it against dimSizes.
			this.size = size;
			this.type = type;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hash and equality use the same four fields, which keeps them consistent.
			result = prime * result + Arrays.hashCode(dimSizes);
			result = prime * result + rank;
			result = prime * result + size;
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			GridStats other = (GridStats) obj;
			if (!Arrays.equals(dimSizes, other.dimSizes))
				return false;
			if (rank != other.rank)
				return false;
			if (size != other.size)
				return false;
			if (type == null) {
				if (other.type != null)
					return false;
			} else if (!type.equals(other.type))
				return false;
			return true;
		}

	}	

	@Override
	public <T extends Grid> T mapToByte() {
		// Each conversion keeps this grid's shape and returns a generic GridImpl, whatever the
		// subclass of this grid.
		return (T) new GridImpl(GridCast.toByte(a, rank(), type()), rank(), dimSizes(), size(), byte.class);
	}

	@Override
	public <T extends Grid> T mapToShort() {
		return (T) new GridImpl(GridCast.toShort(a, rank(), type()), rank(), dimSizes(), size(), short.class);
	}

	@Override
	public <T extends Grid> T mapToInt() {
		return (T) new GridImpl(GridCast.toInt(a, rank(), type()), rank(), dimSizes(), size(), int.class);
	}

	@Override
	public <T extends Grid> T mapToFloat() {
		return (T) new GridImpl(GridCast.toFloat(a, rank(), type()), rank(), dimSizes(), size(), float.class);
	}

	@Override
	public <T extends Grid> T mapToDouble() {
		return (T) new GridImpl(GridCast.toDouble(a, rank(), type()), rank(), dimSizes(), size(), double.class);
	}
	
	@Override
	public <T extends Grid> T mapToString() {
		return (T) new GridImpl(GridCast.toString(a, rank(), type()), rank(), dimSizes(), size(), String.class);
	}

	@Override
	public String toString() {
		int rank = rank();
		StringBuffer sb = new StringBuffer(Integer.toString(dimSize(0)));
		
		for(int i = 1; i < rank; i++) sb.append(", " + dimSize(i));
		
		// A 3x4 float grid prints as Grid<2D,float> (3, 4).
		return String.format("Grid<%dD,%s> (%s)", rank, type(), sb.toString());
	}
	
}
