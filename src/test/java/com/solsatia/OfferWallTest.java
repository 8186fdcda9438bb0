/*
 * Tests the offer wall SDK end to end against the stub server. It covers registering the device,
 * opening the wall page, starting download and usage tasks from the page's data, reporting
 * installs through the service, and reading or spending points. setUp points the SDK at the stub,
 * clears the recorded server calls and removes ad 101's download rows, so every test starts from
 * the same state. Server effects are checked through called, which matches query parameters in any
 * order. Background work is awaited with StartApp.until, not by sleeping.
 */
package com.solsatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mivevel.huoshan.StartApp;
import com.solsatia.api.ApiClient;
import com.solsatia.download.DownloadDatabase;
import com.solsatia.download.DownloadTask;
import com.solsatia.ui.RoundProgressBar;
import com.solsatia.util.AndroidUtil;
import com.solsatia.util.JavascriptBridge;
import com.solsatia.util.Md5Util;
import com.solsatia.util.TaskStarter;
import com.solsatia.util.WallDataStore;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import stubserver.OfferWallApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	private static final String APP_ID = "demo-app-1";
	private static final String APP_KEY = "k3y-0ffer-demo";
	/**
	 * installSampleApp, addFinishedDownload and addUsage all use this package, so together they
	 * describe one and the same app.
	 */
	private static final String PACKAGE = "com.example.sampleapp";

	private Application app;
	private final List<String> pointResults = new ArrayList<>();
	/**
	 * Records each callback as "code points", so a test compares the whole sequence in one
	 * assertion.
	 */
	private final PointListener listener = (code, points) -> pointResults.add(code + " " + points);

	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Before
	public void setUp() throws Exception {
		// Set before any SDK call, so the SDK's requests go to this test's stub server.
		System.setProperty("solsatia.host", server.stub.url(""));
		OfferWallApi.CALLS.clear();
		app = RuntimeEnvironment.getApplication();
		WallDataStore.init(app);
		// Earlier tests leave both finished and in-progress rows for ad 101. Without this cleanup
		// a download could look done before it starts.
		DownloadDatabase database = DownloadDatabase.getInstance(app);
		database.deleteFinishedByAdId(101);
		database.deleteDownloadingByAdId(101);
	}

	/**
	 * Splits each recorded query on & and requires every given key=value part, in any order. The
	 * list's monitor is held while streaming, so a writer that locks the same list cannot change
	 * it mid-iteration.
	 */
	private static boolean called(String... parts) {
		synchronized (OfferWallApi.CALLS) {
			return OfferWallApi.CALLS.stream().anyMatch(call -> List.of(call.split("&")).containsAll(List.of(parts)));
		}
	}

	/** Registers the device as the host app's init does, and reads the offer's task data off the wall page. */
	private String taskDataFromWall(String userId) throws Exception {
		assertTrue(AndroidUtil.initSdk(app, APP_ID, APP_KEY));
		// Waits until a uid is stored, since the wall url built below carries it.
		StartApp.until(() -> WallDataStore.getUid() > 0);
		WallDataStore.setUserId(userId);
		try (InputStream in = new URL(AndroidUtil.buildAdListUrl(app)).openStream()) {
			// Takes the argument of the first call.startTask('...') on the page. The pattern stops
			// at the first quote, so the data cannot contain one.
			Matcher m = Pattern.compile("call\\.startTask\\('([^']+)'\\)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			return m.group(1);
		}
	}

	private void installSampleApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		// Version 1.2 matches the finished download below and the version the install report is
		// checked for.
		info.versionName = "1.2";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private void addFinishedDownload() {
		DownloadTask task = new DownloadTask();
		task.setAdId(101);
		task.setName("sample.apk");
		task.setPackageName(PACKAGE);
		task.setVersion("1.2");
		DownloadDatabase.getInstance(app).insertFinished(task);
	}

	/** The app uses the offer's app for ms more at time at (61 s is more than its 60 s task). */
	private void addUsage(long at, long ms) {
		// Both timestamps are set to at, and the foreground total is the time that counts toward
		// the offer's use time.
		shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
				ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(PACKAGE)
						.setFirstTimeStamp(at).setLastTimeStamp(at).setTotalTimeInForeground(ms).build());
	}

	// One test: YoManage keeps its first instance and context for the life of the process.
	@Test
	public void initStartsTheServiceAndShowOfferOpensTheWallOrItsErrorView() throws Exception {
		YoManage.getInstance(app, APP_ID, APP_KEY);
		YoManage.init();
		// init starts the YoS service, and the check takes it off the started-services queue.
		assertEquals(YoS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(APP_KEY, WallDataStore.getAppKey());
		StartApp.until(() -> WallDataStore.getUid() > 0);

		YoManage.showOffer(app, "user-wall");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(YoA.class.getName(), intent.getComponent().getClassName());
		YoA wall = Robolectric.buildActivity(YoA.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The loaded url carries the uid from registration and the user id given to showOffer.
		assertEquals(server.stub.url("/offer/wall?m=adList&adType=1&uid=" + WallDataStore.getUid() + "&userId=user-wall"),
				shadowOf(wall.webView).getLastLoadedUrl());
		assertEquals(View.GONE, wall.errorLayout.getVisibility());

		// With no active network, a second wall built from the same intent loads nothing and shows
		// its error layout instead.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		YoA offline = Robolectric.buildActivity(YoA.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(offline.webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, offline.errorLayout.getVisibility());
	}

	@Test
	public void startTaskDownloadsAMissingAppIntoFinishDownloadAndAsksToInstallIt() throws Exception {
		String data = taskDataFromWall("user-download");
		// The handler runs on the main looper, as when the page calls the bridge from the web
		// view.
		new JavascriptBridge(app, new Handler(Looper.getMainLooper())).startTask(data);

		DownloadDatabase database = DownloadDatabase.getInstance(app);
		StartApp.until(() -> database.getFinishedTaskByAdId(101) != null);
		DownloadTask task = database.getFinishedTaskByAdId(101);
		assertEquals("1.2", task.getVersion());
		assertEquals(PACKAGE, task.getPackageName());
		// The finished row must be in place, and none left in the downloading table. The saved
		// bytes must equal the stub's file exactly.
		assertTrue(database.getDownloadingTasksByAdId(101).isEmpty());
		assertArrayEquals(Files.readAllBytes(StubServer.DATA.resolve("offer/sample.apk")),
				Files.readAllBytes(Paths.get(task.getFilePath())));

		// The install prompt starts only after the download, so peek waits without taking it off
		// the queue, and get then takes it.
		StartApp.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new File(task.getFilePath())), install.getData());
		// The step report comes asynchronously after the download, so it is waited for and matched
		// by its parameters.
		StartApp.until(() -> called("m=taskStep", "userId=user-download", "adId=101", "status=0"));
	}

	@Test
	public void startTaskForAnInstalledAppReportsTheStepOnceItsTimeIsUsedWithNoReminderWhileInUse() throws Exception {
		String data = taskDataFromWall("user-usage");
		installSampleApp();
		addFinishedDownload();
		// 30 s used so far, then in use while the task runs: 1 s more every 100 ms
		long now = System.currentTimeMillis();
		// At i = 0 it adds 30 000 ms. Each later i adds 1 000 ms a tenth of a second apart, 35 000
		// ms over 3.5 s, so the total of 65 000 ms passes the 60 s task.
		for (int i = 0; i <= 35; i++) {
			addUsage(now + i * 100L, i == 0 ? 30_000L : 1_000L);
		}
		// The listener is set before the task starts, so the award from the step report reaches
		// pointResults.
		YoManage.setGivePointListener(listener);

		new JavascriptBridge(app, new Handler(Looper.getMainLooper())).startTask(data);
		StartApp.until(() -> !pointResults.isEmpty());
		// Exactly one callback, code 0 with 50 points, so the step was rewarded once.
		assertEquals(List.of("0 50"), pointResults);
		assertTrue(called("m=taskStep", "userId=user-usage", "adId=101", "step=1", "status=2"));
		// The usage already covered the task's time, so the reminder toast must not appear.
		assertFalse(ShadowToast.showedToast("打开使用1分钟以上才可以获得奖励哦！"));
	}

	@Test
	public void packageAddedForAFinishedDownloadReportsTheInstall() throws Exception {
		WallDataStore.setAppKey(APP_KEY);
		// Task info for ad 101 with a 60 s use time is saved as the wall would save it, so the
		// install counts as a wall task.
		WallDataStore.saveTaskInfo(101, "{\"ad_id\":101,\"setp\":1,\"use_time\":60}");
		installSampleApp();
		addFinishedDownload();
		addUsage(System.currentTimeMillis(), 61_000L);
		// The service is created before the broadcast goes out.
		Robolectric.buildService(YoS.class).create();

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", PACKAGE, null)));
		StartApp.until(() -> called("m=adInstalled", "adId=101", "packageName=" + PACKAGE, "version=1.2"));
		StartApp.until(() -> called("m=adStat", "adId=101"));
		// a wall task: its usage task runs and reports the step
		StartApp.until(() -> called("m=taskStep", "adId=101", "step=1", "status=2"));
	}

	@Test
	public void aFreeDownloadOnceInstalledReportsTheInstallAndStartsNoUsageTask() throws Exception {
		// TaskStarter keeps its usage tasks in a static map that outlives a single test. Clearing
		// it first means the empty check below sees only this test's work.
		Map<?, ?> usageTasks = ReflectionHelpers.getStaticField(TaskStarter.class, "tasks");
		usageTasks.clear();
		// freeDown takes the same page data that startTask uses.
		new JavascriptBridge(app, new Handler(Looper.getMainLooper())).freeDown(taskDataFromWall("user-free"));
		StartApp.until(() -> DownloadDatabase.getInstance(app).getFinishedTaskByAdId(101) != null);
		Robolectric.buildService(YoS.class).create();
		installSampleApp();

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", PACKAGE, null)));
		StartApp.until(() -> called("m=adInstalled", "adId=101", "packageName=" + PACKAGE, "version=1.2"));
		// The install was reported, yet no usage task was added.
		assertTrue(usageTasks.isEmpty());
	}

	@Test
	public void getPointsAndConsumePointsHandTheServersAnswerToTheListener() throws Exception {
		WallDataStore.setUserId("user-points");
		// Called with a null first argument, reportTaskStep must return 0.
		assertEquals(0, ApiClient.reportTaskStep(null, 101, 1, 2));

		// Each call waits for its answer before the next, so the order is fixed. The balance is
		// 50, spending 20 leaves 30, and spending 100 gives code 2 while the balance stays 30.
		YoManage.getPoints(listener);
		StartApp.until(() -> pointResults.size() == 1);
		YoManage.consumePoints(20, listener);
		StartApp.until(() -> pointResults.size() == 2);
		YoManage.consumePoints(100, listener);
		StartApp.until(() -> pointResults.size() == 3);
		assertEquals(List.of("0 50", "0 30", "2 30"), pointResults);
	}

	@Test
	public void aProgressRingWithMaxZeroDraws() {
		RoundProgressBar ring = new RoundProgressBar(app);
		// Passes as long as draw returns without throwing when max is 0.
		ring.setMax(0);
		ring.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void md5GivesTwoThreadsAtOnceTheirOwnHashes() throws Exception {
		// The reference hashes are taken before the threads race. Each thread then hashes its own
		// input 100 000 times and flags any mismatch, which would reveal state shared between
		// calls.
		String a = Md5Util.md5("a"), b = Md5Util.md5("b");
		AtomicBoolean mixed = new AtomicBoolean();
		Thread other = new Thread(() -> {
			for (int i = 0; i < 100_000; i++) if (!Md5Util.md5("a").equals(a)) mixed.set(true);
		});
		other.start();
		for (int i = 0; i < 100_000; i++) if (!Md5Util.md5("b").equals(b)) mixed.set(true);
		// join comes before the flag is read, so the other thread's writes are visible.
		other.join();
		assertFalse(mixed.get());
	}
}
