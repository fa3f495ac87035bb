package gov.priretec.gsd.fiqas.util.io;

/**
 * An interface to a file cache used for managing image and grid file access. 
 * 
 * The interface is used by other functionality to cleanly interact with a cache layer individually
 * and and also work in the context of transactional boundaries that execute a ensemble of
 * different operations.
 * 
 * Concrete exemplars of implementing classes could wrap in mutexes, attempt to ensure
 * that the same file was not concurrently decompressed multiple times and filed into the cache.
 * However that is just one possible approach to the problem of an efficient cache.
 */
public interface FileCache {	
	
	/**
	 * Set the cache directory.
	 * 
	 * @param dirName root directory of the cache.
	 */
	void setCacheDirectory(String dirName);
	
	/**
	 * Clears any associated resources needed or created by the FileCache,
	 * such as temporary files.
	 */
	void destroy();	
	
	/**
	 * Removes resources for a particular file name.
	 * 
	 * @param fileName file name
	 */
	void destroy(String fileName);
	
	/**
	 * Remove the cached copy of a file.
	 * 
	 * @param fileName original file name
	 */
    void clearFileFromCache(String fileName);
    
	/**
	 * Get the name of a usable copy of the file, decompressing it into the
	 * cache if needed.
	 */
	String getFileCachedName(String fileName);

	/**
	 * Get a unique name based on the fileName and the passed extension.
	 * 
	 * @param fileName
	 * @param extension
	 * @return filename based on passed fileName and extension in the
	 *         cache directory.
	 */
	String getUniqueName(String fileName, String extension);
}
