package com.solsatia;

import android.view.View;

/** The wall's back action. */
class ActionClickListener implements View.OnClickListener {
    final YoA activity;

    ActionClickListener(YoA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.back();
    }
}
