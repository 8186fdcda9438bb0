package com.solsatia;

import android.content.Context;

import org.json.JSONObject;

/** The ad's app was installed and opened: reports its step as started (status 1). */
class ReportActiveThread extends Thread {
    final YoS service;
    private final String packageName;
    private final int adId;

    ReportActiveThread(YoS service, Context context, String packageName, int adId) {
        this.service = service;
        this.packageName = packageName;
        this.adId = adId;
    }

    @Override
    public void run() {
        JSONObject task = com.solsatia.util.WallDataStore.getTaskInfo(adId);
        int step = task == null ? 0 : task.optInt("setp");
        com.solsatia.util.OfferLog.logDebug("WallReceiver", "reportActive " + packageName);
        com.solsatia.api.ApiClient.reportTaskStep(null, adId, step, 1);
    }
}
