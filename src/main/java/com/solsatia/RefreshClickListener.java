/*
 * Retry button handler for YoA's error panel. Without a network it only shows a long toast;
 * otherwise refreshPage(false) loads the list URL.
 */
package com.solsatia;

import android.view.View;
import android.widget.Toast;

class RefreshClickListener implements View.OnClickListener {
    final YoA activity;

    RefreshClickListener(YoA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!com.solsatia.util.AndroidUtil.isNetworkAvailable(activity)) {
            Toast toast = Toast.makeText(activity, "当前网络不可用，请检查网络是否已连接！", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        activity.refreshPage(false);
    }
}
