package gov.priretec.gsd.fiqas.util.io;

import java.io.File;

/**
 * Supports manually clearing the cache versus the auto clear.
 * 
 * 
 */
public class ManualClearFileCache extends DumbFileCache {

    /**
     * Construct a FileCache subclass whose files are not removed by
     * destroy, but only when clearFileFromCache is called.
     * 
     * @param string root directory of the cache
     */
    public ManualClearFileCache(String string) {
        super(string);
    }
    
    /**
     * Get the unique extracted name of the file.
     * 
     * @param fileName name of the fileName including extensions.
     * @return new unique name for the cache.
     */
    public String getUniqueName(String fileName) {
        // Splits at the first dot after the last separator: "/d/img.nc.gz" becomes ("/d/img",
        // ".nc.gz"), giving "<root>/.dumbFileCache/tmp-img..nc.gz--d-img".
        int idx = fileName.indexOf('.', fileName.lastIndexOf(File.separatorChar) + 1);
        if (idx < 0) {
            return this.getUniqueName(fileName, null);
        }
        return this.getUniqueName(fileName.substring(0, idx), fileName.substring(idx));
    }
    
    /**
    * Get a unique name based on the fileName and the passed extension,
    * with the fileName appended.
    * 
    * @param fileName
    * @param ext
    * @return filename based on passed fileName and extension in the
    *         cache directory.
    */
   @Override
   public String getUniqueName(String fileName, String ext) {
       // the same file always gets the same name: the random part is dropped
       String ans = super.getUniqueName(fileName, ext).replaceFirst("/tmp-[-0-9a-f]{36}(?=[^/]*$)", "/tmp");
       // With the random part gone, the flattened source path keeps names of different files
       // apart.
       ans = ans + "-" + fileName.replace(File.separatorChar, '-');
       return ans;       
   }
   
    @Override
    public String getFileCachedName(String fileName) {
    	String cacheName = getUniqueName(fileName);
        // An existing copy is returned as is, with no decompression and no mapping added.
        if (new File(cacheName).exists()) {
        	return cacheName;
        }
        // cacheFile registers deleteOnExit, so copies made here still go away at JVM exit.
        return this.cacheFile(fileName, cacheName);       
    }
    
    /**
     * Does not remove the cached files.
     */
    @Override
    public void destroy() {
    }

    /**
     * Does not remove the cached file; only reports it.
     */
    @Override
    public void destroy(String fileName) {
        System.out.println("Not clearing: " + fileName);
    }

    /**
     * Delete the cached file for the given file name.
     * 
     * @param fileName
     */
    @Override
    public void clearFileFromCache(String fileName) {
        // The name is recomputed, not looked up, so this works from any thread.
        new File(this.getUniqueName(fileName)).delete();
    }
}
