package com.rl01.lib.utils;

import java.io.File;

public class FileUtils {

	/** Deletes the folder with everything inside it (or the file, if path is a file). */
	public static void delFolder(String path) {
		delete(new File(path));
	}

	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
