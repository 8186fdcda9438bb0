/*
 * Turns package-install and connectivity broadcasts, which YoS registers it for, into reports and
 * follow-up work. On PACKAGE_ADDED it looks up a finished download task for the package in
 * DownloadDatabase. If the installed version name matches the task's, it reports the ad install,
 * records a stat, launches the app, starts a timed task for non-free offers and asks the owning
 * service to report activity. Any other install is reported as an ordinary installed app. When a
 * network becomes available, all download tasks are resumed. Screen and user-present broadcasts
 * reach no branch and end after the store and database setup.
 */
package com.solsatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

class PackageReceiver extends BroadcastReceiver {
    final YoS service;

    PackageReceiver(YoS service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        com.solsatia.util.OfferLog.logDebug("WallReceiver", "onReceive");
        if (intent == null) {
            return;
        }
        // Runs on every broadcast, before WallDataStore.getTaskInfo reads from the store further
        // down.
        com.solsatia.util.WallDataStore.init(context);
        com.solsatia.download.DownloadDatabase database = com.solsatia.download.DownloadDatabase.getInstance(context);
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            com.solsatia.util.OfferLog.logDebug("WallReceiver", "intent " + intent.getData().getSchemeSpecificPart());
            String installPkName = intent.getData().getSchemeSpecificPart();
            String localVersion = com.solsatia.util.AndroidUtil.getVersionNameSafe(context, installPkName);
            com.solsatia.download.DownloadTask task = database.getFinishedTaskByPackage(installPkName);
            // A match needs both a finished task for this package and an equal version name. For
            // example, task version "1.2" with installed "1.3" takes the else branch and is
            // reported as a plain install.
            if (task != null && task.getVersion().equals(localVersion)) {
                int taskId = task.getAdId();
                com.solsatia.api.ApiClient.reportAdInstalled(taskId, installPkName, localVersion);
                com.solsatia.util.AdStatUtil.recordAdStat(context, taskId);
                com.solsatia.util.AndroidUtil.launchApp(context, installPkName);
                // Only tasks with isFree 0 start TaskStarter with the task's use_time and setp
                // values. If either key is missing, the JSONException skips the start and the
                // refreshPage broadcast, but reportActive below still runs.
                if (task.getIsFree() == 0) {
                    JSONObject taskObject = com.solsatia.util.WallDataStore.getTaskInfo(taskId);
                    String filePath = task.getFilePath();
                    try {
                        int useTime = taskObject.getInt("use_time");
                        int step = taskObject.getInt("setp");
                        new com.solsatia.util.TaskStarter().start(context, null, filePath, installPkName, useTime, taskId,
                                step);
                        // YoA registers a receiver for this refreshPage action for as long as it
                        // is alive.
                        context.sendBroadcast(new Intent("refreshPage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                this.service.reportActive(context, installPkName, taskId);
            } else {
                com.solsatia.api.ApiClient.reportInstalledApp(installPkName, localVersion);
            }
        } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") &&
                com.solsatia.util.AndroidUtil.isNetworkAvailable(context)) {
            // Runs only when the change leaves a network available, so losing the connection does
            // nothing.
            new com.solsatia.download.DownloadTaskManager(context).resumeAllTasks();
        }
    }
}
