/*
 * Reads the ad server host from the adpublisher.host system property on each call, with a local
 * fallback.
 */
package com.sydedor.AdPublisher.global;

/**
 * 全局配置
 */
public class GlobalConfig
{
	/**
	 * 广告服务器地址，取系统属性 adpublisher.host
	 */
	public static String getHost()
	{
		return System.getProperty("adpublisher.host", "http://127.0.0.1:8080");
	}
}
