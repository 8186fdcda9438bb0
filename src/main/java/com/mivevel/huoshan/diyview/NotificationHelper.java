/*
 * Posts a status-bar notification with the given ticker, title and text under notifyId, so a later
 * call with the same id replaces it; tapping it opens MainLockActivity and clears it.
 */
package com.mivevel.huoshan.diyview;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.app.MainLockActivity;

public class NotificationHelper {

	public static void showNotification(Activity activity, Intent intent, int notifyId, String tickerText, String contentTitle, String contentText) {
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent and builds a
		// new one on each call; the default sound plays.
		Notification notification = new Notification.Builder(activity)
				.setSmallIcon(R.drawable.splash_logo)
				.setTicker(tickerText)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(activity, 0, new Intent(activity, MainLockActivity.class), PendingIntent.FLAG_CANCEL_CURRENT))
				.build();

		notificationManager.notify(notifyId, notification);
	}

}
