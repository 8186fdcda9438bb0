/*
 * Tests the lock settings screen. Its switches write Lock_Set and stop or start LockService, its
 * rows empty the cached image folder and open the system settings, and a chain of screens opens
 * per-brand help pages. Each test builds its own LockSetActivity and acts through StartApp.toggle
 * or performClick.
 */
package com.mivevel.huoshan.lockset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.webkit.WebView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;
import com.mivevel.huoshan.diyview.ToggleSwitchView;
import com.mivevel.huoshan.service.LockService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockSetActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every read below uses the opposite of the expected value as its default, so a key that was
	 * never written fails the assertion.
	 */
	private final SharedPreferences lockSet = app.getSharedPreferences("Lock_Set", Context.MODE_PRIVATE);


	@Test
	public void switchesStoreTheirSettingsAndStartOrStopTheLockService() {
		LockSetActivity set = Robolectric.buildActivity(LockSetActivity.class).setup().get();

		// Turning the lock switch off stores false and stops LockService, and turning it on stores
		// true and starts it again. Each service Intent is taken from the application's queue.
		StartApp.toggle(set.findViewById(R.id.slidview_lock_set), false);
		assertFalse(lockSet.getBoolean("LockSet", true));
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		StartApp.toggle(set.findViewById(R.id.slidview_lock_set), true);
		assertTrue(lockSet.getBoolean("LockSet", false));
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// These two switches only store values: "LockPush" for the screen switch and "Wifi" for
		// the Wi-Fi switch.
		StartApp.toggle(set.findViewById(R.id.slidview_open_screen), false);
		StartApp.toggle(set.findViewById(R.id.slidview_open_wifi), false);
		assertFalse(lockSet.getBoolean("LockPush", true));
		assertFalse(lockSet.getBoolean("Wifi", true));
		StartApp.toggle(set.findViewById(R.id.slidview_open_wifi), true);
		assertTrue(lockSet.getBoolean("Wifi", false));
	}

	@Test
	public void aSwitchWhoseListenerWasClearedTogglesWithoutCallingIt() {
		LockSetActivity set = Robolectric.buildActivity(LockSetActivity.class).setup().get();
		ToggleSwitchView wifi = set.findViewById(R.id.slidview_open_wifi);
		// With its listener cleared, the switch still toggles, but "Wifi" is never written.
		wifi.setOnToggleListener(null);
		StartApp.toggle(wifi, false);
		assertFalse(lockSet.contains("Wifi"));
	}

	@Test
	public void rowsClearTheImageCacheAndOpenTheSwitchHelpAndTheSystemSettings() throws Exception {
		LockSetActivity set = Robolectric.buildActivity(LockSetActivity.class).setup().get();
		// A file under zylock/img/1 is created so that the cache row has something to delete. The
		// whole zylock/img folder must be gone afterwards.
		File cached = new File(Environment.getExternalStorageDirectory(), "zylock/img/1/ad.png");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		set.findViewById(R.id.relative_lock_senior_cache_img).performClick();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "zylock/img").exists());
		assertEquals("已清空图片缓存", ShadowToast.getTextOfLatestToast());

		set.findViewById(R.id.relative_lock_senior_lock_sys).performClick();
		// The system row starts the generic "android.settings.SETTINGS" action.
		assertEquals("android.settings.SETTINGS", shadowOf(set).getNextStartedActivity().getAction());

		set.findViewById(R.id.relative_lock_senior_set_switch).performClick();
		// The help row opens a brand list. Each of its seven buttons opens
		// LockSetSwitchInfoActivity with a URL ending in "/help/news_<brand>.html", so buttons[i]
		// pairs with pages[i].
		Activity brands = StartApp.start(shadowOf(set).getNextStartedActivity());
		int[] buttons = { R.id.relative_lock_set_switch_360, R.id.button_model_equipment_mi,
				R.id.button_model_equipment_meizu, R.id.button_model_equipment_oppo, R.id.button_model_equipment_huawei,
				R.id.button_model_equipment_vivo, R.id.button_model_equipment_lenovo };
		String[] pages = { "360", "mi", "meizu", "oppo", "huawei", "vivo", "lenovo" };
		for (int i = 0; i < buttons.length; i++) {
			brands.findViewById(buttons[i]).performClick();
			Intent help = shadowOf(brands).getNextStartedActivity();
			assertEquals(LockSetSwitchInfoActivity.class.getName(), help.getComponent().getClassName());
			assertTrue(help.getStringExtra("URL").endsWith("/help/news_" + pages[i] + ".html"));
		}
		// The help screen loads whatever URL it receives in the "URL" extra into its WebView.
		Activity info = StartApp.start(new Intent(app, LockSetSwitchInfoActivity.class).putExtra("URL",
				"http://127.0.0.1/help/news_mi.html"));
		WebView page = info.findViewById(R.id.webview_lock_set_switch_info);
		assertEquals("http://127.0.0.1/help/news_mi.html", shadowOf(page).getLastLoadedUrl());
	}
}
