package com.mivevel.huoshan.lock2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.mivevel.huoshan.StartApp;
import com.mivevel.huoshan.http.HttpPostClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LockDownloadServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences jsonInfo = app.getSharedPreferences("JSON_INFO", Context.MODE_PRIVATE);
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		System.setProperty(HttpPostClient.API_URL_PROPERTY, server.url("/api.php"));
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(HttpPostClient.API_URL_PROPERTY);
	}

	/** The ad ids of the list stored under "jsoninfo_new" once it differs from before. */
	private String newAdIds(String before) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (jsonInfo.getString("jsoninfo_new", "").equals(before) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		JSONArray ads = new JSONObject(jsonInfo.getString("jsoninfo_new", "")).getJSONObject("Param")
				.getJSONArray("AdsList");
		String ids = "";
		for (int i = 0; i < ads.length(); i++) {
			ids += ads.getJSONObject(i).getString("AdsId");
		}
		return ids;
	}

	@Test
	public void startAndEachUnlockStoreTheAdListLeavingOutTheSavedAd() throws Exception {
		app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("Token", StartApp.registerAccount("865000000000009")).commit();
		Robolectric.buildService(LockDownloadService.class).create().startCommand(0, 1);
		assertEquals("12345", newAdIds(""));
		assertEquals(jsonInfo.getString("jsoninfo_new", ""), jsonInfo.getString("jsoninfo", ""));

		// after an unlock the ad saved in SaveAd5 is left out, and a stored "jsoninfo" stays
		app.getSharedPreferences("SaveAd5", Context.MODE_PRIVATE).edit().putString("adsid", "1")
				.putString("adstype", "1").commit();
		String before = jsonInfo.getString("jsoninfo_new", "");
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2345", newAdIds(before));
		assertEquals(before, jsonInfo.getString("jsoninfo", ""));
	}
}
