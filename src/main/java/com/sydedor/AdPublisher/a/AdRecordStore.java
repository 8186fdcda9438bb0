/*
 * Remembers which packages were downloaded through an ad, in a private preferences file shared by
 * one process-wide instance.
 */
package com.sydedor.AdPublisher.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录通过广告下载过的应用（包名 -> 下载时间）
 */
public class AdRecordStore
{
	private static AdRecordStore instance;

	private final SharedPreferences records;

	private AdRecordStore(Context context)
	{
		records = context.getSharedPreferences("adpub_records", Context.MODE_PRIVATE);
	}

	public static synchronized AdRecordStore getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new AdRecordStore(context.getApplicationContext());
		}
		return instance;
	}

	public void addRecord(String packageName)
	{
		// A repeated download overwrites the stored time; commit writes synchronously.
		records.edit().putLong(packageName, System.currentTimeMillis()).commit();
	}

	public boolean hasRecord(String packageName)
	{
		// Only the key's presence counts; the stored time is never read here.
		return records.contains(packageName);
	}
}
