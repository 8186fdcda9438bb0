/*
 * Test helpers for driving the app under Robolectric against a stub server, plus a start run of
 * its own. They build the launcher intent, start activities as the system would, and wait on the
 * main looper for the next screen or any condition. They also find and press buttons, simulate
 * drags, register accounts and send raw requests through HttpPostClient. The server reaches the
 * app only through system properties, so these must be set before the code that reads them runs.
 */
package com.mivevel.huoshan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mivevel.huoshan.http.HttpPostClient;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubserver.StubServer;

/**
 * The start command (README): starts the stub server, starts the app from SplashActivity as the
 * launcher does, follows a first run through the guide to the main screen and writes a PNG of
 * each screen it passes into target/screens. Not named *Test, so the suite does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * The path is relative to the working directory the run starts in.
	 */
	public static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws Exception {
		// Port 0 picks any free port, and url builds addresses on that port.
		StubServer server = StubServer.start(0);
		System.setProperty(HttpPostClient.API_URL_PROPERTY, server.url("/api.php"));
		System.setProperty("adpublisher.host", server.url(""));
		// The ad host and the wall host point at the same stub. Only the API property is cleared
		// in the finally block, so these two stay set for anything later in the same JVM.
		System.setProperty("solsatia.host", server.url(""));
		try {
			SCREENS.mkdirs();
			Activity splash = start(launcherIntent());
			screenshot(splash, "1-splash");
			Activity guide = start(nextScreen(splash));
			screenshot(guide, "2-guide");
			// Pressing the guide's first button is what makes it start the main screen.
			findButton(guide.getWindow().getDecorView()).performClick();
			Activity main = start(nextScreen(guide));
			screenshot(main, "3-main");
			System.out.println("Screens: " + SCREENS.getAbsolutePath());
		} finally {
			server.stop();
			System.clearProperty(HttpPostClient.API_URL_PROPERTY);
		}
	}

	/** The intent the launcher sends: MAIN / LAUNCHER, for the activity the manifest names. */
	public static Intent launcherIntent() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		// resolveActivity returns null when the manifest has no launcher activity for this
		// package, and then this line throws.
		return intent.setClassName(pkg, launcher.activityInfo.name);
	}

	/** Waits (10 s at most) for the screen that the activity starts, running the main looper meanwhile. */
	public static Intent nextScreen(Activity from) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		Intent next;
		// getNextStartedActivity takes the intent off the recorded queue, so each started screen
		// is returned once. Idling the main looper between polls runs work posted by the activity,
		// such as a delayed start.
		while ((next = shadowOf(from).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return next;
	}

	/** Starts the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start and resume, and makes the activity visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Registers a device with the stub server (101001) and gives its Token. */
	public static String registerAccount(String imei) throws Exception {
		// IMSI and password are fixed, and Verify carries the IMEI.
		JSONObject param = new JSONObject().put("IMEI", imei).put("IMSI", "460001234567890").put("AndroidId", "")
				.put("PassWord", "abc123").put("Referral", "").put("Register", "1");
		String msg = new JSONObject().put("FUNC", "101001").put("Token", "").put("PARAM", param)
				.put("Verify", imei).toString();
		// The token sits in the reply's Param object; a reply without it throws JSONException.
		return new JSONObject(new HttpPostClient().post("MSG", msg)).getJSONObject("Param").getString("Token");
	}

	/** The first button in the view tree. */
	public static View findButton(View view) {
		// The search is depth-first with children in order, so the first button in layout order
		// wins; it gives null when there is none.
		if (view instanceof android.widget.Button) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findButton(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		// Idling first lets pending layout finish. A root with zero width or height makes
		// createBitmap throw.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Gives this device an IMEI and the IMSI that registerAccount sends, through the telephony shadow. */
	public static void device(String imei) {
		ShadowTelephonyManager phone = shadowOf(
				RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class));
		// Uses the same IMSI that registerAccount sends, so the device and the request agree.
		phone.setDeviceId(imei);
		phone.setSubscriberId("460001234567890");
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms, idling the main looper each time so that posted callbacks can make
		// the condition true.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Sends one request (FUNC, Token, PARAM, Verify) to the app's server and gives the reply. */
	public static JSONObject send(String func, String token, JSONObject param, String verify) throws Exception {
		String msg = new JSONObject().put("FUNC", func).put("Token", token).put("PARAM", param).put("Verify", verify)
				.toString();
		return new JSONObject(new HttpPostClient().post("MSG", msg));
	}

	/** The stub server as the app's server during one test: {@code @Rule public StartApp.Server server = new StartApp.Server();} */
	public static class Server extends org.junit.rules.ExternalResource {
		public StubServer stub;

		@Override
		protected void before() throws Throwable {
			// The rule starts the stub before each test and stops it after, so tests never share a
			// server or its state.
			stub = StubServer.start(0);
			System.setProperty(HttpPostClient.API_URL_PROPERTY, stub.url("/api.php"));
		}

		@Override
		protected void after() {
			stub.stop();
			System.clearProperty(HttpPostClient.API_URL_PROPERTY);
		}
	}

	/** Waits (10 s at most) until the dialog shown last (a loading dialog) closes; gives the dialog shown last then. */
	public static android.app.Dialog afterLoading() throws InterruptedException {
		// The dialog is captured before waiting, so one must already have been shown; with none,
		// the wait fails on null.
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		until(() -> !loading.isShowing());
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** Drags a ToggleSwitchView's thumb to its right end (on) or left end (off) and lets go. */
	public static void toggle(View view, boolean on) {
		long now = android.os.SystemClock.uptimeMillis();
		// Sends down at one end and up at the other, with the same timestamp, no move events and y
		// at 0. For on, down is at x 0 and up is at the view's width.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN,
				on ? 0 : view.getWidth(), 0, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP,
				on ? view.getWidth() : 0, 0, 0));
	}
}
