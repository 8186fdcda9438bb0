/*
 * Shows an ad page from the lock screen in a WebView, then reports the view and grants a reward
 * once a page finishes loading. initViews reads the target URL and the "Browse" share list from
 * the launching Intent. It also reads the token from "UserInfo" and the ad id, price and title
 * from "AdInfo". Each finished page reports the view with the stored price, may post a reward
 * notification, clears "AdInfo" and posts an ad task. Back and the left button both relaunch
 * MainLockActivity in a new task and finish.
 */
package com.mivevel.huoshan.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.umeng.socialize.UMShareAPI;
import com.umeng.soexample.commons.CustomShareBoard;
import com.umeng.soexample.commons.Share;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.app.MainLockActivity;
import com.mivevel.huoshan.app.WebJsBridge;
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.util.DeviceInfo;
import com.solsatia.util.Md5Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockBrowseActivity extends Activity {
	private WebView webView;
	private TextView titleText, shareView;
	private LinearLayout topRightButton;
	/**
	 * url is the page passed in the Intent. It is also the link given to every share call and the
	 * base passed to loadAppPage. adsId, price and title are cached from "AdInfo" in initViews, so
	 * adsId and title survive the later clearing of that file.
	 */
	private String url, token, adsId, price, title, response, verifyCode;
	private DeviceInfo deviceInfo;
	private SharedPreferences userPrefs = null, adPrefs = null,lockPrefs;
	// 自定义服务器
	private HttpRequester apiClient = new HttpPostClient();
	private Notification notification;
	private NotificationManager notificationManager;
	/**
	 * Filled from the "id" of each "Browse" entry and handed to the share board that rightClick
	 * opens.
	 */
	private List<String> shareIds = new ArrayList<String>();
	/**
	 * Runs on the main thread; the report threads and WebJsBridge post to it, and handleMessage
	 * drops every message.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_left_browse);
		initViews();
	}

	// 初始化
	@SuppressWarnings("deprecation")
	private void initViews() {
		url = getIntent().getStringExtra("URL");
		titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText("浏览");
		
		topRightButton = (LinearLayout) findViewById(R.id.linear_top_right_button);
		topRightButton.setVisibility(View.VISIBLE);
		
		shareView = (TextView) findViewById(R.id.style_view);
		shareView.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_share));
		
		// WebView参数配置
		webView = (WebView) findViewById(R.id.web_lock_left_browse);
		// JavaScript is enabled so the page can call the WebJsBridge methods under the global name
		// "android".
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new BrowseClient());
		webView.addJavascriptInterface(
				new WebJsBridge(LockBrowseActivity.this, webView, handler),
				"android");
		// 统计广告点击量
		new MobclickAgentJSInterface(
				LockBrowseActivity.this, webView, new WebChromeClient());
		// 网络状态未知状态
		if (new DeviceInfo(LockBrowseActivity.this).getNetworkType() != "") {
			webView.loadUrl(url);
		} else {
			Toast.makeText(LockBrowseActivity.this, "请链接网络", Toast.LENGTH_LONG).show();
		}
		// verifyCode is the MD5 of the device id, IMSI and Android id joined in that order; it is
		// sent as "Verify" with both server requests.
		deviceInfo = new DeviceInfo(this);
		userPrefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		adPrefs = getSharedPreferences("AdInfo", Context.MODE_PRIVATE);
		lockPrefs=getSharedPreferences("Lock_Set", Context.MODE_PRIVATE);
		// 设备点击唯一标识符
		verifyCode = Md5Util.md5(deviceInfo.getDeviceId()
				+ deviceInfo.getImsi() + deviceInfo.getAndroidId());
		// These are read once at creation; reportAdAction re-reads Price because grantReward
		// clears "AdInfo" after the first finished page.
		token = userPrefs.getString("Token", "");
		adsId = adPrefs.getString("AdsId", "");
		price = adPrefs.getString("Price", "");
		title = adPrefs.getString("Title", "");
		// Runs last because each share call needs url and title. A missing or malformed "Browse"
		// extra throws inside the try and is ignored, leaving shareIds empty.
		shareToPlatforms(getIntent().getStringExtra("Browse"));
	}

	// 暂停
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		// The page-end and pause calls pair with the page-start and resume calls in onResume under
		// the same page name.
		webView.onPause();
		MobclickAgent.onPageEnd("LockLeftBrowseActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reloading on every resume fires onPageFinished again. Once "AdInfo" has been cleared, these
	 * reloads report nothing and show no notification, but sendAdTask still posts whenever a token
	 * is stored.
	 */
	protected void onResume() {
		// 重加载界面
		webView.reload();
		super.onResume();
		MobclickAgent.onPageStart("LockLeftBrowseActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result of super.onKeyDown is still returned after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(LockBrowseActivity.this,
					MainLockActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	public void rightClick(View v) {
		
		// Shows the share board centred on the window, with the cached ad id and the ids collected
		// from "Browse".
		new CustomShareBoard(this,adsId,shareIds).showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	public void leftClick(View v) {
		Intent intent = new Intent(LockBrowseActivity.this, MainLockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Every link click goes to HttpPostClient.loadAppPage with the activity's original URL.
	 * Returning true keeps the WebView from loading the link itself.
	 */
	private class BrowseClient extends WebViewClient {
		// 重写shouldOverrideUrlLoading方法，使自己页面的链接不使用其他的浏览器打开，外部网页交给系统浏览器。
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 如果不需要其他对点击链接事件的处理返回true，否则返回false
			HttpPostClient.loadAppPage(view, url, LockBrowseActivity.this.url);
			return true;
		}

		/**
		 * The bundled error page also finishes loading, so a failed load still reaches the report
		 * and reward steps.
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// 加载错误页面
			view.loadUrl("file:///android_asset/error.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}



		// 页面加载完毕操作统计任务和奖励
		@Override
		public void onPageFinished(WebView view, String url) {
			// Order matters: reportAdAction must read Price before grantReward clears "AdInfo". If
			// the two were swapped, the view would never be reported.
			reportAdAction("5");
			grantReward("您浏览网页已获得");
			sendAdTask();
			super.onPageFinished(view, url);
			
		}
		// 浏览事件上报
		private void reportAdAction(final String type) {
			// 登录状态（奖励领取后 AdInfo 已清空，不再上报）
			price = adPrefs.getString("Price", "");
			// token was read at creation, so logging in while this screen is open does not enable
			// reporting.
			if (!token.equals("") && !price.equals("")) {
				// PARAM carries the ad id, the action type and the price. toLogJson wraps it with
				// FUNC, Token and Verify.
				final JSONObject param = JsonUtils.toJsonObject(new String[] {
						"AdsId", "AdsType", "AdsPrice" }, new String[] {
						adsId, type, price });
				final String message = JsonUtils.toLogJson(new String[] {
						"FUNC", "Token", "PARAM", "Verify" }, new Object[] {
						"101011", token, param, verifyCode });
				// post blocks, so it runs off the main thread; success and failure both signal the
				// handler with 5.
				new Thread(new Runnable() {
					public void run() {
						try {
							response = apiClient.post("MSG", message);
							handler.sendEmptyMessage(5);

						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(5);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Unlike reportAdAction, this reads the token fresh and does not depend on Price. It sends
	 * only the cached adsId, on every finished page.
	 */
	private void sendAdTask() {
		String taskToken = userPrefs.getString("Token", "");
		if (!taskToken.equals("")) {
			final JSONObject adsParam = JsonUtils.toJsonObject(
					new String[] { "AdsId" }, new String[] { adsId });

			final String message = JsonUtils.toLogJson(new String[] { "FUNC",
					"Token", "PARAM", "Verify" }, new Object[] { "201007",
					taskToken, adsParam, verifyCode });
			new Thread(new Runnable() {
				public void run() {

					try {
						apiClient.post("MSG", message);
						handler.sendEmptyMessage(5);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(5);
					}
				}
			}).start();
		}
	}

	/**
	 * For example, Price "0.5" gives a notification reading with "0.5元". "0" or an empty value
	 * shows nothing, but "AdInfo" is cleared in every case.
	 */
	private void grantReward(String text) {
		if (!adPrefs.getString("Price", "").equals("0")&&!adPrefs.getString("Price", "").equals("")) {
			// 弹出通知
			showNotification(1, text + adPrefs.getString("Price", "") + "元",
					"奖励", text + adPrefs.getString("Price", "") + "元");
		}
		// 清空奖励
		SharedPreferences.Editor editor = adPrefs.edit();
		editor.clear();
		editor.commit();
	}

	@SuppressLint("NewApi")
	private void showNotification(int id, String ticker, String title,
			String content) {
		// "LockPush" defaults to true, so the notification is shown unless it has been switched
		// off. Id 1 makes it auto-cancel.
		if(lockPrefs.getBoolean("LockPush", true)){
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier intent, so tapping
			// opens MainLockActivity.
			notification = new Notification.Builder(LockBrowseActivity.this)
					.setSmallIcon(R.drawable.splash_logo).setTicker(ticker)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setAutoCancel(id == 0 ? false : true)
					.setContentTitle(title).setContentText(content)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(
							PendingIntent.getActivity(this, 0, new Intent(this,
									MainLockActivity.class),
									PendingIntent.FLAG_CANCEL_CURRENT)).build();
			notificationManager.notify(id, notification);
		}
	}

	/**
	 * Types "1" to "4" map to shareWEIXIN, shareWEIXIN_CIRCLE, shareQQ and shareQZONE. Each call
	 * gets the entry's LogoUrl, the page url, and title as both title and text. Other types only
	 * contribute their id.
	 */
	public void shareToPlatforms(String shareMessage) {

		try {
			// 将json字符串转换为json对象
			JSONArray jsonArray = new JSONArray(shareMessage);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
				// The id is added before the other keys are read. A missing "PlatformType" or
				// "LogoUrl" therefore keeps that id but ends the loop, while shares already issued
				// for earlier entries stand.
				shareIds.add(jsonObject.getString("id"));
				String platformType = jsonObject.getString("PlatformType");
				String iconUrl = jsonObject.getString("LogoUrl");
				if (platformType.equals("1")) {
					
					Share.getShare(LockBrowseActivity.this).shareWEIXIN(iconUrl, url, title,title);
				}
				if (platformType.equals("2")) {
				
					Share.getShare(LockBrowseActivity.this).shareWEIXIN_CIRCLE(iconUrl, url, title,title);
				}
				if (platformType.equals("3")) {
					
					Share.getShare(LockBrowseActivity.this).shareQQ(iconUrl, url, title,title);
				}
				if (platformType.equals("4")) {
					
					Share.getShare(LockBrowseActivity.this).shareQZONE(iconUrl, url, title,title);
				}
			}
		} catch (Exception e) {
			// 分享数据无效时忽略
		}

	}
	
	
}
