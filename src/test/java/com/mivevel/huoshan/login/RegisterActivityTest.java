/*
 * Tests registration against the per-test server. The register helper fixes the device and enters
 * a password, and each test clicks the button and follows the started screens. A new device saves
 * its user and reaches the welcome screen, a repeated device is sent to LoginActivity, and a newer
 * server version opens the download screen. An empty password or an unticked terms box sends
 * nothing.
 */
package com.mivevel.huoshan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;
import com.mivevel.huoshan.about.AboutInfoActivity;
import com.mivevel.huoshan.app.MainLockActivity;
import com.mivevel.huoshan.download.DownApkActivity;
import com.mivevel.huoshan.userinfo.UserNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * UserInfo is where registration stores Token, State, Address and VERSION.
	 */
	private final SharedPreferences user = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

	@Rule
	public final StartApp.Server server = new StartApp.Server();

	/**
	 * The device IMEI is always "865000000000001", so a second registration in the same test is a
	 * repeat of the same device.
	 */
	private RegisterActivity register(String password) {
		StartApp.device("865000000000001");
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_register_userpassword)).setText(password);
		return activity;
	}

	@Test
	public void registeringSavesTheUserAndOpensTheMainScreenThenTheDeviceIsSentToLogin() throws Exception {
		RegisterActivity activity = register("abc123");
		activity.findViewById(R.id.button_register).performClick();
		Intent main = StartApp.nextScreen(activity);
		assertEquals(MainLockActivity.class.getName(), main.getComponent().getClassName());
		// the new user's first main screen opens the welcome screen
		assertEquals(UserNewActivity.class.getName(), StartApp.nextScreen(StartApp.start(main)).getComponent().getClassName());
		// The stored Token is 32 characters long, State is "1", and VERSION is "2.0.0". Address
		// defaults to null in the read, so it must be stored, and stored as empty.
		assertEquals(32, user.getString("Token", "").length());
		assertEquals("1", user.getString("State", ""));
		assertEquals("", user.getString("Address", null));
		assertEquals("2.0.0", user.getString("VERSION", ""));

		// the same device again: 413 sends it on to LoginActivity, which opens the main screen
		activity = register("abc123");
		activity.findViewById(R.id.button_register).performClick();
		Intent login = StartApp.nextScreen(activity);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("你已经注册过了，可以直接登录。", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(MainLockActivity.class.getName(),
				StartApp.nextScreen(StartApp.start(login)).getComponent().getClassName());
	}

	@Test
	public void anOlderAppIsOfferedTheNewVersion() throws Exception {
		// The stub reads its version and download URL from system properties. They are cleared in
		// finally so that later tests see the default version.
		System.setProperty("stub.app.version", "2.1.0");
		System.setProperty("stub.app.url", server.stub.url("/files/new.apk"));
		try {
			RegisterActivity activity = register("abc123");
			activity.findViewById(R.id.button_register).performClick();
			// StartApp.afterLoading returns the dialog that follows the loading dialog. Here it
			// offers the update, and its OK button starts DownApkActivity with the stub's APK URL.
			Dialog update = StartApp.afterLoading();
			assertEquals(activity.getString(R.string.updata_version),
					((TextView) update.findViewById(R.id.text_dislog_comment)).getText().toString());
			update.findViewById(R.id.button_ok).performClick();
			Intent download = shadowOf(activity).getNextStartedActivity();
			assertEquals(DownApkActivity.class.getName(), download.getComponent().getClassName());
			assertEquals(server.stub.url("/files/new.apk"), download.getStringExtra("URL"));
		} finally {
			System.clearProperty("stub.app.version");
			System.clearProperty("stub.app.url");
		}
	}

	@Test
	public void anEmptyPasswordOrAnUntickedBoxSendsNothingAndTheTermsLinkOpensThem() throws Exception {
		// An empty password sets an error on the field.
		RegisterActivity activity = register("");
		activity.findViewById(R.id.button_register).performClick();
		assertNotNull(((EditText) activity.findViewById(R.id.edit_register_userpassword)).getError());

		((EditText) activity.findViewById(R.id.edit_register_userpassword)).setText("abc123");
		((CheckBox) activity.findViewById(R.id.checkbox__register_consent_clause)).setChecked(false);
		activity.findViewById(R.id.button_register).performClick();
		assertEquals("请先勾选服务条款", ShadowToast.getTextOfLatestToast());
		// A ticked-off terms box only toasts, and after idling no screen has started.
		assertNull(ShadowDialog.getLatestDialog()); // the loading dialog shows only when a request goes out
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The terms text opens AboutInfoActivity with the market_clause string as its title.
		activity.findViewById(R.id.text_register_consent_clause).performClick();
		Intent terms = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutInfoActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals(activity.getString(R.string.market_clause), terms.getStringExtra("TITLE_NAME"));
	}
}
