/*
 * Opens netCDF files through a pluggable file cache and turns one variable, or a slice of it fixed
 * at leading indexes, into a Grid. A read runs readInit (cache name lookup, then an un-enhanced
 * dataset acquired under a class-wide lock), getOriginAndShape and getGrid, and ends with
 * readFini, which closes the dataset and releases the cache entry. getGrid either unpacks byte or
 * short data with scale, offset and fill, or passes raw storage to the unravel helpers and
 * attaches scale, offset and fill to the grid. Instances built with a file name keep that dataset
 * open for attribute, listing, dump and readVariable calls until destroy. The staticRead methods
 * share one instance, whose cache the static setters change.
 */
package gov.priretec.gsd.fiqas.util.io;

import gov.priretec.gsd.fiqas.util.bitpack.BytePack;
import gov.priretec.gsd.fiqas.util.bitpack.Ravel;
import gov.priretec.gsd.fiqas.util.bitpack.ShortPack;
import gov.priretec.gsd.fiqas.util.grid.Grid;
import gov.priretec.gsd.fiqas.util.grid.GridImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;

/**
 * Provides simple interface for reading netCDF files.
 */

public class NetcdfRead {
	/**
	 * Both flags start false, so reads return data in stored order and still packed unless a
	 * constructor, unpack(boolean) or a per-call argument says otherwise.
	 */
	private static final boolean defaultPermute = false;
	private static final boolean defaultUnpack = false;
	private static String defaultGridName = "grid";
	private static String envCacheDirName = "TMP_CACHE_DIR";
	/**
	 * Taken from the TMP_CACHE_DIR environment variable when the class loads, else "/tmp/". It is
	 * static and can be changed by the FileCache constructor and by setCacheDirectory, which
	 * affects only no-arg instances created afterwards.
	 */
	private static String defaultCacheDir = System.getenv().getOrDefault(envCacheDirName, "/tmp/");
	/**
	 * Used by readInit to map a requested name to the name actually opened, and by readFini to
	 * release that entry.
	 */
	private FileCache fileCache = null;
	private boolean permute = defaultPermute;
	private boolean unpack = defaultUnpack;
	private String fileName = null;
	/**
	 * Set only by the constructors that take a file name; the attribute, listing, dump,
	 * readVariable(String...) and toString methods read from it and so need such an instance.
	 */
	private NetcdfDataset dataset = null;

	public NetcdfDataset getDataset() {
		return dataset;
	}

	public NetcdfRead() {
		// The cache directory is whatever defaultCacheDir holds at the moment of construction.
		this(new DumbFileCache(defaultCacheDir));
	}

	public NetcdfRead(FileCache fileCache) {
		// The cache passed in is already built, so copying the environment variable into
		// defaultCacheDir here only changes the directory used by later no-arg instances.
		String envCacheDir = System.getenv(envCacheDirName);
		if (envCacheDir != null)
			defaultCacheDir = envCacheDir;
		this.fileCache = fileCache;
	}

	public NetcdfRead(String fileCacheDir, String fileName) {
		this(new DumbFileCache(fileCacheDir));
		// On an IOException, dataset is still null, so readFini only releases the cache entry for
		// the name before the error is rethrown unchecked.
		try {
			this.dataset = readInit(fileName);
			this.fileName = fileName;
		} catch (IOException e) {
			readFini(fileName, null);
			throw new RuntimeException(e);
		}
	}

	public NetcdfRead(boolean permute, boolean unpack) {
		this();
		setPermuteAndUnpack(permute, unpack);
	}

	public NetcdfRead(FileCache fileCache, boolean permute, boolean unpack) {
		this(fileCache);
		setPermuteAndUnpack(permute, unpack);
	}

