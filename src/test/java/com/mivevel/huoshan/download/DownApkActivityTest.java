/*
 * Drives DownApkActivity's update flow against Robolectric's DownloadManager shadow. The activity
 * is opened with a URL extra, and pressing the update button enqueues a request. Its id is read
 * back from the default preferences under "downloadId". The test then changes the shadow request's
 * status and sizes and fires the content-change notification or the completion broadcast. It
 * asserts the progress bar and text, and that an installer VIEW intent for the apk under
 * zylock/app is started. A file already on disk must skip the download, and a failed download must
 * be removed so a retry enqueues afresh.
 */
package com.mivevel.huoshan.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.lock2.AppState;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.mivevel.huoshan.lock.DownloadJsBridgeTest;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * LegacyStorageRequest makes setDestinationInExternalPublicDir resolve under the external storage
 * directory, which is where these tests create and expect the apk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadJsBridgeTest.LegacyStorageRequest.class)
public class DownApkActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private DownApkActivity open(String url) {
		// The AppState share switch is turned off before every launch, so each open starts from
		// the same state.
		AppState.getInstance().setShareEnabled(false);
		return Robolectric.buildActivity(DownApkActivity.class,
				new Intent(app, DownApkActivity.class).putExtra("URL", url)).setup().get();
	}

	/**
	 * The next started activity must be exactly one package-archive VIEW intent whose data path is
	 * the apk. The null check makes a second, duplicate start fail the test.
	 */
	private void assertInstaller(File apk) {
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), new File(install.getData().getPath()).getAbsolutePath());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The download manager tells the observer from its own (binder) thread. */
	private void notifyFromBinder(long id) throws Exception {
		// The change is notified from another thread and joined, then the main looper is idled so
		// work the observer posted to the main thread runs before the asserts.
		Thread binder = new Thread(() -> app.getContentResolver()
				.notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null));
		binder.start();
		binder.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateDownloadsTheApkWithProgressThenInstallsIt() throws Exception {
		DownApkActivity screen = open("http://127.0.0.1/files/app/huoshan_2.apk");
		screen.findViewById(R.id.button_down_updata).performClick();

		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager manager = shadowOf(downloads);
		assertEquals(1, manager.getRequestCount());
		// The activity stores the enqueued download's id under "downloadId"; -1 would find no
		// request and fail below.
		long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("downloadId", -1);
		DownloadManager.Request request = manager.getRequest(id);
		// The destination is zylock/app under external storage, with the file named after the
		// URL's last path segment.
		File apk = new File(Environment.getExternalStorageDirectory(), "zylock/app/huoshan_2.apk");
		assertEquals(Uri.parse("http://127.0.0.1/files/app/huoshan_2.apk"), shadowOf(request).getUri());
		assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());
		ProgressBar progress = (ProgressBar) screen.findViewById(R.id.progress_down_updata);
		assertEquals(View.VISIBLE, progress.getVisibility());

		// the system's download manager reports its progress, then the finished file
		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		shadowOf(request).setTotalSize(200);
		shadowOf(request).setBytesSoFar(50);
		app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
		shadowOf(Looper.getMainLooper()).idle();
		// 50 of 200 bytes is 25%, shown on both the bar and the text.
		assertEquals(25, progress.getProgress());
		assertEquals("25%", ((TextView) screen.findViewById(R.id.text_down_progress)).getText().toString());

		// The shadow writes no file, so the finished apk is created by hand for the installer path
		// to point at.
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		shadowOf(request).setBytesSoFar(200);
		// Completion here comes from the ACTION_DOWNLOAD_COMPLETE broadcast rather than a content
		// change.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertInstaller(apk);

		// an apk already there: the update button opens the installer without downloading
		screen = open("http://127.0.0.1/files/app/huoshan_2.apk");
		assertEquals("立即更新(已下载)", ((Button) screen.findViewById(R.id.button_down_updata)).getText().toString());
		// Earlier started activities are cleared so assertInstaller sees only what this click
		// starts.
		shadowOf(app).clearNextStartedActivities();
		screen.findViewById(R.id.button_down_updata).performClick();
		assertInstaller(apk);
		// Still one request, so the click on an existing file opened the installer without
		// enqueuing.
		assertEquals(1, manager.getRequestCount());
	}

	@Test
	public void failedDownloadCanBeRetriedAndItsCompletionOpensTheInstaller() throws Exception {
		DownApkActivity screen = open("http://127.0.0.1/files/app/huoshan_3.apk");
		View button = screen.findViewById(R.id.button_down_updata);
		button.performClick();
		ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("downloadId", -1);
		// A failed download is given an unknown size of -1, which the progress handling must
		// survive.
		shadowOf(manager.getRequest(id)).setTotalSize(-1);
		shadowOf(manager.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		notifyFromBinder(id);

		// the failed download is removed; the user presses update again: a new one, which completes
		button.performClick();
		// The count stays at 1 after the second click, so the failed request was removed before
		// the new one was enqueued.
		assertEquals(1, manager.getRequestCount());
		id = PreferenceManager.getDefaultSharedPreferences(app).getLong("downloadId", -1);
		File apk = new File(Environment.getExternalStorageDirectory(), "zylock/app/huoshan_3.apk");
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		shadowOf(manager.getRequest(id)).setTotalSize(200);
		shadowOf(manager.getRequest(id)).setBytesSoFar(200);
		shadowOf(manager.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Here success is seen through the content change alone, with no broadcast, and must still
		// open the installer.
		notifyFromBinder(id);
		assertInstaller(apk);
	}
}
