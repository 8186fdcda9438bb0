/*
 * Checks the logout path of UserSettingActivity: the quit row shows a dialog with the exit_login
 * message, and pressing OK clears the stored Token and starts LoginActivity. The helper pressOk
 * reads the latest dialog, checks its message, clicks OK and returns the next intent the activity
 * started.
 */
package com.mivevel.huoshan.diyview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.login.LoginActivity;
import com.mivevel.huoshan.userinfo.UserSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Presses OK on the dialog shown last and gives its message. */
	private Intent pressOk(Activity activity, String message) {
		// Only the dialog shown last is read, so pressOk must directly follow the click that opens
		// it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) dialog.findViewById(R.id.text_dislog_comment)).getText().toString());
		dialog.findViewById(R.id.button_ok).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theQuitRowsDialogClearsTheTokenAndOpensLogin() {
		SharedPreferences user = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// The Token is stored before the screen is built, so the screen opens for a signed-in
		// user.
		user.edit().putString("Token", "t").commit();
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		settings.findViewById(R.id.relative_user_set_quit_login).performClick();

		Intent next = pressOk(settings, settings.getString(R.string.exit_login));
		// The Token is left as an empty string rather than removed; a removal would read back as
		// the null default.
		assertEquals("", user.getString("Token", null));
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
