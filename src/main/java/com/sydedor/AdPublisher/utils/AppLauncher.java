package com.sydedor.AdPublisher.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 打开已安装的应用
 */
public class AppLauncher
{
	/**
	 * Opens the package's launcher activity; a package without one yields no intent, and nothing
	 * happens. The new-task flag lets a non-Activity context start it.
	 */
	public static void launch(Context context, String packageName)
	{
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) return;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
