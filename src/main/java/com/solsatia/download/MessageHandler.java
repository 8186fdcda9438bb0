package com.solsatia.download;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Main-thread end of a download's state changes: the wall page shows the new state. */
class MessageHandler extends Handler {
    final DownloadTaskManager owner;

    MessageHandler(DownloadTaskManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // 2 download started, 3 download finished, 6 7 download failed
        if (msg.what != 0) {
            owner.context.sendBroadcast(new Intent("refreshPage"));
        }
    }
}
