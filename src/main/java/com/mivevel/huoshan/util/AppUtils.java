/*
 * Lists installed packages through PackageManager with no extra info flags, and can filter them
 * down to those without FLAG_SYSTEM.
 */
package com.mivevel.huoshan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	/**
	 * 用户自己安装的应用（不含系统应用）
	 */
	public static List<PackageInfo> getPackageNames(Context context) {
		List<PackageInfo> userApps = new ArrayList<PackageInfo>();
		for (PackageInfo info : getInstalledPackages(context)) {
			// This is a bit test: any package with the FLAG_SYSTEM bit set is excluded, including
			// updated system apps, which keep that bit.
			if (info.applicationInfo != null
					&& (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				userApps.add(info);
			}
		}
		return userApps;
	}

	/**
	 * 所有已安装的应用
	 */
	public static List<PackageInfo> getInstalledPackages(Context context) {
		return context.getPackageManager().getInstalledPackages(0);
	}
}
