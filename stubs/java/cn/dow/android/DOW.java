/*
 * Stand-in for an offer-wall SDK that no registry serves (not the real SDK): the app calls
 * getInstance(Context).show(Context); the stand-in tells the user the wall is not available.
 */
package cn.dow.android;

import android.content.Context;
import android.widget.Toast;

public class DOW {

	private static DOW instance;

	public static synchronized DOW getInstance(Context context) {
		if (instance == null) {
			instance = new DOW();
		}
		return instance;
	}

	public void show(Context context) {
		Toast.makeText(context, "DOW 任务墙（替身）暂不可用", Toast.LENGTH_LONG).show();
	}
}
