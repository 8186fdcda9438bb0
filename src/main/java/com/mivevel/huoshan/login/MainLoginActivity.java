/*
 * Starts WeChat OAuth login the first time the AppState flag is false and then sets that flag. On
 * later creations it opens MainLockActivity instead. checkAuthResponse takes the SendAuth response
 * kept in AppState, builds the token URL into the static accessTokenRequestUrl, and starts
 * fetchTokenTask on a new thread. fetchAccessToken posts to that URL and extracts access_token and
 * openid. It passes them, URL-encoded into the user-info template, to fetchUserInfo, which reads
 * the profile fields. The static URL field must be set before the thread starts, because the
 * worker reads it rather than receiving it as an argument.
 */
package com.mivevel.huoshan.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivevel.huoshan.app.MainLockActivity;
import com.mivevel.huoshan.app.SysApplication;
import com.mivevel.huoshan.diyview.ToastUtils;
import com.mivevel.huoshan.lock2.AppState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainLoginActivity extends Activity{
	
	public static String accessTokenUrlTemplate = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	public static String userInfoUrlTemplate = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
	private static String accessTokenRequestUrl = "";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			// The flag is set right after sendAuthRequest returns, even when that method exits
			// early. Any exception is silently ignored, and the activity is registered with
			// SysApplication in every case.
			if(!AppState.getInstance().isAdClicked()){
				sendAuthRequest();
				AppState.getInstance().setAdClicked(true);
			}else{
				Intent intent = new Intent(MainLoginActivity.this, MainLockActivity.class);
	    		startActivity(intent);
			}
		} catch (Exception e) {

		}
        //将当前activity加入现有活动队列
        SysApplication.getInstance().addActivity(this);
		
	}
	
  /**
   * 微信的授权登录
   */
  private void sendAuthRequest() {
      IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
      // Without the WeChat app installed, only a toast is shown and no request is sent.
      if (!api.isWXAppInstalled()) {
    	  ToastUtils.showToast(this, "请先安装微信应用", Toast.LENGTH_SHORT);
          return;
      }
      api.registerApp("YOUR_WX_APP_ID");
      final SendAuth.Req req = new SendAuth.Req();
      // The snsapi_userinfo scope requests profile access. The state value is returned with the
      // response.
      req.scope = "snsapi_userinfo";
      req.state = "wx_auth";
      api.sendReq(req);
  }
	
    protected void checkAuthResponse() {
    	super.onResume();
    	SendAuth.Resp resp = AppState.getInstance().getAuthResp();
    	if ( resp != null ) {
    		// A null response, or one of another type, starts no network work.
    		if ( resp.getType() == ConstantsAPI.COMMAND_SENDAUTH ) {
    			accessTokenRequestUrl = buildAccessTokenUrl(resp.code);
    			Thread fetchTokenThread = new Thread(fetchTokenTask);
    			fetchTokenThread.start();
    		}
    	}
    }
	
    public static String buildAccessTokenUrl(String code) {
    	String result = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+
    	code+"&grant_type=authorization_code";
    	return result;
    }
    
    public static String buildUserInfoUrl(String accessToken, String openId) {
    	// Each placeholder in the template is replaced with its URL-encoded value.
    	String result = userInfoUrlTemplate.replace("ACCESS_TOKEN", urlEncode(accessToken));
    	result = result.replace("OPENID", urlEncode(openId));
    	return result;
    }
    
    /**
     * If encoding throws, the input is returned unchanged. A null input therefore yields null.
     */
    public static String urlEncode(String s) {
    	String result = s;
    	try {
    		result = URLEncoder.encode(s, "UTF-8");
    	} catch ( Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
     
    public Runnable fetchTokenTask = new Runnable() {
    	public void run() {
    		fetchAccessToken();
    	}
    };
    
    private void fetchAccessToken() {
    	HttpClient client = new DefaultHttpClient();
    	String accessToken="";
    	String openId="";
    	try {
    		HttpPost post = new HttpPost(accessTokenRequestUrl);
    		HttpResponse response = client.execute(post);
    		// A non-200 status, or any caught exception, leaves both values empty, so the method
    		// returns before the user-info request. The finally block shuts down this call's own
    		// client each time.
    		if ( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
    		} else {
    			String strResult=null;
    			InputStream is = response.getEntity().getContent();
    			// The reader uses the platform default charset, and lines are joined without
    			// separators, which does not affect parsing JSON.
    			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    			StringBuffer strBuffer = new StringBuffer();
    			String line = null;
    			while ((line = reader.readLine()) != null){
    				strBuffer.append(line);
    			}
    			is.close();
    			strResult = strBuffer.toString();
    			
    			JSONObject json = new JSONObject(strResult);
    			accessToken = (String) json.get("access_token");
    			openId = (String) json.get("openid");
    			System.out.println("openid:"+openId);
    		}
    	} catch ( UnsupportedEncodingException e ) {
    		e.printStackTrace();
    	} catch ( ClientProtocolException e ) {
    		e.printStackTrace();
    	} catch ( IOException e ) {
    		e.printStackTrace();
    	}catch ( JSONException e ) {
    		e.printStackTrace();
    	} finally {
    		client.getConnectionManager().shutdown();
    	}
    	if ( accessToken.length() == 0 || openId.length() == 0 ) {
    		return;
    	}
    	
    	String userInfoReqUrl = buildUserInfoUrl(accessToken, openId);
    	
    	fetchUserInfo(userInfoReqUrl);
    }
    
    private void fetchUserInfo(String reqUrl) {
    	HttpClient client = new DefaultHttpClient();
    	try {
    		HttpGet get = new HttpGet(reqUrl);
    		HttpResponse response = client.execute(get);
    		// On a non-200 status nothing is read. A missing openid, nickname or headimgurl key
    		// raises JSONException, which is only printed.
    		if ( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
    		} else {
    			String strResult=null;
    			InputStream is = response.getEntity().getContent();
    			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    			StringBuffer strBuffer = new StringBuffer();
    			String line = null;
    			while ((line = reader.readLine()) != null){
    				strBuffer.append(line);
    			}
    			is.close();
    			strResult = strBuffer.toString();
    			
    			JSONObject json = new JSONObject(strResult);
    			String openId = (String) json.get("openid");
    			String userName = (String) json.get("nickname");
    			String headLink = (String) json.get("headimgurl");
    		}
    	} catch ( UnsupportedEncodingException e ) {
    		e.printStackTrace();
    	} catch ( ClientProtocolException e ) {
    		e.printStackTrace();
    	} catch ( IOException e ) {
    		e.printStackTrace();
    	}catch ( JSONException e ) {
    		e.printStackTrace();
    	} finally {
    		client.getConnectionManager().shutdown();
    	}
    }
}
