/*
 * Thin wrapper over android.util.Log that adds the offerwall_ prefix to every tag and writes only
 * while the enabled flag is true.
 */
package com.solsatia.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;

public class OfferLog
{
	private static String tagPrefix = "offerwall_";
	private static boolean enabled = false;
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static void logDebug(String tag, String msg)
	{
		if (enabled)
		{
			Log.d(tagPrefix + tag, msg);
		}
	}

	public static void logInfo(String tag, String msg)
	{
		if (enabled)
		{
			Log.i(tagPrefix + tag, msg);
		}
	}
}
