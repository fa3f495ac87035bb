package gov.priretec.gsd.fiqas.util.io;

import java.io.File;

/**
 * Provides thread safe creation of directories, since checking if a
 * directory exists doesn't mean one hasn't been created when mkdirs
 * is called.
 */
public class ThreadSafeIO {

	public static boolean mkdirsForFile(File file) {
		return mkdirs(file.getParentFile());
	}

	public static boolean mkdirsForFile(String fileName) {
		return mkdirs(new File(fileName).getParentFile());
	}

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
