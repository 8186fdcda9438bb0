/*
 * Long-running service that owns one PackageReceiver and carries out start commands. onCreate
 * creates the receiver with a reference back to this service and registers it on the application
 * context for package additions, user present, connectivity changes and screen on and off.
 * onDestroy unregisters it. onStartCommand reads an int command extra: 1 installs the APK at
 * installFilePath and records an ad stat for adId, and 2 brings the host app forward when it is
 * not in the foreground. reportActive does its work on a new ReportActiveThread.
 */
package com.solsatia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class YoS extends Service {
    private PackageReceiver packageReceiver;

    /**
     * Each filter is registered in its own try block so that one failure does not stop the rest.
     * All five share the same receiver instance.
     */
    private void registerReceivers() {
        try {
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
            // PACKAGE_ADDED arrives with a package: data URI, and a filter without this scheme
            // would not match it.
            packageFilter.addDataScheme("package");
            this.getApplicationContext().registerReceiver(packageReceiver, packageFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.getApplicationContext().registerReceiver(packageReceiver, new IntentFilter("android.intent.action.USER_PRESENT"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.getApplicationContext().registerReceiver(packageReceiver, new IntentFilter(
                    "android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            IntentFilter screenOnFilter = new IntentFilter();
            // Priority only orders ordered broadcasts. PackageReceiver has no branch for screen or
            // user-present actions, so these broadcasts end without effect.
            screenOnFilter.setPriority(1000);
            screenOnFilter.addAction("android.intent.action.SCREEN_ON");
            this.getApplicationContext().registerReceiver(packageReceiver, screenOnFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            IntentFilter screenOffFilter = new IntentFilter();
            screenOffFilter.setPriority(1000);
            screenOffFilter.addAction("android.intent.action.SCREEN_OFF");
            this.getApplicationContext().registerReceiver(packageReceiver, screenOffFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceivers() {
        // One unregister call removes every filter registered for this receiver instance.
        if (packageReceiver != null) {
            // registered on the application context, so it must be unregistered there
            this.getApplicationContext().unregisterReceiver(packageReceiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        packageReceiver = new PackageReceiver(this);
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent comes from the system restarting the sticky service, so no command
            // runs.
            return START_STICKY;
        }
        // A missing command extra reads as 0, which matches no case.
        int command = intent.getIntExtra("command", 0);
        switch (command) {
            case 1:
                String filePath = intent.getStringExtra("installFilePath");
                // adId defaults to 0 when absent. The stat is recorded right after the install is
                // started, without waiting for it to finish.
                int adId = intent.getIntExtra("adId", 0);
                com.solsatia.util.AndroidUtil.installApk(this, filePath);
                // 记录广告统计信息
                com.solsatia.util.AdStatUtil.recordAdStat(this, adId);
                break;
            case 2:
                if (!com.solsatia.util.AndroidUtil.isAppInForeground(this, this.getPackageName())) {
                    com.solsatia.util.AndroidUtil.launchApp(this, this.getPackageName());
                }
                break;
        }

        return START_STICKY;
    }

    public void reportActive(
            final Context context, final String packageName, final int adId) {

        // Runs on a separate thread so PackageReceiver's onReceive returns without waiting for the
        // report.
        new ReportActiveThread(this, context, packageName, adId).start();
    }
}
