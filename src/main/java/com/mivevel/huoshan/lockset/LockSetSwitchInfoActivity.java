/*
 * Shows the help page passed in the "URL" extra in a WebView with JavaScript on, keeping every
 * followed link inside the same view. onPause and onResume are forwarded so the WebView pauses and
 * resumes together with the activity.
 */
package com.mivevel.huoshan.lockset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.diyview.ProgressWebView;

public class LockSetSwitchInfoActivity extends Activity {

	private TextView titleView;

	private ProgressWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_set_switch_info);

		initWebView();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		titleView = (TextView) findViewById(R.id.text_title);

		titleView.setText(getResources().getString(R.string.more_lock_set));

		webView = (ProgressWebView) findViewById(R.id.webview_lock_set_switch_info);

		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);// 启用js

		webView.setWebViewClient(new InPageWebClientAlt());
		webView.setWebViewClient(new InPageWebClient());

		webView.loadUrl(getIntent().getStringExtra("URL"));

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses the WebView's processing while the activity is not in front; onResume below
		// undoes it.
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		webView.onResume();
	}

	public void leftClick(View view) {
		finish();
	}

	private class InPageWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// Loads the link in this same WebView and returns true so the system does not hand it
			// to a browser.
			webview.loadUrl(url);
			return true;
		}
	}

	private class InPageWebClientAlt extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			webview.loadUrl(url);
			return true;
		}
	}
}
