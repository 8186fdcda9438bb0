/*
 * Shows the page named by the "url" extra in a web view carrying the "android" bridge. The title
 * bar is coloured from optional extras, and its text follows each loaded page's title. Clicked
 * links go through HttpPostClient.loadAppPage together with the starting url. leftClick steps back
 * through history before it closes the screen.
 */
package com.mivevel.huoshan.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.diyview.ProgressWebView;
import com.mivevel.huoshan.http.HttpPostClient;

/**
 * 网页界面。extras：url；navColor、titleColor（给出时为标题栏与标题着色）。
 */
public class WebActivity extends Activity {

	private ProgressWebView webView;
	private TextView titleView;

	/**
	 * This is a plain Handler with no handleMessage override. Runnables the bridge posts run on
	 * the main thread, while messages sent with a what code do nothing here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		SysApplication.getInstance().addActivity(this);

		titleView = (TextView) findViewById(R.id.text_title);
		String navColor = getIntent().getStringExtra("navColor");
		String titleColor = getIntent().getStringExtra("titleColor");
		// Color.parseColor takes forms such as "#RRGGBB"; an extra it cannot parse throws and ends
		// onCreate.
		if (navColor != null) {
			findViewById(R.id.style_view).setBackgroundColor(Color.parseColor(navColor));
		}
		if (titleColor != null) {
			titleView.setTextColor(Color.parseColor(titleColor));
		}

		webView = (ProgressWebView) findViewById(R.id.web_activity);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new WebJsBridge(this, webView, handler), "android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The starting url is passed along with every clicked link, so the loader always
				// knows where the screen began.
				HttpPostClient.loadAppPage(view, url, getIntent().getStringExtra("url"));
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The title is set after each page finishes loading, so it follows navigation
				// inside the screen.
				titleView.setText(view.getTitle());
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	public void leftClick(View view) {
		// Back moves through history while there is any; the screen closes only from the first
		// page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
