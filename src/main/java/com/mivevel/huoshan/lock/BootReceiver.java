/*
 * Starts LockDownloadService whenever a broadcast reaches this receiver and a non-empty Token is
 * stored in the UserInfo preferences.
 */
package com.mivevel.huoshan.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mivevel.huoshan.lock2.LockDownloadService;

public class BootReceiver extends BroadcastReceiver {
	String bootAction = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences userInfoPrefs = context.getSharedPreferences(
				"UserInfo", Context.MODE_PRIVATE);
		// A missing or empty Token means nothing is started.
		if(!userInfoPrefs.getString("Token", "").equals("")){
			Intent serviceIntent = new Intent(context, LockDownloadService.class);
			context.startService(serviceIntent);
		}
	}

}
