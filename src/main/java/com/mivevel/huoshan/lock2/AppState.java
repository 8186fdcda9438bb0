/*
 * Holds state shared across the process in one eagerly created instance reached through
 * getInstance. It stores a WebView with its loaded flag, the WeChat login auth code and response,
 * a redirect URL, ad-click and share flags, and the ad connection object. Setters store values
 * without checks, so a value set by one screen is seen by every later reader until it is
 * overwritten. Unset objects read as null and flags as false.
 */
package com.mivevel.huoshan.lock2;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sydedor.AdPublisher.AppConnect;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.mivevel.huoshan.app.WebActivity;

public class AppState {

	/**
	 * 存放WebView
	 */
	private boolean webLoaded;
	/**
	 * Stays referenced by the singleton until replaced, so it outlives the screen that set it.
	 */
	private WebView webView;

	public boolean isWebLoaded() {
		return webLoaded;
	}

	public void setWebLoaded(boolean webLoaded) {
		this.webLoaded = webLoaded;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	/**
	 * 私有构造函数
	 */
	private AppState() {
	};

	/**
	 * 静态实例化对象
	 */
	private static AppState instance = new AppState();

	/**
	 * 返回实例
	 */
	public static AppState getInstance() {
		return instance;
	}

	private Intent intent;

	/**
	 * 返回打开网页的Intent
	 */
	public Intent getWebIntent(Activity activity) {
		// The Intent is built once, with the first Activity passed in as its context. Later calls
		// return that same instance whatever activity they pass.
		if (null == intent) {
			intent = new Intent(activity, WebActivity.class);
		}
		return intent;
	}

	/**
	 * 登陆授权Code
	 */
	private String authCode;

	/**
	 * 返回微信登陆授权Code
	 */
	public String getAuthCode() {
		return authCode;
	}

	/**
	 * 设置微信登陆授权Code
	 * 
	 * @param authCode
	 */
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	/**
	 * 跳转地址
	 */
	private String redirectUrl;

	/**
	 * 
	 * 保存重定向Url
	 * 
	 * @param redirectUrl
	 */
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	/**
	 * 
	 * 获取重定向Url
	 */
	public String getRedirectUrl() {
		return redirectUrl;
	}

	/**
	 * 登陆授权Resp
	 */
	private SendAuth.Resp authResp;

	/**
	 * 返回微信登陆授权Resp
	 */
	public SendAuth.Resp getAuthResp() {
		return authResp;
	}

	/**
	 * 设置微信登陆授权Resp
	 * 
	 * @param resp
	 */
	public void setAuthResp(SendAuth.Resp resp) {
		this.authResp = resp;
	}

	/**
	 * 是否点击广告
	 */
	private boolean adClicked;

	/**
	 * 是否点击广告
	 */
	public boolean isAdClicked() {
		return adClicked;
	}

	/**
	 * 设置是否点击广告
	 * 
	 * @param adClicked
	 */
	public void setAdClicked(boolean adClicked) {
		this.adClicked = adClicked;
	}

	/**
	 * 广告连接
	 */
	private AppConnect appConnect;

	/**
	 * 返回appConnect
	 */
	public AppConnect getAppConnect() {
		return appConnect;
	}

	/**
	 * 设置appConnect
	 * 
	 * @param appConnect
	 */
	public void setAppConnect(AppConnect appConnect) {
		this.appConnect = appConnect;
	}

	/**
	 * 分享是否启动
	 */
	private boolean shareEnabled;

	/**
	 * 分享是否启动
	 */
	public boolean isShareEnabled() {
		return shareEnabled;
	}

	/**
	 * 设置分享是否启动
	 * 
	 * @param shareEnabled
	 */
	public void setShareEnabled(boolean shareEnabled) {
		this.shareEnabled = shareEnabled;
	}
}
