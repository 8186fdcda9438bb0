/*
 * Holds the SDK settings in one process-wide instance and opens the offers page. The six-argument
 * getInstance must be called before the rest of the SDK, which reads the settings through the
 * no-argument getInstance.
 */
package com.sydedor.AdPublisher;

import android.content.Context;
import android.content.Intent;

import com.sydedor.AdPublisher.utils.Preferences;

/**
 * 广告SDK入口：保存应用的广告参数，打开推荐应用页面
 */
public class AppConnect
{
	private static AppConnect instance;

	private Context context;

	private String appId;

	private String encryption;

	private String channel;

	private String userId;

	private AppConnect()
	{
	}

	/**
	 * 返回唯一实例，参数以最近一次调用为准
	 * @param appId 应用ID
	 * @param encryption 应用密钥
	 * @param channel 渠道，可为null
	 * @param userId 用户ID，可为null
	 * @param userAgent 追加到浏览器User-Agent的内容，可为null
	 */
	public static synchronized AppConnect getInstance(Context context, String appId, String encryption, String channel, String userId, String userAgent)
	{
		if (instance == null)
		{
			instance = new AppConnect();
		}
		// Every call overwrites all four settings, so passing null for channel or userId clears a
		// value given earlier.
		instance.context = context.getApplicationContext();
		instance.appId = appId;
		instance.encryption = encryption;
		instance.channel = channel;
		instance.userId = userId;
		// Only a non-null user agent is saved, and commit writes it at once; AdOffersActivity
		// reads it when it creates its web view.
		if (userAgent != null)
		{
			Preferences.getInstance(context).putString(Preferences.KEY_USER_AGENT, userAgent);
			Preferences.getInstance(context).commit();
		}
		return instance;
	}

	/**
	 * 已创建的实例，未创建时为null
	 */
	public static synchronized AppConnect getInstance()
	{
		return instance;
	}

	public String getAppId()
	{
		return appId;
	}

	public String getEncryption()
	{
		return encryption;
	}

	public String getChannel()
	{
		return channel;
	}

	public String getUserId()
	{
		return userId;
	}

	/**
	 * 打开推荐应用页面
	 */
	public void ShowAdsOffers()
	{
		Intent intent = new Intent(context, AdOffersActivity.class);
		// The stored context is the application context, not an Activity, so the new-task flag is
		// required to start an activity from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
