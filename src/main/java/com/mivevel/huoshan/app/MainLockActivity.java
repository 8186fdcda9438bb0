/*
 * Hosts the home web page with a JavaScript bridge named "android" and seven buttons that open
 * other screens, and starts the lock and ad-list services unless their switches are off. onCreate
 * wires the buttons, sets up the web view, registers the bridge before the first load and hands
 * the view to AppState. The bridge posts share requests to handler, which turns a message code
 * into a share target. onResume rereads the Token every time, so logging in or out on another
 * screen updates the register button and UserSession on return. onActivityResult passes results on
 * to UMShareAPI.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.soexample.commons.Share;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.about.AboutActivity;
import com.mivevel.huoshan.activity.ProfitInfoActivity;
import com.mivevel.huoshan.diyview.ProgressWebView;
import com.mivevel.huoshan.download.UserDownloadAcitivity;
import com.mivevel.huoshan.lock2.AppState;
import com.mivevel.huoshan.lock2.LockDownloadService;
import com.mivevel.huoshan.lockset.LockSetActivity;
import com.mivevel.huoshan.login.RegisterActivity;
import com.mivevel.huoshan.service.LockService;
import com.mivevel.huoshan.userinfo.UserNewActivity;
import com.mivevel.huoshan.userinfo.UserSettingActivity;

/**
 * 主界面：网页（WebJsBridge 为 "android"）和通往各个界面的按钮；启动锁屏服务与广告列表服务。
 */
public class MainLockActivity extends Activity implements View.OnClickListener {

	/** 应用网站首页（系统属性 huoshan.main.url 可改） */
	private static final String MAIN_URL = "http://android.app.example/mobile/index.php/Home/Index/index";

	private ProgressWebView webView;
	private WebJsBridge jsBridge;
	private View registerButton;
	/**
	 * "UserInfo" preferences: read on create for the new-user flag and on every resume for the
	 * Token.
	 */
	private SharedPreferences userPrefs;

	/**
	 * 接收网页的分享请求
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Each code picks one target (274 QZONE, 262 WEIXIN, 265 WEIXIN_CIRCLE, 263 QQ) and
			// msg.obj supplies the content. Any other code is ignored. The same jsBridge is handed
			// to every share.
			switch (msg.what) {
			case 274:
				Share.getShare(MainLockActivity.this).directShare(msg.obj.toString(), SHARE_MEDIA.QZONE, jsBridge);
				break;
			case 262:
				Share.getShare(MainLockActivity.this).directShare(msg.obj.toString(), SHARE_MEDIA.WEIXIN, jsBridge);
				break;
			case 265:
				Share.getShare(MainLockActivity.this).directShare(msg.obj.toString(), SHARE_MEDIA.WEIXIN_CIRCLE, jsBridge);
				break;
			case 263:
				Share.getShare(MainLockActivity.this).directShare(msg.obj.toString(), SHARE_MEDIA.QQ, jsBridge);
				break;
			}
		}
	};

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_lock);
		SysApplication.getInstance().addActivity(this);
		userPrefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

		// All seven buttons use this activity as their listener, and onClick maps each view id to
		// the screen to open.
		int[] buttons = { R.id.button_main_profit, R.id.button_main_exchange, R.id.button_main_user,
				R.id.button_main_lock_set, R.id.button_main_download, R.id.button_main_about,
				R.id.button_main_register };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		registerButton = findViewById(R.id.button_main_register);

		webView = (ProgressWebView) findViewById(R.id.web_main);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		// Returning true after loadUrl keeps every clicked link inside this web view instead of
		// handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The bridge is added before loadUrl, so scripts on the first page can already find
		// "android".
		jsBridge = new WebJsBridge(this, webView, handler);
		webView.addJavascriptInterface(jsBridge, "android");
		AppState.getInstance().setWebView(webView);
		// When the system property huoshan.main.url is set, it overrides the built-in home page.
		webView.loadUrl(System.getProperty("huoshan.main.url", MAIN_URL));

		// 新用户只显示一次引导
		if (userPrefs.getBoolean("NEWSUSER", false)) {
			// commit writes synchronously, so the flag is already cleared when the guide opens and
			// a later onCreate skips it.
			userPrefs.edit().putBoolean("NEWSUSER", false).commit();
			startActivity(new Intent(this, UserNewActivity.class));
		}

		// Both switches default to true, so the services start even if the lock settings were
		// never saved.
		SharedPreferences lockSet = getSharedPreferences("Lock_Set", Context.MODE_PRIVATE);
		if (lockSet.getBoolean("LockSet", true)) {
			startService(new Intent(this, LockService.class));
		}
		if (lockSet.getBoolean("LockDownload", true)) {
			startService(new Intent(this, LockDownloadService.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		// 没有Token时才显示注册；任务墙的用户标识为已存的Token
		String token = userPrefs.getString("Token", "");
		registerButton.setVisibility(token.equals("") ? View.VISIBLE : View.GONE);
		// UserSession gets null rather than an empty string when there is no Token.
		UserSession.getInstance().setUserId(token.equals("") ? null : token);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding lets the share library finish flows it started from this screen.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the ids listed in buttons get this listener, and each of them has a case below, so
		// screen is set before startActivity.
		Class<?> screen = null;
		switch (v.getId()) {
		case R.id.button_main_profit:
			screen = ProfitInfoActivity.class;
			break;
		case R.id.button_main_exchange:
			screen = ExchangeAcivity.class;
			break;
		case R.id.button_main_user:
			screen = UserSettingActivity.class;
			break;
		case R.id.button_main_lock_set:
			screen = LockSetActivity.class;
			break;
		case R.id.button_main_download:
			screen = UserDownloadAcitivity.class;
			break;
		case R.id.button_main_about:
			screen = AboutActivity.class;
			break;
		case R.id.button_main_register:
			screen = RegisterActivity.class;
			break;
		}
		startActivity(new Intent(this, screen));
	}
}
