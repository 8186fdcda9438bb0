/*
 * Builds the list of user-installed packages the offer wall works with, each entry a two-element
 * String array of package name and version name. The list comes either straight from the package
 * manager or, when isGetUseTime is set, from yearly usage statistics for the last three years,
 * with the system packages from getSystemApps filtered out. hasUsageStatsPermission lets callers
 * check the usage-access app op, which the statistics path depends on.
 */
package com.solsatia.util;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtil {

	/**
	 * 获取系统已经安装的所有用户程序信息
	 * 
	 * @param isGetUseTime 为true时从使用情况统计中读取
	 */
	@SuppressLint("NewApi")
	public static List getAppList(Context context, boolean isGetUseTime) {

		// 用户程序列表
		List localapps = new ArrayList();
		
		// Package manager path: every installed package is checked, and only those without
		// FLAG_SYSTEM are kept.
		if (!isGetUseTime) {
			// 返回已安装应用程序的信息
			List<PackageInfo> packages = context.getPackageManager()
					.getInstalledPackages(0);

			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				// FLAG_SYSTEM is a single bit, so the masked value is either 0 or the flag itself,
				// and 0 means a user-installed app.
				int flag = packageInfo.applicationInfo.flags
						& ApplicationInfo.FLAG_SYSTEM;

				if (flag <= 0) {
					String[] appinfo = { packageInfo.packageName,
							packageInfo.versionName };
					localapps.add(appinfo);
				}
			}
		} else {
			// Usage path: only packages that have usage records in the window appear, so installed
			// apps that were never used are missing from this list.
			UsageStatsManager m = getUsageStatsManager(context);
			Calendar currentDate = Calendar.getInstance();
			// Start of the query window: if now is some instant in year N, the window begins at
			// the same instant in year N-3.
			currentDate.add(Calendar.YEAR, -3);// 过去3年
			long startTime = currentDate.getTimeInMillis();
			// Built once up front so that each usage record is checked against system packages by
			// a map lookup instead of a fresh package scan.
			Map systemApps = getSystemApps(context);

			// queryUsageStats can return several yearly buckets for one package, so this map keeps
			// only the first one and each package is listed once.
			Map seenPackages = new HashMap();
			for (UsageStats usage : m.queryUsageStats(
					UsageStatsManager.INTERVAL_YEARLY, startTime,
					System.currentTimeMillis())) {
				String pkName = usage.getPackageName();
				if (systemApps.containsKey(pkName)
						|| seenPackages.containsKey(pkName)) {
					continue;
				}
				seenPackages.put(pkName, 0);
				OfferLog.logInfo("LocalAppInfo", "getLocalExistApp "
								+ usage.getPackageName() 
								+ "#" + "useTime="
								+ (usage.getTotalTimeInForeground() / 1000)
								+ "#" + "FirstTimeStamp="
								+ new Date(usage.getFirstTimeStamp())
										.toLocaleString()
								+ "#" 
								+ "LastTimeStamp="
								+ new Date(usage.getLastTimeStamp()).toLocaleString() 
								+ "#"
								+ "getLastTimeUsed="
								+ new Date(usage.getLastTimeUsed()).toLocaleString());
				// The version comes from a separate lookup by package name, because usage records
				// carry no version.
				String[] installedApp = { pkName,
						AndroidUtil.getVersionNameSafe(context, pkName) };
				localapps.add(installedApp);
			}
		}
		return localapps;
	}

	/**
	 * 获取系统程序列表
	 */
	public static Map getSystemApps(Context context) {
		// Keyed by package name with the version name as the value; getAppList uses only the keys,
		// for membership tests.
		Map packageList = new HashMap();
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			int flag = packageInfo.applicationInfo.flags
					& ApplicationInfo.FLAG_SYSTEM;
			if (flag > 0) {
				packageList.put(packageInfo.packageName,
						packageInfo.versionName);
			}
		}

		return packageList;
	}

	@SuppressLint("NewApi")
	public static boolean hasUsageStatsPermission(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			// Looks up this app's own uid, which the app-op check needs along with the package
			// name.
			ApplicationInfo info = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager
					.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
							info.uid, info.packageName);
			// Only MODE_ALLOWED counts as granted; ignored, errored or default modes all give
			// false.
			return (mode == AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as the app's own package not being found, is treated as no
			// permission.
			return false;
		}
	}

	private static UsageStatsManager getUsageStatsManager(Context context) {
		return (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
	}
}
