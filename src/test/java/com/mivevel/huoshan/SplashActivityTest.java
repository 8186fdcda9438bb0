/*
 * Robolectric tests of the app start, each run against a fresh stub server from the
 * StartApp.Server rule. The first test clears the shared AppConnect and starts the launcher
 * activity, then expects the guide screen. It clicks the guide's first button and checks that the
 * init flag is saved and the main screen follows. The second test registers an account and stores
 * its token with init already set. It then expects the splash to go straight to the main screen,
 * having written five ad images.
 */
package com.mivevel.huoshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.mivevel.huoshan.app.MainLockActivity;
import com.mivevel.huoshan.lock2.AppState;
import com.mivevel.huoshan.navigation.Navigation;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Test
	public void firstRunGoesThroughTheGuideWhoseButtonSavesInitAndOpensTheMainScreen() throws Exception {
		AppState.getInstance().setAppConnect(null); // a JVM static: another test's start may have set it
		Activity splash = StartApp.start(StartApp.launcherIntent());
		assertNotNull(AppState.getInstance().getAppConnect());
		Intent guide = StartApp.nextScreen(splash);
		assertEquals(Navigation.class.getName(), guide.getComponent().getClassName());

		Activity navigation = StartApp.start(guide);
		StartApp.findButton(navigation.getWindow().getDecorView()).performClick();
		// A saved init flag is the same state the second test sets by hand to skip the guide.
		assertTrue(navigation.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getBoolean("init", false));
		assertEquals(MainLockActivity.class.getName(), StartApp.nextScreen(navigation).getComponent().getClassName());
	}

	@Test
	public void laterStartWithATokenSavesTheAdImagesBeforeTheMainScreen() throws Exception {
		String token = StartApp.registerAccount("865123456789012");
		// A token plus init true is the stored state of a returning user.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("Token", token).putBoolean("init", true).commit();

		Activity splash = StartApp.start(StartApp.launcherIntent());
		assertEquals(MainLockActivity.class.getName(), StartApp.nextScreen(splash).getComponent().getClassName());
		for (int id = 1; id <= 5; id++) {
			// Images 1 to 5 are expected at zylock/img/N/N_1.zypng on external storage, and each
			// must decode as an image 160 px tall.
			File image = new File(Environment.getExternalStorageDirectory(), "zylock/img/" + id + "/" + id + "_1.zypng");
			byte[] png = Files.readAllBytes(image.toPath());
			assertEquals(image.getName(), 160, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
		}
	}
}
