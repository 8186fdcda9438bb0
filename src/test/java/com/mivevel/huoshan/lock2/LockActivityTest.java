/*
 * Drives the lock screen under Robolectric against the per-test server: setUp signs in, fetches
 * the ad list and starts LockService, and each test then turns the screen off to get a
 * LockActivity. The helpers page, swipe, read notifications and poll the server's totals, and they
 * share the open controller and the token. screenOff must come before any helper that takes a
 * LockActivity, since it opens the screen and waits until all of its pages are built. Each
 * assertion checks either the stored preferences, the started Intent, a notification text or the
 * server's running totals.
 */
package com.mivevel.huoshan.lock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;
import com.mivevel.huoshan.app.WebJsBridge;
import com.mivevel.huoshan.date.DateUtil;
import com.mivevel.huoshan.diyview.LockSlideView;
import com.mivevel.huoshan.lock.LockBrowseActivity;
import com.mivevel.huoshan.lock.LockLeftDownActivity;
import com.mivevel.huoshan.lock.LockLeftShareActivity;
import com.mivevel.huoshan.service.LockService;
import com.mivevel.huoshan.util.DeviceInfo;
import com.solsatia.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

	/**
	 * All preferences and notifications are read through the Robolectric application, so they are
	 * the same store the activity and services under test write to.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the currently selected ad: the tests read "AdsId" and "Price" here, and both are
	 * emptied once an ad has been paid.
	 */
	private final SharedPreferences adInfo = app.getSharedPreferences("AdInfo", Context.MODE_PRIVATE);
	/**
	 * "jsoninfo" is the ad list the lock screen builds its pages from, and "jsoninfo_new" is a
	 * newer list waiting to replace it.
	 */
	private final SharedPreferences jsonInfo = app.getSharedPreferences("JSON_INFO", Context.MODE_PRIVATE);
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
	/**
	 * Set in setUp and sent with every server request, so the totals and records a test reads
	 * belong to this account only.
	 */
	private String token;
	/**
	 * Holds the lock screen now open, or null: screenOff closes the previous one before opening
	 * another, and tearDown closes the last.
	 */
	private ActivityController<LockActivity> controller;

	/**
	 * Each test gets its own server through the rule, and server.stub supplies the ad page URLs
	 * and the per-token request records.
	 */
	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Before
	public void setUp() throws Exception {
		// The returned Token is put into UserInfo before any service starts, because the services
		// send it with their requests.
		token = StartApp.registerAccount("865000000000021");
		app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("Token", token).commit();
		// The download service runs first and setUp blocks until it has stored a non-empty
		// "jsoninfo". LockService is started only after that, with the list already in place.
		Robolectric.buildService(LockDownloadService.class).create().startCommand(0, 1);
		StartApp.until(() -> !jsonInfo.getString("jsoninfo", "").isEmpty());
		Robolectric.buildService(LockService.class).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		// Closing the screen through pause, stop and destroy keeps an activity from running on
		// into the next test.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Turns the screen off and starts the lock screen that LockService opens, once its image thread is
	 * done: it builds the pages twice (at the second ad and when all images are in).
	 */
	private LockActivity screenOff() throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// LockService reacts to the broadcast by starting LockActivity. Idling the main looper
		// delivers it, and the started Intent is then used to build the activity.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		controller = Robolectric.buildActivity(LockActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		LockActivity lock = controller.get();
		ViewGroup pager = lock.findViewById(R.id.definedview);
		List<?> built = ReflectionHelpers.getField(lock, "imageViews");
		// With five ads the pager has 5 children and imageViews has 10 entries once both builds
		// are done. Returning earlier would let a test touch pages that are still being replaced.
		StartApp.until(() -> pager.getChildCount() > 0 && built.size() == 2 * pager.getChildCount());
		return lock;
	}

	/** Drags the ad pages up by most of a page, slowly. */
	private static void pageDown(LockActivity lock, int times) {
		// Each pass presses at 90% of the pager's height and lifts at 10%. For a height of 1000
		// that is 900 to 100, an 800-pixel drag spread over 4 seconds of event time.
		View pager = lock.findViewById(R.id.definedview);
		for (int i = 0; i < times; i++) {
			long t = SystemClock.uptimeMillis();
			float h = pager.getHeight();
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h * 0.9f, 0));
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 100, h * 0.1f, 0));
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 100, h * 0.1f, 0));
		}
		// Idling once after all the drags runs the page-change work the touch events posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LockSlideView slider(LockActivity lock) {
		ViewGroup root = lock.findViewById(R.id.root);
		// The slider is taken to be the last child of the root view.
		return (LockSlideView) root.getChildAt(root.getChildCount() - 1);
	}

	/** Drags the slider's thumb from the middle to the right (unlock) or left (open the ad) icon. */
	private static void swipe(LockActivity lock, boolean right) {
		LockSlideView slide = slider(lock);
		// The slider is drawn onto an offscreen ARGB_8888 bitmap of its own size before the first
		// event and after each one.
		Canvas canvas = new Canvas(Bitmap.createBitmap(slide.getWidth(), slide.getHeight(), Bitmap.Config.ARGB_8888));
		slide.draw(canvas);
		// The touch row is at a twelfth of the height plus 32. For a height of 240 that gives y =
		// 52.
		float y = slide.getHeight() / 12f + 32;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// DOWN is at the horizontal middle. MOVE and UP both go to the right edge (width) for an
		// unlock, or to 0 for a left swipe.
		float[] xs = { slide.getWidth() / 2f, right ? slide.getWidth() : 0, right ? slide.getWidth() : 0 };
		for (int i = 0; i < 3; i++) {
			long now = SystemClock.uptimeMillis();
			slide.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], xs[i], y, 0));
			slide.draw(canvas);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** On a new lock screen, pages down to the page, swipes left and gives the screen that opens. */
	private Intent leftSwipeOnPage(int page) throws Exception {
		LockActivity lock = screenOff();
		// Page 0 is the first ad, so paging down n times lands on ad n + 1 of the list.
		pageDown(lock, page);
		swipe(lock, false);
		return StartApp.nextScreen(lock);
	}

	private static boolean shown(LockActivity lock, int id) {
		// Only VISIBLE counts: INVISIBLE and GONE both read as not shown.
		return lock.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String notified(int id) {
		Notification n = shadowOf(notifications).getNotification(id);
		// A missing notification gives null. A notification that has no EXTRA_TEXT gives the
		// string "null", through String.valueOf.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Waits (10 s at most) for the stub server's total (101004) to reach the amount. */
	private void assertProfit(String name, String amount) throws Exception {
		// Polls request 101004 every 20 ms until the named field equals the amount or 10 seconds
		// pass. The final assertEquals then reports the last value read.
		long end = System.currentTimeMillis() + 10000;
		String now;
		while (!(now = StartApp.send("101004", token, new JSONObject(), "").getJSONObject("Param").getString(name))
				.equals(amount) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(amount, now);
	}

	private String adUrl(int id) {
		// adUrl(3) is the stub's URL for "/files/pages/ad.html?AdsId=3", which is the form the
		// screens are expected to open.
		return server.stub.url("/files/pages/ad.html?AdsId=" + id);
	}

	@Test
	public void screenOffShowsTheDateClockAndOnePagePerAdImage() throws Exception {
		LockActivity lock = screenOff();
		// The date and weekday must match DateUtil's values at the moment of the check, and the
		// clock only has to read as two digits, a colon and two digits.
		assertEquals(DateUtil.getDate(), ((TextView) lock.findViewById(R.id.lock_date)).getText().toString());
		assertEquals(DateUtil.getWeekday(), ((TextView) lock.findViewById(R.id.lock_week)).getText().toString());
		assertTrue(((TextView) lock.findViewById(R.id.lock_time)).getText().toString().matches("\\d\\d:\\d\\d"));

		ViewGroup pager = lock.findViewById(R.id.definedview);
		// One page per ad: ads 1 to 5 each have an image saved at zylock/img/<id>/<id>_1.zypng,
		// and each page's first child must show a drawable.
		assertEquals(5, pager.getChildCount());
		for (int id = 1; id <= 5; id++) {
			File image = new File(Environment.getExternalStorageDirectory(), "zylock/img/" + id + "/" + id + "_1.zypng");
			assertTrue(image.getPath(), image.length() > 0);
			assertNotNull(((ImageView) ((ViewGroup) pager.getChildAt(id - 1)).getChildAt(0)).getDrawable());
		}
		// The first page selects ad 1. Only the down arrow shows, as there is nothing above the
		// first page.
		assertEquals("1", adInfo.getString("AdsId", ""));
		assertTrue(shown(lock, R.id.text_updata_arrows_down));
		assertFalse(shown(lock, R.id.text_updata_arrows_up));

		// LockSet off: no lock screen
		app.getSharedPreferences("Lock_Set", Context.MODE_PRIVATE).edit().putBoolean("LockSet", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anAdWithoutAPictureLeavesTheDefaultImageUsableAfterTheScreenCloses() throws Exception {
		// Only the first ad's PicUrl is emptied, which leaves that one page without an image of
		// its own.
		jsonInfo.edit().putString("jsoninfo", jsonInfo.getString("jsoninfo", "")
				.replaceFirst("\"PicUrl\":\"[^\"]*\"", "\"PicUrl\":\"\"")).commit();
		// The default drawable is fetched before the screen is built, so the test holds the same
		// bitmap the page would show. It must not be recycled when the activity is destroyed.
		BitmapDrawable shown = (BitmapDrawable) app.getDrawable(R.drawable.default_lock);
		screenOff();
		controller.pause().stop().destroy();
		controller = null;
		assertFalse(shown.getBitmap().isRecycled());
	}

	@Test
	public void pagingDownSelectsTheAdAndPaysTheFirstSwipeOnce() throws Exception {
		LockActivity lock = screenOff();
		// One drag moves to ad 2. The slider then carries that ad's price and type, and both
		// arrows show because the page has neighbours on both sides.
		pageDown(lock, 1);
		assertEquals("2", adInfo.getString("AdsId", ""));
		assertEquals("0.30", ReflectionHelpers.getField(slider(lock), "price"));
		assertEquals("2", ReflectionHelpers.getField(slider(lock), "adsType"));
		assertTrue(shown(lock, R.id.text_updata_arrows_up) && shown(lock, R.id.text_updata_arrows_down));
		// Notification 3 reports the first-swipe bonus, and the server's SP total rises by 0.10.
		assertEquals("首次划屏获得0.10元", notified(3));
		assertProfit("SP", "0.10");

		notifications.cancelAll();
		// Three more drags take the pager from ad 2 to ad 5, the last page. The down arrow hides
		// there, and no second bonus is notified or paid, so SP stays 0.10.
		pageDown(lock, 3);
		assertEquals("5", adInfo.getString("AdsId", ""));
		assertTrue(shown(lock, R.id.text_updata_arrows_up));
		assertFalse(shown(lock, R.id.text_updata_arrows_down));
		assertNull(notified(3));
		assertProfit("SP", "0.10");
	}

	@Test
	public void rightSwipeReportsTheUnlockRewardPromotesTheNewListAndCloses() throws Exception {
		// an unlock in between stores a newer list (without ad 1) in "jsoninfo_new"
		app.getSharedPreferences("SaveAd5", Context.MODE_PRIVATE).edit().putString("adsid", "1")
				.putString("adstype", "1").commit();
		// USER_PRESENT together with SaveAd5 naming ad 1 makes a newer list be fetched. The
		// condition passed to StartApp.until is that the list has been stored under "jsoninfo_new"
		// and differs from the current one.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		StartApp.until(() -> !jsonInfo.getString("jsoninfo_new", "").equals(jsonInfo.getString("jsoninfo", "")));
		assertFalse(jsonInfo.getString("jsoninfo_new", "").contains("\"AdsId\":\"1\""));
		assertTrue(jsonInfo.getString("jsoninfo", "").contains("\"AdsId\":\"1\""));
		// With LockPush off, an unlock must pay without posting any notification.
		app.getSharedPreferences("Lock_Set", Context.MODE_PRIVATE).edit().putBoolean("LockPush", false).commit();
		LockActivity lock = screenOff();
		swipe(lock, true);
		// A right swipe closes the screen and copies "jsoninfo_new" over "jsoninfo", so the next
		// lock screen uses the newer list.
		assertTrue(lock.isFinishing());
		assertEquals(jsonInfo.getString("jsoninfo_new", ""), jsonInfo.getString("jsoninfo", ""));
		assertEquals(List.of(), shadowOf(notifications).getAllNotifications());
		assertProfit("RSP", "0.01");

		app.getSharedPreferences("Lock_Set", Context.MODE_PRIVATE).edit().putBoolean("LockPush", true).commit();
		// With LockPush back on, the same unlock posts notification 1, and RSP goes from 0.01 to
		// 0.02.
		swipe(screenOff(), true);
		assertEquals("您已获得解锁0.01元", notified(1));
		assertProfit("RSP", "0.02");

		// a reward of "0" is neither reported nor notified
		notifications.cancelAll();
		// Every "0.01" value in the list becomes "0". The next unlock then neither notifies nor
		// raises RSP, which stays 0.02.
		jsonInfo.edit().putString("jsoninfo", jsonInfo.getString("jsoninfo", "").replace("\"0.01\"", "\"0\"")).commit();
		swipe(screenOff(), true);
		assertNull(notified(1));
		assertProfit("RSP", "0.02");

		// a refused request (411: a Token the server does not know) leaves the lists, so the next lock screen has its pages
		app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("Token", "unknown").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		// Blocks until no thread has a stack frame in LockDownloadService or its nested classes,
		// so the refused request has fully finished before the next screen opens.
		StartApp.until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(LockDownloadService.class.getName())));
		swipe(screenOff(), true);
		// screenOff returns only once the pager has pages, so reaching the end shows the lists
		// survived the refused request.
		screenOff(); // waits for the pages
	}

	@Test
	public void leftSwipeOnAnAdOfNoKnownTypeKeepsTheScreenAndItsImages() throws Exception {
		// Only the first AdsType "1" becomes "6", so ad 1 on page 0 gets a type that no branch
		// handles.
		jsonInfo.edit().putString("jsoninfo", jsonInfo.getString("jsoninfo", "")
				.replaceFirst("\"AdsType\":\"1\"", "\"AdsType\":\"6\"")).commit();
		LockActivity lock = screenOff();
		swipe(lock, false);
		assertFalse(lock.isFinishing());
		ViewGroup page = (ViewGroup) ((ViewGroup) lock.findViewById(R.id.definedview)).getChildAt(0);
		// The first page's bitmap must still be usable after the swipe, because the screen stays
		// open with that page on it.
		assertFalse(((BitmapDrawable) ((ImageView) page.getChildAt(0)).getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void leftSwipeOnADownloadOrSignAdOpensItsPageWithTokenAndVerify() throws Exception {
		DeviceInfo device = new DeviceInfo(app);
		// Verify is the MD5 of the device id, the IMSI and the Android id joined in that order,
		// with no separator.
		String verify = Md5Util.md5(device.getDeviceId() + device.getImsi() + device.getAndroidId());
		Intent down = leftSwipeOnPage(0);
		assertEquals(LockLeftDownActivity.class.getName(), down.getComponent().getClassName());
		// The download or sign page gets the ad's URL followed by "&Token=" and "&Verify=", and
		// the lock screen closes behind it.
		assertEquals(adUrl(1) + "&Token=" + token + "&Verify=" + verify, down.getStringExtra("URL"));
		assertTrue(controller.get().isFinishing());

		// Page 3 is ad 4. This second call closes the first screen inside screenOff before opening
		// a new one.
		down = leftSwipeOnPage(3);
		assertEquals(LockLeftDownActivity.class.getName(), down.getComponent().getClassName());
		assertEquals(adUrl(4) + "&Token=" + token + "&Verify=" + verify, down.getStringExtra("URL"));
	}

	@Test
	public void leftSwipeOnAWechatAdSharesItAndPaysOnTheResult() throws Exception {
		// Page 1 is ad 2. The started Intent is a chooser whose EXTRA_INTENT is the actual send
		// Intent.
		Intent chooser = leftSwipeOnPage(1);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("分享好物 " + adUrl(2), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("您微信分享已获得0.30元", notified(1));
		// "AdsId" is emptied after the share is paid, so the same ad is not paid twice.
		assertEquals("", adInfo.getString("AdsId", ""));
		assertTrue(controller.get().isFinishing());
		// the ad's price and the first WeChat share's bonus, besides the first-swipe bonus (SP)
		assertProfit("LSP", "0.60");
	}

	@Test
	public void leftSwipeOnAShareAdOpensTheSharePageWhoseButtonsShareAndCallBack() throws Exception {
		Intent next = leftSwipeOnPage(2);
		// Page 2 is ad 3. The share page receives the ad URL and MainSharePrice as extras, and
		// then loads that URL in its WebView.
		assertEquals(adUrl(3), next.getStringExtra("URL"));
		assertEquals("0.20", next.getStringExtra("MainSharePrice"));
		LockLeftShareActivity page = (LockLeftShareActivity) StartApp.start(next);
		WebView web = page.findViewById(R.id.web_lock_left_share);
		assertEquals(adUrl(3), shadowOf(web).getLastLoadedUrl());
		// a link to another site opens in the browser, away from the bridge
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/");
		// The override hands the link to an activity whose data is the link itself.
		assertEquals("https://www.example.com/", shadowOf(page).getNextStartedActivity().getDataString());

		// The bridge is registered under the name "android", and each of its go* calls takes the
		// same JSON share description.
		WebJsBridge bridge = (WebJsBridge) shadowOf(web).getJavascriptInterface("android");
		String info = new JSONObject().put("id", "7").put("code", "").put("logo", "").put("url", adUrl(3))
				.put("title", "分享领钱").put("content", "分享").toString();
		bridge.goWeixin(info);
		bridge.goQQ(info);
		bridge.goQZONE(info);
		bridge.goWeixin_circle(info);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> platforms = new ArrayList<String>();
		Intent chooser;
		// Inserting each chooser at the front turns the newest-first order of
		// getNextStartedActivity back into the order of the calls.
		while ((chooser = shadowOf(page).getNextStartedActivity()) != null) {
			platforms.add(0, chooser.getStringExtra(Intent.EXTRA_TITLE));
		}
		assertEquals(List.of("WEIXIN", "QQ", "QZONE", "WEIXIN_CIRCLE"), platforms);
		// After the shares, the page is called back through ajaxShare with an argument that starts
		// with the id "7" from the share description.
		assertEquals("javascript:ajaxShare('7_200')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void leftSwipeOnABrowseAdOpensThePageWhichPaysOnLoadAndSharesFromItsBoard() throws Exception {
		// Page 4 is ad 5. Opening a browse ad posts notification 3 for the first-browse bonus.
		Intent next = leftSwipeOnPage(4);
		assertEquals("首次浏览网页获得0.05元", notified(3));
		assertEquals(LockBrowseActivity.class.getName(), next.getComponent().getClassName());
		LockBrowseActivity page = (LockBrowseActivity) StartApp.start(next);
		WebView web = page.findViewById(R.id.web_lock_left_browse);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/");
		assertEquals("https://www.example.com/", shadowOf(page).getNextStartedActivity().getDataString());

		// The payment happens when the page finishes loading: notification 1 is posted, the stored
		// Price is emptied, and request 201007 is recorded for ad 5.
		shadowOf(web).getWebViewClient().onPageFinished(web, adUrl(5));
		assertEquals("您浏览网页已获得0.05元", notified(1));
		assertEquals("", adInfo.getString("Price", ""));
		// the ad's price and the first browse's bonus
		assertProfit("LSP", "0.10");
		StartApp.until(() -> server.stub.records(token).contains("201007 {\"AdsId\":\"5\"}"));
		// a reload notifies and pays no more, as AdInfo is cleared
		notifications.cancelAll();
		// Because "Price" is already empty, a second load posts no notification and LSP stays
		// 0.10. The condition given to StartApp.until is that the token has exactly two records.
		shadowOf(web).getWebViewClient().onPageFinished(web, adUrl(5));
		assertNull(notified(1));
		StartApp.until(() -> server.stub.records(token).size() == 2);
		assertProfit("LSP", "0.10");

		// The top-right button opens a share board in a PopupWindow. Its WeChat row records
		// request 201008 for ad 5 with ShareType "1".
		page.findViewById(R.id.linear_top_right_button).performClick();
		PopupWindow board = shadowOf(app).getLatestPopupWindow();
		board.getContentView().findViewById(R.id.linear_wechat).performClick();
		StartApp.until(() -> server.stub.records(token).contains("201008 {\"AdsId\":\"5\",\"ShareType\":\"1\"}"));
	}
}
