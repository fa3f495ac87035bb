package gov.priretec.gsd.fiqas.util.io;

import java.io.File;

/**
 * Provides thread safe creation of directories, since checking if a
 * directory exists doesn't mean one hasn't been created when mkdirs
 * is called.
 */
public class ThreadSafeIO {

	public static boolean mkdirsForFile(File file) {
		File parent = file.getParentFile();
		// A path with no parent directory needs nothing created.
		return parent == null || mkdirs(parent);
	}

	public static boolean mkdirsForFile(String fileName) {
		File parent = new File(fileName).getParentFile();
		return parent == null || mkdirs(parent);
	}

	/**
	 * The lock only orders callers of this method within this JVM.
	 */
	public static synchronized boolean mkdirs(File dir) {
		if (dir.exists())
			return true;
		dir.setReadable(true, false);
		dir.setWritable(true, false);
		dir.setExecutable(true, false);
		if (!dir.mkdirs()) {
			// it may have been created anyway, try again
			return dir.mkdirs();
		}
		return true;
	}

}
