/*
 * Shows a share page in a WebView loaded from the "URL" intent extra, with a WebJsBridge exposed
 * to the page as "android". The bridge holds this activity's Handler. Share requests come back as
 * messages whose what picks the target (274 QZONE, 262 WEIXIN, 265 WEIXIN_CIRCLE, 263 QQ) and
 * whose obj is passed to Share.directShare. Activity results are forwarded to UMShareAPI so the
 * share flow can finish. A reward request posts on a worker thread and then sends message 5, which
 * shows a notification with the AdInfo Price. The back key or the left button returns to
 * MainLockActivity and closes this screen.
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.soexample.commons.Share;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.app.MainLockActivity;
import com.mivevel.huoshan.app.WebJsBridge;
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.util.DeviceInfo;
import com.solsatia.util.Md5Util;

import org.json.JSONObject;

public class LockLeftShareActivity extends Activity {
	private WebView webView;
	private WebJsBridge jsBridge;
	
	/**
	 * Raw reply from the reward request; it is written on the worker thread.
	 */
	private String response;

	private TextView titleView;

	private Notification notification;
	private NotificationManager notificationManager;

	private SharedPreferences userInfoPrefs = null;
	private SharedPreferences adInfoPrefs = null;
	private SharedPreferences lockSetPrefs;
	
	private HttpRequester apiClient = new HttpPostClient();
	
	/**
	 * Computed once in setUpViews from the same device fields AdTimeTask signs with.
	 */
	private String verifySign;
	private String mainSharePrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_left_share);
		setUpViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share flow only completes if it receives the activity result from its sharing
		// activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The handler field is set up when the object is built, before onCreate runs, so it is already
	 * non-null when passed to WebJsBridge here.
	 */
	private void setUpViews() {
		DeviceInfo deviceInfo = new DeviceInfo(LockLeftShareActivity.this);

		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.share));

		webView = (WebView) findViewById(R.id.web_lock_left_share);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		// 自己的页面在应用内加载，外部网页交给系统浏览器
		webView.setWebViewClient(new ErrorPageWebViewClient());
		// Hooks the analytics agent into the page and gives the WebView a plain WebChromeClient.
		new MobclickAgentJSInterface(this, webView, new WebChromeClient());
		// 将Handler传入WebJsBridge这个类中使用
		jsBridge = new WebJsBridge(this, webView,handler);
		webView.addJavascriptInterface(jsBridge, "android");

		// The page loads only when DeviceInfo reports a network type; otherwise a toast asks for a
		// connection and the WebView stays empty.
		if (new DeviceInfo(LockLeftShareActivity.this).getNetworkType() != "") {
			webView.loadUrl(getIntent().getStringExtra("URL"));
		} else {
			Toast.makeText(LockLeftShareActivity.this, "请链接网络", Toast.LENGTH_LONG).show();
		}

		// These are read after loadUrl, but the handler uses them only when a message is processed
		// on the main thread, and that can't happen before onCreate returns.
		userInfoPrefs = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		adInfoPrefs = this.getSharedPreferences("AdInfo", Context.MODE_PRIVATE);
		lockSetPrefs = this.getSharedPreferences("Lock_Set", Context.MODE_PRIVATE);
		verifySign = Md5Util.md5(
				deviceInfo.getDeviceId() + deviceInfo.getImsi() + deviceInfo.getAndroidId());
		mainSharePrice = getIntent().getStringExtra("MainSharePrice");
		
		// Returning true consumes the long press, so the WebView shows no selection or context
		// menu.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		webView.onPause();
		/*******************************************
		 * 友盟数据统计
		 *******************************************/
		MobclickAgent.onPageEnd("LockLeftShareActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		webView.onResume();
		/*******************************************
		 * 友盟数据统计
		 *******************************************/
		MobclickAgent.onPageStart("LockLeftShareActivity");
		MobclickAgent.onResume(this);
	}
	/**
	 * 创建一个Handler，在这里接收分享请求和奖励结果
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Messages 274, 262, 265 and 263 need a non-null obj, because its toString() is passed
			// as the share content.
			switch (msg.what) {
				case 5:
						// An empty or "0" Price shows no notification, though the request itself
						// has already been made.
						if(!adInfoPrefs.getString("Price", "").equals("") && !adInfoPrefs.getString("Price", "").equals("0")){
							showRewardNotification(1, "您分享成功已获得" + adInfoPrefs.getString("Price", "")
								+ "元", "奖励", "您已获得" + adInfoPrefs.getString("Price", "") + "元");
						}
					break;
				case 274:
					Share.getShare(LockLeftShareActivity.this).directShare(msg.obj.toString(), SHARE_MEDIA.QZONE,jsBridge);
					break;
				case 262:
					Share.getShare(LockLeftShareActivity.this).directShare(msg.obj.toString(), SHARE_MEDIA.WEIXIN,jsBridge);
					break;
				case 265:
					Share.getShare(LockLeftShareActivity.this).directShare(msg.obj.toString(), SHARE_MEDIA.WEIXIN_CIRCLE,jsBridge);
					break;
				case 263:
					Share.getShare(LockLeftShareActivity.this).directShare(msg.obj.toString(), SHARE_MEDIA.QQ,jsBridge);
					break;
			}
		};
	};
	/**
	 * Sends every navigation through loadAppPage with the starting URL and returns true, so the
	 * WebView never loads the URL itself.
	 */
	private class UrlLoadingWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			HttpPostClient.loadAppPage(view, url, getIntent().getStringExtra("URL"));
			return true;
		}
	}

	/**
	 * Handles navigation the same way, and also swaps in a bundled error page when loading fails.
	 */
	private class ErrorPageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			HttpPostClient.loadAppPage(view, url, getIntent().getStringExtra("URL"));
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The asset page is loaded before the default handling runs, so the failed URL is
			// replaced by error.html.
			view.loadUrl("file:///android_asset/error.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	/**
	 * Skipped when either Token or Price is empty. The post runs on a new thread because Android
	 * forbids network calls on the main thread. Message 5 follows any reply, whatever its content.
	 * Message 6 matches no case in the handler, so a failure shows nothing.
	 */
	private void requestShareReward(String shareType){
		String token = userInfoPrefs.getString("Token", "");
		String adsPrice = adInfoPrefs.getString("Price", "");
		String adsId = adInfoPrefs.getString("AdsId", "");
		if(!token.equals("") && !adsPrice.equals("")){
			final JSONObject param = JsonUtils.toJsonObject(new String[] {"AdsId", "AdsType","AdsPrice"}, new String[] {adsId, shareType,adsPrice});
			final String request = JsonUtils.toLogJson(new String[] {"FUNC", "Token","PARAM","Verify"}, new Object[] { "101011",token,param,verifySign });
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						response = apiClient.post("MSG", request);
						handler.sendEmptyMessage(5);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(6);
					}
				}
			}).start();
		}
	}
	
	/**
	 * An id of 0 keeps the notice after a tap, and any other id lets it auto-cancel. A tap opens
	 * MainLockActivity, and reusing an id replaces the earlier notice.
	 */
	private void showRewardNotification(int id,String tips,String title,String content){
		if(lockSetPrefs.getBoolean("LockPush",true))
		{
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); // 获取系统服务来初始化对象
			notification = new Notification.Builder(LockLeftShareActivity.this)
			.setSmallIcon(R.drawable.splash_logo)
			.setTicker(tips)
			.setDefaults(Notification.DEFAULT_SOUND)// 设置声音
			.setAutoCancel(id!=0?true:false)// 点击后是否自动清除
			.setContentTitle(title)
			.setContentText(content)
			.setWhen(System.currentTimeMillis())
			.setContentIntent(
					PendingIntent.getActivity(
							LockLeftShareActivity.this, 0, new Intent(LockLeftShareActivity.this,MainLockActivity.class),
							Intent.FLAG_ACTIVITY_NEW_TASK)).build();// 定义点击跳转页面
			notificationManager.notify(id, notification); // 参数1用于区分通知
		}
	}
	
	/**
	 * Back opens MainLockActivity in a new task and finishes this screen; the event is still
	 * passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle the back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,MainLockActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Performs the same return to MainLockActivity as the back key, for a click on a view.
	 */
	public void leftClick(View v) {
		Intent intent = new Intent(this,MainLockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		this.finish();
	}
}
