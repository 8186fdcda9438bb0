/*
 * Stores the SDK settings in a private preferences file, shared by one process-wide instance.
 */
package com.sydedor.AdPublisher.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地设置，putString后commit才保存
 */
public class Preferences
{
	public static final String KEY_AD_ID = "ad_id";

	public static final String KEY_USER_AGENT = "user_agent";

	private static Preferences instance;

	private final SharedPreferences prefs;

	/**
	 * One editor serves all callers: a value put by one caller is written by whichever caller
	 * commits next, and getString sees it only after that commit.
	 */
	private final SharedPreferences.Editor editor;

	private Preferences(Context context)
	{
		prefs = context.getSharedPreferences("adpub", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public static synchronized Preferences getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new Preferences(context.getApplicationContext());
		}
		return instance;
	}

	public String getString(String key, String defValue)
	{
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value)
	{
		editor.putString(key, value);
	}

	public void commit()
	{
		// Writes synchronously.
		editor.commit();
	}
}
