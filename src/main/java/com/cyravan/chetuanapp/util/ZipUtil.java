/*
 * Writes every file under a folder into a zip archive, recursing into subfolders and naming each
 * entry by its path relative to that folder, with / as the separator.
 */
package com.cyravan.chetuanapp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * 把 srcFolder 下的文件（含子目录）压缩到 zipFile，条目名为相对 srcFolder 的路径
	 */
	public static void zip(String srcFolder, String zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			addFiles(out, new File(srcFolder), "");
		} finally {
			out.close();
		}
	}

	private static void addFiles(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		// listFiles returns null for a missing or unreadable folder, so such a folder adds
		// nothing.
		if (files == null) {
			return;
		}
		// One buffer is allocated per directory level and reused for every file at that level.
		byte[] buf = new byte[8192];
		for (File f : files) {
			// Directories get no entries of their own, so empty folders are left out of the
			// archive.
			if (f.isDirectory()) {
				addFiles(out, f, prefix + f.getName() + "/");
				continue;
			}
			out.putNextEntry(new ZipEntry(prefix + f.getName()));
			InputStream in = new FileInputStream(f);
			try {
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			out.closeEntry();
		}
	}
}
