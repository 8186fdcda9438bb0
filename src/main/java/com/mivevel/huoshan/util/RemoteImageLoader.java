package com.mivevel.huoshan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads an image from a file cache and downloads it on a miss. On first download the decoded
 * Bitmap is written back to the same folder and name.
 */
public class RemoteImageLoader {

	/**
	 * 取 folder/fileName 的缓存图片；没有时从 url 下载、保存后返回。失败时返回 null。
	 */
	public static Bitmap loadBitmap(Context context, String url, String folder, String fileName) {
		File file = new File(folder, fileName);
		try {
			InputStream in = file.exists() ? new FileInputStream(file) : new URL(url).openStream();
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			// Only a downloaded image is saved, so an existing cache file is never rewritten.
			if (bitmap != null && !file.exists()) {
				FileUtil.saveBitmap(bitmap, fileName, folder);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure gives null, including a call on the main thread, where Android throws
			// for network use. A stream that is not an image also gives null, through
			// decodeStream.
			return null;
		}
	}
}
