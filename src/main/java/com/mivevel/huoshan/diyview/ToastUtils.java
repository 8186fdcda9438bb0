/*
 * Builds and shows a toast immediately with the given text and duration; nothing is kept or
 * reused.
 */
package com.mivevel.huoshan.diyview;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
