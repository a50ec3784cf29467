/*
 * Static helpers that strip non-alphanumeric characters and check or empty directories.
 */
package com.talletia.weidian.util;

import java.io.File;

/**
 * 文件与输入过滤工具
 */
public class FileUtil {

	/**
	 * 只保留字母和数字（密码输入）
	 */
	public static String stringFilter(String str) {
		// Only ASCII letters and digits remain, e.g. "ab-12 é" gives "ab12"; null throws.
		return str.replaceAll("[^a-zA-Z0-9]", "");
	}

	public static boolean isFolderExist(String path) {
		File file = new File(path);
		return file.exists() && file.isDirectory();
	}

	/**
	 * 删除文件；目录则删除其下全部文件，目录保留
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			// Recurses into subdirectories, deleting their files but keeping every directory;
			// listFiles gives null on an I/O error.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f.getPath());
				}
			}
		}
	}
}
