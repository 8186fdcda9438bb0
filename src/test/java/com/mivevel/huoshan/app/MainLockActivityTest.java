/*
 * Checks what MainLockActivity does on creation and when its buttons are pressed, steered only by
 * the "UserInfo" and "Lock_Set" shared preferences. With NEWSUSER set, the first build starts
 * UserNewActivity, clears the flag and starts LockService and then LockDownloadService. Each of
 * seven buttons then starts its own screen. A second build, with a stored Token and both lock
 * switches off, hides the register button and starts no service.
 */
package com.mivevel.huoshan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.about.AboutActivity;
import com.mivevel.huoshan.activity.ProfitInfoActivity;
import com.mivevel.huoshan.download.UserDownloadAcitivity;
import com.mivevel.huoshan.lock2.LockDownloadService;
import com.mivevel.huoshan.lockset.LockSetActivity;
import com.mivevel.huoshan.login.RegisterActivity;
import com.mivevel.huoshan.service.LockService;
import com.mivevel.huoshan.userinfo.UserNewActivity;
import com.mivevel.huoshan.userinfo.UserSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainLockActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Takes one intent from the application's first-in, first-out queue of started activities, so
	 * each call consumes exactly one start.
	 */
	private String nextStarted() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void buttonsOpenTheirScreensAndTheLockServicesStart() {
		SharedPreferences user = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		user.edit().putBoolean("NEWSUSER", true).commit();
		MainLockActivity main = Robolectric.buildActivity(MainLockActivity.class).setup().get();

		// This is read before the button loop because the creation start sits at the head of the
		// queue.
		assertEquals(UserNewActivity.class.getName(), nextStarted());
		// The read defaults to true, so false here can only come from the activity writing the
		// flag.
		assertFalse(user.getBoolean("NEWSUSER", true));
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(LockDownloadService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// buttons and screens are parallel arrays: a click on buttons[i] must start screens[i].
		int[] buttons = { R.id.button_main_profit, R.id.button_main_exchange, R.id.button_main_user,
				R.id.button_main_lock_set, R.id.button_main_download, R.id.button_main_about, R.id.button_main_register };
		Class<?>[] screens = { ProfitInfoActivity.class, ExchangeAcivity.class, UserSettingActivity.class,
				LockSetActivity.class, UserDownloadAcitivity.class, AboutActivity.class, RegisterActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted());
		}

		// with a stored Token the register button is gone, and switched-off services stay stopped
		user.edit().putString("Token", "t").commit();
		app.getSharedPreferences("Lock_Set", Context.MODE_PRIVATE).edit().putBoolean("LockSet", false)
				.putBoolean("LockDownload", false).commit();
		main = Robolectric.buildActivity(MainLockActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.button_main_register).getVisibility());
		// The first build's two services were already taken from the queue, so null shows the
		// second build started none.
		assertEquals(null, shadowOf(app).getNextStartedService());
	}
}
