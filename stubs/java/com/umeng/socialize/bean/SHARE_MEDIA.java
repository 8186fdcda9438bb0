/*
 * Stand-in for the social sharing SDK that no registry serves (not the real SDK): the platforms
 * the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Umeng's enum lists more platforms than these four.
	 */
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
