package com.solsatia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Shows the page's load progress on the loading ring. */
class ProgressHandler extends Handler {
    final ProgressWebChromeClient client;
    private final int progress;

    ProgressHandler(ProgressWebChromeClient client, int progress) {
        super(Looper.getMainLooper());
        this.client = client;
        this.progress = progress;
    }

    @Override
    public void handleMessage(Message msg) {
        client.activity.loadingView.setProgress(progress);
    }
}
