/*
 * Shows the offers wall: a full-screen AdWebView with a centred progress bar, loading the offers
 * URL with the common ad parameters. The web view reports progress, loading state, close and
 * refresh through its listener callbacks. It hands ad data back in onResult, which either opens an
 * app already installed through an ad or starts its download. AppConnect.getInstance with
 * arguments must have been called first, because the parameter builder reads from that instance.
 */
package com.sydedor.AdPublisher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sydedor.AdPublisher.a.AdInfo;
import com.sydedor.AdPublisher.a.AdRecordStore;
import com.sydedor.AdPublisher.b.AdWebView;
import com.sydedor.AdPublisher.b.TextProgressBar;
import com.sydedor.AdPublisher.global.AdDownloader;
import com.sydedor.AdPublisher.global.Constants;
import com.sydedor.AdPublisher.utils.AppLauncher;
import com.sydedor.AdPublisher.utils.DisplayUtils;
import com.sydedor.AdPublisher.utils.Preferences;

/**
 * 推荐应用页面（AppConnect.ShowAdsOffers打开）：网页列出广告应用，点击后下载或打开已装应用
 */
public class AdOffersActivity extends Activity implements AdWebView.WebViewListener
{
	private AdWebView webView;

	private TextProgressBar progressBar;

	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FrameLayout layout = new FrameLayout(this);
		webView = new AdWebView(this);
		webView.setWebViewListener(this);
		// Adds the user agent saved by AppConnect, or an empty string when none was given.
		webView.setUserAgent(Preferences.getInstance(this).getString(Preferences.KEY_USER_AGENT, ""));
		layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		progressBar = new TextProgressBar(this);
		layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);

		// Spaces become %20 here because encodeUrl escapes a space through URLEncoder, which would
		// write a plus sign; a model "Pixel 7" becomes "Pixel%207".
		String params = AdDownloader.buildCommonParams(this).replaceAll(" ", "%20");
		webView.loadUrl(Constants.getOffersUrl() + DisplayUtils.encodeUrl(params));
	}

	@Override
	public void onProgress(int progress)
	{
		progressBar.setProgress(progress);
		// The bar is hidden once loading reaches 100.
		progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageStart()
	{
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoading(boolean isLoading, String message)
	{
		if (isLoading)
		{
			// The field keeps only the dialog shown last, and a false call dismisses that one.
			loadingDialog = ProgressDialog.show(this, null, message);
		}
		else if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
	}

	/**
	 * 取得广告应用信息：已安装且由广告下载过的直接打开，否则开始下载
	 */
	@Override
	public void onResult(String url, String result)
	{
		AdInfo info = AdDownloader.parseAdInfo(this, result);
		if (info == null) return;

		String packageName = info.getPackageName();
		// Launching needs all three: a non-empty package, that package installed, and a download
		// record. An app installed any other way is downloaded again, with no description, and
		// saved as the package name plus .apk.
		if (!TextUtils.isEmpty(packageName) && PackageChecker.isInstalled(this, packageName)
				&& AdRecordStore.getInstance(this).hasRecord(packageName))
		{
			AppLauncher.launch(this, packageName);
		}
		else
		{
			AdDownloader.startDownload(this, info.getDownloadUrl(), packageName, info.getAppName(), null, null);
		}
	}

	@Override
	public void onError(int errorCode, String description, String failingUrl)
	{
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClose()
	{
		finish();
	}

	@Override
	public void onRefresh()
	{
		webView.reload();
	}
}
