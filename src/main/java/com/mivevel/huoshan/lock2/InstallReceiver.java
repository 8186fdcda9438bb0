/*
 * Compares each newly installed package name with the one saved in the "AdInfo" preferences. On a
 * match it shows a toast naming the saved title. It then posts, on a background thread, a request
 * carrying the package name and ad ID together with the saved token and an MD5 of the device
 * identifiers. When the name equals this app's package instead, it empties the token saved in
 * "UserInfo".
 */
package com.mivevel.huoshan.lock2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.util.DeviceInfo;
import com.solsatia.util.Md5Util;

import org.json.JSONObject;

/**
 * Handles package-added broadcasts and this app's own update (MY_PACKAGE_REPLACED, as the system
 * sends no package-added broadcast to the package itself). It reports the install of the stored ad
 * package, or clears the saved token when this app's own package is installed.
 */
public class InstallReceiver extends BroadcastReceiver {
	private SharedPreferences userPrefs = null, adPrefs;
	private static final String PREFS_NAME_AD = "AdInfo";// 广告SP
	private DeviceInfo deviceInfo;
	private HttpRequester apiClient = new HttpPostClient();

	@Override
	public void onReceive(Context context, Intent intent) {
		adPrefs = context.getSharedPreferences(PREFS_NAME_AD,
				Context.MODE_PRIVATE);
		// Fields are rebuilt from the given context on every broadcast, so no state carries over
		// between calls.
		deviceInfo = new DeviceInfo(context);
		userPrefs = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
				|| intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			// MY_PACKAGE_REPLACED carries no data; it names this app's own package.
			String name = intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)
					? context.getPackageName() : intent.getDataString();
			// Package-added data looks like "package:com.example.app", and the text after the last
			// colon gives "com.example.app". A bare package name has no colon, so lastIndexOf
			// returns -1 and the whole name is kept.
			String packName = name.substring(name.lastIndexOf(":") + 1,
					name.length());
			if (packName.equals(adPrefs.getString("PackName", ""))) {
				Toast.makeText(
						context,
						"经安全检测《" + adPrefs.getString("Title", "")
								+ "》为官方版本，请放心使用。", Toast.LENGTH_LONG).show();
				String[] keys = { "PackName", "AdsId" };
				String[] vals = { packName,
						adPrefs.getString("AdsId", "") };
				// PARAM is passed as a nested JSON object holding the package name and ad ID.
				JSONObject params = JsonUtils.toJsonObject(keys, vals);

				String[] key = { "FUNC", "Token", "PARAM", "Verify" };

				String deviceId = deviceInfo.getDeviceId()
						+ deviceInfo.getImsi() + deviceInfo.getAndroidId();
				String deviceSign = Md5Util.md5(deviceId);
				final String request = JsonUtils.toLogJson(key, new Object[] {
						"201005", userPrefs.getString("Token",
								""), params, deviceSign });

				System.out.println("监听安装");
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The server reply is discarded. Only success or failure is signalled
							// to the handler, and it ignores both.
							apiClient.post("MSG", request);
							handler.sendEmptyMessage(258);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(257);
						}
					}
				});
				thread.start();
			} else if(packName.equals("com.mivevel.huoshan")){
				SharedPreferences.Editor editor = userPrefs.edit();
				editor.putString("Token", "");
				// commit writes synchronously, so the emptied token is on disk before the toast
				// appears.
				editor.commit();
				Toast.makeText(context, "安装新版本", Toast.LENGTH_LONG).show();
			}
		}
	}

	public Handler handler = new Handler() {};
}
