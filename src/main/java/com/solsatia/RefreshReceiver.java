package com.solsatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** "refreshPage": a download or task changed state, reload the page. */
class RefreshReceiver extends BroadcastReceiver {
    final YoA activity;

    RefreshReceiver(YoA activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshPage(true);
    }
}
