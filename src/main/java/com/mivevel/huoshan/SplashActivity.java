/*
 * Shows the launch screen, then opens either the first-run guide or the main lock screen. onCreate
 * registers the ad SDK connection and calls loadPreferences. That reads the saved token and
 * first-run flag, builds a device hash, and calls fetchAds. With a token, a background thread
 * posts the installed package list to the server, fills the three ad lists and saves up to six new
 * ad images to external storage; without one it only waits a second. Either way the thread ends by
 * messaging handler, which starts the next screen on the main thread.
 */
package com.mivevel.huoshan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.sydedor.AdPublisher.AppConnect;
import com.umeng.analytics.MobclickAgent;
import com.mivevel.huoshan.app.MainLockActivity;
import com.mivevel.huoshan.app.UserSession;
import com.mivevel.huoshan.lock2.AppState;
import com.mivevel.huoshan.navigation.Navigation;
import com.mivevel.huoshan.util.AppUtils;
import com.mivevel.huoshan.util.DeviceInfo;
import com.mivevel.huoshan.util.FileUtil;
import com.solsatia.util.Md5Util;
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	/**
	 * post is only called from fetchAds' worker thread, never on the main thread.
	 */
	private HttpRequester apiClient = new HttpPostClient();

	private String token;
	/**
	 * Read from the "init" flag; handler uses it to choose between the guide and the main screen.
	 */
	private boolean isInitialized;
	private DeviceInfo deviceInfo;
	/**
	 * MD5 of the device ID, IMSI and Android ID joined in that order; sent as Verify with the ad
	 * request.
	 */
	private String verifySign;
	private SharedPreferences saveAdPrefs;
	/**
	 * Written by the worker thread and read by parseAds on that same thread.
	 */
	private String response;

	private List<String> adIds = new ArrayList<String>(); // 广告ID
	private List<String> picUrls = new ArrayList<String>(); // 广告图片URL
	private List<String> lockPicNums = new ArrayList<String>(); // 广告图片界面编号

	/**
	 * Images decoded in this run, held only until downloadImages recycles them after saving.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// msg.what is ignored, so the success and failure messages lead to the same screen; finish
		// drops the splash from the back stack.
		@Override
		public void handleMessage(Message msg) {
			// 首次使用先进入导航页，导航页保存 "init" 后进入主界面
			Intent intent = new Intent(SplashActivity.this,
					isInitialized ? MainLockActivity.class : Navigation.class);
			startActivity(intent);
			SplashActivity.this.finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appstart);
		// 广告SDK连接，供网页任务（WebJsBridge.dtnSdkInit）打开推荐应用页面；应用ID与密钥取系统属性，没有默认值
		AppState.getInstance().setAppConnect(AppConnect.getInstance(this, System.getProperty("adpublisher.app.id"),
				System.getProperty("adpublisher.app.key"),
				Navigation.readChannelFromApk(this, "META-INF/qd_"), UserSession.getInstance().getUserId(), null));

		// Starts the whole chain: preferences, then the ad fetch, then navigation through handler.
		loadPreferences();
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

	private void loadPreferences() {
		SharedPreferences settings = getSharedPreferences("UserInfo",
				MODE_PRIVATE);
		// An empty token means no earlier login; fetchAds checks exactly this default.
		token = settings.getString("Token", "");
		isInitialized = settings.getBoolean("init", false);
		deviceInfo = new DeviceInfo(this);
		verifySign = Md5Util.md5(deviceInfo.getDeviceId()
				+ deviceInfo.getImsi() + deviceInfo.getAndroidId());
		saveAdPrefs = getSharedPreferences("SaveAd5",
				MODE_PRIVATE);
		fetchAds();
	}

	private void fetchAds() {
		if (!token.equals("")) { // 成功登录过
			// step 1: 获取app安装包名
			String packageNamesJson = JsonUtils
					.packageNamesToJson(AppUtils.getPackageNames(this));
			// step 2: 封装http请求中的键值对
			JSONArray adsList = new JSONArray();
			// PARAM holds a JSON object whose PackageName is itself a JSON string of the installed
			// package names.
			JSONObject param = JsonUtils.toJsonObjects(new String[] {
					"isBanner", "PackageName" },
					new Object[] { "0", packageNamesJson });
			final String params = JsonUtils.toLogJson(new String[] {
					"FUNC", "Token", "PARAM",
					"Verify" }, new Object[] {
					"201001", token, param, verifySign });
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Any exception from the request or from parsing still sends a message, so a
					// failed fetch does not leave the splash stuck.
					try {
						// 向服务器进行请求
						response = apiClient.post("MSG", params);
						parseAds();
						handler.sendEmptyMessage(0x102);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0x101);
					}
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// No network call without a token; the one-second pause keeps the splash
						// on screen before moving on.
						Thread.sleep(1000);
						handler.sendEmptyMessage(0x102);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 解析返回来的广告
	 * */
	private void parseAds() throws Exception {
		// 获取返回的参数
		JSONObject object = new JSONObject(JsonUtils.parseResponse(this,
				response));
		JSONArray advertisingList = object.getJSONArray("AdsList");
		// An empty list returns before downloadImages, so no images are fetched.
		if (advertisingList.toString().equals("[]")) { // 广告数组为空时
			return;
		} else {
			for (int i = 0; i < advertisingList.length(); i++) {
				// The three lists stay index-aligned: entry i of each comes from the same AdsList
				// element, and a missing key throws and ends parsing.
				JSONObject jsonobject = (JSONObject) advertisingList.opt(i);
				adIds.add(jsonobject.getString("AdsId"));
				picUrls.add(jsonobject.getString("PicUrl"));
				lockPicNums.add(jsonobject.getString("LockPicNum"));
			}
		}
		downloadImages();
	}

	// 已下载的广告图片数量，最多下载6张
	private int downloadCount = 0;

	public void downloadImages() {
		for (int i = 0; i < adIds.size(); i++) {
			String path = Environment.getExternalStorageDirectory()
					+ "/zylock/img/" + adIds.get(i)
					+ "/";
			// Checked before each ad. Images already on disk are not counted, so they never use up
			// the six slots.
			if (downloadCount >= 6) {
				break;
			}
			if (picUrls.get(i).equals("")) {
				continue;
			}
			// Example: AdsId "12" and LockPicNum "3" give zylock/img/12/12_3.zypng under external
			// storage.
			String fileName = adIds.get(i) + "_" + lockPicNums.get(i)
					+ ".zypng";
			File imgFolder = new File(Environment.getExternalStorageDirectory(),
					"zylock/img");
			// Skips any ad whose id or number would make the file resolve outside zylock/img, such
			// as an id containing "../".
			if (!isInsideFolder(imgFolder, new File(path + fileName))) {
				continue;
			}
			try {
				if (!FileUtil.fileExists(path + (fileName))) {  //判断文件是否存在
					// Counted before the fetch, so a failed download still uses one of the six
					// slots.
					downloadCount++;
					URL url = new URL(picUrls.get(i));
					BufferedInputStream bis = new BufferedInputStream(url
							.openConnection().getInputStream());
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(bis);
					} finally {
						bis.close();
					}
					// The bitmap is written to disk first and only then kept for recycling.
					FileUtil.saveBitmap(bitmap, fileName, path);
					bitmaps.add(bitmap);
				} else {
					continue;
				}
			} catch (Exception e) {

			}
		}
		// Every bitmap in the list has already been saved, so all of them are released here.
		if (bitmaps.size() == 0) {
			return;
		} else {
			recycleBitmaps(bitmaps);
		}
	}

	private static boolean isInsideFolder(File base, File target) {
		try {
			// The trailing separator stops a sibling such as zylock/imgX from matching the
			// zylock/img prefix; a resolution error counts as outside.
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void recycleBitmaps(List<Bitmap> recycleBitmaps) {
		try {
			for (int i = 0; i < recycleBitmaps.size(); i++) {
				// decodeStream returns null for data it cannot decode; those entries are skipped.
				if (recycleBitmaps.get(i) == null) {
					continue;
				}
				if (!recycleBitmaps.get(i).isRecycled()) {
					recycleBitmaps.get(i).recycle();
				}
			}
			System.gc();
		} catch (Exception e) {
		}
	}

}
