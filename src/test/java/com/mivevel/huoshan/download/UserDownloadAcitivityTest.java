/*
 * Checks that UserDownloadAcitivity's switch writes "LockDownload" into the "Lock_Set" preferences
 * and controls LockDownloadService. Turning it off must store false and stop that service. Turning
 * it on must store true and start it.
 */
package com.mivevel.huoshan.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;
import com.mivevel.huoshan.lock2.LockDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDownloadAcitivityTest {

	private final Application app = RuntimeEnvironment.getApplication();


	@Test
	public void theSwitchStoresLockDownloadAndStartsOrStopsTheAdListService() {
		SharedPreferences lockSet = app.getSharedPreferences("Lock_Set", Context.MODE_PRIVATE);
		// The switch is found by slidview_lock_pattern in this screen's layout and flipped through
		// StartApp.toggle.
		View slider = Robolectric.buildActivity(UserDownloadAcitivity.class).setup().get()
				.findViewById(R.id.slidview_lock_pattern);

		StartApp.toggle(slider, false);
		// Each read's default is the opposite of the expected value, so the assert only passes if
		// the switch actually wrote it.
		assertFalse(lockSet.getBoolean("LockDownload", true));
		assertEquals(LockDownloadService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		StartApp.toggle(slider, true);
		assertTrue(lockSet.getBoolean("LockDownload", false));
		assertEquals(LockDownloadService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
