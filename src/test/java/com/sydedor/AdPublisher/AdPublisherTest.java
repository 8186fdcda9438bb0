/*
 * Tests the ad publisher's banner and offers screen against a fresh stub server in each test,
 * whose url reaches the SDK through the adpublisher.host property. showBanner places a banner in
 * an activity, fetches the url the banner loaded, and drives its WebViewClient with start and
 * finish on success or a connect error on failure. The listener records every callback into
 * events. The tests check request urls, visibility, link handling, and the offers screen's choice
 * between downloading and opening an app.
 */
package com.sydedor.AdPublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.sydedor.AdPublisher.b.AdWebView;
import com.sydedor.AdPublisher.banner.AdBannerListener;
import com.sydedor.AdPublisher.banner.AdBannerView;
import com.sydedor.AdPublisher.banner.AdSize;
import com.sydedor.AdPublisher.utils.JSInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdPublisherTest {

	private final List<String> events = new ArrayList<String>();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, and url("") gives the server's base.
		server = StubServer.start(0);
		System.setProperty("adpublisher.host", server.url(""));
	}

	@After
	public void tearDown() {
		server.stop();
		// Stops the server and clears the property, so the next test starts its own server and
		// host.
		System.clearProperty("adpublisher.host");
	}

	/** Places a banner in an activity; stands in for the web engine: fetches the address it loads and reports the outcome. */
	private AdBannerView showBanner() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdBannerView banner = new AdBannerView(activity, AdSize.SIZE_H_60, "app1", "key1");
		banner.setAdListener(new AdBannerListener() {
			public void onAdClose() { events.add("close"); }
			public void onAdLoadOK() { events.add("ok"); }
			public void onAdLoadFail() { events.add("fail"); }
		});
		LinearLayout layout = new LinearLayout(activity);
		layout.addView(banner);
		activity.setContentView(layout);

		String url = shadowOf(banner).getLastLoadedUrl();
		WebViewClient client = shadowOf(banner).getWebViewClient();
		// A null page means the request failed, as after server.stop, and a connect error is
		// reported instead.
		String page = new AdHttpClient().request(url, "");
		if (page != null) {
			client.onPageStarted(banner, url, null);
			client.onPageFinished(banner, url);
		} else {
			client.onReceivedError(banner, WebViewClient.ERROR_CONNECT, "refused", url);
		}
		return banner;
	}

	@Test
	public void bannerAsksForItsSizeWithTheCommonParamsAndReportsTheLoad() {
		AdBannerView banner = showBanner();
		String url = shadowOf(banner).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url("/adpub/banner?app_id=app1&key=key1&")));
		// The url carries the app id and key first, then an ad_id, and ends with the 320 by 60
		// size and type 3 of SIZE_H_60.
		assertTrue(url, url.matches(".*&ad_id=\\w+&.*&width=320&height=60&type=3"));
		assertEquals(List.of("ok"), events);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// the page's close mark
		((JSInterface) shadowOf(banner).getJavascriptInterface("adpub")).close();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("ok", "close"), events);
		assertEquals(View.GONE, banner.getVisibility());

		server.stop();
		// With the server stopped, the new banner adds fail to the same events list and stays
		// hidden.
		banner = showBanner();
		assertEquals(List.of("ok", "close", "fail"), events);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void bannerOpensALinkOffItsHostInTheBrowserAndOutlivesOneNoAppOpens() {
		AdBannerView banner = showBanner();
		WebViewClient client = shadowOf(banner).getWebViewClient();
		Application app = RuntimeEnvironment.getApplication();
		// a shop's page whose query names the ad server
		String shop = "https://shop.example.com/go?from=" + server.url("/adpub/banner");
		// Only the host decides. This link leaves the banner even though its query contains the ad
		// server's url.
		assertTrue(client.shouldOverrideUrlLoading(banner, shop));
		assertEquals(shop, shadowOf(app).getNextStartedActivity().getDataString());

		// checkActivities(true) makes starting an intent that nothing resolves throw. The market
		// link has no handler, yet the call still returns true without throwing.
		shadowOf(app).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(banner, "market://details?id=com.example.weather"));
	}

	@Test
	public void offersScreenDownloadsAnAdThenOpensItOnceInstalled() {
		Application app = RuntimeEnvironment.getApplication();
		AppConnect.getInstance(app, "app1", "key1", "ch1", "u1", null).ShowAdsOffers();
		Intent intent = shadowOf(app).getNextStartedActivity();
		AdOffersActivity activity = Robolectric.buildActivity(AdOffersActivity.class, intent).setup().get();

		// The screen's content is a layout whose first child is the web view and whose second is
		// the progress view.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		AdWebView web = (AdWebView) layout.getChildAt(0);
		View progress = layout.getChildAt(1);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url("/adpub/offers?app_id=app1&key=key1&channel=ch1&user_id=u1&")));
		// Progress below 100 shows the bar, and page finished hides it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, progress.getVisibility());

		// the first ad's link on the page, and the ad info it fetches
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new AdHttpClient().request(url, ""));
		assertTrue(link.find());
		String info = new AdHttpClient().request(link.group(1), "");

		// installed but never downloaded through the ad: the download starts
		String pkg = "com.example.weather";
		install(pkg);
		// The app is installed but was not downloaded through the ad, so onResult queues exactly
		// one DownloadManager request for the ad's apk.
		activity.onResult(link.group(1), info);
		DownloadManager downloads = app.getSystemService(DownloadManager.class);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals(server.url("/files/adpub/weather.apk"), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

		// installed and downloaded through the ad: the app opens
		activity.onResult(link.group(1), info);
		assertEquals(pkg, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(1, shadowOf(downloads).getRequestCount());
	}

	/**
	 * Registers the package together with a launcher activity, so a launch intent for the package
	 * resolves.
	 */
	private static void install(String pkg) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}
}
