package gov.priretec.gsd.fiqas.util.io;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A naive {@link FileCache} implementation.
 * 
 * {@link DumbFileCache} exists a place to test the other components and 
 * functionality that may need to work with a ``cache'' that is placed in
 * front of IO functionality.
 * 
 * The threading strategy here is simple. Files are unzipped as they are 
 * loaded into the cache, making an assumption that only one thread at a
 * time will be accessing an archive variable.
 * 
 */
public class DumbFileCache implements FileCache {
    private String cacheDir = null;
    private Map<String, String> cacheMapping = new HashMap<String, String>();
    
    /**
     * Create a {@link DumbFileCache} and set the cache directory.
     * 
     * @param dirName root directory of the cache.
     */
    public DumbFileCache(String dirName) {
        this.setCacheDirectory(dirName);
    }
    
    /**
     * Create a {@link DumbFileCache} given an environment variable as the root
     * directory for the cache.
     * 
     * @param name name of environment variable.
     */
    public static DumbFileCache createFromEnv(String name) { 
        String cacheRootDir = System.getenv(name); 
        // Callers get null rather than an exception when the variable is unset.
        if(cacheRootDir == null) {
            return null;
        }
        return new DumbFileCache(cacheRootDir);
    }
    
    /**
     * Perform destroy as part of object lifetime.
     * 
     * @see destroy
     */
    @Override
    public void finalize() {
        // Mapped copies are deleted here only if and when the collector finalizes this object.
        this.destroy();
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // keys are getKey(fileName): remove each mapping and delete its cached copy
        for (String key : new ArrayList<String>(this.cacheMapping.keySet())) {
            // Removing while looping works only because the loop walks a copy of the key set;
            // entries from every thread are removed.
            final String cacheFileName = this.cacheMapping.remove(key);
            if (cacheFileName != null) {
                new File(cacheFileName).delete();
            }
        }
    }
    
    /**
     * Destroy a cached file.
     * 
     * @param fileName file to destroy.
     */
    @Override
    public void destroy(String fileName) {
        this.clearFileFromCache(fileName);        
    }
    
    /**
     * Set the cache directory.
     * 
     * The cache directory for the DumbFileCache is a location under the
     * passed root (dirName/.dumbFileCache /).
     * 
     * @param dirName root directory of the cache.
     */
    @Override
    public void setCacheDirectory(String dirName) {
        this.cacheDir = dirName + "/.dumbFileCache";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getFileCachedName(String fileName) {
        if (GZip.isGZip(fileName) || Zip.isZipOfOne(fileName)) {
            // Each call draws a new random name, so the same archive is decompressed again and the
            // mapping keeps only the latest copy.
            String cacheName = getUniqueName(fileName, null);
            return this.cacheFile(fileName, cacheName);
        }        
        return fileName;
    }
    
    /**
     * Keys combine the JVM runtime name, the calling thread's id and the file name, so a mapping
     * made on one thread is not seen by getCacheMapping or clearFileFromCache on another.
     */
    protected String getKey(String fileName) {
        return String.format("%s-%d-%s", 
                ManagementFactory.getRuntimeMXBean().getName(),
                Thread.currentThread().getId(), fileName);
    }
    
    protected void addCacheMapping(String fileName, String cacheName) {
        this.cacheMapping.put(this.getKey(fileName), cacheName);
    }
    
    protected String getCacheMapping(String fileName) {
        return this.cacheMapping.get(this.getKey(fileName));
    }
    
    protected String cacheFile(String fileName, String cacheName) {
        // The cache directory may not exist yet.
        ThreadSafeIO.mkdirsForFile(cacheName);
        if (GZip.isGZip(fileName)) {
            try { 
                // Registered before unzipping so a partly written file is still removed at JVM
                // exit; the mapping is added only after the unzip succeeds.
                new File(cacheName).deleteOnExit();
                GZip.unZipFile(fileName, cacheName);
                this.addCacheMapping(fileName, cacheName);
                return cacheName;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }            
        } else if (Zip.isZipOfOne(fileName)) {
            try {
                new File(cacheName).deleteOnExit();
                Zip.unZipFile(fileName, cacheName);
                this.addCacheMapping(fileName, cacheName);
                return cacheName;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }    
            
        }
        return fileName;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getUniqueName(String fileName, String ext) {
        String name = new File(fileName).getName();
        // The name is cut at its first dot, skipping a leading one: "/d/img.nc.gz" gives "img",
        // ".img.gz" gives ".img".
        int extIdx = name.indexOf('.');
        if (extIdx == 0) {
            extIdx = name.indexOf('.', extIdx + 1);
        }
        if (extIdx > 0) {
            name = name.substring(0, extIdx);
        }
        
        String cacheFileName = null;
        boolean hasName = name != null && ! name.isEmpty();
        boolean hasExt =  ext != null && ! ext.isEmpty();
        
        
        if (hasName && hasExt) {
            // For example, "/d/img.nc.gz" with ext "nc" gives
            // "<root>/.dumbFileCache/tmp-<uuid>-img.nc".
            cacheFileName = String.format("%s/tmp-%s-%s.%s", this.cacheDir, UUID.randomUUID().toString(), name, ext);
        } else if (hasName) {
            cacheFileName = String.format("%s/tmp-%s-%s", this.cacheDir, UUID.randomUUID().toString(), name);
        } else if (hasExt) {
            cacheFileName = String.format("%s/tmp-%s.%s", this.cacheDir, UUID.randomUUID().toString(), ext);
        } else { 
            cacheFileName = String.format("%s/tmp-%s", this.cacheDir, UUID.randomUUID().toString());
        }
        
        return cacheFileName;
    }

    /**
     * Remove the cache mapping for the file and delete its cached copy,
     * if one exists.
     */
    @Override
    public void clearFileFromCache(String fileName) {
        final String cacheFileName = this.cacheMapping.remove(this.getKey(fileName));
        if (cacheFileName != null) { 
            new File(cacheFileName).delete();
        }       
    }    
}
