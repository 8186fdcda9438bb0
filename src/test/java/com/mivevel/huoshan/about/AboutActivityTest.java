/*
 * Checks that each row of the about screen opens AboutInfoActivity with a title and a help page
 * address, and that the page built from that intent behaves as expected. For each row the test
 * clicks it and reads the started intent from the application shadow. It then asserts that the new
 * page shows the title, loads the address and exposes a WebJsBridge as "android". It also checks
 * that a link to a foreign site goes to an outside view instead of loading in that WebView.
 */
package com.mivevel.huoshan.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.app.WebJsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/**
	 * Started activities are queued on this application's shadow, so each click's intent is taken
	 * in order with getNextStartedActivity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void rowsOpenTheirPagesWithThePageApi() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// rows, titles and pages are parallel arrays indexed by i. The second and third rows both
		// map to "cooperation", so for i=1 the expected address is ".../help/cooperation.html".
		int[] rows = { R.id.relative_about_function_introduction, R.id.relative_about_contact_custom_service,
				R.id.relative_about_market_cooperation, R.id.relative_about_market_clause };
		String[] titles = { "功能介绍", "联系客服", "市场合作", "用户条款" };
		String[] pages = { "function", "cooperation", "cooperation", "clause" };
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			Intent info = shadowOf(app).getNextStartedActivity();
			assertEquals(AboutInfoActivity.class.getName(), info.getComponent().getClassName());
			assertEquals(titles[i], info.getStringExtra("TITLE_NAME"));
			assertEquals("http://android.appsite.example/help/" + pages[i] + ".html", info.getStringExtra("LOADURL"));

			AboutInfoActivity page = Robolectric.buildActivity(AboutInfoActivity.class, info).setup().get();
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.text_title)).getText().toString());
			WebView web = (WebView) page.findViewById(R.id.web_about_lock_info);
			assertEquals(info.getStringExtra("LOADURL"), shadowOf(web).getLastLoadedUrl());
			assertTrue(shadowOf(web).getJavascriptInterface("android") instanceof WebJsBridge);
			// a link to another site opens in the browser, away from the bridge
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/");
			assertEquals("https://www.example.com/", shadowOf(app).getNextStartedActivity().getDataString());
			// The last loaded URL is still the help page, which shows the foreign link was never
			// loaded into the WebView that carries the bridge.
			assertEquals(info.getStringExtra("LOADURL"), shadowOf(web).getLastLoadedUrl());
		}
	}
}
