/*
 * Shows an ad download page from the lock screen in a ProgressWebView, keeps LockService bound
 * while open, and watches screen and SMS broadcasts. initViews loads the Intent's "URL", binds the
 * service and registers the receiver. The receiver unbinds on screen off, rebinds on unlock, and
 * clears the "short_message" key in "AdInfo" when an incoming SMS contains it. Leaving through
 * Back or the left button shows a toast chosen from "short_message", "OpenName" and the "Time"
 * flag. It relaunches MainLockActivity only when the "type" extra is "0", then finishes; onDestroy
 * unbinds and unregisters.
 */
package com.mivevel.huoshan.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.app.MainLockActivity;
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.diyview.ProgressWebView;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.service.LockService;
import com.mivevel.huoshan.util.DeviceInfo;

/**
 * 锁屏界面跳转的广告下载页面，监听屏幕状态与短信
 * 
 */

public class LockLeftDownActivity extends Activity {

	private ProgressWebView webView;
	private TextView titleText;
	/**
	 * Holds the Intent's "type" extra; only the value "0" sends the user back to MainLockActivity
	 * on leaving.
	 */
	private String pageType;

	private SharedPreferences userPrefs = null, adPrefs = null;
	private DeviceInfo deviceInfo;

	// 自定义服务器
	private HttpRequester apiClient = new HttpPostClient();

