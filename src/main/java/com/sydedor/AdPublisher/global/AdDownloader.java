/*
 * Builds the query string that every ad request carries and parses the ad server's app JSON into
 * an AdInfo. It also queues an app download with the system DownloadManager while recording the
 * package in AdRecordStore.
 */
package com.sydedor.AdPublisher.global;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.sydedor.AdPublisher.AppConnect;
import com.sydedor.AdPublisher.a.AdInfo;
import com.sydedor.AdPublisher.a.AdRecordStore;
import com.sydedor.AdPublisher.utils.Preferences;

/**
 * 广告请求参数、广告应用信息解析与下载
 */
public class AdDownloader
{
	/**
	 * 公共参数，形如 app_id=..&key=..&，末尾带&
	 */
	public static String buildCommonParams(Context context)
	{
		// This is null until AppConnect's six-argument getInstance has run, and then the calls
		// below throw.
		AppConnect connect = AppConnect.getInstance();
		StringBuilder params = new StringBuilder();
		append(params, "app_id", connect.getAppId());
		append(params, "key", connect.getEncryption());
		append(params, "channel", connect.getChannel());
		append(params, "user_id", connect.getUserId());
		append(params, "ad_id", Preferences.getInstance(context).getString(Preferences.KEY_AD_ID, ""));
		append(params, "package", context.getPackageName());
		append(params, "model", Build.MODEL);
		append(params, "os", Build.VERSION.RELEASE);
		return params.toString();
	}

	private static void append(StringBuilder params, String name, String value)
	{
		// Values are not URL-encoded here, and null becomes an empty value: app id 7 with no
		// channel gives a string starting "app_id=7&key=...&channel=&".
		params.append(name).append('=').append(value == null ? "" : value).append('&');
	}

	/**
	 * 解析广告服务器返回的应用信息 {"name", "package", "url"}
	 * @return 格式不对返回null
	 */
	public static AdInfo parseAdInfo(Context context, String result)
	{
		if (TextUtils.isEmpty(result)) return null;
		try
		{
			JSONObject json = new JSONObject(result);
			// url is required: getString throws JSONException when it is missing, so the method
			// returns null. package and name fall back to empty strings through optString.
			return new AdInfo(json.getString("url"), json.optString("package"), json.optString("name"));
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * 交给系统下载管理器下载应用，并记下该应用来自广告
	 * @param description 通知栏说明，可为null
	 * @param fileName 保存的文件名，null时用包名.apk
	 */
	public static void startDownload(Context context, String url, String packageName, String appName, String description, String fileName)
	{
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(appName);
		request.setDescription(description);
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The file goes to the app's own external Downloads folder; with fileName null, package
		// com.x.y gives com.x.y.apk. The notification stays visible during and after the download.
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName != null ? fileName : packageName + ".apk");
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		// The record is written as soon as the request is queued, before the download finishes.
		// From then on AdOffersActivity opens the app, once installed, instead of downloading it.
		AdRecordStore.getInstance(context).addRecord(packageName);
	}
}
