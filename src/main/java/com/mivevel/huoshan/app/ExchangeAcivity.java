/*
 * Exchange screen: a WebView shows a fixed start page while a background request fetches the real
 * exchange URL, which then replaces it. The worker stores the raw reply in response and signals
 * the handler with 258 on success or 257 on failure; the handler then parses and loads the URL or
 * shows a no-network toast. Links are split by ExchangeWebViewClient between this WebView and new
 * WebActivity screens, and page scripts can open a WebActivity through the "android" bridge.
 * exchangeUrl stays empty until loadExchangeUrl succeeds and serves both as the button target and
 * as the reference for app-page checks.
 */
package com.mivevel.huoshan.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.diyview.ProgressWebView;
import com.mivevel.huoshan.diyview.ToastUtils;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.util.DeviceInfo;
import com.solsatia.util.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换界面
 */
@SuppressLint("NewApi")
public class ExchangeAcivity extends Activity implements OnClickListener
{
	private ProgressWebView webView;
	private TextView titleView;
	private LinearLayout topLeftButton;
	private Button exchangeButton;
	private DeviceInfo deviceInfo;

	private SharedPreferences.Editor prefsEditor;
	/**
	 * Written by the worker thread and read on the main thread; the message sent after the write
	 * orders the two.
	 */
	private String response;
	private String exchangeUrl = "";
	private HttpRequester requester = new HttpPostClient();
	private SharedPreferences prefs = null;

	/**
	 * Codes 257 and 258 are posted only by requestExchangeList's thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 257:
					ToastUtils.showToast(ExchangeAcivity.this, getResources()
							.getString(R.string.not_net), Toast.LENGTH_LONG);
					break;
				case 258:
					loadExchangeUrl();
					break;
				default:
					break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		initViews();
		SysApplication.getInstance().addActivity(this);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initViews()
	{
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.exchange));

		topLeftButton = (LinearLayout) findViewById(R.id.linear_top_left_button);
		topLeftButton.setVisibility(View.GONE);

		exchangeButton = (Button) findViewById(R.id.button_exchange);
		exchangeButton.setVisibility(View.GONE);

		webView = (ProgressWebView) findViewById(R.id.web_exchange);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach ExchangeJsInterface as window.android, e.g.
		// android.getExchangeList(url) opens a new screen.
		webView.addJavascriptInterface(new ExchangeJsInterface(), "android");
		webView.setWebViewClient(new ExchangeWebViewClient());

		DeviceInfo dev = new DeviceInfo(this);
		if (dev.getNetworkType() != "") {
			webView.loadUrl("http://android.app.example/mobile/index.php/Home/Index/toDuiHuan");
		} else {
			Toast.makeText(this, "请链接网络", Toast.LENGTH_LONG).show();
		}

		// deviceInfo and prefs must be set before requestExchangeList, which reads both.
		deviceInfo = new DeviceInfo(this);
		prefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		//获取编辑器  
		prefsEditor = prefs.edit();

		exchangeButton.setOnClickListener(this);

		// The URL request runs whatever the network check above decided.
		requestExchangeList();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		webView.onResume();
	}

	/**
	 * 兑换页面URL请求
	 */
	private void requestExchangeList()
	{
		String[] key = { "FUNC", "Token", "PARAM", "Verify" };
		final String verifySign = Md5Util.md5(deviceInfo.getDeviceId() + deviceInfo.getImsi() + deviceInfo.getAndroidId());
		// PARAM is an empty string, and Token is empty when none is stored.
		final String requestBody = JsonUtils.toLogJson(key, new Object[] { "301001", prefs.getString("Token", ""), "", verifySign });

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					response = requester.post("MSG", requestBody);
					handler.sendEmptyMessage(258);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(257);
				}
			}
		}).start();
	}

	/**
	 * 加载兑换页面
	 */
	private void loadExchangeUrl()
	{
		// The parsed body must be JSON whose "Body" string is the URL; on JSONException nothing
		// loads and exchangeUrl keeps its previous value, empty at first.
		String body = JsonUtils.parseResponse(this, response);
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(body);
			exchangeUrl = jsonObj.getString("Body");
			webView.loadUrl(exchangeUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 寻求跳转到WebActivity
	 */
	private class ExchangeJsInterface
	{
		@JavascriptInterface
		public void getExchangeList(String url) {
			// Null or empty URLs are ignored; CLEAR_TOP reuses a WebActivity already in the task,
			// closing the screens above it.
			if (url != null && !url.equals("")) {
				Intent intent = new Intent();
				intent.setClass(ExchangeAcivity.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("navColor", "#01b95a");
				intent.putExtra("titleColor", "#ffffff");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
	}

	private class ExchangeWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println(url);
			// A negative index means "chome" appears nowhere in the URL; only such URLs that
			// isAppPage accepts against exchangeUrl open a new WebActivity, and every other URL is
			// loaded in place by loadAppPage.
			int i = url.lastIndexOf("chome");
			if (i < 0 && HttpPostClient.isAppPage(url, exchangeUrl)) {
				Intent intent = new Intent();
				intent.setClass(ExchangeAcivity.this, WebActivity.class);
				intent.putExtra("navColor", "#01b95a");
				intent.putExtra("titleColor", "#ffffff");
				intent.putExtra("url", url);
				startActivity(intent);
			} else {
				HttpPostClient.loadAppPage(view, url, exchangeUrl);
			}
			// Both branches return true, so the WebView never navigates on its own.
			return true;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.button_exchange:
				// Until the exchange URL has arrived, a tap does nothing.
				if (!exchangeUrl.equals("")) {
					Intent intent = new Intent();
					intent.setClass(this, WebActivity.class);
					intent.putExtra("navColor", "#01b95a");
					intent.putExtra("titleColor", "#ffffff");
					intent.putExtra("url", exchangeUrl);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

}
