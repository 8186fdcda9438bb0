/*
 * Keeps decoded Bitmaps in memory by string ID for reuse, through one shared instance. Two
 * parallel lists hold IDs and bitmaps at matching positions, and lookups are linear searches by
 * ID. clearCache recycles the stored bitmaps and empties both lists. Memory figures are printed
 * around lookups and clears.
 */
package com.mivevel.huoshan.lock2;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapCache {

	/**
	 * 私有构造函数
	 */
	private BitmapCache() {
	};

	/**
	 * 静态实例化对象
	 */
	private static BitmapCache instance = new BitmapCache();

	/**
	 * 返回实例
	 */
	public static BitmapCache getInstance() {
		return instance;
	}

	/**
	 * 缓存id列表
	 */
	private List<String> ids = new ArrayList<String>();

	/**
	 * 缓存图片列表 和上面列表一一对应
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * 缓存Bitmap
	 * 
	 * @param id
	 *            图片的ID
	 * @param bitmap
	 *            图片
	 */
	public void cacheBitmap(String id, Bitmap bitmap) {
		// An ID already present is ignored, so the first bitmap stays: caching "a" twice keeps the
		// first image and size 1.
		if (!ids.contains(id)) {
			ids.add(id);
			bitmaps.add(bitmap);
			System.out.println("添加图片ID：" + id + " 图片缓存大小为："+bitmaps.size());
		}
		System.gc();
	}

	/**
	 * 获取缓存的Bitmap
	 * 
	 * @param id
	 *            对应图片的ID
	 * @return 图片或为空
	 */
	public Bitmap getBitmap(String id) {
		Bitmap bitmap = null;
		// indexOf gives -1 for an unknown ID, so the method returns null.
		int index = ids.indexOf(id);
		if (index >= 0) {
			bitmap = bitmaps.get(index);
			System.out.println("获取图片ID：" + id + " 图片缓存大小为："+bitmaps.size());
		}
		 System.out.println("进程可用总的内存大小0:" +
		 Runtime.getRuntime().maxMemory());
		 System.out.println("进程已用的内存大小0:" +
		 Runtime.getRuntime().totalMemory());
		return bitmap;
	}

	/**
	 * 清空所有缓存的Bitmap
	 */
	public void clearCache() {

		System.out.println("进程可用总的内存大小1:" + Runtime.getRuntime().maxMemory());
		System.out.println("进程已用的内存大小1:" + Runtime.getRuntime().totalMemory());
		
		try {
			for (int i = 0; i < bitmaps.size(); i++) {
				// Null entries and already recycled bitmaps are skipped.
				if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
					bitmaps.get(i).recycle();
				}
			}
			// Both lists are cleared together so their positions stay aligned for later adds.
			bitmaps.clear();
			ids.clear();
			System.gc();
			System.out.println("清空图片缓存， 图片缓存大小为："+bitmaps.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("进程可用总的内存大小2:" + Runtime.getRuntime().maxMemory());
		System.out.println("进程已用的内存大小2:" + Runtime.getRuntime().totalMemory());

	}

	/**
	 * 清空所有Bitmap缓存（id未使用）
	 * 
	 * @param id
	 *            对应图片的ID
	 */
	public void clearCacheFor(String id) {
		try {
			clearCache();
			System.out.println("清空图片缓存， 图片缓存大小为："+bitmaps.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