	public NetcdfRead(FileCache fileCache, String fileName, boolean permute, boolean unpack) {
		this(fileCache);
		// Flags are set before opening, though they are read only when a variable is read, so
		// their order relative to the open does not matter.
		setPermuteAndUnpack(permute, unpack);
		try {
			this.dataset = readInit(fileName);
			this.fileName = fileName;
		} catch (IOException e) {
			readFini(fileName, null);
			throw new RuntimeException(e);
		}
	}

	public NetcdfRead(String fileName) {
		this();
		try {
			this.dataset = readInit(fileName);
			this.fileName = fileName;
		} catch (IOException e) {
			readFini(fileName, null);
			throw new RuntimeException(e);
		}
	}

	public NetcdfRead(String fileName, boolean permute, boolean unpack) {
		this(fileName);
		// Applied after the file is opened by the delegated constructor; as the flags are used
		// only by later reads, the outcome is the same as setting them first.
		setPermuteAndUnpack(permute, unpack);
	}

	public void destroy() {
		// Closes the held dataset and releases the cache entry under the name given at
		// construction.
		readFini(fileName, dataset);
	}

	public NetcdfDataset readInit(String fileName) throws IOException {
		// No enhancement is requested, so values come back as stored and scale_factor, add_offset
		// and fill are not already applied by the library before getGrid and unpackData handle
		// them.
		return readInit(fileName, NetcdfDataset.getEnhanceNone());
	}

	private NetcdfDataset readInit(String fileName, Set<NetcdfDataset.Enhance> enhanceMode) throws IOException {
		// Only the local copy is replaced by the cached name; callers keep the original name,
		// which is what readFini later hands to fileCache.destroy.
		fileName = fileCache.getFileCachedName(fileName);
		NetcdfDataset dataset = null;
		// The lock is on the class, so acquisition is serialized across every instance and thread,
		// including the shared static instance.
		synchronized (NetcdfRead.class) {
			dataset = NetcdfDataset.acquireDataset(null, fileName, enhanceMode, -1, null, null);
		}
		return dataset;
	}

	private void readFini(String fileName, NetcdfDataset ncd) {
		try {
			if (ncd != null)
				ncd.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			fileCache.destroy(fileName);
		}
	}

	private void setPermuteAndUnpack(boolean permute, boolean unpack) {
		this.permute = permute;
		this.unpack = unpack;
	}

	private boolean getUnsigned(Variable variable) {
		Attribute attr = variable.findAttribute("_Unsigned");
		if (attr != null)
			return Boolean.parseBoolean(attr.getStringValue());
		return false;
	}

	/**
	 * Returns {scale, offset, fill}, or null when neither scale attribute exists; offset then
	 * defaults to 0 and fill to NaN, which later stands for no fill. For example, scale_factor 0.5
	 * and _FillValue -1 with no add_offset gives {0.5, 0, -1}.
	 */
	private double[] getScaleOffsetFill(Variable variable) {
		Number scale = null;
		Attribute scaleAttr = variable.findAttribute("scale_factor");
		if (scaleAttr != null) {
			scale = scaleAttr.getNumericValue();
		} else {
			// fall back to alternate attribute name
			scaleAttr = variable.findAttribute("Scale");
			if (scaleAttr != null)
				scale = new Double(1. / scaleAttr.getNumericValue().doubleValue());
		}
		if (scale != null) {
			double[] scaleOffsetFill = new double[] { scale.doubleValue(), 0., Double.NaN };
			Attribute addAttr = variable.findAttribute("add_offset");
			if (addAttr != null)
				scaleOffsetFill[1] = addAttr.getNumericValue().doubleValue();
			Attribute fillAttr = variable.findAttribute("_FillValue");
			if (fillAttr != null) {
				scaleOffsetFill[2] = fillAttr.getNumericValue().doubleValue();
			} else {
				// fall back to alternate attribute name
				fillAttr = variable.findAttribute("MissingData");
				if (fillAttr != null)
					scaleOffsetFill[2] = fillAttr.getNumericValue().doubleValue();
			}
			return scaleOffsetFill;
		}
		return null;
	}

