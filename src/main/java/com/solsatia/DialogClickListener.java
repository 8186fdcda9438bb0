package com.solsatia;

import android.content.Intent;
import android.view.View;

/** The usage dialog's button: opens the usage access settings; YoA.onActivityResult checks the grant. */
class DialogClickListener implements View.OnClickListener {
    final YoA activity;

    DialogClickListener(YoA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), activity.REQUEST_CODE_MAIN);
    }
}
