package gov.priretec.gsd.fiqas.util.io.fci;

import gov.priretec.gsd.fiqas.util.io.NetcdfRead;
import gov.priretec.gsd.fiqas.util.io.NetcdfWrite;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

/**Contains methods for reading FCI NetCDF files.
 * 
 */


public class FciRead {

    /**
     * This value is handed to NetcdfWrite and NetcdfRead only once, by the static block below, so
     * reassigning the field later does not change their cache directory.
     */
    static String fileCacheDir = "/tmp/";

    // Set the cache directory for processed FCI files
    static {
        // Runs once, on first use of FciRead, so both reader and writer have the cache directory
        // before any readFci call.
        NetcdfWrite.setCacheDirectory(fileCacheDir);
        NetcdfRead.setCacheDirectory(fileCacheDir);
    }
    
    
    /*
     * NetCDF file read/write related
     */
    
    static ForkJoinPool storeNetcdfFjp = null;
    /***
     * Sets the ForkJoinPool used for storing NetCDF files.
     *
     * @param fjp The pool to use
     */
    public static void setForkJoinPool(ForkJoinPool fjp) {
        // Stays null until this is called.
        storeNetcdfFjp = fjp;
    }
    
    
    
    /***
     * Reads the specified NetCDF 2D variable from disk. The returned values are
     * constrained to be in the range [0.0, 1.0] and are not rounded to any specific
     * number of decimal places.
     */
    public static Map<String, double[]> readFci(final String fileName, final String[] orderedKeys,
            final String fciVarName, final String etVarName, final byte et) {
        return readFci(fileName, orderedKeys, fciVarName, etVarName, et, 1.0);
    }

    /***
     * Reads the specified NetCDF 2D variable from disk. The returned values are
     * constrained to be in the range [0.0, 1.0] and are rounded to the nearest
     * 1/decPlace. A value of 1.0 for 'decPlace' means no rounding should be
     * performed.
     *
     * @param fileName Name (absolute path) of the NetCDF file to be read
     *
     * @param orderedKeys The keys that are in the roadway portion of the Grid Forecast.
     *     The order is row major.
     *
     * @param fciVarName Name of the variable in the NetCDF file that will be used as the
     *     density values
     *
     * @param etVarName Name of the variable that lists the exceedance thresholds[] for the file
     *
     * @param et The single exceedance threshold to read from the file
     *
     * @param decPlace Rounding scale factor (e.g. 100.0 for two decimal places)
     *
     * @return Hex Grid Forecast, or null if nothing could be read
     */
    public static Map<String, double[]> readFci(final String fileName, final String[] orderedKeys,
            final String fciVarName, final String etVarName, final byte et, final double decPlace) {

        // Wraps the single threshold in an array and reuses the multi-threshold reader. A non-null
        // result there holds only this threshold, so get(et) returns its map.
        Map<Byte, Map<String, double[]>> all = readFci(fileName, orderedKeys, fciVarName, etVarName, new byte[] {et}, decPlace);
        return all == null ? null : all.get(et);
    }

    /***
     * Reads the specified NetCDF 2D variable from disk. The returned values are
     * constrained to be in the range [0.0, 1.0] and are not rounded to any specific
     * number of decimal places.
     *
     * @param fileName Name (absolute path) of the NetCDF file to be read
     *
     * @param orderedKeys The keys that are in the roadway portion of the Grid Forecast.
     *     The order is row major.
     *
     * @param fciVarName Name of the variable in the NetCDF file that will be used as the
     *     density values
     *
     * @param etVarName Name of the variable that lists the exceedance thresholds[] for the file
     *
     * @param ets The exceedance thresholds that will be read from the file
     *
     * @return Map of exceedance threshold to Grid Forecast, or null if nothing could be read
     */
    public static Map<Byte, Map<String, double[]>> readFci(final String fileName, final String[] orderedKeys,
            final String fciVarName, final String etVarName, final byte[] ets) {
        return readFci(fileName, orderedKeys, fciVarName, etVarName, ets, 1.0);
    }

