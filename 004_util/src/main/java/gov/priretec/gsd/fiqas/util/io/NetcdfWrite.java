/*
 * Writes Java primitive arrays, boxed scalars, String arrays and Grid objects as variables of a
 * NetCDF-4 file through the ucar NetcdfFileWriter. One file is produced by a fixed call order on
 * one instance: writeInit opens the writer and resets the per-file state, addData calls define
 * dimensions and variables and queue each value in five parallel lists, write() leaves define mode
 * and turns each queued value into a ucar Array whose axes are permuted by its order, and
 * writeFini gzips a temporary file into place and clears the state. The attribute-map keys
 * ".Shape", ".Order", ".Permute" and ".DimNames" steer layout and dimension naming and are removed
 * from the map when read, while other String or Number entries become variable attributes. Every
 * method that runs a full write sequence is synchronized on the instance, and the static write
 * helpers all go through one shared instance.
 */
package gov.priretec.gsd.fiqas.util.io;

import gov.priretec.gsd.fiqas.util.grid.Grid;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ucar.ma2.Array;
import ucar.ma2.ArrayByte;
import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.ArrayShort;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.Group;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

public class NetcdfWrite {
   // Shared defaults; the cache directory can be overridden by the environment
   private static String defaultGridName = "grid";
   /**
    * Static and mutable: the constructor and setCacheDirectory overwrite it, so later
    * constructions see whatever value was stored last.
    */
   private static String defaultCacheDir = "/tmp/";
   private static String envCacheDirName = "TMP_CACHE_DIR";

   /**
    * Supplies the temporary file name used for .gz targets; for the shared static instance it can
    * be repointed by setStaticCacheDirectory.
    */
   private FileCache fileCache;
   public NetcdfWrite() {
      // Each construction re-reads the environment variable and, when it is set, overwrites the
      // shared static default, so one instance's lookup also changes the directory seen by
      // instances built afterwards.
      String envCacheDir = System.getenv(envCacheDirName);
      if(envCacheDir != null) {
         defaultCacheDir = envCacheDir;
      }
      // The cache directory is fixed here; a later setCacheDirectory call reaches only the shared
      // static instance's cache, not this one.
      fileCache = new DumbFileCache(defaultCacheDir);
   }

   /**
    * Set only between writeInit and writeFini; the definition, attribute and write calls all
    * dereference it, so they must run inside that window.
    */
   private NetcdfFileWriter netcdfOut = null;
   /**
    * Named dimensions created so far in the current file; a name seen again is reused as is,
    * whatever extent the new variable has along that axis.
    */
   private Map<String, Dimension> dimObjByName = null;
   /**
    * Anonymous dimensions keyed by extent, so any two unnamed axes of equal length share one
    * dimension, even across variables: a float[5] and an int[5] both use d0.
    */
   private Map<Integer, Dimension> dimObjBySize = null;
   /**
    * Suffix for the next anonymous dimension name; reset per file, so names restart at d0.
    */
   private int nameIdx;
   /**
    * Entry i of vars, types, shapes, orders and grids together describes the i-th variable added,
    * and write() reads all five by that index, so every add path must append to each of them.
    */
   private List<Variable> vars = null;
   private List<DataType> types = null;
   private List<int[]> shapes = null;
   /**
    * Per variable, the permutation from getOrder: file axis i holds Java axis orders[i]; it is an
    * empty array for scalars.
    */
   private List<int[]> orders = null;
   /**
    * Holds the callers' data objects by reference; values are copied out only when write() runs,
    * so changes made to an array between addData and write() reach the file.
    */
   private List<Object> grids = null;

