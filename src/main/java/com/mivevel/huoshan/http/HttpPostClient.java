/*
 * Posts one form field to the server and returns the reply body, and decides whether a URL opens
 * in the app's WebView or in the system browser. Both read the server address from the same system
 * property on each call, falling back to the built-in default, so they always agree on the host.
 */
package com.mivevel.huoshan.http;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.util.CompressUtil;
import com.mivevel.huoshan.util.RsaHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPostClient implements HttpRequester {

	public static final String API_URL_PROPERTY = "huoshan.api.url";
	/**
	 * Used only when the huoshan.api.url system property is not set.
	 */
	private static final String API_URL = "http://android.lockapp.example/api.php";

	@Override
	public String post(String name, String value) throws Exception {
		
		String result;
		
		// A fresh client is made for every call and shut down in the finally block below, so no
		// connection outlives the request.
		HttpClient client = new DefaultHttpClient();

		HttpParams params = client.getParams();

		// Connect and read timeouts are both 30 seconds; a slower server makes execute throw, and
		// the exception reaches the caller.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);

		// 服务器地址：系统属性 huoshan.api.url
		String apiUrl = System.getProperty(API_URL_PROPERTY, API_URL);

		HttpPost post = new HttpPost(apiUrl);

		System.out.println("LockUrl.INTRANET_URL:" + apiUrl);
		post.setParams(params);

		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

		param.add(new BasicNameValuePair(name, value));

		// Encodes the single pair as UTF-8 form data, for example name "a" with value "x y" is
		// sent as a=x+y.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param, "UTF-8");

		post.setEntity(entity);

		try {
			HttpResponse response = client.execute(post);

			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Runs even when execute or reading the body throws, so the client is always closed
			// and the exception passes up without the result being logged.
			client.getConnectionManager().shutdown();
		}

		Log.i("服务器>>>>>>>>>>>>>>>>", result);

		return result;
	}

	// 应用自己的页面：与打开界面时的地址或服务器同一主机
	public static boolean isAppPage(String url, String openedUrl) {
		// The host comparison ignores case; a URL without a host, such as a bare path, yields null
		// and is never treated as an app page.
		String host = Uri.parse(url).getHost();
		return host != null && (host.equalsIgnoreCase(Uri.parse(openedUrl).getHost())
				|| host.equalsIgnoreCase(Uri.parse(System.getProperty(API_URL_PROPERTY, API_URL)).getHost()));
	}

	// 自己的页面在带 JS 接口的 WebView 里打开，外部网页交给系统浏览器
	public static void loadAppPage(WebView view, String url, String openedUrl) {
		if (isAppPage(url, openedUrl)) {
			view.loadUrl(url);
		} else {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	// 加密服务器参数
		private String encryptParam(String param) {
			
			return RsaHelper.encodeBase64(CompressUtil
					.decompressSafely(
							RsaHelper.encryptSegmented(param)));
		}
}
