/*
 * Immutable holder for one offered app's download URL, package name and display name.
 * AdDownloader.parseAdInfo fills it, and the package and name there may be empty strings.
 */
package com.sydedor.AdPublisher.a;

/**
 * 广告应用信息
 */
public class AdInfo
{
	private final String downloadUrl;

	private final String packageName;

	private final String appName;

	public AdInfo(String downloadUrl, String packageName, String appName)
	{
		this.downloadUrl = downloadUrl;
		this.packageName = packageName;
		this.appName = appName;
	}

	public String getDownloadUrl()
	{
		return downloadUrl;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public String getAppName()
	{
		return appName;
	}
}
