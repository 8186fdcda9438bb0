/*
 * Sends one HTTP request to the ad server and returns the response body as UTF-8 text, or null on
 * any non-200 status or I/O failure.
 */
package com.sydedor.AdPublisher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.text.TextUtils;

/**
 * 访问广告服务器
 */
public class AdHttpClient
{
	/**
	 * Milliseconds, applied separately to connecting and to reading, so each phase can take up to
	 * 10 s.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * 请求地址：body为空时GET，否则POST
	 * @return 应答内容，失败返回null
	 */
	public String request(String url, String body)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// setDoOutput switches HttpURLConnection to POST; a null or empty body leaves the
			// request a GET.
			if (!TextUtils.isEmpty(body))
			{
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				data.write(buffer, 0, n);
			}
			in.close();
			return data.toString("UTF-8");
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			// Runs on every path, including the early null returns.
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
