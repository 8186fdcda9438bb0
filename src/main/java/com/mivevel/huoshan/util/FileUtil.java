/*
 * Small file helpers: an existence check, saving a Bitmap as PNG, and deleting a single file or a
 * whole directory tree.
 */
package com.mivevel.huoshan.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 把图片以PNG保存为 folder/fileName，目录不存在时先创建
	 */
	public static void saveBitmap(Bitmap bitmap, String fileName, String folder) throws IOException {
		File dir = new File(folder);
		// The mkdirs result is ignored; if the folder cannot be made, the FileOutputStream
		// constructor throws instead.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * 删除目录及其中的所有文件
	 */
	public static void deleteDirectory(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children go first because File.delete removes only empty directories.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
