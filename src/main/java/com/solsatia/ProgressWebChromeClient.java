/*
 * Drives YoA's round progress bar and WebView visibility from page-load progress. Each callback
 * reads the WebView's own progress and passes it to the bar through a ProgressHandler. It shows
 * the bar while loading, schedules it to hide 150 ms after progress reaches 100, and reveals the
 * initially hidden WebView past 85 when a network is available.
 */
package com.solsatia;

import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient {
    final YoA activity;

    ProgressWebChromeClient(YoA activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress is read from the WebView rather than taken from newProgress; both values are
        // logged at the end.
        int progress = activity.webView.getProgress();
        Handler progressHandler = new ProgressHandler(this, progress);
        if (progress > 0) {
            progressHandler.sendEmptyMessage(0);
        }
        if (progress >= 100 && activity.loadingView.getVisibility() == View.VISIBLE) {
            Handler delayedHideHandler = new DelayedHideHandler(this);
            delayedHideHandler.sendEmptyMessageDelayed(0, 150);
        }
        // The open range of 1 to 98 keeps the bar from reappearing once loading is almost done.
        if (progress > 0 && progress < 99 && activity.loadingView.getVisibility() == View.GONE) {
            activity.loadingView.setVisibility(View.VISIBLE);
        }
        // configureWebView leaves the WebView GONE, so it first appears here, above 85 and only
        // with a network, which also hides the error panel. Without a network it stays hidden.
        if (progress > 85 && activity.webView.getVisibility() == View.GONE) {
            if(com.solsatia.util.AndroidUtil.isNetworkAvailable(activity)){
                if (activity.errorLayout.getVisibility() == View.VISIBLE) {
                    activity.errorLayout.setVisibility(View.GONE);
                }
                activity.webView.setVisibility(View.VISIBLE);

            }
        }
        com.solsatia.util.OfferLog.logDebug("WallActvity", "onProgressChanged " + newProgress + "#web" + progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        com.solsatia.util.OfferLog.logDebug("WallActvity", "onReceivedTitle");
        super.onReceivedTitle(view, title);
    }
}
