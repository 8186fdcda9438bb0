/*
 * Inflates zlib data in 1 KB chunks and falls back to returning the input unchanged whenever the
 * bytes do not form a complete stream.
 */
package com.mivevel.huoshan.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CompressUtil {

	/** 解压 zlib 数据；数据不是压缩格式时原样返回 */
	public static byte[] decompressSafely(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				// Zero output while the inflater wants more input or a dictionary means the stream
				// is cut short or needs a preset dictionary. Returning here also keeps the loop
				// from spinning forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					return data;
				}
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (DataFormatException e) {
			return data;
		} finally {
			// Frees the inflater's native memory on every path, including the early returns.
			inflater.end();
		}
	}
}
