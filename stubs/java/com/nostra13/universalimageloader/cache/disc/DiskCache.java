/*
 * Stand-in for Universal Image Loader's com.nostra13.universalimageloader.cache.disc.DiskCache: downloaded
 * images kept as files in one directory, named by the hash code of their URI as the library's default does.
 */
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskCache {
	private final File directory;

	public DiskCache(File directory) {
		this.directory = directory;
	}

	/** The cached file of the URI, or null if it was never saved. */
	public File get(String imageUri) {
		File file = file(imageUri);
		return file.exists() ? file : null;
	}

	/**
	 * The image comes in as a byte array here, where the library's save methods take an
	 * InputStream or a Bitmap and return a boolean.
	 */
	public void save(String imageUri, byte[] bytes) throws IOException {
		directory.mkdirs();
		// a temporary file of its own, so that two loads of one URI at once do not write into each other
		File tmp = File.createTempFile("uil" + file(imageUri).getName(), ".tmp", directory);
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file(imageUri))) {
			throw new IOException("cannot store " + imageUri);
		}
	}

	private File file(String imageUri) {
		return new File(directory, String.valueOf(imageUri.hashCode()));
	}
}
