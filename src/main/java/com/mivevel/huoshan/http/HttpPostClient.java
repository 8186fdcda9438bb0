package com.mivevel.huoshan.http;

import android.util.Log;

import com.mivevel.huoshan.callback.StringPairConverter;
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

public class HttpPostClient implements StringPairConverter {

	public static final String API_URL_PROPERTY = "huoshan.api.url";

	@Override
	public String convert(String name, String value) throws Exception {
		
		String _result;
		
		HttpClient client = new DefaultHttpClient();

		HttpParams params = client.getParams();

		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);

		// 服务器地址：系统属性 huoshan.api.url
		String apiUrl = System.getProperty(API_URL_PROPERTY, "http://android.lockapp.example/api.php");

		HttpPost post = new HttpPost(apiUrl);

		System.out.println("LockUrl.INTRANET_URL:" + apiUrl);
		post.setParams(params);

		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

		param.add(new BasicNameValuePair(name, value));

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param, "UTF-8");

		post.setEntity(entity);

		try {
			HttpResponse response = client.execute(post);

			_result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}

		Log.i("服务器>>>>>>>>>>>>>>>>", _result);

		return _result;
	}

	// 加密服务器参数
		private String encryptParam(String _param) {
			
			return RsaHelper.encodeBase64(CompressUtil
					.decompressSafely(
							RsaHelper.encryptSegmented(_param)));
		}
}
