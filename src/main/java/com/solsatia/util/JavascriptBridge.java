/*
 * Exposes methods to JavaScript in a WebView so that a web offer page can drive app tasks: check
 * whether a package is installed, go back, start an ad task, or start a free download. Task
 * requests arrive as strings that DesBase64Codec decodes into JSON. The bridge then launches the
 * installed app and either starts the timed task and its step thread or reports the install, or it
 * queues a download through DownloadTaskManager. UI effects go through the host's Handler, with
 * message 1 to go back and 2 when usage access is missing.
 */
package com.solsatia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.solsatia.api.ApiClient;
import com.solsatia.download.DownloadDatabase;
import com.solsatia.download.DownloadTaskManager;
import com.solsatia.download.DownloadTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class JavascriptBridge {
	// Shared download database, used to tell whether an ad's download finished earlier.
	private DownloadDatabase taskDb;
	private Context context;
	// Receives what-code 1 (go back) and what-code 2 (usage access not granted).
	Handler handler;

	public JavascriptBridge(Context context, Handler handler){
		this.taskDb = DownloadDatabase.getInstance(context);
		this.context = context;
		this.handler = handler;
	}

	// Builds a DownloadTask from the ad data and hands it to a new DownloadTaskManager. The file
	// name is the URL text after the last slash, or the whole URL if it has no slash, because
	// lastIndexOf then gives -1 and substring starts at 0. A result of 2 means too many downloads
	// are running, and the user sees a toast.
	private	int startDownload(int adId, String adName, String packName, String url, String md5, int isFree){
		Toast.makeText(this.context, "开始下载 " + adName, Toast.LENGTH_LONG).show();
		DownloadTaskManager manager = new DownloadTaskManager(this.context);
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		DownloadTask task = new DownloadTask();
		task.setName(fileName);
		task.setAdName(adName);
		task.setUrl(url);
		task.setMd5(md5);
		task.setPackageName(packName);
		task.setAdId(adId);
		task.setIsFree(isFree);
		int result = manager.startDownload(task);
		if (result == 2) {
			Toast.makeText(this.context, "不能同时下载3个以上任务！ ", Toast.LENGTH_LONG).show();
		}
		return result;
	}

	@JavascriptInterface
	public void goBack()
	{
		OfferLog.logDebug("JavascriptUtil", "goBack");
		if (this.context != null)
		{
			this.handler.sendEmptyMessage(1);
		}
	}

	@JavascriptInterface
	public int isExistApp(String packName)
	{
		OfferLog.logDebug("JavascriptUtil", "call isExistApp packageName=" + packName);
		// Returns 1 for installed and 0 otherwise, so the page script gets a plain number.
		return AndroidUtil.isPackageInstalled(this.context, packName) ? 1 : 0;
	}

	@JavascriptInterface
	public void startTask(String str)
	{
		OfferLog.logDebug("JavascriptUtil", "call startTask str=" + str);
		String decoderStr = DesBase64Codec.decode(str, true);
		OfferLog.logDebug("JavascriptUtil", "call startTask decoderStr=" + decoderStr);
		// On API 21 and later, when the device has a usage-access settings screen, the task is
		// refused until that access is granted: the host gets message 2 and nothing is parsed or
		// stored. Devices without that screen skip the check.
		if (Build.VERSION.SDK_INT >= 21) {
			Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
			if (this.context.getPackageManager().resolveActivity(intent, 0) != null) {
				boolean granted = AppUtil.hasUsageStatsPermission(this.context);
				// 未授予使用情况访问权限时通知界面
				if (!granted) {
					this.handler.sendEmptyMessage(2);
					return;
				}
			}
		}
		String packName = "";String adName = "";
		String url = "";String md5 = "";
		int step = 0;int useTime = 0;
		int isFree = 0;int adId = 0;
		int taskStatus = 0;
		// A missing or wrongly typed key aborts the whole request, so all nine fields are
		// required, including the key spelled setp.
		try {
			JSONObject jsonObj = new JSONObject(decoderStr);
			adId = jsonObj.getInt("ad_id");
			adName = jsonObj.getString("ad_name");
			packName = jsonObj.getString("package_name");
			url = jsonObj.getString("url");
			step = jsonObj.getInt("setp");
			useTime = jsonObj.getInt("use_time");
			taskStatus = jsonObj.getInt("status");
			md5 = jsonObj.getString("md5");
			isFree = jsonObj.getInt("is_free");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		try {
			boolean existed = AndroidUtil.isPackageInstalled(this.context, packName);
			// The decoded JSON is stored under the ad id before branching, so it can be read back
			// with getTaskInfo.
			WallDataStore.saveTaskInfo(adId, decoderStr);
			if (existed) {
				AndroidUtil.launchApp(this.context, packName);
				// If a finished-download record exists for this ad, the task runs only when status
				// is 0 or 1; a status of -1 or below, or 2 and above, is only logged as already
				// done. Without such a record, the install is just reported.
				if (this.taskDb.getFinishedTaskByAdId(adId) != null) {
					if ((taskStatus <= -1) || (taskStatus >= 2)) {
						OfferLog.logDebug("JavascriptUtil", "任务已经完成过了,adName=" + adName);
					}
					else {
						OfferLog.logDebug("JavascriptUtil", "开始进行任务,adName=" + adName);
						new TaskStarter().start(this.context, this.handler, adName, packName, useTime, adId, step);
						new TaskStepThread(this, adId, step).start();
					}
				}
				else {
					ApiClient.reportInstalledApp(packName, AndroidUtil.getVersionNameSafe(this.context, packName));
				}
			}
			else
			{
				// Downloading tasks are read before startDownload runs, so the retry thread starts
				// only when no download for this ad was already in progress.
				List tasks = DownloadDatabase.getInstance(this.context).getDownloadingTasksByAdId(adId);
				startDownload(adId, adName, packName, url, md5, isFree);
				if (tasks.size() < 1) {
					new RetryTaskThread(this, adId, step).start();
				}
			}
		} catch (Exception e) {
			// Errors after parsing are only printed, and the page receives no signal.
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void showSource(String source)
	{
	}

	@JavascriptInterface
	public void freeDown(String str)
	{
		OfferLog.logDebug("JavascriptUtil", "call freeDown str=" + str);
		String decoderStr = DesBase64Codec.decode(str, true);
		OfferLog.logDebug("JavascriptUtil", "call freeDown decoderStr=" + decoderStr);
		String packName = "";
		String adName = "";
		String url = "";
		String md5 = "";
		int adId = 0;
		// Same decoding as startTask, but with no usage-access check and no step or status fields;
		// the download is always marked free with isFree 1.
		try {
			JSONObject jsonObj = new JSONObject(decoderStr);
			adId = jsonObj.getInt("ad_id");
			adName = jsonObj.getString("ad_name");
			packName = jsonObj.getString("package_name");
			url = jsonObj.getString("url");
			md5 = jsonObj.getString("md5");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		try
		{
			boolean existed = AndroidUtil.isPackageInstalled(this.context, packName);
			if (existed)
			{
				AndroidUtil.launchApp(this.context, packName);
				// Each call on an installed app opens it and reports the install again.
				ApiClient.reportInstalledApp(packName, AndroidUtil.getVersionNameSafe(this.context, packName));
			}
			else
			{
				startDownload(adId, adName, packName, url, md5, 1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
