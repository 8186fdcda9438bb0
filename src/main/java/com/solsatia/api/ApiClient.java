package com.solsatia.api;

import android.content.Context;
import android.os.Handler;

import com.solsatia.util.AppUtil;
import com.solsatia.util.OfferLog;
import com.solsatia.util.WallDataStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The offer server's calls: a form POST to host()/offer/api with m (the call), the device's uid and
 * the host app's userId; the answer is JSON with code (0 ok) and the call's values. Point results go
 * to a Handler as message 4 with arg1 the code (-1 when the server was not reached) and arg2 the
 * user's points.
 */
public class ApiClient
{
	/** The offer server's address: the system property solsatia.host. */
	public static String host()
	{
		return System.getProperty("solsatia.host", "http://127.0.0.1:8080");
	}

	/** Asks the server for this device's uid under the app id. */
	public static void register(final String appId)
	{
		new Thread()
		{
			public void run()
			{
				JSONObject json = request("register", "&appId=" + encode(appId) + "&uuid=" + encode(WallDataStore.getUuid()));
				if (json != null && json.optInt("code", -1) == 0)
				{
					WallDataStore.setUid(json.optInt("uid"));
				}
			}
		}.start();
	}

	public static void getPoints(Handler handler)
	{
		sendPoints(handler, "points", "");
	}

	public static void consumePoints(int points, Handler handler)
	{
		sendPoints(handler, "consume", "&points=" + points);
	}

	/** Reports a step of the ad's task (status 0 taken, 1 started, 2 done); returns the server's code. */
	public static int reportTaskStep(Handler handler, int adId, int step, int status)
	{
		JSONObject json = request("taskStep", "&adId=" + adId + "&step=" + step + "&status=" + status);
		int code = json == null ? -1 : json.optInt("code", -1);
		if (status == 2 && handler != null && json != null)
		{
			handler.sendMessage(handler.obtainMessage(4, code, json.optInt("points")));
		}
		return code;
	}

	/** The ad's app was installed from our download. */
	public static void reportAdInstalled(int adId, String packageName, String version)
	{
		send("adInstalled", "&adId=" + adId + "&packageName=" + encode(packageName) + "&version=" + encode(version));
	}

	/** An app that the device has and that was not installed through the wall. */
	public static void reportInstalledApp(final String packageName, final String version)
	{
		new Thread()
		{
			public void run()
			{
				JSONObject json = request("installedApp", "&packageName=" + encode(packageName) + "&version=" + encode(version));
				if (json != null && json.optInt("code", -1) == 0)
				{
					WallDataStore.markAppReported(packageName);
				}
			}
		}.start();
	}

	public static void reportAdStat(int adId)
	{
		send("adStat", "&adId=" + adId);
	}

	/** Reports the device's apps not reported yet, then tells the handler (message 0) that the offers' state may have changed. */
	public static void fetchOfferStatus(final Context context, final boolean isGetUseTime, final Handler handler)
	{
		new Thread()
		{
			public void run()
			{
				List apps = new ArrayList();
				JSONArray array = new JSONArray();
				for (Object o : AppUtil.getAppList(context, isGetUseTime))
				{
					String[] app = (String[]) o;
					if (!WallDataStore.isAppReported(app[0]))
					{
						apps.add(app);
						array.put(app[0] + ":" + app[1]);
					}
				}
				JSONObject json = apps.isEmpty() ? null : request("apps", "&apps=" + encode(array.toString()));
				if (json != null && json.optInt("code", -1) == 0)
				{
					WallDataStore.saveReportApps(apps);
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private static void send(final String method, final String params)
	{
		new Thread()
		{
			public void run()
			{
				request(method, params);
			}
		}.start();
	}

	private static void sendPoints(final Handler handler, final String method, final String params)
	{
		new Thread()
		{
			public void run()
			{
				JSONObject json = request(method, params);
				int code = json == null ? -1 : json.optInt("code", -1);
				handler.sendMessage(handler.obtainMessage(4, code, json == null ? 0 : json.optInt("points")));
			}
		}.start();
	}

	private static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** One call; null when the server could not be reached or did not answer JSON. */
	private static JSONObject request(String method, String params)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(host() + "/offer/api").openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String body = "m=" + method + "&uid=" + WallDataStore.getUid() + "&userId=" + encode(WallDataStore.getUserId()) + params;
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				answer.write(buf, 0, n);
			}
			in.close();
			OfferLog.logDebug("ApiClient", method + " " + answer.toString("UTF-8"));
			return new JSONObject(answer.toString("UTF-8"));
		}
		catch (Exception e)
		{
			OfferLog.logDebug("ApiClient", method + " failed " + e);
			return null;
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
}