   /**
    * Replaces every per-file collection with a fresh one, so nothing from an earlier call mixes
    * into this file. For a name ending in .gz the writer targets a temporary name, which is
    * returned so writeFini can compress it to the real name; otherwise the final file is written
    * directly and null is returned.
    */
   public String writeInit(String fileName) {
      try {
         String tmpFileName = null;
         if(fileName.endsWith(".gz")) {
            // For .gz files, we will write locally and then compress
            tmpFileName = fileCache.getUniqueName("write", "nc.gz");
            ThreadSafeIO.mkdirsForFile(tmpFileName);
            netcdfOut = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf4, tmpFileName);
         } else {
            ThreadSafeIO.mkdirsForFile(fileName);
            netcdfOut = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf4, fileName);
         }
         dimObjByName = new HashMap<String, Dimension>();
         dimObjBySize = new HashMap<Integer, Dimension>();
         nameIdx = 0;
         vars = new ArrayList<Variable>();
         types = new ArrayList<DataType>();
         shapes = new ArrayList<int[]>();
         orders = new ArrayList<int[]>();
         grids = new ArrayList<Object>();
         // A null return tells writeFini that there is nothing to compress or move.
         return tmpFileName;
      } catch (IOException e) {
         // Checked I/O failures surface unchecked, so callers of the public write methods see a
         // RuntimeException with the IOException as its cause.
         throw new RuntimeException(e);
      }
   }

   /**
    * Picks the typed overload from the runtime class, since a value held as Object would otherwise
    * bind back to this method. Boxed scalars and arrays of rank 1 to 4 are handled for boolean,
    * char, byte, int, float and double, rank 5 only for short, and String[] is turned into a char
    * matrix first; any other class, including a Grid or a List held as Object, ends in the
    * exception.
    */
   public void addData(String varName, Map<String,?> attrMap, Object data) {
      if(data instanceof Boolean) {
         addData(varName, attrMap, (Boolean) data);
      } else if(data instanceof boolean[]) {
         addData(varName, attrMap, (boolean[]) data);
      } else if(data instanceof boolean[][]) {
         addData(varName, attrMap, (boolean[][]) data);
      } else if(data instanceof boolean[][][]) {
         addData(varName, attrMap, (boolean[][][]) data);
      } else if(data instanceof boolean[][][][]) {
         addData(varName, attrMap, (boolean[][][][]) data);
      } else if(data instanceof Character) {
         addData(varName, attrMap, (Character) data);
      } else if(data instanceof char[]) {
         addData(varName, attrMap, (char[]) data);
      } else if(data instanceof char[][]) {
         addData(varName, attrMap, (char[][]) data);
      } else if(data instanceof char[][][]) {
         addData(varName, attrMap, (char[][][]) data);
      } else if(data instanceof char[][][][]) {
         addData(varName, attrMap, (char[][][][]) data);
      } else if(data instanceof String[]) {
         // Each string becomes one row of a char matrix as wide as the longest string, and shorter
         // rows keep the zero chars Java fills new arrays with. For {"ab","xyz"} max is 3 and the
         // rows are a,b,\0 and x,y,z. A null element throws at length(), and an empty array yields
         // char[0][0], which throws when the char[][] overload reads row 0.
         String[] sData = (String[])data;
         // Convert to char[][]
         int max = 0;
         for(int i = 0; i < sData.length; i++) {
            max = Math.max(max, sData[i].length());
         }
         char[][] cData = new char[sData.length][max];
         for(int i = 0; i < sData.length; i++) {
            sData[i].getChars(0, sData[i].length(), cData[i], 0);
         }
         // A map is needed so the ascending .Order key has somewhere to go; with a caller's map
         // the key is written into it and later removed again by getOrder.
         if(attrMap == null) {
            attrMap = new HashMap<String, Object>();
         }
         // strings are stored in ascending order
         addOrderToAttrMap((Map)attrMap, 0, 1); 

         // if the attrMap specified DimNames, we should add a string_len dim
         String[] dims = (String[]) attrMap.get(".DimNames");
         // Only the first supplied name is kept, for the string-count axis; the character axis is
         // named string_len, or string_len followed by the width when a string_len of another
         // length already exists. Example: a first array of width 8 creates string_len, a second
         // of width 12 uses string_len12, and a third of width 12 again finds string_len at 8 and
         // so reuses string_len12. dimObjByName must already exist, so writeInit has to run first.
         if(dims != null) {
            String lenName = "string_len";
            Dimension lenDim = dimObjByName.get(lenName);
            if(lenDim != null && lenDim.getLength() != max) {
               lenName = lenName + max;
            }
            dims = new String[] {dims[0], lenName};
            addDimNamesToAttrMap((Map)attrMap, dims);
         }
         // With order {0,1} the variable's axes are string count then width, one string per row,
         // with no transpose.
         addData(varName, attrMap, cData);
      } else if(data instanceof Byte) {
         addData(varName, attrMap, (Byte) data);
      } else if(data instanceof byte[]) {
         addData(varName, attrMap, (byte[]) data);
      } else if(data instanceof byte[][]) {
         addData(varName, attrMap, (byte[][]) data);
      } else if(data instanceof byte[][][]) {
         addData(varName, attrMap, (byte[][][]) data);
      } else if(data instanceof byte[][][][]) {
         addData(varName, attrMap, (byte[][][][]) data);
      } else if(data instanceof Short) {
         addData(varName, attrMap, (Short) data);
      } else if(data instanceof short[]) {
         addData(varName, attrMap, (short[]) data);
      } else if(data instanceof short[][]) {
         addData(varName, attrMap, (short[][]) data);
      } else if(data instanceof short[][][]) {
         addData(varName, attrMap, (short[][][]) data);
      } else if(data instanceof short[][][][]) {
         addData(varName, attrMap, (short[][][][]) data);
      } else if(data instanceof short[][][][][]) {
         addData(varName, attrMap, (short[][][][][]) data);
      } else if(data instanceof Integer) {
         addData(varName, attrMap, (Integer) data);
      } else if(data instanceof int[]) {
         addData(varName, attrMap, (int[]) data);
      } else if(data instanceof int[][]) {
         addData(varName, attrMap, (int[][]) data);
      } else if(data instanceof int[][][]) {
         addData(varName, attrMap, (int[][][]) data);
      } else if(data instanceof int[][][][]) {
         addData(varName, attrMap, (int[][][][]) data);
      } else if(data instanceof Float) {
         addData(varName, attrMap, (Float) data);
      } else if(data instanceof float[]) {
         addData(varName, attrMap, (float[]) data);
      } else if(data instanceof float[][]) {
         addData(varName, attrMap, (float[][]) data);
      } else if(data instanceof float[][][]) {
         addData(varName, attrMap, (float[][][]) data);
      } else if(data instanceof float[][][][]) {
         addData(varName, attrMap, (float[][][][]) data);
      } else if(data instanceof Double) {
         addData(varName, attrMap, (Double) data);
      } else if(data instanceof double[]) {
         addData(varName, attrMap, (double[]) data);
      } else if(data instanceof double[][]) {
         addData(varName, attrMap, (double[][]) data);
      } else if(data instanceof double[][][]) {
         addData(varName, attrMap, (double[][][]) data);
      } else if(data instanceof double[][][][]) {
         addData(varName, attrMap, (double[][][][]) data);
      } else {
         throw new RuntimeException("Unknown data type and/or dimension");
      }
   }

   /**
    * getScalarOffsetFill is read as scale, offset and fill in slots 0, 1 and 2, and getRaw
    * supplies the array that goes through the Object dispatcher.
    */
   public void addData(String varName, Map<String,?> attrMap, Grid data) {
      Number[] sof = data.getScalarOffsetFill();
      Object dataAsObject = data.getRaw();
      // Packing attributes are taken from the grid only when the caller gave no map and the scale
      // slot is set; a caller map is used alone and is not merged with the grid's values.
      if(attrMap == null && sof[0] != null) {
         Map<String, Object> aMap = new HashMap<String, Object>();
         aMap.put("scale_factor", sof[0]);
         aMap.put("add_offset", sof[1]);
         aMap.put("_FillValue", sof[2]);
         addData(varName, aMap, dataAsObject);
      } else {
         addData(varName, attrMap, dataAsObject);
      }
   }

   /**
    * Scalar overloads pass a null shape, which defines a variable with no dimensions and sends
    * write() to its rank-0 branch.
    */
   public void addData(String varName, Map<String,?> attrMap, Boolean byteValue) {
      addDataCore(varName, DataType.BOOLEAN, null, attrMap, byteValue);
   }
   public void addData(String varName, Map<String,?> attrMap, Character charValue) {
      addDataCore(varName, DataType.CHAR, null, attrMap, charValue);
   }
   public void addData(String varName, Map<String,?> attrMap, Byte byteValue) {
      addDataCore(varName, DataType.BYTE, null, attrMap, byteValue);
   }
   public void addData(String varName, Map<String,?> attrMap, Short byteValue) {
      addDataCore(varName, DataType.SHORT, null, attrMap, byteValue);
   }
   public void addData(String varName, Map<String,?> attrMap, Integer byteValue) {
      addDataCore(varName, DataType.INT, null, attrMap, byteValue);
   }
   public void addData(String varName, Map<String,?> attrMap, Float byteValue) {
      addDataCore(varName, DataType.FLOAT, null, attrMap, byteValue);
   }
   public void addData(String varName, Map<String,?> attrMap, Double byteValue) {
      addDataCore(varName, DataType.DOUBLE, null, attrMap, byteValue);
   }

   /**
    * Rank-1 overloads take the shape from the array length alone; the order computed for them is
    * the single entry 0, so no axis changes place.
    */
   public void addData(String varName, Map<String,?> attrMap, boolean[] charArray) {
      addDataCore(varName, DataType.BOOLEAN, new int[] {charArray.length}, attrMap, charArray);
   }
   public void addData(String varName, Map<String,?> attrMap, char[] charArray) {
      addDataCore(varName, DataType.CHAR, new int[] {charArray.length}, attrMap, charArray);
   }
   public void addData(String varName, Map<String,?> attrMap, byte[] byteArray) {
      addDataCore(varName, DataType.BYTE, new int[] {byteArray.length}, attrMap, byteArray);
   }
   public void addData(String varName, Map<String,?> attrMap, short[] shortArray) {
      addDataCore(varName, DataType.SHORT, new int[] {shortArray.length}, attrMap, shortArray);
   }
   public void addData(String varName, Map<String,?> attrMap, int[] intArray) {
      addDataCore(varName, DataType.INT, new int[] {intArray.length}, attrMap, intArray);
   }
   public void addData(String varName, Map<String,?> attrMap, float[] floatArray) {
      addDataCore(varName, DataType.FLOAT, new int[] {floatArray.length}, attrMap, floatArray);
   }
   public void addData(String varName, Map<String,?> attrMap, double[] doubleArray) {
      addDataCore(varName, DataType.DOUBLE, new int[] {doubleArray.length}, attrMap, doubleArray);
   }

   /**
    * From rank 2 up, each extent after the first is read from element 0 of each level, so the data
    * must be rectangular: a shorter later row makes write() throw while copying, a longer one has
    * its extra values left out, and an empty outer array throws here at index 0.
    */
   public void addData(String varName, Map<String,?> attrMap, boolean[][] boolGrid) {
      addDataCore(varName, DataType.BOOLEAN, new int[] {boolGrid.length, boolGrid[0].length}, attrMap, boolGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, char[][] charGrid) {
      addDataCore(varName, DataType.CHAR, new int[] {charGrid.length, charGrid[0].length}, attrMap, charGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, byte[][] byteGrid) {
      addDataCore(varName, DataType.BYTE, new int[] {byteGrid.length, byteGrid[0].length}, attrMap, byteGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, short[][] shortGrid) {
      addDataCore(varName, DataType.SHORT, new int[] {shortGrid.length, shortGrid[0].length}, attrMap, shortGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, int[][] intGrid) {
      addDataCore(varName, DataType.INT, new int[] {intGrid.length, intGrid[0].length}, attrMap, intGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, float[][] floatGrid) {
      addDataCore(varName, DataType.FLOAT, new int[] {floatGrid.length, floatGrid[0].length}, attrMap, floatGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, double[][] doubleGrid) {
      addDataCore(varName, DataType.DOUBLE, new int[] {doubleGrid.length, doubleGrid[0].length}, attrMap, doubleGrid);
   }
   
   /**
    * Rank 3 follows the same rule; a double[2][3][4] gives shape {2,3,4}, and the default order
    * then lays it out in the file as 4 by 3 by 2.
    */
   public void addData(String varName, Map<String,?> attrMap, boolean[][][] boolGrid) {
      addDataCore(varName, DataType.BOOLEAN, new int[] {boolGrid.length, boolGrid[0].length, boolGrid[0][0].length}, attrMap, boolGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, char[][][] charGrid) {
      addDataCore(varName, DataType.CHAR, new int[] {charGrid.length, charGrid[0].length, charGrid[0][0].length}, attrMap, charGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, byte[][][] byteGrid) {
      addDataCore(varName, DataType.BYTE, new int[] {byteGrid.length, byteGrid[0].length, byteGrid[0][0].length}, attrMap, byteGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, short[][][] shortGrid) {
      addDataCore(varName, DataType.SHORT, new int[] {shortGrid.length, shortGrid[0].length, shortGrid[0][0].length}, attrMap, shortGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, int[][][] intGrid) {
      addDataCore(varName, DataType.INT, new int[] {intGrid.length, intGrid[0].length, intGrid[0][0].length}, attrMap, intGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, float[][][] floatGrid) {
      addDataCore(varName, DataType.FLOAT, new int[] {floatGrid.length, floatGrid[0].length, floatGrid[0][0].length}, attrMap, floatGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, double[][][] doubleGrid) {
      addDataCore(varName, DataType.DOUBLE, new int[] {doubleGrid.length, doubleGrid[0].length, doubleGrid[0][0].length}, attrMap, doubleGrid);
   }
   
   /**
    * Rank-4 shapes read element 0 at three depths; with no .Order or .Permute the file sees the
    * four extents reversed.
    */
   public void addData(String varName, Map<String,?> attrMap, boolean[][][][] boolGrid) {
      addDataCore(varName, DataType.BOOLEAN, new int[] {boolGrid.length, boolGrid[0].length, boolGrid[0][0].length, boolGrid[0][0][0].length}, attrMap, boolGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, char[][][][] charGrid) {
      addDataCore(varName, DataType.CHAR, new int[] {charGrid.length, charGrid[0].length, charGrid[0][0].length, charGrid[0][0][0].length}, attrMap, charGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, byte[][][][] byteGrid) {
      addDataCore(varName, DataType.BYTE, new int[] {byteGrid.length, byteGrid[0].length, byteGrid[0][0].length, byteGrid[0][0][0].length}, attrMap, byteGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, short[][][][] shortGrid) {
      addDataCore(varName, DataType.SHORT, new int[] {shortGrid.length, shortGrid[0].length, shortGrid[0][0].length, shortGrid[0][0][0].length}, attrMap, shortGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, int[][][][] intGrid) {
      addDataCore(varName, DataType.INT, new int[] {intGrid.length, intGrid[0].length, intGrid[0][0].length, intGrid[0][0][0].length}, attrMap, intGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, float[][][][] floatGrid) {
      addDataCore(varName, DataType.FLOAT, new int[] {floatGrid.length, floatGrid[0].length, floatGrid[0][0].length, floatGrid[0][0][0].length}, attrMap, floatGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, double[][][][] doubleGrid) {
      addDataCore(varName, DataType.DOUBLE, new int[] {doubleGrid.length, doubleGrid[0].length, doubleGrid[0][0].length, doubleGrid[0][0][0].length}, attrMap, doubleGrid);
   }
   
   /**
    * Rank-5 overloads exist for every type, but the Object dispatcher forwards only short arrays
    * of this rank, so the others are reached only by a call with the exact static type.
    */
   public void addData(String varName, Map<String,?> attrMap, boolean[][][][][] boolGrid) {
      addDataCore(varName, DataType.BOOLEAN, new int[] {boolGrid.length, boolGrid[0].length, boolGrid[0][0].length, boolGrid[0][0][0].length, boolGrid[0][0][0][0].length}, attrMap, boolGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, char[][][][][] charGrid) {
      addDataCore(varName, DataType.CHAR, new int[] {charGrid.length, charGrid[0].length, charGrid[0][0].length, charGrid[0][0][0].length, charGrid[0][0][0][0].length}, attrMap, charGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, byte[][][][][] byteGrid) {
      addDataCore(varName, DataType.BYTE, new int[] {byteGrid.length, byteGrid[0].length, byteGrid[0][0].length, byteGrid[0][0][0].length, byteGrid[0][0][0][0].length}, attrMap, byteGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, short[][][][][] shortGrid) {
      addDataCore(varName, DataType.SHORT, new int[] {shortGrid.length, shortGrid[0].length, shortGrid[0][0].length, shortGrid[0][0][0].length, shortGrid[0][0][0][0].length}, attrMap, shortGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, int[][][][][] intGrid) {
      addDataCore(varName, DataType.INT, new int[] {intGrid.length, intGrid[0].length, intGrid[0][0].length, intGrid[0][0][0].length, intGrid[0][0][0][0].length}, attrMap, intGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, float[][][][][] floatGrid) {
      addDataCore(varName, DataType.FLOAT, new int[] {floatGrid.length, floatGrid[0].length, floatGrid[0][0].length, floatGrid[0][0][0].length, floatGrid[0][0][0][0].length}, attrMap, floatGrid);
   }
   public void addData(String varName, Map<String,?> attrMap, double[][][][][] doubleGrid) {
      addDataCore(varName, DataType.DOUBLE, new int[] {doubleGrid.length, doubleGrid[0].length, doubleGrid[0][0].length, doubleGrid[0][0][0].length, doubleGrid[0][0][0][0].length}, attrMap, doubleGrid);
   }
   
   // An exception here is that instead of a rectangular grid, the passed in dataGrids is a list of grids.
   // This will prepend a shape[0]=dataGrids.size() to the grids shape in the
   // written grid (var). All additional shape.length in the written grid will match that of the 
   // passed in grids. The passed in grids have to be all the same shape (values do not need to match)
   @SuppressWarnings("unchecked")
   public void addData(String varName, Map<String,?> attrMap, List<Object> dataGrids) {
      // The first element alone picks the branch and, for arrays, fixes the extents of every
      // slice, so all elements must share its class and size. An empty list throws here, and no
      // .Shape key is consulted on this path.
      Object g = dataGrids.get(0);
      if(g instanceof Short) {
         DataType type = DataType.SHORT;
         int[] shape = new int[] {dataGrids.size()};
         int[] order = getOrder(attrMap, shape.length);
         // getOrder and getDims run before the attribute loop so they remove their reserved keys
         // first; with the default reversal, a list of 24 slices of 100 values becomes a file
         // variable of 100 by 24 in the short[] branch below.
         List<Dimension> dims = getDims(attrMap, shape, order);
         Variable var = netcdfOut.addVariable(null, varName, type, dims);
         // Only Number and String values become attributes; numbers go through newAttribute so a
         // _FillValue takes the SHORT type.
         if(attrMap != null) {
            for(String key : attrMap.keySet()) {
               Object obj = attrMap.get(key);
               if(obj instanceof Number) {
                  var.addAttribute(newAttribute(key, (Number) obj, type));
               }
               if(obj instanceof String) {
                  var.addAttribute(new Attribute(key, (String) obj));
               }
            }
         }
         // Create the data for the (1) grid above
         short[] data = new short[shape[0]];
         for(int i = 0; i < dataGrids.size(); i++) {
            // Each element is unboxed, so a null or a non-Short element throws.
            data[i] = (Short) dataGrids.get(i);
         }
         vars.add(var);
         types.add(type);
         shapes.add(shape);
         orders.add(order);
         grids.add(data);
      } else if(g instanceof short[]) {
         DataType type = DataType.SHORT;
         // iterator().next() returns the same element 0 as get(0) above; its length becomes the
         // width of every slice.
         short[] grid = (short[]) dataGrids.iterator().next();
         int[] shape = new int[] {dataGrids.size(), grid.length};
         int[] order = getOrder(attrMap, shape.length);
         List<Dimension> dims = getDims(attrMap, shape, order);
         Variable var = netcdfOut.addVariable(null, varName, type, dims);
         if(attrMap != null) {
            for(String key : attrMap.keySet()) {
               Object obj = attrMap.get(key);
               if(obj instanceof Number) {
                  var.addAttribute(newAttribute(key, (Number) obj, type));
               }
               if(obj instanceof String) {
                  var.addAttribute(new Attribute(key, (String) obj));
               }
            }
         }
         // Create the data for the (1) grid above
         short[][] data = new short[shape[0]][];
         for(int i = 0; i < dataGrids.size(); i++) {
            // Slices are placed in the outer array by reference, not copied; write() copies them
            // later through getArray, where a slice shorter than the first throws.
            data[i] = (short[]) dataGrids.get(i);
         }
         vars.add(var);
         types.add(type);
         shapes.add(shape);
         orders.add(order);
         grids.add(data);
      } else if(g instanceof short[][]) {
         DataType type = DataType.SHORT;
         short[][] grid = (short[][]) dataGrids.iterator().next();
         // Slice extents come from the first element's row 0, so every slice must be rectangular
         // and of that same size.
         int[] shape = new int[] {dataGrids.size(), grid.length, grid[0].length};
         int[] order = getOrder(attrMap, shape.length);
         List<Dimension> dims = getDims(attrMap, shape, order);
         Variable var = netcdfOut.addVariable(null, varName, type, dims);
         if(attrMap != null) {
            for(String key : attrMap.keySet()) {
               Object obj = attrMap.get(key);
               if(obj instanceof Number) {
                  var.addAttribute(newAttribute(key, (Number) obj, type));
               }
               if(obj instanceof String) {
                  var.addAttribute(new Attribute(key, (String) obj));
               }
            }
         }
         // Create the data for the (1) grid above
         short[][][] data = new short[shape[0]][][];
         for(int i = 0; i < dataGrids.size(); i++) {
            // Slices are referenced the same way; the resulting three-axis array is copied later
            // by the short[][][] getArray.
            data[i] = (short[][]) dataGrids.get(i);
         }
         vars.add(var);
         types.add(type);
         shapes.add(shape);
         orders.add(order);
         grids.add(data);
      } else {
         // Element classes other than Short, short[] and short[][] are refused, including every
         // other numeric type.
         throw new RuntimeException("Passed data types not currently supported");
      }
   }

   /**
    * Shared step behind every typed overload: resolve the shape, where a .Shape key overrides the
    * one derived from the data, resolve the axis order, build or reuse dimensions, define the
    * variable, attach attributes, then queue the entry. The lookups come before the attribute loop
    * because each removes its reserved key from attrMap; since the caller's map is modified,
    * reusing it for another variable loses those keys. A .Shape whose length differs from the
    * data's Java rank sends write() to a cast that does not fit.
    */
   private void addDataCore(String varName, DataType type, int[] shape, Map<String,?> attrMap, Object data) {
      shape = getShape(attrMap, shape);
      // A null shape means a scalar: rank 0 gives an empty order and the variable gets no
      // dimensions.
      int[] order = getOrder(attrMap, shape == null ? 0 : shape.length);
      List<Dimension> dims = shape == null ? new ArrayList<Dimension>() : getDims(attrMap, shape, order);
      Variable var = netcdfOut.addVariable(null, varName, type, dims);
      // Stopping here with the variable name keeps the parallel queues free of an entry for a
      // variable that was never defined.
      if(var == null) {
         throw new RuntimeException("Unable to add variable: " + varName);
      }
      if(attrMap != null) {
         for(String key : attrMap.keySet()) {
            Object obj = attrMap.get(key);
            // Values of any class other than Number and String, such as arrays or lists, are
            // skipped without error; the reserved keys are already gone by this point.
            if(obj instanceof Number) {
               var.addAttribute(newAttribute(key, (Number) obj, type));
            }
            if(obj instanceof String) {
               var.addAttribute(new Attribute(key, (String) obj));
            }
         }
      }
      // All five queues are appended together so their indices stay aligned for write().
      vars.add(var);
      types.add(type);
      shapes.add(shape);
      orders.add(order);
      grids.add(data);
   }

   // the library takes a _FillValue only in the variable's own type
   private static Attribute newAttribute(String key, Number value, DataType type) {
      if(key.equals("_FillValue")) {
         Array array = Array.factory(type, new int[] {1});
         array.setDouble(0, value.doubleValue());
         return new Attribute(key, array);
      }
      return new Attribute(key, value);
   }

   /**
    * Builds the dimension list in file-axis order: file axis i takes Java axis order[i], both for
    * its extent and, when .DimNames is present, for its name, so names are listed in Java axis
    * order. Example: a double[10][20] with names {"y","x"} and the default order {1,0} gets x of
    * 20 first, then y of 10.
    */
   private List<Dimension> getDims(Map<String,?> attrMap, int[] shape, int[] order) {
      List<Dimension> dims = new ArrayList<Dimension>();

      if(attrMap != null && attrMap.containsKey(".DimNames")) {
         // The names are removed from the map, so a second variable sharing the same map falls
         // back to anonymous dimensions.
         String[] dimNames = (String[]) attrMap.remove(".DimNames");
         for(int i = 0; i < shape.length; i++) {
            String dimName = dimNames[order[i]];
            // An existing dimension of that name is reused without comparing its length to this
            // variable's extent.
            Dimension dimObj = dimObjByName.get(dimName);
            if(dimObj == null) {
               Integer s = shape[order[i]];
               // An extent of Integer.MAX_VALUE requests an unlimited dimension; this check exists
               // only for named dimensions.
               if(s.equals(Integer.MAX_VALUE)) {
                  dimObj = netcdfOut.addUnlimitedDimension(dimName);
               } else {
                  dimObj = netcdfOut.addDimension(null, dimName, s);
               }
               dimObjByName.put(dimName, dimObj);
            }
            dims.add(dimObj);
         }
      } else {
         for(int i = 0; i < shape.length; i++) {
            // Without names, dimensions are matched by extent: a 5 by 5 array uses d0 on both
            // axes, and a later axis of length 7 creates d1.
            Integer dimSize = shape[order[i]];
            Dimension dimObj = dimObjBySize.get(dimSize);
            if(dimObj == null) {
               String dimName = "d" + nameIdx++;
               dimObj = netcdfOut.addDimension(null, dimName, dimSize);
               dimObjBySize.put(dimSize, dimObj);
            }
            dims.add(dimObj);
         }
      }

      return dims;
   }

   /**
    * Returns and removes a .Shape override, or else the shape derived from the data; the override
    * is not compared with the data.
    */
   private int[] getShape(Map<String,?> attrMap, int[] defualtShape) {
      if(attrMap != null && attrMap.containsKey(".Shape")) {
         return (int[]) attrMap.remove(".Shape");
      }
      return defualtShape;
   }

   /**
    * Returns the permutation used by getDims and write(): entry i is the Java axis stored as file
    * axis i. .Order replaces the identity start, .Permute when present counts as a specification
    * and, if true, reverses whatever order is current, and with neither key the identity is
    * reversed. For rank 3 that gives {2,1,0} by default, {0,1,2} with .Permute false, and {1,2,0}
    * for .Order {0,2,1} with .Permute true. Both keys are removed from the map.
    */
   private int[] getOrder(Map<String,?> attrMap, int rank) {
      // This is a descending default due to java where the
      // c array index's have to be the larger index
      // need to think about what order we should support on this
      // hard 2 dim example: 2 rows (24 cols a row) of data
      // normally you would be storing your 2 rows, as {{},{}}
      // so it would be data[fast changing][slow changing]
      // my prefer java layout would be to store rows as data[slow changing].rows[fast changing]
      // can the java people switch easily to this? the above would be a matrix rotation for the java people
      boolean orderSpecified = false;
      // Identity start: file axis i equals Java axis i.
      int[] order = new int[rank];
      for(int i = 0; i < rank; i++) {
         order[i] = i;
      }
      if(attrMap != null) {
         if(attrMap.containsKey(".Order")) {
            // The caller's array is used directly and a following .Permute reverses it in place;
            // its length must equal the rank, since getDims and write() index it up to the rank.
            order = (int[]) attrMap.remove(".Order");
            orderSpecified = true;
         }
         if(attrMap.containsKey(".Permute")) {
            // The value is unboxed, so a .Permute entry that is null throws here.
            Boolean permute = (Boolean) attrMap.remove(".Permute");
            if(permute) {
               // set it to full reverse (or ascending)
               int ii = rank - 1;
               // Two indices walk inward and swap, reversing the array; for rank 0 or 1 the loop
               // body never runs.
               for(int i = 0; i < ii; i++, ii--) {
                  int tmp = order[i];
                  order[i] = order[ii];
                  order[ii] = tmp;
               }
            }
            // Set even when .Permute is false, which keeps the identity order instead of the
            // default reversal.
            orderSpecified = true;
         }
      }
      // if order is not specified on the dims, lets just assume normal java descending layout
      if(!orderSpecified) {
         // Default reversal puts the Java array's last index first in the file, so a float[3][4]
         // is written as 4 by 3.
         int ii = rank - 1;
         for(int i = 0; i < ii; i++, ii--) {
            int tmp = order[i];
            order[i] = order[ii];
            order[ii] = tmp;
         }
      }
      return order;
   }

   /**
    * Adds an attribute to a variable on the open writer; String, Number, ucar Array and List
    * values are wrapped under attrName, while a ready Attribute is added under its own name and
    * attrName goes unused.
    */
   public void addVariableAttribute(Variable var, String attrName, Object value) {
      if(value instanceof String) {
         netcdfOut.addVariableAttribute(var, new Attribute(attrName,
                  (String) value));
      } else if(value instanceof Number) {
         netcdfOut.addVariableAttribute(var, new Attribute(attrName,
                  (Number) value));
      } else if(value instanceof Array) {
         netcdfOut.addVariableAttribute(var, new Attribute(attrName,
                  (Array) value));
      } else if(value instanceof Attribute) {
         Attribute attr = (Attribute) value;
         netcdfOut.addVariableAttribute(var, attr);
      } else if(value instanceof List<?>) {
         Attribute attr = new Attribute(attrName, (List<?>) value);
         netcdfOut.addVariableAttribute(var, attr);
      } else {
         throw new RuntimeException("Value not of type that can be mapped to Attribute");
      }
   }

   /**
    * Adds a file-level attribute to the root group, passed as a null group; the accepted values
    * match addVariableAttribute except List, which throws here, as does a null value.
    */
   public void addGlobalAttribute(String attrName, Object value) {
      if(value instanceof String) {
         netcdfOut.addGroupAttribute(null, new Attribute(attrName, (String) value));
      } else if(value instanceof Number) {
         netcdfOut.addGroupAttribute(null, new Attribute(attrName, (Number) value));
      } else if(value instanceof Array) {
         netcdfOut.addGroupAttribute(null, new Attribute(attrName, (Array) value));
      } else if(value instanceof Attribute) {
         netcdfOut.addGroupAttribute(null, (Attribute) value);
      } else {
         throw new RuntimeException("Value not of type that can be written as Global Attribute");
      }
   }

   /**
    * Index into an axis-permuted Array that is addressed with Java-order positions. The
    * constructor sizes file axis i as orgShape[order[i]], and set() passes v[order[k]] as file
    * position k. Example: orgShape {3,4} and order {1,0} give a file shape of {4,3}, and set(2,1)
    * selects file position (1,2).
    */
   class RoIndex {
      private final int rank;
      private final int[] order;
      private Index idx;

      public RoIndex(int[] orgShape, int[] order) {
         this.rank = orgShape.length;
         // order is cloned, so later changes to the caller's array do not alter this index.
         this.order = order.clone();
         int[] shape = new int[rank];
         for(int i = 0; i < rank; i++) {
            shape[i] = orgShape[order[i]];
         }
         this.idx = Index.factory(shape);
      }

      /**
       * Ranks 1 to 7 are handled; rank 1 ignores order, since for one axis the only valid order is
       * {0}. At least rank positions must be passed, and extra ones are ignored.
       */
      Index set(int... v) {
         switch(rank) {
         case 1:
            return idx.set(v[0]);
         case 2:
            return idx.set(v[order[0]], v[order[1]]);
         case 3:
            return idx.set(v[order[0]], v[order[1]], v[order[2]]);
         case 4:
            return idx.set(v[order[0]], v[order[1]], v[order[2]], v[order[3]]);
         case 5:
            return idx.set(v[order[0]], v[order[1]], v[order[2]], v[order[3]], v[order[4]]);
         case 6:
            return idx.set(v[order[0]], v[order[1]], v[order[2]], v[order[3]], v[order[4]], v[order[5]]);
         case 7:
            return idx.set(v[order[0]], v[order[1]], v[order[2]], v[order[3]], v[order[4]], v[order[5]], v[order[6]]);
         default:
            throw new RuntimeException("Rank of this RoIndex is not supported");
         }
      }
   };

   /**
    * Leaves define mode with create(), so every variable, dimension and attribute must be added
    * before this call. It then walks the queues in insertion order, picks a branch by rank (null
    * shape for scalars, then 1 to 5) and by element type, builds a ucar Array and writes it whole.
    * It is called by the public write methods between the addData calls and writeFini.
    */
   void write() {
      try {
         netcdfOut.create();
         int numVars = vars.size();
         for(int idx = 0; idx < numVars; idx++) {
            Object o = null;
            Variable var = vars.get(idx);
            int[] shape = shapes.get(idx);
            int[] order = orders.get(idx);
            DataType type = types.get(idx);
            // Scalars are wrapped in rank-0 arrays; each cast matches the boxed class that the
            // corresponding addData overload accepted.
            if(shape == null) {
               if(type == DataType.BYTE) {
                  ArrayByte.D0 arrayData = new ArrayByte.D0();
                  arrayData.set((Byte) grids.get(idx));
                  o = arrayData;
               } else if(type == DataType.CHAR) {
                  ArrayChar.D0 arrayData = new ArrayChar.D0();
                  arrayData.set((Character) grids.get(idx));
                  o = arrayData;
               } else if(type == DataType.SHORT) {
                  ArrayShort.D0 arrayData = new ArrayShort.D0();
                  arrayData.set( (Short) grids.get(idx));
                  o = arrayData;
               } else if(type == DataType.INT) {
                  ArrayInt.D0 arrayData = new ArrayInt.D0();
                  arrayData.set( (Integer) grids.get(idx));
                  o = arrayData;
               } else if(type == DataType.FLOAT) {
                  ArrayFloat.D0 arrayData = new ArrayFloat.D0();
                  arrayData.set( (Float) grids.get(idx));
                  o = arrayData;
               } else if(type == DataType.DOUBLE) {
                  ArrayDouble.D0 arrayData = new ArrayDouble.D0();
                  arrayData.set( (Double) grids.get(idx));
                  o = arrayData;
               }
            } else if(shape.length == 1) {
               // There is no standard java_multi of a 1 dim array so ...
               if(type == DataType.BYTE) {
                  // Rank 1 needs no permutation, so each value is copied straight across to the
                  // same position.
                  byte[] array = (byte[]) grids.get(idx);
                  o = Array.factory(byte.class, shape);
                  Index ima = ((Array) o).getIndex();
                  for(int i = 0; i < shape[0]; i++) {
                     ((Array) o).setByte(ima.set(i), array[i]);
                  }
               } else if(type == DataType.CHAR) {
                  char[] array = (char[]) grids.get(idx);
                  o = Array.factory(char.class, shape);
                  Index ima = ((Array) o).getIndex();
                  for(int i = 0; i < shape[0]; i++) {
                     ((Array) o).setChar(ima.set(i), array[i]);
                  }
               } else if(type == DataType.SHORT) {
                  short[] array = (short[]) grids.get(idx);
                  o = Array.factory(short.class, shape);
                  Index ima = ((Array) o).getIndex();
                  for(int i = 0; i < shape[0]; i++) {
                     ((Array) o).setShort(ima.set(i), array[i]);
                  }
               } else if(type == DataType.INT) {
                  int[] array = (int[]) grids.get(idx);
                  o = Array.factory(int.class, shape);
                  Index ima = ((Array) o).getIndex();
                  for(int i = 0; i < shape[0]; i++) {
                     ((Array) o).setInt(ima.set(i), array[i]);
                  }
               } else if(type == DataType.FLOAT) {
                  float[] array = (float[]) grids.get(idx);
                  o = Array.factory(float.class, shape);
                  Index ima = ((Array) o).getIndex();
                  for(int i = 0; i < shape[0]; i++) {
                     ((Array) o).setFloat(ima.set(i), array[i]);
                  }
               } else if(type == DataType.DOUBLE) {
                  double[] array = (double[]) grids.get(idx);
                  o = Array.factory(double.class, shape);
                  Index ima = ((Array) o).getIndex();
                  for(int i = 0; i < shape[0]; i++) {
                     ((Array) o).setDouble(ima.set(i), array[i]);
                  }
               }
            } else if(shape.length == 2) {
               // Ranks 2 to 5 go through getArray, which permutes axes by the stored order; the
               // cast follows the queued shape's length, so it must match the data's real rank.
               if(type == DataType.BYTE) {
                  byte[][] grid = (byte[][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.CHAR) {
                  char[][] grid = (char[][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.SHORT) {
                  short[][] grid = (short[][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.INT) {
                  int[][] grid = (int[][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.FLOAT) {
                  float[][] grid = (float[][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.DOUBLE) {
                  double[][] grid = (double[][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               }
            } else if(shape.length == 3) {
               if(type == DataType.BYTE) {
                  byte[][][] grid = (byte[][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.CHAR) {
                  char[][][] grid = (char[][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.SHORT) {
                  short[][][] grid = (short[][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.INT) {
                  int[][][] grid = (int[][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.FLOAT) {
                  float[][][] grid = (float[][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.DOUBLE) {
                  double[][][] grid = (double[][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               }
            } else if(shape.length == 4) {
               if(type == DataType.BYTE) {
                  byte[][][][] grid = (byte[][][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.CHAR) {
                  char[][][][] grid = (char[][][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.SHORT) {
                  short[][][][] grid = (short[][][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.INT) {
                  int[][][][] grid = (int[][][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.FLOAT) {
                  float[][][][] grid = (float[][][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.DOUBLE) {
                  double[][][][] grid = (double[][][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               }
            } else if(shape.length == 5) {
               if(type == DataType.BYTE) {
                  byte[][][][][] grid = (byte[][][][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.CHAR) {
                  char[][][][][] grid = (char[][][][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.SHORT) {
                  short[][][][][] grid = (short[][][][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.INT) {
                  int[][][][][] grid = (int[][][][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.FLOAT) {
                  float[][][][][] grid = (float[][][][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               } else if(type == DataType.DOUBLE) {
                  double[][][][][] grid = (double[][][][][]) grids.get(idx);
                  o = getArray(shape, order, grid);
               }
            }
            // o stays null when no branch matches the type and rank, for example a BOOLEAN type or
            // a .Shape of rank 6, and that variable is then left without written values.
            if(o != null) {
               netcdfOut.write(var, (Array) o);
            }
         }
      } catch (Exception e) {
         // Any failure, checked or not, is rethrown as a RuntimeException.
         throw new RuntimeException(e);
      } finally {
         // The writer is closed even after a failure; if close also throws, that exception
         // replaces the one from the try block.
         if(netcdfOut != null) {
            try {
               netcdfOut.close();
            } catch (Exception e) {
               throw new RuntimeException(e);
            }
         }
      }
   }

   /**
    * Copies a Java-ordered matrix into an Array laid out in file order: roshape holds the permuted
    * extents, the loops run over the Java extents, and RoIndex turns each (i, j) into the file
    * position. With shape {2,3} and order {1,0} the Array is 3 by 2 and data[1][2] lands at (2,1);
    * with order {0,1} the layout is kept.
    */
   private Array getArray(int[] shape, int[] order, byte[][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roshape = new int[] {shape[order[0]], shape[order[1]]};
      Array array = Array.factory(byte.class, roshape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            array.setByte(ima.set(i, j), data[i][j]);
         }
      }
      return array;
   }

   /**
    * String arrays reach this copy with order {0,1}, so each string stays one row of the char
    * matrix.
    */
   private Array getArray(int[] shape, int[] order, char[][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roshape = new int[] {shape[order[0]], shape[order[1]]};
      Array array = Array.factory(char.class, roshape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            array.setChar(ima.set(i, j), data[i][j]);
         }
      }
      return array;
   }

   /**
    * Also reached by a List of short[] slices, where the list position is Java axis 0 and each
    * slice's values form axis 1.
    */
   private Array getArray(int[] shape, int[] order, short[][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roshape = new int[] {shape[order[0]], shape[order[1]]};
      Array array = Array.factory(short.class, roshape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            array.setShort(ima.set(i, j), data[i][j]);
         }
      }
      return array;
   }

   /**
    * Example: an int[3][2] with the default order is written as a 2 by 3 variable, and data[2][0]
    * lands at file position (0,2).
    */
   private Array getArray(int[] shape, int[] order, int[][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roshape = new int[] {shape[order[0]], shape[order[1]]};
      Array array = Array.factory(int.class, roshape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            array.setInt(ima.set(i, j), data[i][j]);
         }
      }
      return array;
   }

   /**
    * With .Order {0,1} a float[rows][cols] keeps rows as the file's first axis, the same result as
    * .Permute false.
    */
   private Array getArray(int[] shape, int[] order, float[][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roshape = new int[] {shape[order[0]], shape[order[1]]};
      Array array = Array.factory(float.class, roshape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            array.setFloat(ima.set(i, j), data[i][j]);
         }
      }
      return array;
   }

   /**
    * The returned Array is new and holds copies of the values, so changes to data after this call
    * do not reach the file.
    */
   private Array getArray(int[] shape, int[] order, double[][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roshape = new int[] {shape[order[0]], shape[order[1]]};
      Array array = Array.factory(double.class, roshape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            array.setDouble(ima.set(i, j), data[i][j]);
         }
      }
      return array;
   }

   /**
    * Three-axis form of the same permuted copy; with shape {2,3,4} and the default order {2,1,0}
    * the Array is 4 by 3 by 2 and data[1][2][3] goes to (3,2,1).
    */
   private Array getArray(int[] shape, int[] order, byte[][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]]};
      Array array = Array.factory(byte.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               array.setByte(ima.set(i, j, k), data[i][j][k]);
            }
         }
      }
      return array;
   }

   /**
    * Characters of rank 3 are copied one by one; only the String[] path in addData builds padded
    * rows.
    */
   private Array getArray(int[] shape, int[] order, char[][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]]};
      Array array = Array.factory(char.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               array.setChar(ima.set(i, j, k), data[i][j][k]);
            }
         }
      }
      return array;
   }

   /**
    * Also the target of a List of short[][] grids, where the list position becomes Java axis 0;
    * with the default order that axis ends up last in the file.
    */
   private Array getArray(int[] shape, int[] order, short[][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]]};
      Array array = Array.factory(short.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               array.setShort(ima.set(i, j, k), data[i][j][k]);
            }
         }
      }
      return array;
   }

   /**
    * With .Order {0,2,1} an int[2][3][4] becomes a 2 by 4 by 3 Array and data[i][j][k] lands at
    * (i,k,j).
    */
   private Array getArray(int[] shape, int[] order, int[][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]]};
      Array array = Array.factory(int.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               array.setInt(ima.set(i, j, k), data[i][j][k]);
            }
         }
      }
      return array;
   }

   /**
    * The loops run over the Java extents in shape, not over roShape, so the innermost loop always
    * walks the last Java index, whichever file axis it maps to.
    */
   private Array getArray(int[] shape, int[] order, float[][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]]};
      Array array = Array.factory(float.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               array.setFloat(ima.set(i, j, k), data[i][j][k]);
            }
         }
      }
      return array;
   }

   /**
    * .Permute true without .Order gives the same layout as the default, since both reverse the
    * identity.
    */
   private Array getArray(int[] shape, int[] order, double[][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]]};
      Array array = Array.factory(double.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               array.setDouble(ima.set(i, j, k), data[i][j][k]);
            }
         }
      }
      return array;
   }

   /**
    * Four-axis copy; the default order {3,2,1,0} makes data[a][b][c][d] land at (d,c,b,a).
    */
   private Array getArray(int[] shape, int[] order, byte[][][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]], shape[order[3]]};
      Array array = Array.factory(byte.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               for(int l = 0; l < shape[3]; l++) {
                  array.setByte(ima.set(i, j, k, l), data[i][j][k][l]);
               }
            }
         }
      }
      return array;
   }

   /**
    * Characters of rank 4 follow the same permutation as the numeric rank-4 copies.
    */
   private Array getArray(int[] shape, int[] order, char[][][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]], shape[order[3]]};
      Array array = Array.factory(char.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               for(int l = 0; l < shape[3]; l++) {
                  array.setChar(ima.set(i, j, k, l), data[i][j][k][l]);
               }
            }
         }
      }
      return array;
   }

   /**
    * Each element costs one RoIndex.set; a shape of {2,3,4,5} copies 120 values.
    */
   private Array getArray(int[] shape, int[] order, short[][][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]], shape[order[3]]};
      Array array = Array.factory(short.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               for(int l = 0; l < shape[3]; l++) {
                  array.setShort(ima.set(i, j, k, l), data[i][j][k][l]);
               }
            }
         }
      }
      return array;
   }

   /**
    * The loops use the queued shape, so with a .Shape override its extents must not exceed those
    * of the real array.
    */
   private Array getArray(int[] shape, int[] order, int[][][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]], shape[order[3]]};
      Array array = Array.factory(int.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               for(int l = 0; l < shape[3]; l++) {
                  array.setInt(ima.set(i, j, k, l), data[i][j][k][l]);
               }
            }
         }
      }
      return array;
   }

   /**
    * With .Order {0,1,3,2} only the last two axes swap, so data[a][b][c][d] lands at (a,b,d,c).
    */
   private Array getArray(int[] shape, int[] order, float[][][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]], shape[order[3]]};
      Array array = Array.factory(float.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               for(int l = 0; l < shape[3]; l++) {
                  array.setFloat(ima.set(i, j, k, l), data[i][j][k][l]);
               }
            }
         }
      }
      return array;
   }

   /**
    * Like the other copies, the result is a fresh Array that no longer depends on data once
    * returned.
    */
   private Array getArray(int[] shape, int[] order, double[][][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]], shape[order[3]]};
      Array array = Array.factory(double.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               for(int l = 0; l < shape[3]; l++) {
                  array.setDouble(ima.set(i, j, k, l), data[i][j][k][l]);
               }
            }
         }
      }
      return array;
   }

   /**
    * Five nested loops, one per Java axis; RoIndex handles up to rank 7, but write() uses these
    * copies for rank 5 at most.
    */
   private Array getArray(int[] shape, int[] order, byte[][][][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]], shape[order[3]], shape[order[4]]};
      Array array = Array.factory(byte.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               for(int l = 0; l < shape[3]; l++) {
                  for(int m = 0; m < shape[4]; m++) {
                     array.setByte(ima.set(i, j, k, l, m), data[i][j][k][l][m]);
                  }
               }
            }
         }
      }
      return array;
   }

   /**
    * Characters of rank 5 are copied with the same five-loop permutation.
    */
   private Array getArray(int[] shape, int[] order, char[][][][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]], shape[order[3]], shape[order[4]]};
      Array array = Array.factory(char.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               for(int l = 0; l < shape[3]; l++) {
                  for(int m = 0; m < shape[4]; m++) {
                     array.setChar(ima.set(i, j, k, l, m), data[i][j][k][l][m]);
                  }
               }
            }
         }
      }
      return array;
   }

   /**
    * The only rank-5 type the Object dispatcher forwards, so this copy serves a short[][][][][]
    * passed as Object.
    */
   private Array getArray(int[] shape, int[] order, short[][][][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]], shape[order[3]], shape[order[4]]};
      Array array = Array.factory(short.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               for(int l = 0; l < shape[3]; l++) {
                  for(int m = 0; m < shape[4]; m++) {
                     array.setShort(ima.set(i, j, k, l, m), data[i][j][k][l][m]);
                  }
               }
            }
         }
      }
      return array;
   }

   /**
    * The default order {4,3,2,1,0} puts Java axis 4 first in the file and axis 0 last.
    */
   private Array getArray(int[] shape, int[] order, int[][][][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]], shape[order[3]], shape[order[4]]};
      Array array = Array.factory(int.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               for(int l = 0; l < shape[3]; l++) {
                  for(int m = 0; m < shape[4]; m++) {
                     array.setInt(ima.set(i, j, k, l, m), data[i][j][k][l][m]);
                  }
               }
            }
         }
      }
      return array;
   }

   /**
    * Float values of rank 5 are permuted in the same way as the other rank-5 copies.
    */
   private Array getArray(int[] shape, int[] order, float[][][][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]], shape[order[3]], shape[order[4]]};
      Array array = Array.factory(float.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               for(int l = 0; l < shape[3]; l++) {
                  for(int m = 0; m < shape[4]; m++) {
                     array.setFloat(ima.set(i, j, k, l, m), data[i][j][k][l][m]);
                  }
               }
            }
         }
      }
      return array;
   }

   /**
    * Double values of rank 5 are permuted in the same way as the other rank-5 copies.
    */
   private Array getArray(int[] shape, int[] order, double[][][][][] data) {
      RoIndex ima = new RoIndex(shape, order);
      int[] roShape = new int[] {shape[order[0]], shape[order[1]], shape[order[2]], shape[order[3]], shape[order[4]]};
      Array array = Array.factory(double.class, roShape);
      for(int i = 0; i < shape[0]; i++) {
         for(int j = 0; j < shape[1]; j++) {
            for(int k = 0; k < shape[2]; k++) {
               for(int l = 0; l < shape[3]; l++) {
                  for(int m = 0; m < shape[4]; m++) {
                     array.setDouble(ima.set(i, j, k, l, m), data[i][j][k][l][m]);
                  }
               }
            }
         }
      }
      return array;
   }
   
   
   /**
    * Single-variable write with no attributes; the grid goes to the synchronized multi-variable
    * write as a one-element varargs array.
    */
   public void write(String fileName, String varName, Object grid) {
      write(fileName, (Map<String,Object>)null, new String[]{varName}, null, grid);
   }
   /**
    * Same single-variable route, with global attributes added first.
    */
   public void write(String fileName, Map<String,?> globalAttrs, String varName, Object grid) {
      write(fileName, globalAttrs, new String[]{varName}, (List<Map<String,?>>)null, grid);
   }
   /**
    * Runs the whole sequence of writeInit, addData, write and writeFini under the instance lock,
    * so concurrent callers cannot interleave their queues.
    */
   public synchronized void write(String fileName, String varName, Map<String,?> attrMap, Object grid) {
      String tmpFileName = writeInit(fileName);
      addData(varName, attrMap, grid);
      write();
      // tmpFileName from writeInit decides whether writeFini compresses anything.
      writeFini(tmpFileName, fileName);
   }
   
   /**
    * Multi-variable write without global attributes; grids pair with varNames and attrMaps by
    * position.
    */
   public void write(String fileName, String[] varNames, List<Map<String,?>> attrMaps, Object... grids) {
      write(fileName, null, varNames, attrMaps, grids);
   }
   public synchronized void write(String fileName, Map<String,?> globalAttrs, String[] varNames, List<Map<String,?>> attrMaps, Object... grids) {
      // Varargs are copied into a list to reach the list-based overload, where a null key array
      // means every map key.
      List<Object> gridList = new ArrayList<Object>();
      for(Object grid : grids) {
         gridList.add(grid);
      }
      write(fileName, (String[])null, globalAttrs, varNames, attrMaps, gridList);
   }
   /**
    * Main multi-variable path: varNames.length sets the count, so attrMaps and grids need at least
    * that many entries, and each grid goes through the Object dispatcher, which does not accept
    * Grid.
    */
   public synchronized void write(String fileName, String[] globalAttrKeys, Map<String,?> globalAttrs,
                     String[] varNames, List<Map<String,?>> attrMaps, List<Object> grids) {
      String tmpFileName = writeInit(fileName);
      if(globalAttrs != null) {
         // Without a key array, global attributes follow the map's iteration order; given keys
         // choose both subset and order, and a key missing from the map yields a null value that
         // addGlobalAttribute refuses.
         if(globalAttrKeys == null) {
            globalAttrKeys = globalAttrs.keySet().toArray(new String[globalAttrs.size()]);
         }
         for(String key : globalAttrKeys) {
            addGlobalAttribute(key, globalAttrs.get(key));
         }
      }
      if(attrMaps != null) {
         // Entries of attrMaps may be null individually, and a null list means no attributes for
         // any variable.
         for(int i = 0; i < varNames.length; i++) {
            addData(varNames[i], attrMaps.get(i), grids.get(i));
         }
      } else {
         for(int i = 0; i < varNames.length; i++) {
            addData(varNames[i], null, grids.get(i));
         }
      }
      write();
      writeFini(tmpFileName, fileName);
   }
   
   /**
    * Writes one index variable followed by one variable built from a list of equally shaped
    * slices. Dimensions are shared by name or by extent, so with an int[24] index, 24 short[100]
    * slices and no names, the index uses d0 of 24 and the slice variable gets d1 of 100 followed
    * by that same d0.
    */
   public synchronized void writeIndexed(String fileName,
                                         Map<String,?> globalAttrs,
                                         String idxVarName, Map<String,?> idxAttrMap, Object idxArray,
                                         String varName, Map<String,?> attrMap, List<Object> grids) {
      String tmpFileName = writeInit(fileName);
      if(globalAttrs != null) {
         for(Map.Entry<String, ?> entry : globalAttrs.entrySet()) {
            addGlobalAttribute(entry.getKey(), entry.getValue());
         }
      }
      // The index is added first so its dimension already exists when the list variable looks it
      // up.
      addData(idxVarName, idxAttrMap, idxArray);
      addData(varName, attrMap, grids);
      write();
      writeFini(tmpFileName, fileName);
   }

   /**
    * Grid wrappers route through writeGrids, which uses the Grid overload, so a grid's own packing
    * attributes apply when no map is given.
    */
   public void writeGrid(String fileName, String varName, Grid grid) {
      writeGrids(fileName, new String[] {varName}, (List<Map<String,?>>)null, grid);
   }
   public void writeGrid(String fileName, Map<String,?> globalAttrs, String varName, Grid grid) {
      writeGrids(fileName, globalAttrs, new String[] {varName}, (List<Map<String,?>>)null, grid);
   }
   public synchronized void writeGrids(String fileName, String[] varNames, List<Map<String,?>> attrMaps, Grid... grids) {
      writeGrids(fileName, (Map<String,Object>)null, varNames, attrMaps, grids);
   }
   /**
    * Each element is a Grid, so its raw array and its scale, offset and fill are unpacked before
    * defining the variable; global attributes follow the map's iteration order.
    */
   public synchronized void writeGrids(String fileName, Map<String,?> globalAttrs, String[] varNames, List<Map<String,?>> attrMaps, Grid... grids) {
      String tmpFileName = writeInit(fileName);
      if(globalAttrs != null) {
         for(Map.Entry<String, ?> entry : globalAttrs.entrySet()) {
            addGlobalAttribute(entry.getKey(), entry.getValue());
         }
      }
      if(attrMaps != null) {
         for(int i = 0; i < varNames.length; i++) {
            // A non-null map at position i replaces that grid's own packing attributes; a null
            // entry lets them apply.
            addData(varNames[i], attrMaps.get(i), grids[i]);
         }
      } else {
         for(int i = 0; i < varNames.length; i++) {
            addData(varNames[i], null, grids[i]);
         }
      }
      write();
      writeFini(tmpFileName, fileName);
   }

   /**
    * For a .gz target the temporary NetCDF file is compressed to the final name and then deleted;
    * any other non-null temporary name is moved with the external mv command, whose non-zero exit
    * status becomes an IOException. The finally block resets the per-file state even when that
    * step fails, so the instance can start a new file.
    */
   private void writeFini(String tmpFileName, String fileName) {
      try {
         if(tmpFileName != null) {
            if(fileName.endsWith(".gz")) {
               GZip.zipFile(tmpFileName, fileName);
               new File(tmpFileName).delete();
            } else {
               ThreadSafeIO.mkdirsForFile(fileName);
               String commands[] = { "mv", tmpFileName, fileName };
               // exec with an argument array runs mv directly, without a shell, so spaces in paths
               // need no quoting; waitFor blocks until the process exits.
               Process p = Runtime.getRuntime().exec(commands);        
               int result = p.waitFor();
               if(result != 0) {
                  throw new IOException("Non-normal termination: " + result);
               }
            }
         }
      } catch (Exception e) {
         throw new RuntimeException(e);
      } finally {
         // clean it up for next time
         netcdfOut = null;
         // Collections are cleared rather than dropped; writeInit replaces them anyway at the
         // start of the next file.
         if(dimObjByName != null) {
            dimObjByName.clear();
         }
         if(dimObjBySize != null) {
            dimObjBySize.clear();
         }
         nameIdx = 0;
         if(vars != null) {
            vars.clear();
         }
         if(types != null) {
            types.clear();
         }
         if(shapes != null) {
            shapes.clear();
         }
         if(orders != null) {
            orders.clear();
         }
         if(grids != null) {
            grids.clear();
         }
      }
   }

   /**
    * Stores the directory as the default for instances constructed later, unless TMP_CACHE_DIR
    * overrides it in their constructor, and repoints the shared static instance's cache; other
    * existing instances keep their own cache.
    */
   public static void setCacheDirectory(String dirName) {
      defaultCacheDir = dirName;
      setStaticCacheDirectory(dirName);
   }

   /**
    * Built during class initialization; defaultCacheDir and envCacheDirName are declared earlier
    * in the class, so their initializers have already run when this constructor reads them. Every
    * static write helper uses this one instance, and its synchronized methods serialize those
    * writes.
    */
   private static NetcdfWrite staticInstance = new NetcdfWrite();
   public static void setStaticCacheDirectory(String dirName) {
      staticInstance.fileCache.setCacheDirectory(dirName);
   }

   /**
    * Stores a copy of the extents under .Shape, overriding the shape addDataCore would derive; the
    * length must match the data's Java rank, and an extent of Integer.MAX_VALUE combined with
    * .DimNames makes that axis unlimited. Returns true in every case.
    */
   public static boolean addShapeToAttrMap(Map<String, Object> attrMap, int... shape) {
      int idx = 0; int len = shape.length; int[] array = new int[len];
      for(int s : shape) {
         array[idx++] = s;
      }
      attrMap.put(".Shape", array);
      return true;
   }

   /**
    * Builds the identity order, {0,1,2} for three axes, so the file keeps the Java axis order
    * instead of the default reversal.
    */
   public static boolean addAscendingOrderToAttrMap(Map<String, Object> attrMap, int numDims) {
      int[] order = new int[numDims];
      for(int i = 0; i < numDims; i++) {
         order[i] = i;
      }
      return addOrderToAttrMap(attrMap, order);
   }

   /**
    * order[i] names the Java axis stored as file axis i; the values go into a new array, so a
    * later .Permute reversal leaves the caller's array untouched.
    */
   public static boolean addOrderToAttrMap(Map<String, Object> attrMap, int... order) {
      int idx = 0; int len = order.length; int[] array = new int[len];
      for(int o : order) {
         array[idx++] = o;
      }
      attrMap.put(".Order", array);
      return true;
   }

   /**
    * Names are given in Java axis order, and getDims applies the order when naming each file axis;
    * for String arrays only the first name is kept and the character axis is named automatically.
    */
   public static boolean addDimNamesToAttrMap(Map<String, Object> attrMap, String... dimNames) {
      int idx = 0; int len = dimNames.length; String[] array = new String[len];
      for(String dn : dimNames) {
         array[idx++] = dn;
      }
      attrMap.put(".DimNames", array);
      return true;
   }

   /**
    * Slots 0 and 1 always go in, slot 2 only when the array has more than two entries; the values
    * are boxed as Double, so only _FillValue is later converted to the variable's type.
    */
   public static boolean addScaleOffsetFillToAttrMap(Map<String, Object> attrMap, double[] scaleOffsetFill) {
      attrMap.put("scale_factor", scaleOffsetFill[0]); attrMap.put("add_offset", scaleOffsetFill[1]);
      if(scaleOffsetFill.length > 2) attrMap.put("_FillValue", scaleOffsetFill[2]);
      return true;
   }

   /**
    * Returns a new map filled by addScaleOffsetFillToAttrMap; a two-entry array gives a map
    * without _FillValue.
    */
   public static Map<String, Object> getAttrMapFor(double[] scaleOffsetFill) {
      Map<String, Object> attrMap = new HashMap<String, Object>();
      if(addScaleOffsetFillToAttrMap(attrMap, scaleOffsetFill)) {
         return attrMap;
      }
      return null;
   }

   /**
    * Unlike getAttrMapFor, a two-entry array still yields a _FillValue, set to NaN.
    */
   @Deprecated
   public static Map<String, Double> staticGetAttrMapFor(double[] scaleOffsetFill) {
      Map<String, Double> attrMap = new HashMap<String, Double>();
      attrMap.put("scale_factor", scaleOffsetFill[0]);
      attrMap.put("add_offset", scaleOffsetFill[1]);
      if(scaleOffsetFill.length > 2) {
         attrMap.put("_FillValue", scaleOffsetFill[2]);
      } else {
         attrMap.put("_FillValue", Double.NaN);
      }
      return attrMap;
   }

   /**
    * Writes under the variable name grid with no attributes.
    */
   public static void staticWrite(String fileName, Object grid) {
      staticWrite(fileName, defaultGridName, grid);
   }

   /**
    * Static writers delegate to the shared instance and so take its lock.
    */
   public static void staticWrite(String fileName, String varName, Object grid) {
      staticInstance.write(fileName, varName, grid);
   }

   public static void staticWrite(String fileName, Map<String,?> globalAttrs, String varName, Object grid) {
      staticInstance.write(fileName, globalAttrs, varName, grid);
   }

   /**
    * The single attribute map is wrapped in a one-element list so it pairs with the one variable
    * name.
    */
   public static void staticWrite(String fileName, Map<String,?> globalAttrs, String varName,
                           Map<String, ?> attrMap, Object grid) {
      List<Map<String,?>> attrMapList = new ArrayList<Map<String,?>>();
      attrMapList.add(attrMap);
      staticInstance.write(fileName, globalAttrs, new String[] {varName}, attrMapList, grid);
   }

   /**
    * Turns scale, offset and optional fill into an attribute map before writing one variable.
    */
   public static void staticWrite(String fileName, String varName, double[] scaleOffsetFill, Object grid) {
      staticWrite(fileName, varName, getAttrMapFor(scaleOffsetFill), grid);
   }

   public static void staticWrite(String fileName, String varName, Map<String, ?> attrMap, Object grid) {
      staticInstance.write(fileName, varName, attrMap, grid);
   }
   
   /**
    * Varargs grids are matched to names and maps by position.
    */
   public static void staticWrite(String fileName, String[] varNames, List<Map<String,?>> attrMaps, Object... grids) {
      staticInstance.write(fileName, null, varNames, attrMaps, grids);
   }
   /**
    * List names are converted to an array with the same pairing by position.
    */
   public static void staticWrite(String fileName, List<String> varNames, List<Map<String,?>> attrMaps, Object... grids) {
      staticInstance.write(fileName, null, varNames.toArray(new String[varNames.size()]), attrMaps, grids);
   }
   
   /**
    * The list forms pass null keys and null global attributes to the main list-based write.
    */
   public static void staticWrite(String fileName, String[] varNames, List<Map<String,?>> attrMaps, List<Object> grids) {
      staticInstance.write(fileName, null, (Map<String,Object>)null, varNames, attrMaps, grids);
   }
   public static void staticWrite(String fileName, List<String> varNames, List<Map<String,?>> attrMaps, List<Object> grids) {
      staticInstance.write(fileName, null, (Map<String,Object>)null, varNames.toArray(new String[varNames.size()]), attrMaps, grids);
   }
   
   /**
    * With a global attribute map and no key array, attributes follow the map's iteration order.
    */
   public static void staticWrite(String fileName, Map<String,?> globalAttrMap, String[] varNames, List<Map<String,?>> attrMaps, List<Object> grids) {
      staticInstance.write(fileName, null, globalAttrMap, varNames, attrMaps, grids);
   }
   public static void staticWrite(String fileName, Map<String,?> globalAttrMap, List<String> varNames, List<Map<String,?>> attrMaps, List<Object> grids) {
      staticInstance.write(fileName, null, globalAttrMap, varNames.toArray(new String[varNames.size()]), attrMaps, grids);
   }
   
   /**
    * The key array fixes which global attributes are written and in what order.
    */
   public static void staticWrite(String fileName, String[] globalAttrKeys,
                               Map<String,?> globalAttrMap, String[] varNames, List<Map<String,?>> attrMaps, List<Object> grids) {
      staticInstance.write(fileName, globalAttrKeys, globalAttrMap, varNames, attrMaps, grids);
   }
   public static void staticWrite(String fileName, String[] globalAttrKeys,
                                  Map<String,?> globalAttrMap, List<String> varNames, List<Map<String,?>> attrMaps, List<Object> grids) {
      staticInstance.write(fileName, globalAttrKeys, globalAttrMap, varNames.toArray(new String[varNames.size()]), attrMaps, grids);
   }
   
   /**
    * Delegates to writeIndexed on the shared instance.
    */
   public static void staticWriteIndexedData(String fileName,
                                             Map<String,?> globalAttrs, 
                                             String idxVarName, Map<String,?> idxAttrMap, Object idxArray,
                                             String varName, Map<String,?> attrMap, List<Object> grids) {
      staticInstance.writeIndexed(fileName, globalAttrs, idxVarName, idxAttrMap, idxArray, varName, attrMap, grids);
   }

   /**
    * Grid writers without attribute maps: each Grid's own scale, offset and fill become its
    * attributes when the scale slot is set.
    */
   public static void staticWriteGrids(String fileName, String[] varNames, Grid... grids) {
      staticInstance.writeGrids(fileName, varNames, null, grids);
   }
   public static void staticWriteGrids(String fileName, List<String> varNames, Grid... grids) {
      staticInstance.writeGrids(fileName, varNames.toArray(new String[varNames.size()]), null, grids);
   }
   
   /**
    * A non-null map at a position replaces the matching Grid's own packing attributes.
    */
   public static void staticWriteGrids(String fileName, String[] varNames, List<Map<String,?>> attrMaps, Grid... grids) {
      staticInstance.writeGrids(fileName, varNames, attrMaps, grids);
   }
   public static void staticWriteGrids(String fileName, List<String> varNames, List<Map<String,?>> attrMaps, Grid... grids) {
      staticInstance.writeGrids(fileName, varNames.toArray(new String[varNames.size()]), attrMaps, grids);
   }
   
}
