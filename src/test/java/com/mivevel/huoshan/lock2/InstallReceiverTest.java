/*
 * Checks the install receivers. When the stored ad's package is installed, the app shows a toast
 * and reports a "201005" record to the server with the ad's PackName and AdsId. When this app's
 * own package is added or replaced, the stored Token is set to "" and a new-version toast appears.
 * The PACKAGE_ADDED receiver is found from the manifest and called directly.
 */
package com.mivevel.huoshan.lock2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.mivevel.huoshan.StartApp;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences userInfo = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

	@Rule
	public final StartApp.Server server = new StartApp.Server();

	/**
	 * The system's PACKAGE_ADDED broadcast, handed to the receiver that the manifest names for it
	 * (Robolectric's sendBroadcast leaves out the data scheme of manifest receivers' filters).
	 */
	private void installed(String pkg) throws Exception {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		// The manifest must declare exactly one receiver for a package-added intent with this
		// data.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, added);
		// The receiver may post work to the main thread, so the looper is idled before asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theAdsPackageReports201005AndOurOwnPackageClearsTheToken() throws Exception {
		String token = StartApp.registerAccount("865000000000012");
		userInfo.edit().putString("Token", token).commit();
		app.getSharedPreferences("AdInfo", Context.MODE_PRIVATE).edit().putString("AdsId", "1")
				.putString("PackName", "com.example.adgame").putString("Title", "试玩小游戏").commit();

		installed("com.example.adgame");
		assertEquals("经安全检测《试玩小游戏》为官方版本，请放心使用。", ShadowToast.getTextOfLatestToast());
		// The report reaches the server asynchronously, so the test waits until a record appears
		// for this token.
		StartApp.until(() -> !server.stub.records(token).isEmpty());
		List<String> records = server.stub.records(token);
		assertEquals(1, records.size());
		// Each record is the code "201005", a space, then the JSON parameters.
		JSONObject param = new JSONObject(records.get(0).substring("201005 ".length()));
		assertEquals("com.example.adgame", param.getString("PackName"));
		assertEquals("1", param.getString("AdsId"));

		// Adding this app's own package empties the token rather than removing it, so the read
		// returns "" not null.
		installed("com.mivevel.huoshan");
		assertEquals("", userInfo.getString("Token", null));
		assertEquals("安装新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUpdateOfThisAppClearsTheToken() {
		userInfo.edit().putString("Token", "before-the-update").commit();
		// The replaced broadcast is sent to this package, and the registered receiver clears the
		// token the same way.
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", userInfo.getString("Token", null));
		assertEquals("安装新版本", ShadowToast.getTextOfLatestToast());
	}
}
