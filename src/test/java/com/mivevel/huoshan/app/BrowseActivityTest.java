/*
 * Opens BrowseActivity with a JSON "data" extra holding a page URL, a page id and a share list,
 * then follows that page through sharing, reporting and the share board. Building with setup,
 * pause and resume makes the activity start one chooser per share entry and resume its WebView.
 * The test then drives the WebViewClient: a finished load reports one view to the stub server, and
 * a load error swaps in the bundled error page without reporting a second view. Finally, the
 * top-right button shows a CustomShareBoard whose rows match the share list, and clicking a row
 * reports a share.
 */
package com.mivevel.huoshan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;
import com.umeng.soexample.commons.CustomShareBoard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Test
	public void pageIsSharedReportedAndItsShareButtonOpensTheBoard() throws Exception {
		String token = StartApp.registerAccount("865000000000701");
		app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("Token", token).commit();
		// The stub serves the page, so its URL varies per run; it is reused in the share, load and
		// report assertions.
		String pageUrl = server.stub.url("/files/pages/ad.html?AdsId=5");
		// Two entries, with PlatformType 1 and 3. The board assertions below tie these to the
		// WeChat and QQ rows and expect the other two rows hidden.
		JSONArray shareList = new JSONArray()
				.put(new JSONObject().put("id", "1").put("PlatformType", "1").put("LogoUrl", "").put("Title", "浏览网页"))
				.put(new JSONObject().put("id", "3").put("PlatformType", "3").put("LogoUrl", "").put("Title", "浏览网页"));
		String data = new JSONObject().put("pageUrl", pageUrl).put("pageId", "5").put("shareList", shareList).toString();
		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class,
				new Intent(app, BrowseActivity.class).putExtra("data", data)).setup().pause().resume().get();

		// shared to WeChat, then QQ (the latest start comes first): the page's link and title go to the sharing apps
		for (String platform : new String[] { "QQ", "WEIXIN" }) {
			// Each chooser carries the platform name in EXTRA_TITLE and wraps the send intent
			// under EXTRA_INTENT.
			Intent chooser = shadowOf(app).getNextStartedActivity();
			assertEquals(platform, chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			// The shared text is the entry's Title, a space, then the page URL.
			assertEquals("浏览网页 " + pageUrl, send.getStringExtra(Intent.EXTRA_TEXT));
		}

		WebView web = (WebView) browse.findViewById(R.id.browse);
		assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).wasOnResumeCalled()); // back on the screen, the page runs again
		shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl);
		// Reports reach the stub from another thread, so the test polls the records kept for this
		// token.
		StartApp.until(() -> !server.stub.records(token).isEmpty());
		// A record prints as a code followed by its JSON body; exactly one record exists here, and
		// it holds AdsId 5.
		assertEquals("[201007 {\"AdsId\":\"5\"}]", server.stub.records(token).toString());

		// a load error shows the error page that the app ships
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "", pageUrl);
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/error.html");
		assertTrue(new String(app.getAssets().open("error.html").readAllBytes(), "UTF-8").contains("网页无法打开"));

		browse.findViewById(R.id.linear_top_right_button).performClick();
		// Idling the main looper runs the posted work that shows the popup.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow board = shadowOf(app).getLatestPopupWindow();
		assertTrue(board instanceof CustomShareBoard && board.isShowing());
		View rows = board.getContentView();
		// The share code field shows the pageId from the data extra.
		assertEquals("5", ((TextView) rows.findViewById(R.id.text_share_code)).getText().toString());
		assertEquals(View.VISIBLE, rows.findViewById(R.id.linear_wechat).getVisibility());
		assertEquals(View.GONE, rows.findViewById(R.id.linear_wechat_circle).getVisibility());
		assertEquals(View.VISIBLE, rows.findViewById(R.id.linear_qq).getVisibility());
		assertEquals(View.GONE, rows.findViewById(R.id.linear_qqzone).getVisibility());
		// a share is reported after the one view: the error page's finish reported no second view
		rows.findViewById(R.id.linear_wechat).performClick();
		// Waiting for a second record makes index 1 the share report, because the single view
		// report came first.
		StartApp.until(() -> server.stub.records(token).size() > 1);
		assertEquals("201008", server.stub.records(token).get(1).substring(0, 6));
	}
}
