/*
 * Background thread that reports step status 0 for one ad through ApiClient.
 */
package com.solsatia.util;

import com.solsatia.api.ApiClient;

/** Reports that the user took the ad's task (status 0, its download began), trying up to three times. */
class RetryTaskThread extends Thread
{
	final JavascriptBridge bridge;
	private final int adId;
	private final int step;

	RetryTaskThread(JavascriptBridge bridge, int adId, int step)
	{
		this.bridge = bridge;
		this.adId = adId;
		this.step = step;
	}

	@Override
	public void run()
	{
		// Makes at most three attempts, and a return of 0 ends the loop. Otherwise it waits 5 s,
		// even after the last attempt, and an interrupt during the wait stops it.
		for (int i = 0; i < 3; i++)
		{
			if (ApiClient.reportTaskStep(bridge.handler, adId, step, 0) == 0)
			{
				return;
			}
			try
			{
				Thread.sleep(5000L);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
