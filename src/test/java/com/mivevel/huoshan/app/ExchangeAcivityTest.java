/*
 * Opens ExchangeAcivity for a signed-in account, waits until its WebView loads the exchange page
 * from the stub server, then checks the three ways that screen leaves for another page. A bridge
 * call to getExchangeList and a link to the stub's own address both start WebActivity with the
 * address in the "url" extra, while a link to a foreign site starts an outside view. The started
 * WebActivity is built from its intent and checked: it loads the list, keeps foreign links out of
 * its bridge, and shows a green title bar with white title text.
 */
package com.mivevel.huoshan.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExchangeAcivityTest {

	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Test
	public void loadsTheExchangePageWhoseListOpensTheGreenWebScreen() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("Token", StartApp.registerAccount("865000000000005")).commit();
		ExchangeAcivity exchange = Robolectric.buildActivity(ExchangeAcivity.class).setup().get();
		WebView web = (WebView) exchange.findViewById(R.id.web_exchange);
		String page = server.stub.url("/files/pages/chome.html");
		// The page address is known only after a network exchange, so the test polls the last
		// loaded URL rather than asserting it at once.
		StartApp.until(() -> page.equals(shadowOf(web).getLastLoadedUrl()));

		// the page calls android.getExchangeList(url)
		String list = server.stub.url("/files/pages/ad.html?AdsId=exchange");
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		// The method is found by reflection on the object registered as "android", by name, as the
		// page would call it.
		Method getExchangeList = bridge.getClass().getMethod("getExchangeList", String.class);
		getExchangeList.setAccessible(true);
		getExchangeList.invoke(bridge, list);
		Intent next = shadowOf(exchange).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(list, next.getStringExtra("url"));
		// StartApp.start builds a live activity from an intent that another screen started.
		WebActivity webScreen = (WebActivity) StartApp.start(next);
		WebView screenWeb = (WebView) webScreen.findViewById(R.id.web_activity);
		assertEquals(list, shadowOf(screenWeb).getLastLoadedUrl());
		// the web screen keeps another site out of its bridge too
		shadowOf(screenWeb).getWebViewClient().shouldOverrideUrlLoading(screenWeb, "https://www.example.com/");
		assertEquals("https://www.example.com/", shadowOf(webScreen).getNextStartedActivity().getDataString());
		assertEquals(Color.parseColor("#01b95a"),
				((ColorDrawable) webScreen.findViewById(R.id.style_view).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) webScreen.findViewById(R.id.text_title)).getCurrentTextColor());

		// a link on the page leaves for the web screen too
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, list);
		assertEquals(list, shadowOf(exchange).getNextStartedActivity().getStringExtra("url"));
		// a link to another site opens in the browser, not in the web screen with its bridge
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/");
		assertEquals("https://www.example.com/", shadowOf(exchange).getNextStartedActivity().getDataString());
	}
}