	/**
	 * Returns {origin, shape} for reading, fixing the first idxs.length dimensions. For a shape
	 * {5, 3, 100, 200} and idxs {2, 1}, origin becomes {2, 1, 0, 0} and shape {1, 1, 100, 200}.
	 * idxs must not be longer than the rank.
	 */
	private int[][] getOriginAndShape(Variable variable, int[] idxs) {
		int rank = variable.getRank();
		int[][] originShape = new int[][] {
				new int[rank],
				variable.getShape()
		};
		if (idxs != null) {
			for (int i = 0; i < idxs.length; ++i) {
				originShape[0][i] = idxs[i];
				// A fixed dimension of length zero has no element at any index, so null is
				// returned and the caller reads nothing.
				if (originShape[1][i] == 0)
					return null;
				originShape[1][i] = 1;
			}
		}
		return originShape;
	}

	private Grid getGrid(Variable variable, int[] origin, int[] shape, int numIdxs, boolean permute, boolean unpack) throws IOException, InvalidRangeException {
		// Scalars bypass the array path and are read through the typed scalar readers.
		if (variable.isScalar())
			return getScalarGrid(variable);
		Array array = null;
		if (origin.length == 0) {
			// An empty origin means rank zero; reduce() then drops every dimension of length one
			// from the whole-variable read.
			array = variable.read().reduce();
		} else {
			array = variable.read(origin, shape);
			// Each fixed index left a leading dimension of length one; removing exactly numIdxs of
			// them from the front keeps any later length-one dimensions. In the example above, {1,
			// 1, 100, 200} becomes {100, 200}.
			for (int i = 0; i < numIdxs; ++i)
				array = array.reduce(0);
		}
		if (array == null)
			return null;
		Grid grid = null;
		double[] sof = getScaleOffsetFill(variable);
		// Unpacking happens only when asked for and when a scale was found; otherwise the raw
		// values are kept and the scale, offset and fill are stored on the grid instead.
		if (unpack && isPacked(sof)) {
			boolean unsigned = getUnsigned(variable);
			grid = new GridImpl(
					unpackData(
							array.getStorage(),
							variable.getDataType(),
							array.getShape(),
							sof,
							permute,
							unsigned
							)
					);
		} else {
			Object data = null;
			if (array.getRank() == 0) {
				// When every dimension was fixed, the reduced array has rank zero, so its single
				// value is copied out as a one-element array.
				data = array.copyTo1DJavaArray();
			} else {
				data = unravelData(array.getStorage(), variable.getDataType(), array.getShape(), permute);
			}
			grid = new GridImpl(data);
			if (sof != null)
				grid.setScalarOffsetFill(sof[0], sof[1], Double.isNaN(sof[2]) ? null : sof[2]);
		}	
		return grid;
	}

	private Grid getScalarGrid(Variable variable) throws IOException {
		DataType type = variable.getDataType();
		Number value = null;
		if (type == DataType.BYTE) {
			value = variable.readScalarByte();
		} else if (type == DataType.SHORT) {
			value = variable.readScalarShort();
		} else if (type == DataType.INT) {
			value = variable.readScalarInt();
		} else if (type == DataType.FLOAT) {
			value = variable.readScalarFloat();
		} else if (type == DataType.DOUBLE) {
			value = variable.readScalarDouble();
		}
		return new GridImpl(value);
	}

	private boolean isPacked(double[] scaleOffsetFill) {
		// A null result, or a NaN scale, means the data is treated as not packed.
		return scaleOffsetFill != null && !Double.isNaN(scaleOffsetFill[0]);
	}

