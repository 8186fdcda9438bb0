/*
 * Runs LockLeftDownActivity against a server stub with a registered account, a stored ad in
 * "AdInfo" and the ad's app set as the foreground process. Opening the page binds LockService,
 * which the test builds and binds by hand. With type "0", staying on the page lets the ad time in
 * "AdTime" run down to "0". The task is then paid once, with a notification and the price on the
 * server. Leaving early by the top-left button or the back key instead toasts that the reward was
 * not yet earned.
 */
package com.mivevel.huoshan.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;
import com.mivevel.huoshan.app.MainLockActivity;
import com.mivevel.huoshan.app.WebJsBridge;
import com.mivevel.huoshan.service.LockService;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockLeftDownActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences adInfo = app.getSharedPreferences("AdInfo", Context.MODE_PRIVATE);
	private final SharedPreferences userInfo = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	private String token;

	/**
	 * The rule's stub serves the ad page and answers the app's requests; the tests read the
	 * account's balance and records from it.
	 */
	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Before
	public void setUp() throws Exception {
		// Each test registers its own account, and its token is stored as the signed-in user's.
		token = StartApp.registerAccount("865000000000011");
		userInfo.edit().putString("Token", token).commit();
		// the ad on the lock screen's page, as LockActivity stores it before the left swipe
		adInfo.edit().putString("AdsId", "1").putString("AdTime", "2").putString("PackName", "com.example.adgame")
				.putString("Title", "试玩小游戏").putString("Price", "0.50").commit();
		// the ad's app is the foreground (top) process
		ActivityManager.RunningAppProcessInfo top = new ActivityManager.RunningAppProcessInfo("com.example.adgame", 4321,
				null);
		top.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		top.processState = 2;
		// Only the ad's package is reported as running, in the foreground, so the timer sees the
		// ad's app on top.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(top));
	}

	/** Opens the page from the lock screen and binds LockService as the system does for its bindService. */
	private ServiceController<LockService> openAndBind(ActivityController<LockLeftDownActivity> page) {
		page.setup();
		// Setting up the page must make exactly one bindService call.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		// Robolectric does not run the service for that bind, so it is created and bound here as
		// the system would.
		return Robolectric.buildService(LockService.class, new Intent(app, LockService.class)).create().bind();
	}

	@Test
	public void theAdsAppInTheForegroundForItsTimeIsPaidOnce() throws Exception {
		ActivityController<LockLeftDownActivity> page = Robolectric.buildActivity(LockLeftDownActivity.class,
				new Intent(app, LockLeftDownActivity.class).putExtra("URL", server.stub.url("/files/pages/ad.html?AdsId=1"))
						.putExtra("type", "0"));
		ServiceController<LockService> service = openAndBind(page);
		// a link to another site opens in the browser, away from the download bridge
		WebView web = page.get().findViewById(R.id.web_lock_left_down);
		// An outside link must leave the WebView and open as a started activity carrying that URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/");
		assertEquals("https://www.example.com/", shadowOf(page.get()).getNextStartedActivity().getDataString());

		// AdTime starts at "2" and the wait ends when it reaches "0", which marks the ad time as
		// completed.
		StartApp.until(() -> "0".equals(adInfo.getString("AdTime", "")));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("您的试玩小游戏任务完成",
				shadowOf(shadowOf(notifications).getNotification(2)).getContentTitle().toString());
		// The server now reports "LSP" equal to the ad's "0.50" price, showing the account was
		// paid for the task.
		assertEquals("0.50", StartApp.send("101004", token, new JSONObject(), "").getJSONObject("Param").getString("LSP"));

		page.destroy();
		// Destroying the page unbinds the one connection it made.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		service.unbind();
	}

	@Test
	public void backBeforeTheTimeIsReachedGivesTheNotYetEarnedToast() throws Exception {
		// Five time units leave room to press back before the time runs out.
		adInfo.edit().putString("AdTime", "5").commit();
		ActivityController<LockLeftDownActivity> page = Robolectric.buildActivity(LockLeftDownActivity.class,
				new Intent(app, LockLeftDownActivity.class).putExtra("URL", server.stub.url("/files/pages/ad.html?AdsId=1"))
						.putExtra("type", "0"));
		ServiceController<LockService> service = openAndBind(page);
		String notYet = "真可惜,《试玩小游戏》的奖励还未得到";

		// The wait lasts until "Time" reads false in UserInfo, so the timer is running when the
		// button is pressed.
		StartApp.until(() -> !userInfo.getBoolean("Time", true));
		// The top-left button leaves early: the toast names the ad, the lock screen's
		// MainLockActivity opens, and Time is set back to true.
		page.get().findViewById(R.id.linear_top_left_button).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(notYet));
		assertEquals(MainLockActivity.class.getName(),
				shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.get().isFinishing());
		assertTrue(userInfo.getBoolean("Time", false));

		// the same page opened from the main screen's task list: the back key toasts and goes back there
		MainLockActivity main = Robolectric.buildActivity(MainLockActivity.class).setup().get();
		((WebJsBridge) shadowOf((WebView) main.findViewById(R.id.web_main)).getJavascriptInterface("android"))
				.goTask(server.stub.url("/files/pages/ad.html?AdsId=1"));
		// goTask posts its start to the main thread, so the looper is idled before reading the
		// started activity.
		shadowOf(Looper.getMainLooper()).idle();
		Activity task = StartApp.start(shadowOf(main).getNextStartedActivity());
		StartApp.until(() -> !userInfo.getBoolean("Time", true));
		task.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(task.isFinishing()); // only the back key leaves
		// Toasts are reset so the next assert can only pass on a toast from the back key.
		ShadowToast.reset();
		task.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(notYet));
		// Opened from the task list, back starts nothing and just finishes, unlike the lock screen
		// path above.
		assertNull(shadowOf(task).getNextStartedActivity());
		assertTrue(task.isFinishing());

		page.destroy();
		service.unbind();
	}
}