    /***
     * Reads the specified NetCDF 2D variable from disk. The returned values are
     * constrained to be in the range [0.0, 1.0] and are rounded to the nearest
     * 1/decPlace. A value of 1.0 for 'decPlace' means no rounding should be
     * performed.
     *
     * @param fileName Name (absolute path) of the NetCDF file to be read
     *
     * @param orderedKeys The keys that are in the roadway portion of the Grid Forecast.
     *     The order is row major.
     *
     * @param fciVarName Name of the variable in the NetCDF file that will be used as the
     *     density values
     *
     * @param etVarName Name of the variable that lists the exceedance thresholds[] for the file
     *
     * @param ets The exceedance thresholds that will be read from the file
     *
     * @param decPlace Rounding scale factor (e.g. 100.0 for two decimal places)
     *
     * @return Map of exceedance threshold to Grid Forecast, or null if nothing could be read
     */
    public static Map<Byte, Map<String, double[]>> readFci(final String fileName, final String[] orderedKeys,
            final String fciVarName, final String etVarName, final byte[] ets, final double decPlace) {

        // The plain name is tried first and the ".gz" name only if it is absent, so the plain file
        // wins when both exist. If neither exists the result is null.
        String fn = fileName;
        if (! new File(fn).exists())
            fn += ".gz";
        if (! new File(fn).exists())
            return null;

        // Declared outside the try so the finally block can release it on every path, including
        // the early returns.
        NetcdfRead netcdf = null;
        try {
            netcdf = new NetcdfRead(fn);

            // Get the ET array
            byte[] etThresh = (byte[]) netcdf.readVariable(etVarName).getRaw();

            // Put desired ETs in set for fast search
            Set<Byte> etSet = new HashSet<Byte>();
            // Duplicate thresholds in ets collapse into one entry.
            for (byte et : ets)
                etSet.add(et);

            Map<Byte, Map<String, double[]>> ans = new HashMap<Byte, Map<String, double[]>>();
            // Exact comparison: only decPlace == 1.0 skips rounding. Any other value, even one
            // close to 1.0, takes the rounding branch.
            if (decPlace == 1.0) {
                // Loops over the file's thresholds, not the requested ones. Requested thresholds
                // the file lacks are left out without error. If the file lists a threshold twice,
                // the later slice replaces the earlier one.
                for (int etIdx = 0; etIdx < etThresh.length; etIdx++) {
                    Byte et = etThresh[etIdx];
                    if (etSet.contains(et)) {
                        // etIdx picks the slice at this threshold's position in the etVarName
                        // array.
                        double[][] data = (double[][]) netcdf.readVariable(fciVarName, false, true, etIdx).getRaw();
                        if (data == null)
                            continue;

                        // Make sure values within the range [0.0, 1.0]
                        int d1 = data.length;
                        // Needs at least one row. An empty array throws here, and the catch below
                        // turns the whole call into null, discarding thresholds already read.
                        int d2 = data[0].length;
                        for (int i = 0; i < d1; i++) {
                            for (int j = 0; j < d2; j++) {
                                // NaN fails both comparisons and passes through unchanged in this
                                // branch.
                                if (data[i][j] < 0.0)
                                    data[i][j] = 0.0;
                                if (data[i][j] > 1.0)
                                    data[i][j] = 1.0;
                            }
                        }

                        // Convert to map-to-array
                        Map<String, double[]> etMap = new HashMap<String, double[]>();

                        // Row i of data belongs to orderedKeys[i]. More keys than rows throws and
                        // yields null. Fewer keys leaves the extra rows out. The rows go into the
                        // map as they are, without copying, and a repeated key keeps the later
                        // row.
                        int idx = 0;
                        for (String key : orderedKeys) {
                            etMap.put(key, data[idx++]);
                        }
                        ans.put(et, etMap);
                    }
                }
            } else {
                for (int etIdx = 0; etIdx < etThresh.length; etIdx++) {
                    Byte et = etThresh[etIdx];
                    if (etSet.contains(et)) {
                        double[][] data = (double[][]) netcdf.readVariable(fciVarName, false, true, etIdx).getRaw();
                        if (data == null)
                            continue;

                        // Round to the nearest 1/decPlace and make sure
                        // each value is within the range [0.0, 1.0]
                        int d1 = data.length;
                        int d2 = data[0].length;
                        for (int i = 0; i < d1; i++) {
                            for (int j = 0; j < d2; j++) {
                                // Clamping low before rounding keeps results non-negative: -0.006
                                // with decPlace 100 would round to -0.01.
                                if (data[i][j] < 0.0)
                                    data[i][j] = 0.0;
                                // Example with decPlace 100: 0.123 becomes round(12.3) / 100 =
                                // 0.12. Math.round(NaN) is 0, so NaN becomes 0.0 in this branch.
                                data[i][j] = Math.round(data[i][j] * decPlace) / decPlace;
                                // Clamping high after rounding also catches values that round up
                                // past 1.0.
                                if (data[i][j] > 1.0)
                                    data[i][j] = 1.0;
                            }
                        }

                        // Convert to map-to-array
                        Map<String, double[]> etMap = new HashMap<String, double[]>();

                        int idx = 0;
                        for (String key : orderedKeys) {
                            etMap.put(key, data[idx++]);
                        }
                        ans.put(et, etMap);
                    }
                }
            }

            // An empty result is reported as null, the same as a missing or unreadable file.
            if (ans.isEmpty())
                return null;

            return ans;
        } catch (Exception e) {
            // Any failure gives null, including a variable whose type does not match the byte[] or
            // double[][] cast.
            return null;
        } finally {
            if (netcdf != null)
                netcdf.destroy();
        }
    }

    
    public static void makeStaticInfo(List<String> keys) {
        // Writes the keys as a Java array literal to a fixed path.
        String fileName = "/mnt/user/someuser/tmp/insite4/hexNamesSorted.txt";
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(fileName);

            pw.printf("\t public static final String[] sortedKeys = {\n\t\t");
            int cnt = 0;
            int numPerRow = 10;
            // Eleven keys go on each output line: ten followed by ", ", then one followed by a
            // line break.
            for (String key : keys) {
                    if (cnt < numPerRow) {
                        pw.printf("\"%s\", ", key);
                        cnt++;
                    } else {
                        pw.printf("\"%s\",\n\t\t", key);
                        cnt = 0;
                    }
            }
            pw.println("\n\t};");
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            if (pw != null)
                pw.close();
        }
        // Ends the whole JVM after the file is written, so nothing in the caller runs after this
        // call.
        System.exit(0);
    }

}
