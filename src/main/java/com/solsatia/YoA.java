/*
 * Hosts the offer wall as a WebView built in code, stacked in a RelativeLayout with a round
 * progress bar and a network-error panel. onCreate builds the layout, configures the WebView and
 * its clients, then schedules the first load. On API 21 and up without usage-stats permission it
 * prepares a UsageDialog, and it registers a refreshPage receiver that onDestroy removes. The
 * listener, client and handler helpers are created during field initialisation with this activity
 * and reach back into its package-private views. Back moves through page history until the list
 * page is reached, then closes the activity.
 */
package com.solsatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class YoA extends Activity {
    int REQUEST_CODE_MAIN = 10001;
    private int REQUEST_CODE_SHARE = 10002;
    private int ERROR_TEXT_ID = 1003;
    /**
     * These four views are package-private so the helper classes can toggle them directly. All
     * four are null until buildLayout runs in onCreate.
     */
    WebView webView;
    com.solsatia.ui.RoundProgressBar loadingView;
    com.solsatia.ui.UsageDialog usageDialog;
    RelativeLayout errorLayout;
    private BroadcastReceiver refreshReceiver;
    private RelativeLayout contentLayout;
    /**
     * Created while the activity is constructed on the main thread, so LoadRunnable posts run on
     * the UI thread.
     */
    Handler mainHandler = new Handler();
    /**
     * These helpers get this before onCreate, so they must not touch the views until buildLayout
     * has run.
     */
    WebViewClient webViewClient = new WallWebViewClient(this);
    WebChromeClient webChromeClient = new ProgressWebChromeClient(this);
    View.OnClickListener retryClickListener = new RefreshClickListener(this);
    View.OnClickListener dialogClickListener = new DialogClickListener(this);
    View.OnClickListener actionClickListener = new ActionClickListener(this);
    Handler jsHandler = new JsHandler(this);

    @SuppressLint("NewApi")
    private void buildLayout() {
        // All sizes derive from a 3 dp unit. If margin comes to 6 px, the retry button is 138 by
        // 60 px with a 48 px top gap, and the progress bar is 84 by 84 px.
        int margin = com.solsatia.util.AndroidUtil.dpToPx(this, 3.0F);
        contentLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setBackgroundColor(Color.rgb(236, 236, 236));

        errorLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams errorLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        errorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        errorLayout.setLayoutParams(errorLayoutParams);

        RelativeLayout.LayoutParams errorTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        TextView errorText = new TextView(this);
        errorText.setText("当前网络不可用，请检查网络连接！");
        // The id lets the button below be placed under this text with RelativeLayout.BELOW.
        errorText.setId(ERROR_TEXT_ID);
        errorText.setTextSize(15);
        errorText.setLayoutParams(errorTextParams);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(23 * margin, 10 * margin);
        buttonParams.addRule(RelativeLayout.BELOW, ERROR_TEXT_ID);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonParams.setMargins(0, 8 * margin, 0, 0);
        Button button = new Button(this);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(14);
        button.setTextColor(Color.WHITE);
        button.getPaint().setFakeBoldText(true);
        button.setPadding(-1, -1, -1, -1);
        button.setText("重新加载");
        button.setLayoutParams(buttonParams);
        // The background drawable is built with the same 23 and 10 unit size as the button's
        // layout params.
        button.setBackgroundDrawable(com.solsatia.util.DrawableUtil.createButtonDrawable(23 * margin, 10 * margin));
        button.setLayoutParams(buttonParams);

        button.setOnClickListener(retryClickListener);
        errorLayout.addView(errorText);
        errorLayout.addView(button);
        errorLayout.setVisibility(View.GONE);

        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        webView = new WebView(this);
        webView.setLayoutParams(webLayoutParams);

        loadingView = new com.solsatia.ui.RoundProgressBar(this);
        loadingView.setMax(100);
        RelativeLayout.LayoutParams loadingViewParams = new RelativeLayout.LayoutParams(14 * margin, 14 * margin);
        loadingViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loadingView.setLayoutParams(loadingViewParams);
        loadingView.setVisibility(View.GONE);

        // Children added later draw on top, so the error panel covers the progress bar, which
        // covers the WebView.
        contentLayout.addView(webView);
        contentLayout.addView(loadingView);
        contentLayout.addView(errorLayout);
        setContentView(contentLayout);
    }

    private void configureWebView() {
        // 设置WebView是否使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // DOM Storage
        webView.getSettings().setDomStorageEnabled(true);
        // 设置Javascript可用
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置字符编码
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // With JavaScript enabled, scripts in any loaded page can reach JavascriptBridge through
        // the global name call.
        webView.addJavascriptInterface(new com.solsatia.util.JavascriptBridge(this, jsHandler), "call");

        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // The WebView stays hidden until ProgressWebChromeClient sees progress above 85 with a
        // network available.
        webView.setVisibility(View.GONE);
    }


    private void checkNetworkAndLoad() {
        Runnable loadRunnable = new LoadRunnable(this);
        if (loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // A uid below 1 delays the first load by one second. Otherwise LoadRunnable is posted with
        // no delay, but it still runs only after onCreate returns.
        if (com.solsatia.util.WallDataStore.getUid() < 1) {
            mainHandler.postDelayed(loadRunnable, 1000);
        } else {
            mainHandler.postDelayed(loadRunnable, 0);
        }
    }

    public void back() {
        if (webView != null) {
            // On the list page, back closes the activity even when there is history to go back to.
            if (webView.canGoBack() && !isHome()) {
                webView.goBack();
            } else {
                finish();
            }
        }

    }

    public boolean isHome() {
        if (webView != null) {
            com.solsatia.util.OfferLog.logDebug("WallActvity", "isHome url=" + webView.getUrl());
            // The list page is recognised by m=adList&adType=1 appearing anywhere after the first
            // character of the URL.
            if (webView.getUrl().indexOf("m=adList&adType=1") > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.solsatia.util.OfferLog.logDebug("WallActvity", "requestCode=" + requestCode + "#resultCode=" + resultCode);
        // Whatever request returned, once usage-stats permission is granted the offer status is
        // fetched with a main-looper ResultHandler and any dialog is dismissed. Without the
        // permission only the super call runs.
        if (com.solsatia.util.AppUtil.hasUsageStatsPermission(this)) {
            com.solsatia.api.ApiClient.fetchOfferStatus(this, true, new ResultHandler(this, Looper.getMainLooper()));
            if (usageDialog != null) {
                usageDialog.dismiss();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();
        configureWebView();
        checkNetworkAndLoad();
        // The dialog is only created and given its confirm and key listeners here; nothing in this
        // method shows it.
        if (Build.VERSION.SDK_INT >= 21 && !com.solsatia.util.AppUtil.hasUsageStatsPermission(this)) {
            usageDialog = new com.solsatia.ui.UsageDialog(this);
            usageDialog.setConfirmListener(dialogClickListener);
            usageDialog.setOnKeyListener(new DialogKeyListener(this));
        }
        refreshReceiver = new RefreshReceiver(this);
        this.registerReceiver(refreshReceiver, new IntentFilter("refreshPage"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        this.unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the system's default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * With isBackEvent true and history present, the current page reloads. Every other case loads
     * a freshly built list URL; for example, the retry button passes false, so it always returns
     * to the list.
     */
    public void refreshPage(boolean isBackEvent) {
        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
        }
        if (webView != null) {
            if (webView.canGoBack() && isBackEvent) {
                webView.reload();
            } else {
                webView.loadUrl(com.solsatia.util.AndroidUtil.buildAdListUrl(this));
            }
        }
    }
}
