package com.solsatia.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.solsatia.api.ApiClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

public class AndroidUtil
{
	/** Stores the app key and asks the server for the device's uid; false without an app id and key. */
	public static boolean initSdk(Context context, String appId, String appKey)
	{
		if (appId == null || appId.equals("") || appKey == null || appKey.equals(""))
		{
			return false;
		}
		WallDataStore.init(context);
		WallDataStore.setAppKey(appKey);
		if (WallDataStore.getUuid().equals(""))
		{
			WallDataStore.setUuid(UUID.randomUUID().toString());
		}
		if (WallDataStore.getUid() < 1)
		{
			ApiClient.register(appId);
		}
		return true;
	}

	/** The wall page: the offer list of this device's uid and the host app's user. */
	public static String buildAdListUrl(Context context)
	{
		try
		{
			return ApiClient.host() + "/offer/wall?m=adList&adType=1&uid=" + WallDataStore.getUid()
					+ "&userId=" + URLEncoder.encode(WallDataStore.getUserId(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static int dpToPx(Context context, float dp)
	{
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isPackageInstalled(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/** The installed app's versionName, "" when it is not installed. */
	public static String getVersionNameSafe(Context context, String packageName)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionName == null ? "" : info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	public static void launchApp(Context context, String packageName)
	{
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void installApk(Context context, String filePath)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isAppInForeground(Context context, String packageName)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null)
		{
			for (ActivityManager.RunningAppProcessInfo process : processes)
			{
				if (process.processName.equals(packageName)
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					return true;
				}
			}
		}
		return false;
	}

	/** Milliseconds the app was in the foreground over the last day, from the usage statistics. */
	@SuppressLint("NewApi")
	public static long getAppUseTime(Context context, String packageName)
	{
		UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		long time = 0L;
		for (UsageStats usage : manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 3600 * 1000L, now))
		{
			if (usage.getPackageName().equals(packageName))
			{
				time += usage.getTotalTimeInForeground();
			}
		}
		return time;
	}

	public static Drawable getAppIcon(Context context, String packageName)
	{
		try
		{
			return context.getPackageManager().getApplicationIcon(packageName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static String getAppName(Context context)
	{
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