	/**
	 * Dispatches on stored type and rank: byte needs rank 2, short takes rank 1 to 4, and anything
	 * else throws UnsupportedOperationException. Dimension lengths come from the read array after
	 * reduction, while the unsigned flag applies only to short data.
	 */
	private Object unpackData(Object data, DataType dt, int[] shape, double[] scaleOffsetFill, boolean permute, boolean unsigned) {
		if (dt.compareTo(DataType.BYTE) == 0) {
			if (shape.length != 2)
				throw new UnsupportedOperationException("Unpack byte for rank==" + shape.length);
			data = BytePack.unpack((byte[])data, shape[0], shape[1], scaleOffsetFill, permute);
		} else if (dt.compareTo(DataType.SHORT) == 0) {
			switch (shape.length) {
			case 1:
				data = ShortPack.unpack((short[])data, unsigned, scaleOffsetFill);
				break;
			case 2:
				data = ShortPack.unpack((short[])data, unsigned, shape[0], shape[1], scaleOffsetFill, permute);
				break;
			case 3:
				data = ShortPack.unpack((short[])data, unsigned, shape[0], shape[1], shape[2], scaleOffsetFill, permute);
				break;
			case 4:
				data = ShortPack.unpack((short[])data, unsigned, shape[0], shape[1], shape[2], shape[3], scaleOffsetFill, permute);
				break;
			default:
				throw new UnsupportedOperationException("Unpack short for rank==" + shape.length);
			}
		} else {
			throw new UnsupportedOperationException("Unpack " + dt + " not supported");
		}
		return data;
	}

	/**
	 * Passes flat storage to the matching Ravel helper along with the dimension lengths and the
	 * permute flag. Byte, int, float and double accept rank 2, char and short accept rank 2 or 3,
	 * and other combinations throw.
	 */
	private Object unravelData(Object data, DataType dt, int[] shape, boolean permute) {
		int numDim = shape.length;
		// Rank-one data is returned as the flat storage itself, whatever its type, and the permute
		// flag plays no part.
		if (numDim == 1)
			return data;
		if (dt.compareTo(DataType.BYTE) == 0) {
			if (numDim != 2)
				throw new UnsupportedOperationException("Unravel byte for rank==" + shape.length);
			data = Ravel.unravel((byte[])data, shape[0], shape[1], permute);
		} else if (dt.compareTo(DataType.CHAR) == 0) {
			if (numDim == 2) {
				data = Ravel.unravel((char[])data, shape[0], shape[1], permute);
			} else if (numDim == 3) {
				data = Ravel.unravel((char[])data, shape[0], shape[1], shape[2], permute);
			} else {
				throw new UnsupportedOperationException("Unravel char for rank==" + shape.length);
			}
		} else if (dt.compareTo(DataType.SHORT) == 0) {
			if (numDim == 2) {
				data = Ravel.unravel((short[])data, shape[0], shape[1], permute);
			} else if (numDim == 3) {
				data = Ravel.unravel((short[])data, shape[0], shape[1], shape[2], permute);
			} else {
				throw new UnsupportedOperationException("Unravel short for rank==" + shape.length);
			}
		} else if (dt.compareTo(DataType.INT) == 0) {
			if (numDim != 2)
				throw new UnsupportedOperationException("Unravel int for rank==" + shape.length);
			data = Ravel.unravel((int[])data, shape[0], shape[1], permute);
		} else if (dt.compareTo(DataType.FLOAT) == 0) {
			if (numDim != 2)
				throw new UnsupportedOperationException("Unravel float for rank==" + shape.length);
			data = Ravel.unravel((float[])data, shape[0], shape[1], permute);
		} else if (dt.compareTo(DataType.DOUBLE) == 0) {
			if (numDim != 2)
				throw new UnsupportedOperationException("Unravel double for rank==" + shape.length);
			data = Ravel.unravel((double[])data, shape[0], shape[1], permute);
		} else {
			throw new UnsupportedOperationException("Unravel " + dt + " not supported");
		}
		return data;
	}

	private static final int[] descending2 = new int[] { 1, 0 };
	private static final int[] descending3 = new int[] { 2, 1, 0 };
	private Array permuteArray(Array array) {
		int rank = array.getRank();
		switch (rank) {
		case 1:
			break;
		case 2:
			array = array.permute(descending2);
			break;
		case 3:
			array = array.permute(descending3);
			break;
		default:
			int[] newOrder = new int[rank];
			for (int i = rank - 1, j = 0; i >= 0; --i, ++j)
				newOrder[j] = i;
			array = array.permute(newOrder);
		}
		return array;
	}