	/**
	 * Holds the result of the latest bindService call. Every unbindService is guarded by it and
	 * resets it to false.
	 */
	private boolean serviceBound = false;
	/**
	 * Replaced by a new ServiceLink on each rebind. Its callbacks do nothing, so the binding's
	 * only effect here is that BIND_AUTO_CREATE creates LockService and keeps it while bound.
	 */
	private ServiceLink serviceConnection;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public String getMessageName(Message message) {
			return super.getMessageName(message);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_left_down);
		initViews();
	}

	// 初始化
	@SuppressWarnings("deprecation")
	private void initViews() {
		pageType = getIntent().getStringExtra("type");
		titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(getResources().getString(R.string.start_reward));
		// WebView参数配置
		webView = (ProgressWebView) findViewById(R.id.web_lock_left_down);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// JavaScript is needed for DownloadJsBridge, which the page reaches as "android" and which
		// shares this activity's handler.
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置js接口
		webView.addJavascriptInterface(new DownloadJsBridge(
				LockLeftDownActivity.this, webView, handler), "android");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new LockWebClient());
		// Returning true consumes every long press, so the page gets no context menu or text
		// selection.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// 屏蔽长按事件
				return true;
			}
		});

		// 统计广告点击量

		new MobclickAgentJSInterface(
				LockLeftDownActivity.this, webView, new WebChromeClient());

		// 网络状态未知状态
		if (new DeviceInfo(this).getNetworkType() != "") {
			webView.loadUrl(getIntent().getStringExtra("URL"));
		} else {
			Toast.makeText(this, "请链接网络", Toast.LENGTH_LONG).show();
		}

		// 用户配置文件
		userPrefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		adPrefs = getSharedPreferences("AdInfo", Context.MODE_PRIVATE);

		// 绑定service
		Intent serviceIntent = new Intent(LockLeftDownActivity.this,
				LockService.class);
		serviceConnection = new ServiceLink();
		// bindService returns false when binding fails; serviceBound then stays false and
		// onDestroy skips the unbind.
		this.serviceBound = this.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		// 设备信息
		deviceInfo = new DeviceInfo(this);
		// 注册监听短信广播
		registerScreenReceiver();
	}

	// 暂停
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		webView.onPause();
		MobclickAgent.onPageEnd("LockLeftDownActivity");
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LockLeftDownActivity");
		MobclickAgent.onResume(this);

	}

	// 设置点击事件，自己的页面不跳出应用
	private class LockWebClient extends WebViewClient {

		// 重写shouldOverrideUrlLoading方法，使自己页面的链接不使用其他的浏览器打开，外部网页交给系统浏览器。
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 如果不需要其他对点击链接事件的处理返回true，否则返回false
			HttpPostClient.loadAppPage(view, url, getIntent().getStringExtra("URL"));
			// Link clicks go to loadAppPage with the Intent's URL as the base, and the WebView
			// does not load them itself.
			return true;
		}

		/**
		 * Replaces the failed page with the bundled error page.
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// 加载错误页面
			view.loadUrl("file:///android_asset/error.html");

			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	/**
	 * onRestart follows only a stop, so the page reloads when the user returns, not on first
	 * start.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		webView.reload();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	// 监听广播事件
	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Unbinds on screen off only if a binding is held.
			if (Intent.ACTION_SCREEN_OFF.equals(action) && serviceBound) {
				LockLeftDownActivity.this.unbindService(serviceConnection);
				serviceBound = false;
			}
			// Unlock binds again with a new ServiceLink and stores whether the bind succeeded.
			if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				// 用户解屏了

				Intent service = new Intent(LockLeftDownActivity.this,
						LockService.class);
				serviceConnection = new ServiceLink();

				serviceBound = bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
			}

			// 监听短信
			if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent
					.getAction())) {

				// A null extras bundle skips SMS handling. Each "pdus" entry is decoded into a
				// message and its body is checked on its own.
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Object messages[] = (Object[]) bundle.get("pdus");
					SmsMessage smsMessage[] = new SmsMessage[messages.length];

					for (int n = 0; n < messages.length; n++) {
						smsMessage[n] = SmsMessage
								.createFromPdu((byte[]) messages[n]);

						String message = smsMessage[n].getMessageBody();
						System.out.println("00000000000000" + message);

						// When a body contains the stored short_message text, the key is emptied.
						// leftClick and onKeyDown then stop showing the register-first toast.
						if (message.indexOf(adPrefs.getString("short_message", "")) >= 0) {

							System.out.println("0000000000000");
							adPrefs.edit()
									.putString(
											"short_message",
											""
											).commit();
						}

					}
				}
			}

		}
	};

	// 左上角点击事件，返回
	public void leftClick(View v) {
		// 弹出通知判断是注册还是任务
		String nextTask = adPrefs.getString("short_message", "");
		// The first toast needs both "short_message" and "OpenName" set. Clearing "OpenName" makes
		// it show only once. Otherwise, a stored "Time" of false shows the not-yet-rewarded toast
		// and resets the flag to true, whose default also means no toast.
		String adTime = adPrefs.getString("AdTime", "");
		if (!adTime.equals("")) {
			int adStatus = Integer.valueOf(adTime);
		}
		final String openName = adPrefs.getString("OpenName", "");
		String strTitle = adPrefs.getString("Title", "");
		if (!nextTask.equals("") && !openName.equals("")) {
			Toast.makeText(LockLeftDownActivity.this, "《"+strTitle+"》需先注册，注册后试用2分钟  即可获得奖励", Toast.LENGTH_LONG).show();
			adPrefs.edit().putString("OpenName", "").commit();
		} else if (!userPrefs.getBoolean("Time", true)) {
			Toast.makeText(LockLeftDownActivity.this, "真可惜,《"+strTitle+"》的奖励还未得到，请再多用会吧",
					Toast.LENGTH_LONG).show();
			userPrefs.edit().putBoolean("Time", true).commit();
		}
		// MainLockActivity is started only for type "0"; finish runs in every case.
		if (pageType.equals("0")) {
			Intent intent = new Intent(LockLeftDownActivity.this,
					MainLockActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
		finish();

	}

	@Override
	protected void onDestroy() {

		// Unbinding and unregistering happen before super.onDestroy, while the context is still
		// valid.
		if (serviceBound) {
			LockLeftDownActivity.this.unbindService(serviceConnection);
			serviceBound = false;
		}
		if (mScreenReceiver != null) {
			this.unregisterReceiver(mScreenReceiver);
		}

		super.onDestroy();
	}

	// 绑定service
	private class ServiceLink implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Non-Back keys keep their default handling. For Back, the navigation and toast rules
		// match leftClick, except that MainLockActivity is started before the toast check.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && pageType.equals("0")) {
			Intent intent = new Intent(LockLeftDownActivity.this,
					MainLockActivity.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
		String nextTask = adPrefs.getString("short_message", "");
		String adTime = adPrefs.getString("AdTime", "");
		if (!adTime.equals("")) {
			int adStatus = Integer.valueOf(adTime);
		}
		final String openName = adPrefs.getString("OpenName", "");
		String strTitle = adPrefs.getString("Title", "");
		if (!nextTask.equals("") && !openName.equals("")) {
			Toast.makeText(LockLeftDownActivity.this, "《"+strTitle+"》需先注册，注册后试用2分钟  即可获得奖励", Toast.LENGTH_LONG).show();
			adPrefs.edit().putString("OpenName", "").commit();
		} else if (!userPrefs.getBoolean("Time", true)) {
			Toast.makeText(LockLeftDownActivity.this, "真可惜,《"+strTitle+"》的奖励还未得到，请再多在用会吧",
					Toast.LENGTH_LONG).show();
			userPrefs.edit().putBoolean("Time", true).commit();
		}
		finish();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called at the end of initViews; the receiver stays registered until onDestroy.
	 */
	private void registerScreenReceiver() {
		// 实例化IntentFilter对象
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// Screen broadcasts reach only receivers registered in code, and the SMS action arrives
		// only if the app holds the receive-SMS permission.
		registerReceiver(mScreenReceiver, filter);
	}

}
