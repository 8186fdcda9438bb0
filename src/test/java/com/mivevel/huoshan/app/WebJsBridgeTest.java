/*
 * Exercises each method the main screen's page reaches on WebJsBridge, taken from
 * MainLockActivity's WebView where it is registered as "android". Calls that open screens are
 * checked by the intent they start, and calls that read the device are checked against shadowed
 * telephony, permission, package and build state. Calls that act on the page are checked by the
 * URL last loaded into it. Many bridge methods post their work, so next idles the main looper
 * before reading the started intent. The offer-wall test launches the app from its launcher
 * intent, so app-wide state is set up as it would be on a device.
 */
package com.mivevel.huoshan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.fingermobi.vj.activity.QdiActivity;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;
import com.mivevel.huoshan.download.DownApkActivity;
import com.mivevel.huoshan.lock.LockLeftDownActivity;
import com.mivevel.huoshan.lock2.AppState;
import com.mivevel.huoshan.login.MainLoginActivity;
import com.mivevel.huoshan.photo.PhotoCropActivity;
import com.mivevel.huoshan.photo.a.CropParams;
import com.sydedor.AdPublisher.AdOffersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The main screen's page calls its JavaScript API "android" (WebJsBridge). */
@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static WebView webView(Activity main) {
		return (WebView) main.findViewById(R.id.web_main);
	}

	/** The object the page reaches as "android". */
	private static WebJsBridge pageApi(Activity main) {
		// Returns the instance the shadow recorded in addJavascriptInterface, which is the same
		// object the page calls.
		return (WebJsBridge) shadowOf(webView(main)).getJavascriptInterface("android");
	}

	private Intent next() {
		// Runs posted tasks first. Without this, a start made from a posted runnable would not be
		// queued yet, and the read would give null.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void pageCallsOpenTheirScreens() throws Exception {
		MainLockActivity main = Robolectric.buildActivity(MainLockActivity.class).setup().get();
		WebJsBridge android = pageApi(main);

		android.goIntent("http://127.0.0.1/page");
		Intent web = next();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/page", web.getStringExtra("url"));

		android.goTask("http://127.0.0.1/task");
		Intent task = next();
		assertEquals(LockLeftDownActivity.class.getName(), task.getComponent().getClassName());
		assertEquals("http://127.0.0.1/task", task.getStringExtra("URL"));

		// goDownIntent takes a JSON string, stores its fields in "AdInfo" and starts
		// LockLeftDownActivity with Url under "URL".
		android.goDownIntent("{\"Url\":\"http://127.0.0.1/ad\",\"AdsId\":\"7\",\"PackName\":\"com.example.ad\","
				+ "\"Time\":\"30\",\"Price\":\"0.5\",\"Title\":\"广告\"}");
		Intent down = next();
		assertEquals(LockLeftDownActivity.class.getName(), down.getComponent().getClassName());
		assertEquals("http://127.0.0.1/ad", down.getStringExtra("URL"));
		SharedPreferences ad = app.getSharedPreferences("AdInfo", Context.MODE_PRIVATE);
		// The five values are joined with "|" so one assertion checks them all; Time is stored as
		// AdTime.
		assertEquals("7|30|com.example.ad|0.5|广告", ad.getString("AdsId", "") + "|" + ad.getString("AdTime", "") + "|"
				+ ad.getString("PackName", "") + "|" + ad.getString("Price", "") + "|" + ad.getString("Title", ""));

		android.goBrowse("{\"pageUrl\":\"http://127.0.0.1/b\"}");
		Intent browse = next();
		assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals("{\"pageUrl\":\"http://127.0.0.1/b\"}", browse.getStringExtra("data"));

		// no browser on the device: BrowseActivity takes the address; with one, the browser does
		android.openBrowser("http://127.0.0.1/open");
		Intent inApp = next();
		assertEquals(BrowseActivity.class.getName(), inApp.getComponent().getClassName());
		assertEquals(Uri.parse("http://127.0.0.1/open"), inApp.getData());
		WebView inAppPage = StartApp.start(inApp).findViewById(R.id.browse);
		assertEquals("http://127.0.0.1/open", shadowOf(inAppPage).getLastLoadedUrl());
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/open"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Main";
		// This registers a fake browser for exactly this ACTION_VIEW intent. From then on,
		// openBrowser starts an implicit view with no component.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
		android.openBrowser("http://127.0.0.1/open");
		Intent outside = next();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertNull(outside.getComponent());

		android.onVersion("{\"Url\":\"http://127.0.0.1/new.apk\"}");
		Intent update = next();
		assertEquals(DownApkActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("http://127.0.0.1/new.apk", update.getStringExtra("URL"));
		// A version update also leaves AppState's share flag switched off.
		assertFalse(AppState.getInstance().isShareEnabled());

		android.choosePic();
		Intent pick = next();
		assertEquals(PhotoCropActivity.class.getName(), pick.getComponent().getClassName());
		// The photo picker is opened with cropping disabled.
		assertFalse(((CropParams) pick.getSerializableExtra("KEY_PHOTO_PARAM")).cropEnabled);

		android.login();
		assertEquals(MainLoginActivity.class.getName(), next().getComponent().getClassName());

		// exitApp closes every screen the app holds: the main screen and the web page it opened
		Activity page = StartApp.start(web);
		pageApi(main).exitApp();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(page.isFinishing());
	}

	@Test
	public void pageCallsAnswerFromTheDevice() throws Exception {
		MainLockActivity main = Robolectric.buildActivity(MainLockActivity.class).setup().get();
		WebJsBridge android = pageApi(main);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(tm).setDeviceId("865123456789012");
		// While READ_PHONE_STATE is denied, getImei gives an empty string instead of the device
		// id.
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("", android.getImei());
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("865123456789012", android.getImei());

		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(android.isCanUseSim());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(android.isCanUseSim());

		// isEmulatorCheck answers with the strings "0" and "1", not booleans; an emulator-style
		// build fingerprint flips it to "1".
		assertEquals("0", android.isEmulatorCheck());
		ShadowBuild.setFingerprint("generic/sdk_phone_x86/generic_x86:9/PSR1/1:userdebug/test-keys");
		assertEquals("1", android.isEmulatorCheck());

		assertFalse(android.isWeixinAvilible());
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		// Installing the package by name is enough for isWeixinAvilible; the QQ and Weibo checks
		// stay false because those packages are absent.
		shadowOf(app.getPackageManager()).installPackage(weixin);
		assertTrue(android.isWeixinAvilible());
		assertFalse(android.isQQAvilible());
		assertFalse(android.isWeiboAvilible());

		android.copyText("邀请码 1234");
		// copyText posts both its clipboard write and its toast, so the looper is idled before
		// either is read.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());

		android.showNotification("{\"tickerText\":\"t\",\"contentTitle\":\"奖励到账\",\"contentText\":\"0.5元\"}");
		shadowOf(Looper.getMainLooper()).idle();
		// The notification is read under id 4; the JSON's contentTitle and contentText become its
		// title and text.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(4);
		assertEquals("奖励到账", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("0.5元", shown.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void openWeiboAndOpenQQStartTheirAppsOnlyWhenInstalled() {
		WebJsBridge android = pageApi(Robolectric.buildActivity(MainLockActivity.class).setup().get());
		// With activity checking on, a start that resolves to nothing would fail. A null from next
		// shows that neither call started anything while neither app is installed.
		shadowOf(app).checkActivities(true);
		android.openWeibo();
		android.openQQ();
		assertNull(next());

		// Checking is switched off because the installed QQ package declares no activity for the
		// shadow to resolve. The recorded intent still names HomeActivity as its component.
		shadowOf(app).checkActivities(false);
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(app.getPackageManager()).installPackage(qq);
		android.openQQ();
		assertEquals("com.tencent.mobileqq.activity.HomeActivity", next().getComponent().getClassName());
	}

	@Test
	public void pageCallsRunTheirJavaScript() throws Exception {
		MainLockActivity main = Robolectric.buildActivity(MainLockActivity.class).setup().get();
		WebJsBridge android = pageApi(main);

		android.onRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		// onRefresh calls the page's setRefresh function by loading a javascript: URL on the main
		// thread.
		assertEquals("javascript:setRefresh()", shadowOf(webView(main)).getLastLoadedUrl());

		// Loading about:blank first resets the last URL, so the final assertion shows that
		// goFinish itself ran setRefresh before finishing.
		webView(main).loadUrl("about:blank");
		android.goFinish();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertEquals("javascript:setRefresh()", shadowOf(webView(main)).getLastLoadedUrl());
	}

	@Test
	public void offerWallCallsReachTheirWalls() throws Exception {
		// the app starts as a user starts it, so AppState holds the ad connection
		SharedPreferences user = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		user.edit().putBoolean("init", true).commit();
		// Starts the launcher screen, takes the screen it opens next and builds that as the main
		// screen.
		Activity main = StartApp.start(StartApp.nextScreen(StartApp.start(StartApp.launcherIntent())));
		WebJsBridge android = pageApi(main);

		// the wall that needs the user's id opens only for a signed-in user (the stored Token)
		android.lmSdkInit();
		// No Token is stored yet, so lmSdkInit starts nothing.
		assertNull(next());
		user.edit().putString("Token", "0123456789abcdef").commit();
		// After the Token is stored, a new MainLockActivity is built, and lmSdkInit on its bridge
		// starts QdiActivity.
		pageApi(StartApp.start(new Intent(app, MainLockActivity.class))).lmSdkInit();
		assertEquals(QdiActivity.class.getName(), next().getComponent().getClassName());

		android.dtnSdkInit();
		// dtnSdkInit is called on the first screen's bridge and needs no Token.
		assertEquals(AdOffersActivity.class.getName(), next().getComponent().getClassName());
	}
}
