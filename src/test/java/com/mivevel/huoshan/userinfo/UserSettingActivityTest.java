/*
 * Walks the profile settings screen through every editor it opens. It keeps one
 * ActivityController, so the profile can be paused, stopped, restarted and resumed around each
 * editor as on a device. open taps a row, checks the value handed to the editor and starts it.
 * saveAndReturn submits, closes the success dialog and resumes the profile, so shown reads the
 * refreshed row. The second test leaves two editors before the server replies and checks that the
 * value is still saved and no dialog is showing.
 */
package com.mivevel.huoshan.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This field is shared by open, saveAndReturn and shown, so all three drive and read the same
	 * profile instance.
	 */
	private ActivityController<UserSettingActivity> setting;

	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Test
	public void rowsOpenTheEditorsWhichCheckSaveAndShowTheNewValue() throws Exception {
		String token = StartApp.registerAccount("860000000000001");
		SharedPreferences user = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Sex is stored as a code, and the gender row shows its display text.
		user.edit().putString("Token", token).putString("NickName", "老王").putString("Sex", "2")
				.putString("QQ", "12345").commit();
		// the address is on the server already, so the editors below finish the profile
		StartApp.send("101003", token, new JSONObject().put("ProvinceId", "1").put("CityId", "1")
				.put("DistrictId", "1").put("Addr", "天河路1号"), "");
		setting = Robolectric.buildActivity(UserSettingActivity.class).setup();
		assertEquals("老王", shown(R.id.text_user_set_nickname));
		assertEquals("女", shown(R.id.text_user_set_gender));
		setting.get().findViewById(R.id.relative_user_set_address).performClick();
		// getNextStartedActivity also removes these intents from the queue, so later open calls
		// see only the intents of their own rows.
		assertEquals(UserAddressActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		setting.get().findViewById(R.id.relative_user_set_change_password).performClick();
		assertEquals(ChangePasswordActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// row, extra, field, rejected value, accepted value, submit button, shown as
		Object[][] editors = {
				{ R.id.relative_user_set_nickname, "NickName", R.id.edit_user_niakname, "!!!", "小明", R.id.button_user_niakname, R.id.text_user_set_nickname },
				{ R.id.relative_user_set_mailbox, "Email", R.id.edit_user_email, "a@b", "ming@example.com", R.id.button_user_email, R.id.text_user_set_mailbox },
				{ R.id.relative_user_set_phone, "Phone", R.id.edit_user_phone, "1380013800", "13800138000", R.id.button_user_phone, R.id.text_user_set_phone },
				{ R.id.relative_user_set_qq, "QQ", R.id.edit_user_qq, "1234", "123456789", R.id.button_user_qq, R.id.text_user_set_qq },
				{ R.id.relative_user_set_zfb, "Zfb", R.id.edit_user_zfb, "", "ming@alipay.example", R.id.button_user_zfb, R.id.text_user_set_zfb } };
		// For each row the editor opens with the stored value filled in. The rejected value leaves
		// an error, and the accepted value is saved and shown on the profile. The assertNotNull
		// message names the value that wrongly passed.
		for (Object[] e : editors) {
			// The expected extra is read from preferences at that moment, so it reflects any value
			// saved earlier in the loop.
			Activity editor = open((Integer) e[0], (String) e[1], user.getString((String) e[1], ""));
			EditText field = editor.findViewById((Integer) e[2]);
			assertEquals(user.getString((String) e[1], ""), field.getText().toString());
			field.setText((String) e[3]);
			editor.findViewById((Integer) e[5]).performClick();
			assertNotNull((String) e[3], field.getError());
			field.setText((String) e[4]);
			saveAndReturn(editor, (Integer) e[5]);
			assertEquals(e[4], shown((Integer) e[6]));
		}

		Activity sex = open(R.id.relative_user_set_gender, "Sex", "2");
		// The stored code starts as "2", and tapping the boy button and saving changes the row's
		// text.
		sex.findViewById(R.id.radiobutton_user_sex_boy).performClick();
		saveAndReturn(sex, R.id.button_user_sex);
		assertEquals("男", shown(R.id.text_user_set_gender));

		// each part has its range; the birthday is the last profile field and earns the reward
		Activity birthday = open(R.id.relative_user_set_birthday, "Birthday", "");
		int[] parts = { R.id.edit_user_year, R.id.edit_user_april, R.id.edit_user_day };
		String[][] typed = { { "1929", "5", "7" }, { "1990", "13", "7" }, { "1990", "5", "32" }, { "1990", "5", "7" } };
		// Each of the first three rows of typed breaks only one part: year, month, then day. The
		// error must land on that part. The fourth row is entirely valid.
		for (int i = 0; i < parts.length; i++) {
			for (int j = 0; j < parts.length; j++) {
				((EditText) birthday.findViewById(parts[j])).setText(typed[i][j]);
			}
			birthday.findViewById(R.id.button_user_birthday).performClick();
			assertNotNull(((EditText) birthday.findViewById(parts[i])).getError());
		}
		for (int j = 0; j < parts.length; j++) {
			((EditText) birthday.findViewById(parts[j])).setText(typed[3][j]);
		}
		saveAndReturn(birthday, R.id.button_user_birthday);
		assertEquals("1990-5-7", shown(R.id.text_user_set_birthday));
		// The birthday completes the profile, so the reward toast appears. Only the start of its
		// text is checked, not the amount.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的个人信息已完成，奖励"));

		// the reward toast shows once
		ShadowToast.reset();
		Activity nickname = open(R.id.relative_user_set_nickname, "NickName", "小明");
		((EditText) nickname.findViewById(R.id.edit_user_niakname)).setText("大明");
		saveAndReturn(nickname, R.id.button_user_niakname);
		assertEquals("大明", shown(R.id.text_user_set_nickname));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void anEditorLeftBeforeTheReplySavesTheValueAndShowsNoDialog() throws Exception {
		SharedPreferences user = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		user.edit().putString("Token", StartApp.registerAccount("860000000000003")).commit();
		// editor, field, value, submit button, saved as
		Object[][] editors = {
				{ ChangePhoneActivity.class, R.id.edit_user_phone, "13800138000", R.id.button_user_phone, "Phone" },
				{ ChangeQqActivity.class, R.id.edit_user_qq, "123456789", R.id.button_user_qq, "QQ" } };
		for (Object[] e : editors) {
			// The editor is built straight from an explicit intent, so the profile screen plays no
			// part in this test.
			Activity editor = StartApp.start(new Intent(app, (Class<?>) e[0]));
			((EditText) editor.findViewById((Integer) e[1])).setText((String) e[2]);
			editor.findViewById((Integer) e[3]).performClick();
			// Finishing the editor before the reply means the reply reaches a finishing activity.
			// It must still store the value but show no dialog.
			editor.finish(); // Back while the request runs
			assertFalse(StartApp.afterLoading().isShowing());
			assertEquals(e[2], user.getString((String) e[4], ""));
		}
	}

	/**
	 * Reads the live profile from setting.get(), so after saveAndReturn it sees the rows as
	 * refreshed on resume.
	 */
	private String shown(int id) {
		return ((TextView) setting.get().findViewById(id)).getText().toString();
	}

	/** Taps the row and starts the editor it opens, checking the value handed on. */
	private Activity open(int row, String extra, String value) throws Exception {
		setting.get().findViewById(row).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(value, intent.getStringExtra(extra));
		// The profile is paused and stopped while the editor is in front, as on a device.
		// saveAndReturn later restarts and resumes it.
		setting.pause().stop();
		return StartApp.start(intent);
	}

	/** Submits, waits for the success dialog, taps OK and comes back to the profile screen. */
	private void saveAndReturn(Activity editor, int button) throws Exception {
		editor.findViewById(button).performClick();
		Dialog done = StartApp.afterLoading();
		assertEquals("修改成功", ((TextView) done.findViewById(R.id.text_dislog_comment)).getText().toString());
		done.findViewById(R.id.button_ok).performClick();
		assertTrue(editor.isFinishing());
		// restart and then resume send the profile through onRestart, onStart and onResume. The
		// caller's next check depends on the row having been reloaded there.
		setting.restart().resume();
	}
}
