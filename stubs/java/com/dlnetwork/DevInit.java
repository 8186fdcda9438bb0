/*
 * Stand-in for an offer-wall SDK that no registry serves (not the real SDK). The app calls
 * showOffers from a worker thread, so the notice to the user is posted to the main thread.
 */
package com.dlnetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class DevInit {

	public static void showOffers(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, "DevInit 任务墙（替身）暂不可用", Toast.LENGTH_LONG).show();
			}
		});
	}
}
