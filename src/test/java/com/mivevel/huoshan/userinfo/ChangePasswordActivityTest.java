/*
 * Runs the change-password screen against the test server. A confirmation that differs is flagged
 * on its field. A correct change shows the success dialog and closes the screen, and a second try
 * with the now stale password ends in an error toast with no success dialog. The token of a
 * freshly registered account is stored in UserInfo before each screen is built, and type fills the
 * three fields and taps submit.
 */
package com.mivevel.huoshan.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Test
	public void changesThePasswordOnceTheOldOneIsRight() throws Exception {
		// registerAccount signs up with the password abc123
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("Token", StartApp.registerAccount("860000000000003")).commit();
		ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(screen, "abc123", "xyz789", "xyz788");
		// The confirmation differs from the new password by one character, and that alone puts an
		// error on the third field.
		assertNotNull(((EditText) screen.findViewById(R.id.edit_user_ok_now_password)).getError());

		type(screen, "abc123", "xyz789", "xyz789");
		Dialog done = StartApp.afterLoading();
		assertEquals("修改成功", ((TextView) done.findViewById(R.id.text_dislog_comment)).getText().toString());
		done.findViewById(R.id.button_ok).performClick();
		assertTrue(screen.isFinishing());

		// the old password no longer holds: 405's toast and no success dialog
		screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(screen, "abc123", "qwe456", "qwe456");
		Dialog loading = StartApp.afterLoading();
		// This dialog has no comment view, so findViewById returns null. That shows it is not the
		// success dialog checked above.
		assertEquals(null, loading.findViewById(R.id.text_dislog_comment));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Fills the old, new and repeated password in that order, then taps submit. Each call replaces
	 * all three texts, so earlier values do not carry over.
	 */
	private static void type(Activity screen, String old, String now, String again) {
		((EditText) screen.findViewById(R.id.edit_user_oll_password)).setText(old);
		((EditText) screen.findViewById(R.id.edit_user_now_password)).setText(now);
		((EditText) screen.findViewById(R.id.edit_user_ok_now_password)).setText(again);
		screen.findViewById(R.id.button_user_password).performClick();
	}
}
