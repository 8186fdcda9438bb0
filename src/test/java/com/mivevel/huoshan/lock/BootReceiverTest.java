/*
 * Checks the boot receiver: on ACTION_BOOT_COMPLETED it starts LockDownloadService only when a
 * Token is stored in the "UserInfo" preferences. Without a token the boot broadcast starts
 * nothing.
 */
package com.mivevel.huoshan.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mivevel.huoshan.lock2.LockDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper lets the receiver run before the started service is read; null
		// means nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootStartsTheAdListServiceForASignedInUser() {
		assertNull(boot());
		// commit writes synchronously, so the next boot's receiver already sees the token.
		app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("Token", "t").commit();
		assertEquals(LockDownloadService.class.getName(), boot().getComponent().getClassName());
	}
}
