package com.solsatia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The offers' state was fetched again: reload the page. */
class ResultHandler extends Handler {
    final YoA activity;

    ResultHandler(YoA activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.refreshPage(true);
    }
}
