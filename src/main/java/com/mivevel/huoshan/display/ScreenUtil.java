/*
 * Reads the current screen height in pixels from the display metrics.
 */
package com.mivevel.huoshan.display;

import android.content.Context;

public class ScreenUtil {

	/** 屏幕高度（像素） */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
