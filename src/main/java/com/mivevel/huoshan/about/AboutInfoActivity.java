/*
 * Shows one help page chosen by the caller, whose title and address come from the TITLE_NAME and
 * LOADURL extras. initWebView sets up a JavaScript-enabled ProgressWebView and exposes a
 * WebJsBridge as "android". It loads the page only when a network type is reported. Every link
 * tapped inside the page goes to HttpPostClient.loadAppPage together with the original address,
 * instead of being loaded directly by the WebView.
 */
package com.mivevel.huoshan.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.app.WebJsBridge;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.util.DeviceInfo;
import com.mivevel.huoshan.diyview.ProgressWebView;

/**
 * 关于界面子列表
 */
public class AboutInfoActivity extends Activity {

	private ProgressWebView webView;
	private TextView titleView;
	private String url;
	private String title;

	/**
	 * An empty handler passed to WebJsBridge; no message handling is defined here.
	 */
	public Handler handler = new Handler() {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_info_lock);
		initWebView();
	}

	private void initWebView() {
		Intent intent = getIntent();
		title = intent.getStringExtra("TITLE_NAME");
		url = intent.getStringExtra("LOADURL");
		// 修改界面标题
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(title);
		// 开始设置加载页面
		webView = (ProgressWebView) findViewById(R.id.web_about_lock_info);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new UrlLoadingClientTwo());
		webView.setWebViewClient(new UrlLoadingClient());
		// Registered before loadUrl, so scripts on the page can reach the bridge as
		// window.android.
		webView.addJavascriptInterface(new WebJsBridge(this, webView, handler),
				"android");
		DeviceInfo deviceInfo = new DeviceInfo(this);
		if (deviceInfo.getNetworkType() != "") { // 检测网络连接
			webView.loadUrl(url);
		} else {
			Toast.makeText(this, "请链接网络", Toast.LENGTH_LONG).show();
		}
	}

	public void leftClick(View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class UrlLoadingClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the link itself; loadAppPage receives
			// the tapped link and the page's starting address.
			HttpPostClient.loadAppPage(view, url, AboutInfoActivity.this.url);
			return true;
		}
	}

	private class UrlLoadingClientTwo extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			HttpPostClient.loadAppPage(view, url, AboutInfoActivity.this.url);
			return true;
		}
	}

}
