/*
 * Rejects a repeat of the same URL within 3000 ms of the previous call, using one process-wide
 * instance.
 */
package com.sydedor.AdPublisher.global;

import android.content.Context;
import android.os.SystemClock;

/**
 * 过滤短时间内重复点击的同一地址
 */
public class UrlFilter
{
	private static final long INTERVAL = 3000;

	private static UrlFilter instance;

	private String lastUrl;

	private long lastTime;

	public static synchronized UrlFilter getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new UrlFilter();
		}
		return instance;
	}

	public synchronized boolean isFiltered(String url)
	{
		long now = SystemClock.elapsedRealtime();
		// Every call updates the last URL and time, so repeated taps keep extending the window. A
		// at 0 ms passes, A at 2000 is filtered, A at 4500 is filtered and A at 8000 passes.
		// elapsedRealtime is unaffected by wall-clock changes.
		boolean filtered = url.equals(lastUrl) && now - lastTime < INTERVAL;
		lastUrl = url;
		lastTime = now;
		return filtered;
	}
}
