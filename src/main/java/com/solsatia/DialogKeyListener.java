package com.solsatia;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back on the usage dialog closes it and the wall: tasks need the usage access. */
class DialogKeyListener implements DialogInterface.OnKeyListener {
    final YoA activity;

    DialogKeyListener(YoA activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            activity.finish();
            return true;
        }
        return false;
    }
}
