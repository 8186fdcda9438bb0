/*
 * Background thread that sends one report of step status 1 for an ad; the result of
 * ApiClient.reportTaskStep is ignored, with no retry.
 */
package com.solsatia.util;

import com.solsatia.api.ApiClient;

/** Reports that the user started the ad's step (status 1). */
class TaskStepThread extends Thread
{
	final JavascriptBridge bridge;
	private final int adId;
	private final int step;

	TaskStepThread(JavascriptBridge bridge, int adId, int step)
	{
		this.bridge = bridge;
		this.adId = adId;
		this.step = step;
	}

	@Override
	public void run()
	{
		ApiClient.reportTaskStep(bridge.handler, adId, step, 1);
	}
}
