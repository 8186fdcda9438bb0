/*
 * Tests DownloadJsBridge, the object that LockLeftDownActivity exposes to its page's script as
 * "android". Two shadows support it. One makes public-dir destinations fall under external
 * storage. The other keeps the last Cursor that DownloadManager queries return. downloadApp must
 * ask before enqueuing off Wi-Fi, unless the "Wifi" setting is off. A finished apk must open the
 * installer, also when called from a looper-less thread. Repeated downloads must keep one
 * completion receiver and one content observer, and cursors must be closed. The check methods
 * answer from files under zylock/app and from installed packages.
 */
package com.mivevel.huoshan.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;
import com.mivevel.huoshan.lockset.LockSetActivity;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DownloadJsBridgeTest.LegacyStorageRequest.class, DownloadJsBridgeTest.Queries.class})
public class DownloadJsBridgeTest {

	/**
	 * Robolectric's Request takes only the standard public folders from API 29 on, as the download
	 * provider does under scoped storage, and puts them apart from getExternalStorageDirectory. The app
	 * targets API 25, so it keeps legacy storage, where the framework makes any folder (zylock/app)
	 * under the external storage directory.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * Creates the dirType folder under external storage, then sets the destination from that
		 * folder and subPath.
		 */
		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			// Returns the real Request being shadowed, so the app's chained builder calls keep
			// acting on the same object.
			return ReflectionHelpers.getField(this, "realObject");
		}
	}

	/** Keeps the last cursor the download manager gave out. */
	@Implements(DownloadManager.class)
	public static class Queries extends ShadowDownloadManager {
		/**
		 * Static so the test can read the cursor after the app's own code has made the query.
		 */
		static Cursor last;

		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			// Records each cursor before returning it, so after a change notification last is the
			// one the observer just used.
			return last = super.query(query);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

	/** The "android" object that the ad page's script calls. */
	private DownloadJsBridge openPage() {
		// type "1" is the launch that this bridge test uses; the URL is never loaded by these
		// tests.
		LockLeftDownActivity page = Robolectric.buildActivity(LockLeftDownActivity.class,
				new Intent(app, LockLeftDownActivity.class).putExtra("URL", "http://127.0.0.1/ad.html").putExtra("type", "1"))
				.setup().get();
		// Fetches the object registered under "android" on the activity's WebView, the one the
		// page's script would call.
		return (DownloadJsBridge) shadowOf((WebView) page.findViewById(R.id.web_lock_left_down)).getJavascriptInterface("android");
	}

	@Test
	public void downloadAppEnqueuesTheApkIntoZylockAppAskingFirstOffWifi() {
		// A connected mobile network is the active one, so the bridge sees no Wi-Fi.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		openPage().downloadApp("http://127.0.0.1/game.apk", "试玩小游戏", "game");
		// Nothing is enqueued before the user answers the dialog.
		assertEquals(0, shadowOf(downloads).getRequestCount());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("不在wifi环境下，是否继续下载", ((TextView) ask.findViewById(R.id.text_dislog_comment)).getText());
		// Pressing OK in the dialog is what enqueues the download.
		ask.findViewById(R.id.button_ok).performClick();

		assertEquals(1, shadowOf(downloads).getRequestCount());
		DownloadManager.Request request = shadowOf(downloads)
				.getRequest(PreferenceManager.getDefaultSharedPreferences(app).getLong("downloadId", -1));
		assertEquals("http://127.0.0.1/game.apk", shadowOf(request).getUri().toString());
		// Both sides are compared as URI paths, so the same file matches whatever form the
		// destination Uri takes.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "zylock/app/game.apk").toURI().getPath(),
				shadowOf(request).getDestination().getPath());
		assertEquals("试玩小游戏", shadowOf(request).getTitle());

		// with the Wi-Fi switch off in the lock settings it enqueues at once
		LockSetActivity set = Robolectric.buildActivity(LockSetActivity.class).setup().get();
		// Turning the Wi-Fi switch off in LockSetActivity makes downloadApp enqueue without a
		// dialog, so the count goes straight to 2.
		StartApp.toggle(set.findViewById(R.id.slidview_open_wifi), false);
		openPage().downloadApp("http://127.0.0.1/third.apk", "第三个", "third");
		assertEquals(2, shadowOf(downloads).getRequestCount());
	}

	/** A call from the page arrives on the bridge's own thread, which has no looper. */
	private static void fromBridgeThread(Runnable call) throws InterruptedException {
		// The call runs on a plain thread with no looper and is joined, then the main looper is
		// idled so any UI work it posted runs.
		Thread bridge = new Thread(call);
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pageCallsOnTheBridgeThreadAskAndInstall() throws Exception {
		DownloadJsBridge bridge = openPage();
		// Even from the bridge thread, the off-Wi-Fi question must appear as a dialog.
		fromBridgeThread(() -> bridge.downloadApp("http://127.0.0.1/game.apk", "试玩小游戏", "game"));
		assertEquals("不在wifi环境下，是否继续下载",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dislog_comment)).getText());

		File apk = new File(Environment.getExternalStorageDirectory(), "zylock/app/game.apk");
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		// With the apk on disk and "Wifi" false, the same call must start the installer instead of
		// downloading or asking.
		app.getSharedPreferences("Lock_Set", Context.MODE_PRIVATE).edit().putBoolean("Wifi", false).commit();
		fromBridgeThread(() -> bridge.downloadApp("http://127.0.0.1/game.apk", "试玩小游戏", "game"));
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
	}

	@Test
	public void aSecondDownloadKeepsOneListenerAndEachQueryIsClosed() {
		// "Wifi" false makes both calls enqueue at once.
		app.getSharedPreferences("Lock_Set", Context.MODE_PRIVATE).edit().putBoolean("Wifi", false).commit();
		DownloadJsBridge bridge = openPage();
		bridge.downloadApp("http://127.0.0.1/game.apk", "试玩小游戏", "game");
		bridge.downloadApp("http://127.0.0.1/other.apk", "另一个", "other");
		Uri downloadsUri = Uri.parse("content://downloads/my_downloads");
		// After two downloads there is still one completion receiver and one observer, so each
		// download does not register another.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(downloadsUri).size());

		// the user cancels the download: the observer hears the change and finds no row
		downloads.remove(PreferenceManager.getDefaultSharedPreferences(app).getLong("downloadId", -1));
		app.getContentResolver().notifyChange(downloadsUri, null);
		assertTrue(Queries.last.isClosed());
	}

	@Test
	public void answersComeFromFilesAndInstalledPackages() throws Exception {
		DownloadJsBridge bridge = openPage();
		File apk = new File(Environment.getExternalStorageDirectory(), "zylock/app/game.apk");
		// isAdDown answers from whether zylock/app/<name>.apk exists, so it turns true once the
		// empty file is created.
		assertFalse(bridge.isAdDown("game"));
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		assertTrue(bridge.isAdDown("game"));
		// isAdFile takes a JSON array of paths under external storage and returns only those that
		// exist, here game.apk.
		JSONArray found = new JSONArray(bridge.isAdFile("[\"/zylock/app/game.apk\",\"/zylock/app/none.apk\"]"));
		assertEquals(1, found.length());
		assertEquals("/zylock/app/game.apk", found.getString(0));

		assertFalse(bridge.isPackageName("com.example.adgame"));
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.adgame";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = "com.example.adgame";
		// The package is installed with a launcher activity before isPackageName must report it
		// present.
		shadowOf(app.getPackageManager()).installPackage(game);
		ComponentName launcher = new ComponentName("com.example.adgame", "com.example.adgame.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher,
				new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		assertTrue(bridge.isPackageName("com.example.adgame"));

		// openApp starts the package's launcher activity, the component registered just above.
		bridge.openApp("com.example.adgame");
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
	}
}
