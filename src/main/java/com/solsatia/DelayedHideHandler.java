package com.solsatia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/** Hides the loading ring once the page is in. */
class DelayedHideHandler extends Handler {
    final ProgressWebChromeClient client;

    DelayedHideHandler(ProgressWebChromeClient client) {
        super(Looper.getMainLooper());
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        client.activity.loadingView.setVisibility(View.GONE);
    }
}
