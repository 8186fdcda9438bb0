package com.solsatia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Hands the server's point answer (arg1 code, arg2 points) to the listener on the main thread. */
class GetPointsCallback extends Handler {
    final PointListener listener;

    GetPointsCallback(PointListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener != null) {
            listener.givePointResult(msg.arg1, msg.arg2);
        }
    }
}
