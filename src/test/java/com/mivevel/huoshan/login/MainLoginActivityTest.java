/*
 * Checks the WeChat sign-in: with WeChat missing, the screen shows an install toast. The AppState
 * flag is set all the same, so the next build goes to MainLockActivity. With a WeChat package
 * installed under the SDK's expected signature, the screen starts WeChat's auth entry with the
 * userinfo scope.
 */
package com.mivevel.huoshan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.mivevel.huoshan.app.MainLockActivity;
import com.mivevel.huoshan.lock2.AppState;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainLoginActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void signInGoesToWeChatOrAsksToInstallIt() throws Exception {
		// The flag is shared through AppState.getInstance(), so it is cleared before each build
		// that must try WeChat.
		AppState.getInstance().setAdClicked(false);
		Robolectric.buildActivity(MainLoginActivity.class).setup();
		assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// the flag is set all the same: the next sign-in goes on to the main screen
		Robolectric.buildActivity(MainLoginActivity.class).setup();
		assertEquals(MainLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// WeChat installed: its package, signed as the SDK checks it
		Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		signature.setAccessible(true);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] { new Signature((String) signature.get(null)) };
		shadowOf(app.getPackageManager()).installPackage(wechat);
		// The flag was set by the second build, so it is cleared again before the WeChat path can
		// be taken.
		AppState.getInstance().setAdClicked(false);

		Robolectric.buildActivity(MainLoginActivity.class).setup();
		Intent auth = shadowOf(app).getNextStartedActivity();
		// The auth request goes to WeChat's WXEntryActivity with scope "snsapi_userinfo" and state
		// "wx_auth".
		assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", auth.getComponent().getClassName());
		assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));
		assertEquals("wx_auth", auth.getStringExtra("_wxapi_sendauth_req_state"));
	}
}
