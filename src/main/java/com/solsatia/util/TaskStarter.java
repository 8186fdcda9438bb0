/*
 * Starts at most one TaskThread per ad and step, tracked in a static map keyed by ad id and step.
 */
package com.solsatia.util;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/** Starts the usage-time task of an ad step: one TaskThread per ad and step at a time. */
public class TaskStarter
{
	static Context context;
	static Map tasks = new HashMap();
	final Handler handler = new TaskHandler(this);

	public void start(Context context, Handler handler, String adName, String packageName, int useTime, int adId, int step)
	{
		// The static field holds the application context. The TaskThread below, however, receives
		// the caller's context and handler parameters, which shadow the static and instance
		// fields.
		TaskStarter.context = context.getApplicationContext();
		// Ad 12, step 3 gives the key "12_3".
		String taskKey = adId + "_" + step;
		// Checking and inserting under one lock keeps two callers from starting the same key. A
		// key already in the map makes later calls return without starting anything.
		synchronized (tasks)
		{
			if (tasks.containsKey(taskKey))
			{
				OfferLog.logDebug("AdTaskUtil", "任务已经在进行 taskKey=" + taskKey);
				return;
			}
			TaskThread thread = new TaskThread(this, useTime, taskKey, context, adId, step, adName, handler, packageName);
			tasks.put(taskKey, thread);
			thread.start();
		}
	}
}
