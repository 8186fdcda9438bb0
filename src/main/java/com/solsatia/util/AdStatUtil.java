package com.solsatia.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solsatia.YoS;
import com.solsatia.api.ApiClient;
import com.solsatia.download.DownloadTask;

/**
 * A download's notification (one per ad, its id the ad id) and the ad's stat reports. Tapping a
 * finished download installs it (YoS command 1); tapping any other brings the host app up (command 2).
 */
public class AdStatUtil
{
	public static void reportStart(Context context, DownloadTask task)
	{
		notify(context, task, "开始下载", android.R.drawable.stat_sys_download, openApp(context));
	}

	public static void reportProgress(Context context, DownloadTask task, String text)
	{
		notify(context, task, text, android.R.drawable.stat_sys_download, openApp(context));
	}

	public static void reportFinish(Context context, DownloadTask task)
	{
		Intent intent = new Intent(context, YoS.class);
		intent.putExtra("command", 1);
		intent.putExtra("installFilePath", task.getFilePath());
		intent.putExtra("adId", task.getAdId());
		notify(context, task, "下载完成，点击安装", android.R.drawable.stat_sys_download_done, intent);
	}

	public static void reportError(Context context, DownloadTask task, String text)
	{
		notify(context, task, text, android.R.drawable.stat_notify_error, openApp(context));
	}

	/** Removes the download's notification before a paused download starts again. */
	public static void reportPaused(Context context, int adId)
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(adId);
	}

	/** Reports the ad's stat. */
	public static void recordAdStat(Context context, int adId)
	{
		ApiClient.reportAdStat(adId);
	}

	private static Intent openApp(Context context)
	{
		return new Intent(context, YoS.class).putExtra("command", 2);
	}

	@SuppressWarnings("deprecation")
	private static void notify(Context context, DownloadTask task, String text, int icon, Intent serviceIntent)
	{
		String title = task.getAdName() != null ? task.getAdName() : task.getName();
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setContentIntent(PendingIntent.getService(context, task.getAdId(), serviceIntent,
						PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(task.getAdId(), notification);
	}
}
