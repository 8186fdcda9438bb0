/*
 * Checks password recovery: the screen shows a verification code, and only that code, with a new
 * password, sends a change request. A wrong code marks the field and opens no dialog. The success
 * dialog is awaited, and then the server must accept a login with the new password.
 */
package com.mivevel.huoshan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackPasswordActivityTest {

	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Test
	public void theShownCodeAndANewPasswordSetThePassword() throws Exception {
		// The account is registered and the device is given the same IMEI, so the request comes
		// from a known device.
		StartApp.registerAccount("865000000000002");
		StartApp.device("865000000000002");
		BackPasswordActivity activity = Robolectric.buildActivity(BackPasswordActivity.class).setup().get();
		String code = ((TextView) activity.findViewById(R.id.text_back_pass_verification)).getText().toString();
		EditText codeEdit = (EditText) activity.findViewById(R.id.edit_back_password_verification);
		((EditText) activity.findViewById(R.id.edit_back_password_new)).setText("newpass1");

		// a wrong code marks its field and sends nothing
		codeEdit.setText(code.equals("李") ? "王" : "李");
		activity.findViewById(R.id.but_back_password).performClick();
		assertNotNull(codeEdit.getError());
		assertNull(ShadowDialog.getLatestDialog());

		codeEdit.setText(code);
		activity.findViewById(R.id.but_back_password).performClick();
		// The success dialog is built asynchronously, so the test waits for its comment view
		// before reading the text.
		StartApp.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_dislog_comment) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.modify_success),
				((TextView) done.findViewById(R.id.text_dislog_comment)).getText().toString());

		// the server now takes the new password at login (Register "0")
		JSONObject param = new JSONObject().put("IMEI", "865000000000002").put("IMSI", "460001234567890")
				.put("PassWord", "newpass1").put("Register", "0");
		// A 101001 login with the new password and Register "0" must return Code "200".
		assertEquals("200", StartApp.send("101001", "", param, "865000000000002").getString("Code"));
	}
}
