package com.sydedor.AdPublisher.banner;

/**
 * 广告条回调
 */
public interface AdBannerListener
{
	/** 广告被关闭 */
	void onAdClose();

	/** 广告加载完成 */
	void onAdLoadOK();

	/** 广告加载失败 */
	void onAdLoadFail();
}
