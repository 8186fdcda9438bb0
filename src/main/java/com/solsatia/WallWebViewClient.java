package com.solsatia;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the error view when the wall page cannot be loaded. */
class WallWebViewClient extends WebViewClient {
    final YoA activity;

    WallWebViewClient(YoA activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.webView.setVisibility(View.GONE);
        activity.loadingView.setVisibility(View.GONE);
        activity.errorLayout.setVisibility(View.VISIBLE);
    }
}
