/*
 * Keeps the lock-screen ad list fresh in the background. It requests once on every start command
 * and again after each unlock, for as long as the service lives. requestAds builds a request from
 * the logged-in Token, the ad ids and types in SaveAd5, and an MD5 device signature, then posts it
 * on a new thread. A successful reply is stored in JSON_INFO for other screens to read.
 */
package com.mivevel.huoshan.lock2;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.util.DeviceInfo;

import com.solsatia.util.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 锁屏广告列表服务：启动时和每次解锁（USER_PRESENT）后向服务器请求广告（201001），
 * 返回 Code 为 200 时把整个返回存进 JSON_INFO "jsoninfo_new"，"jsoninfo" 为空时也存进 "jsoninfo"，供 LockActivity 读取。
 */
public class LockDownloadService extends Service {

	private HttpRequester requester = new HttpPostClient();

	private final BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestAds();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The unlock receiver is registered at runtime, so it only works while the service is
		// alive; onDestroy unregisters it.
		registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		requestAds();
		// START_STICKY asks the system to recreate the service after it is killed, and the restart
		// runs onStartCommand, so requestAds runs again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(userPresentReceiver);
		super.onDestroy();
	}

	/**
	 * 与 LockActivity.requestAds 相同的请求：ExAdsArr 为 SaveAd5 中记下的广告（"adsid"/"adstype"，";" 分隔）
	 */
	private void requestAds() {
		String token = getSharedPreferences("UserInfo", MODE_PRIVATE).getString("Token", "");
		// Without a Token nothing is requested and the stored lists stay as they are.
		if (token.equals("")) {
			return;
		}
		SharedPreferences adCachePrefs = getSharedPreferences("SaveAd5", MODE_PRIVATE);
		// Both lists are read by the same index, so the i-th id pairs with the i-th type. Empty
		// pieces are skipped; an empty stored string splits to a single "".
		String[] adIds = adCachePrefs.getString("adsid", "").split(";");
		String[] adTypes = adCachePrefs.getString("adstype", "").split(";");
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < adIds.length; i++) {
			if (!adIds[i].equals("")) {
				jsonArray.put(JsonUtils.toJsonObject(new String[] { "AdsId", "AdsType" },
						new String[] { adIds[i], adTypes[i] }));
			}
		}
		DeviceInfo deviceInfo = new DeviceInfo(this);
		// The signature is the MD5 of IMEI + IMSI + Android ID joined together; any value that is
		// unavailable is "" and simply drops out.
		String deviceSign = Md5Util.md5(deviceInfo.getDeviceId() + deviceInfo.getImsi() + deviceInfo.getAndroidId());
		JSONObject param = JsonUtils.toJsonObjects(new String[] { "isBanner", "ExAdsArr" },
				new Object[] { "0", jsonArray });
		final String request = JsonUtils.toLogJson(new String[] { "FUNC", "Token", "PARAM", "Verify" },
				new Object[] { "201001", token, param, deviceSign });
		final SharedPreferences jsonInfoPrefs = getSharedPreferences("JSON_INFO", MODE_PRIVATE);
		// The post runs off the main thread, where Android forbids network calls.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = requester.post("MSG", request);
					if (!new JSONObject(response).getString("Code").equals("200")) {
						return;
					}
					SharedPreferences.Editor editor = jsonInfoPrefs.edit();
					editor.putString("jsoninfo_new", response);
					// "jsoninfo" is written only while it is empty, so the first successful reply
					// seeds it and later replies update only "jsoninfo_new".
					if (jsonInfoPrefs.getString("jsoninfo", "").equals("")) {
						editor.putString("jsoninfo", response);
					}
					editor.commit();
				} catch (Exception e) {
					// A network error, a reply that is not JSON, or a reply without Code is only
					// logged, and the stored values stay unchanged.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
