/*
 * Builds the ad server endpoint URLs from the configured host. Each ends in "?" so the common
 * parameters can be appended directly.
 */
package com.sydedor.AdPublisher.global;

/**
 * 广告地址与参数名
 */
public class Constants
{
	public static final String PARAM_WIDTH = "width";

	public static final String PARAM_HEIGHT = "height";

	public static final String PARAM_TYPE = "type";

	/** 页面脚本调用的接口名 */
	public static final String JS_INTERFACE_NAME = "adpub";

	/**
	 * The host is read on each call, so a changed system property takes effect on the next URL
	 * built.
	 */
	public static String getBannerUrl()
	{
		return GlobalConfig.getHost() + "/adpub/banner?";
	}

	public static String getInsertionUrl()
	{
		return GlobalConfig.getHost() + "/adpub/insertion?";
	}

	/** 推荐应用页面 */
	public static String getOffersUrl()
	{
		return GlobalConfig.getHost() + "/adpub/offers?";
	}
}
