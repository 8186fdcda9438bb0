/*
 * Script bridge for the ad page: refresh, toast and close post messages 1, 2 and 3 to the host's
 * Handler.
 */
package com.sydedor.AdPublisher.utils;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * 广告页面脚本接口：刷新(1)、提示(2)、关闭(3) 交给宿主控件的Handler
 */
public class JSInterface
{
	private Handler handler;

	public JSInterface(Context context)
	{
	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	@JavascriptInterface
	public void refresh()
	{
		send(1, null);
	}

	@JavascriptInterface
	public void toast(String text)
	{
		send(2, text);
	}

	@JavascriptInterface
	public void close()
	{
		send(3, null);
	}

	/**
	 * JavascriptInterface methods run on a WebView background thread, so posting to the Handler
	 * moves the work onto its looper. With no handler set, the call is dropped.
	 */
	private void send(int what, Object obj)
	{
		if (handler != null)
		{
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}
}