	public static void dumpHeader(String fileName) {
		NetcdfDataset ncd = null;
		try {
			ncd = new NetcdfRead().readInit(fileName);
			System.out.println(ncd);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (ncd != null)
				try {
					ncd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public static void dumpGlobalAttributes(String fileName) {
		NetcdfDataset ncd = null;
		try {
			ncd = new NetcdfRead().readInit(fileName);
			System.out.println(fileName);
			System.out.println("Global Attributes:");
			List<Attribute> list = ncd.getGlobalAttributes();
			for (Attribute attr : list)
				System.out.println("\t" + attr);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (ncd != null)
				try {
					ncd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public static void dumpVariables(String fileName) {
		NetcdfDataset ncd = null;
		try {
			ncd = new NetcdfRead().readInit(fileName);
			System.out.println(fileName);
			System.out.println("\tVariables:");
			List<Variable> list = ncd.getVariables();
			for (Variable var : list)
				System.out.println("\t\t" + var.getNameAndDimensions());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (ncd != null)
				try {
					ncd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public static void dumpVariable(String fileName, String varName) {
		NetcdfDataset ncd = null;
		try {
			ncd = new NetcdfRead().readInit(fileName);
			System.out.println(fileName);
			List<Variable> list = ncd.getVariables();
			boolean found = false;
			for (Variable var : list) {
				if (varName.equals(var.getFullName())) {
					found = true;
					System.out.println("\t" + varName + ":");
					for (Attribute attr : var.getAttributes())
						System.out.println("\t\t" + attr);
					break;
				}
			}
			if (!found)
				System.out.printf("Variable (%s) NOT found\n", varName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (ncd != null)
				try {
					ncd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public static void dumpHeader(NetcdfDataset ncd) {
		System.out.println(ncd);
	}

	public static void dumpGlobalAttributes(NetcdfDataset ncd) {
		System.out.println("Global Attributes:");
		List<Attribute> list = ncd.getGlobalAttributes();
		for (Attribute attr : list)
			System.out.println("\t" + attr);
	}

	public static void dumpVariables(NetcdfDataset ncd) {
		dumpVariables(ncd, 0);
	}

	public static void dumpVariables(NetcdfDataset ncd, int indentTabs) {
		// A new char array holds indentTabs NUL characters, and each is replaced by a tab, so an
		// indentTabs of 2 gives "\t\t" and 0 gives "".
		String indent = new String(new char[indentTabs]).replace("\0", "\t");
		System.out.println(indent + "Variables:");
		List<Variable> list = ncd.getVariables();
		for (Variable var : list)
			System.out.println(indent + "\t" + var.getNameAndDimensions());
	}

	public static void dumpVariable(NetcdfDataset ncd, String varName) {
		dumpVariable(ncd, varName, 0);
	}

	public static void dumpVariable(NetcdfDataset ncd, String varName, int indentTabs) {
		String indent = new String(new char[indentTabs]).replace("\0", "\t");
		List<Variable> list = ncd.getVariables();
		boolean found = false;
		for (Variable var : list) {
			if (varName.equals(var.getFullName())) {
				found = true;
				System.out.println(indent + varName + ":");
				for (Attribute attr : var.getAttributes())
					System.out.println(indent + "\t" + attr);
				break;
			}
		}
		if (!found)
			System.out.printf("Variable (%s) NOT found\n", varName);
	}

	public void dumpHeader() {
		dumpHeader(dataset);
	}

	public void dumpGlobalAttributes() {
		dumpGlobalAttributes(dataset);
	}

	public void dumpVariables() {
		dumpVariables(dataset, 0);
	}

	public void dumpVariable(String varName) {
		dumpVariable(dataset, varName, 0);
	}

	public Grid read(String fileName) {
		// Reads the variable named "grid" using this instance's permute and unpack flags and no
		// fixed indexes.
		return read(fileName, defaultGridName);
	}

	public Grid read(String fileName, String varName, int ... idxs) {
		return read(fileName, varName, this.permute, this.unpack, idxs);
	}

	public Grid read(String fileName, boolean permute, boolean unpack) {
		return read(fileName, defaultGridName, permute, unpack);
	}

	public Grid read(String fileName, String varName, boolean permute, int ... idxs) {
		return read(fileName, varName, permute, this.unpack, idxs);
	}

	/**
	 * Opens and closes the named file on each call, independent of any dataset held by this
	 * instance; any failure is rethrown unchecked after the finally block has released the file.
	 */
	public Grid read(String fileName, String varName, boolean permute, boolean unpack, int ... idxs) {
		NetcdfDataset dataset = null;
		Grid grid = null;
		try {
			dataset = readInit(fileName);
			grid = readVariable(dataset, varName, permute, unpack, idxs);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			readFini(fileName, dataset);
		}
		return grid;
	}

	/**
	 * Returns null both when the attribute is absent and when its value is not a String.
	 */
	public String readGlobalStringAttribute(String attrName) {
		Object attr = readGlobalAttribute(attrName);
		if (attr instanceof String) {
			return (String)attr;
		} else {
			return null;
		}
	}

	public Object readGlobalAttribute(String attrName) {
		Map<String, Object> attrMap = readGlobalAttributes();
		if (attrMap == null)
			return null;
		return attrMap.get(attrName);
	}

	/**
	 * Array attributes map to their values Array, string attributes to a String and others to a
	 * Number. A later attribute with the same short name replaces an earlier one.
	 */
	public Map<String, Object> readGlobalAttributes() {
		List<Attribute> list = dataset.getGlobalAttributes();
		if (list == null)
			return null;
		Map<String, Object> attrs = new HashMap<String, Object>();
		for (Attribute attr : list) {
			if (attr.isArray()) {
				attrs.put(attr.getShortName(), attr.getValues());
			} else if (attr.isString()) {
				attrs.put(attr.getShortName(), attr.getStringValue());
			} else {
				attrs.put(attr.getShortName(), attr.getNumericValue());
			}
		}
		return attrs;
	}

	public String readVariableStringAttribute(String varName, String attrName) {
		Object attr = readVariableAttribute(varName, attrName);
		if (attr instanceof String) {
			return (String)attr;
		} else {
			return null;
		}
	}

	public Object readVariableAttribute(String varName, String attrName) {
		Map<String, Object> attrMap = readVariableAttributes(varName);
		if (attrMap == null)
			return null;
		return attrMap.get(attrName);
	}

	public Map<String, Object> readVariableAttributes(String varName) {
		Variable variable = dataset.findVariable(varName);
		// A name not found in the held dataset gives null rather than an empty map.
		if (variable == null)
			return null;
		List<Attribute> list = variable.getAttributes();
		if (list  == null)
			return null;
		Map<String, Object> attrs = new HashMap<String, Object>();
		for (Attribute attr : list) {
			if (attr.isArray()) {
				attrs.put(attr.getShortName(), attr.getValues());
			} else if (attr.isString()) {
				attrs.put(attr.getShortName(), attr.getStringValue());
			} else {
				attrs.put(attr.getShortName(), attr.getNumericValue());
			}
		}
		return attrs;
	}

	public List<String> listVariables() {
		List<String> varNames = new ArrayList<String>();
		List<Variable> list = dataset.getVariables();
		for (Variable var : list)
			varNames.add(var.getFullName());
		return varNames;
	}

	public List<String> listVariablesWithDims() {
		List<String> varNames = new ArrayList<String>();
		List<Variable> list = dataset.getVariables();
		for (Variable var : list)
			varNames.add(var.getNameAndDimensions());
		return varNames;
	}

	public Grid readVariable(String varName, int ... idxs) {
		return readVariable(dataset, varName, permute, unpack, idxs);
	}

	public Grid readVariable(String varName, boolean permute, int ... idxs) {
		return readVariable(dataset, varName, permute, unpack, idxs);
	}

	public Grid readVariable(String varName, boolean permute, boolean unpack, int ... idxs) {
		return readVariable(dataset, varName, permute, unpack, idxs);
	}

	/**
	 * Returns null when the variable is missing or an indexed dimension has length zero; any read
	 * or range error is rethrown as a RuntimeException. The dataset is not closed here, so the
	 * caller owns it.
	 */
	public Grid readVariable(NetcdfDataset dataset, String varName, boolean permute, boolean unpack, int[] idxs) {
		Grid grid = null;
		try {
			Variable variable = dataset.findVariable(varName);
			if (variable == null)
				return null;
			int[][] originAndShape = getOriginAndShape(variable, idxs);
			// an indexed dimension of length zero leaves nothing to read
			if (originAndShape == null)
				return null;
			grid = getGrid(variable, originAndShape[0], originAndShape[1], idxs == null ? 0 : idxs.length, permute, unpack);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return grid;
	}

	/**
	 * Returns this so the flag can be set while chaining calls.
	 */
	public NetcdfRead unpack(boolean b) {
		this.unpack = b;
		return this;
	}

	@Override
	public String toString() {
		return dataset.toString();
	}

	/**
	 * All three packing and ravel helpers get the same pool, and this applies to every instance.
	 */
	public static void setForkJoinPool(ForkJoinPool fjp) {
		ShortPack.setForkJoinPool(fjp);
		BytePack.setForkJoinPool(fjp);
		Ravel.setForkJoinPool(fjp);
	}

	/**
	 * Changes the directory for no-arg instances created later and for the shared static
	 * instance's cache.
	 */
	public static void setCacheDirectory(String dirName) {
		defaultCacheDir = dirName;
		setStaticCacheDirectory(dirName);
	}

	/**
	 * Static fields are set in textual order, so defaultGridName, envCacheDirName and
	 * defaultCacheDir already hold values when this instance is constructed.
	 */
	private static NetcdfRead staticInstance = new NetcdfRead();

	public static void setStaticCacheDirectory(String dirName) {
		// Only the shared instance's cache is changed; instances that already exist keep their own
		// caches.
		staticInstance.fileCache.setCacheDirectory(dirName);
	}

	public static void setStaticCache(FileCache fileCache) {
		staticInstance.fileCache = fileCache;
	}

	public static void setStaticCache(FileCache fileCache, String dirName) {
		staticInstance.fileCache = fileCache;
		staticInstance.fileCache.setCacheDirectory(dirName);
	}

	public static Grid staticRead(String fileName) {
		// An empty index array means the whole "grid" variable is read with the shared instance's
		// flags.
		return staticRead(fileName, defaultGridName, new int[] {});
	}

	public static Grid staticRead(String fileName, String varName, int ... idxs) {
		return staticRead(fileName, varName, staticInstance.permute, staticInstance.unpack, idxs);
	}

	public static Grid staticRead(String fileName, boolean permute) {
		return staticRead(fileName, defaultGridName, permute, staticInstance.unpack);
	}

	public static Grid staticRead(String fileName, boolean permute, boolean unpack) {
		return staticRead(fileName, defaultGridName, permute, unpack);
	}

	public static Grid staticRead(String fileName, String varName, boolean permute, int ... idxs) {
		return staticRead(fileName, varName, permute, staticInstance.unpack, idxs);
	}

	public static Grid staticRead(String fileName, String varName, boolean permute, boolean unpack, int ... idxs) {
		// Every static read goes through one shared instance, so cache changes made by the static
		// setters apply to it.
		return staticInstance.read(fileName, varName, permute, unpack, idxs);
	}

}
