package com.solsatia;

import android.view.View;

/** Loads the offer list, or shows the error view when there is no network. */
class LoadRunnable implements Runnable {
    final YoA activity;

    LoadRunnable(YoA activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (com.solsatia.util.AndroidUtil.isNetworkAvailable(activity)) {
            activity.refreshPage(false);
        } else {
            activity.loadingView.setVisibility(View.GONE);
            activity.errorLayout.setVisibility(View.VISIBLE);
        }
    }
}
