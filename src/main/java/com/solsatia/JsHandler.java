package com.solsatia;

import android.os.Handler;
import android.os.Message;

/** Messages from the page's JavascriptBridge: 1 go back, 2 ask for usage access, 3 a task step is done. */
class JsHandler extends Handler {
    final YoA activity;

    JsHandler(YoA activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.back();
                break;
            case 2:
                if (activity.usageDialog != null) {
                    activity.usageDialog.show();
                }
                break;
            case 3:
                activity.refreshPage(true);
                break;
        }
    }
}
