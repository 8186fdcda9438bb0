/*
 * Shows a web page described by a JSON "data" extra in a WebView, falling back to the intent's
 * data URI, and offers a share board for that page. onCreate calls initViews, which parses the
 * extra first so that pageUrl, pageId and shareIds are set before the page loads. When the first
 * page finishes loading, BrowseWebViewClient triggers one background report of the view, and only
 * if a login token is stored. Share targets are configured during parsing, and the top-right
 * button opens the board with the collected ids.
 */
package com.mivevel.huoshan.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.soexample.commons.CustomShareBoard;
import com.umeng.soexample.commons.Share;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.util.DeviceInfo;
import com.solsatia.util.Md5Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseActivity extends Activity
{
	private WebView webView;
	private TextView titleView;
	private LinearLayout topRightButton;
	private TextView styleView;

	private String pageUrl;
	private String pageId;
	/**
	 * MD5 of the device id, IMSI and Android id concatenated, built in initViews and sent with the
	 * view report.
	 */
	private String verifySign;
	private DeviceInfo deviceInfo;
	private HttpRequester requester = new HttpPostClient();
	private SharedPreferences prefs = null;
	/**
	 * Ids of the shareList entries in array order, filled by parseData and handed to the share
	 * board.
	 */
	private List<String> shareIds = new ArrayList<String>();
	/**
	 * Set on the main thread in onPageFinished, so the report runs at most once per activity
	 * instance.
	 */
	private boolean viewReported;

	/**
	 * Receives the code 5 message that the report thread posts after each attempt.
	 */
	public Handler handler = new Handler() {};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse);
		SysApplication.getInstance().addActivity(this);
		initViews();
		System.gc();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews()
	{
		Intent intent = getIntent();
		String data = intent.getStringExtra("data");
		// parseData must run before pageUrl is checked; if the extra is absent or not valid JSON
		// its exception is swallowed, pageUrl stays null and the intent's data URI is used
		// instead.
		parseData(data);
		if (pageUrl == null) {
			pageUrl = intent.getDataString();
		}

		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText("浏览");

		topRightButton = (LinearLayout) findViewById(R.id.linear_top_right_button);
		topRightButton.setVisibility(View.VISIBLE);
		styleView = (TextView) findViewById(R.id.style_view);

		styleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_share));

		webView = (WebView) findViewById(R.id.browse);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new BrowseWebViewClient());
		webView.loadUrl(pageUrl);
		deviceInfo = new DeviceInfo(this);
		prefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Set after loadUrl but still before any onPageFinished, since that callback reaches the
		// main thread only after initViews returns.
		verifySign = Md5Util.md5(deviceInfo.getDeviceId() + deviceInfo.getImsi() + deviceInfo.getAndroidId());
	}

	/**
	 * 报备浏览量
	 */
	private void reportAdsView()
	{
		// With no stored token (default empty) nothing is sent, and because viewReported is
		// already true, later pages never retry.
		String token = prefs.getString("Token", "");
		if (!token.equals("")) {
			JSONObject contentJson = JsonUtils.toJsonObject(new String[] { "AdsId" }, new String[] { pageId });
			// The body holds the function code, the token, {"AdsId": pageId} and the device
			// signature; it is built on the main thread so the worker only posts.
			final String body = JsonUtils.toLogJson(new String[] { "FUNC", "Token", "PARAM", "Verify" }, new Object[] { "201007", token, contentJson, verifySign });
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						requester.post("MSG", body);
						// The same message 5 follows success and failure, so the handler cannot
						// tell the outcomes apart.
						handler.sendEmptyMessage(5);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(5);
					}
				}
			}).start();
		}
	}

	private class BrowseWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loading here and returning true keeps every followed link inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
		{
			view.loadUrl("file:///android_asset/error.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			if (!viewReported) { // 一次浏览只报备一次，站内跳转和错误页不再报备
				viewReported = true;
				reportAdsView();
			}
			super.onPageFinished(view, url);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		webView.onPause();
		MobclickAgent.onPageEnd("BrowseActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		webView.onResume();
		MobclickAgent.onPageStart("BrowseActivity");
		MobclickAgent.onResume(this);
	}

	private void showShareBoard()
	{
		// pageId and shareIds come from parseData; if parsing failed early they are null and
		// empty.
		CustomShareBoard customShareBoard = new CustomShareBoard(this, pageId, shareIds);
		customShareBoard.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so that shares started from the board can
		// complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 分享处理
	 */
	public void parseData(String data)
	{
		try {
			JSONObject jsonObj = new JSONObject(data);
			pageUrl = jsonObj.getString("pageUrl");
			pageId = jsonObj.getString("pageId");
			// shareList is itself a JSON string, so it is parsed a second time into an array.
			JSONArray jsonArray = new JSONArray(jsonObj.getString("shareList"));
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObj = new JSONObject(jsonArray.get(i).toString());
				// The id is added before the other fields are read, so an entry lacking "Title"
				// still contributes its id, then throws and skips every later entry.
				shareIds.add(jsonObj.getString("id"));
				String platformType = jsonObj.getString("PlatformType");
				String logoUrl = jsonObj.getString("LogoUrl");
				String title = jsonObj.getString("Title");
				if (platformType.equals("1")) {//微信好友
					// Each recognised type configures a share with the logo, page URL and title,
					// the title serving as both heading and text; other types only record the id.
					Share.getShare(this).shareWEIXIN(logoUrl, pageUrl, title, title);
				} else if (platformType.equals("2")) { //微信朋友圈
					Share.getShare(this).shareWEIXIN_CIRCLE(logoUrl, pageUrl, title, title);
				} else if (platformType.equals("3")) {//qq
					Share.getShare(this).shareQQ(logoUrl, pageUrl, title, title);
				} else if (platformType.equals("4")) {//QQ空间
					Share.getShare(this).shareQZONE(logoUrl, pageUrl, title, title);
				}

			}

		} catch (Exception e) {

		}
	}

	//右边按钮监听
	public void rightClick(View view)
	{
		showShareBoard();
	}

	//左边按钮监听
	public void leftClick(View view)
	{
		finish();
	}
}
