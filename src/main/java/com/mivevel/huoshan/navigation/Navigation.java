/*
 * Shows a full-screen intro screen, and its start button sets the "init" flag in the "UserInfo"
 * preferences before opening MainLockActivity. When handler receives message 0x102 carrying a
 * response string, applyUserInfo parses it and saves the profile, the split-up address and a set
 * of membership flags to the same preferences file. readChannelFromApk is a static helper that
 * scans the installed APK's zip entries for a name that contains a given prefix.
 */
package com.mivevel.huoshan.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.app.MainLockActivity;
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.diyview.DialogUtils;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.util.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APP导航界面
 */
public class Navigation extends Activity
{
	/**
	 * Used only by applyUserInfo; its changes are saved only at the commit at the end of that
	 * method.
	 */
	private SharedPreferences.Editor editor;
	private String token;
	private DeviceInfo deviceInfo;
	private int pageIndex = 0;
	private ImageView pageImage0, pageImage1, pageImage2, pageImage3, pageImage4, colorScreen;
	private HttpRequester api = new HttpPostClient();
	private String responseBody; // 请求成功后返回的数据

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏显示Activity
		setContentView(R.layout.activit_navigation);
		editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
		initPages();
	}

	private void initPages()
	{
		pageImage0 = (ImageView) findViewById(R.id.page0);
		pageImage1 = (ImageView) findViewById(R.id.page1);
		pageImage2 = (ImageView) findViewById(R.id.page2);
		pageImage3 = (ImageView) findViewById(R.id.page3);
		pageImage4 = (ImageView) findViewById(R.id.page4);

		// Inflating with a null parent means the root layout params of navigation5 are not
		// applied.
		View view5 = LayoutInflater.from(this).inflate(R.layout.navigation5, null);

		ArrayList<View> pageViews = new ArrayList<View>();
		pageViews.add(view5);
	}

	/**
	 * 立即体验按钮
	 * 
	 * @param view
	 */
	public void startButton(View view)
	{
		SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// This editor writes to the same file as the field editor, and commit saves "init" before
		// the next activity starts.
		SharedPreferences.Editor initEditor = prefs.edit();
		initEditor.putBoolean("init", true);
		initEditor.commit();

		startActivity(new Intent(Navigation.this, MainLockActivity.class));
		finish();
	}

	/**
	 * 定义线程间消息传递用的Handle
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				// 0x102 has the same value as MSG_REGISTER_SUCCESS in RegisterActivity.
				case 0x102:
					// msg.obj must be the response String; the cast sits outside applyUserInfo's
					// try block.
					responseBody = (String) msg.obj;
					applyUserInfo();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 申请返回设置用户信息
	 */
	private void applyUserInfo()
	{
		try
		{
			JSONObject jsonObject = new JSONObject(JsonUtils.parseResponse(Navigation.this, responseBody));
			JSONObject object = new JSONObject(responseBody);
			String code = object.getString("Code");
			// Code 401 only shows the update dialog, and no preferences are written.
			if (code.equals("401"))
			{ // Code为401时提示版本更新
				DialogUtils.showAlertDialog(Navigation.this, getResources().getString(R.string.updata_version), false, jsonObject.getString("Url"),
						2);
			} else if (!jsonObject.equals(""))
			{ // 返回信息处理
				token = jsonObject.getString("Token");
				String nickName = jsonObject.getString("NickName");
				String sex = jsonObject.getString("Sex");
				String state = jsonObject.getString("State");
				String email = jsonObject.getString("Email");
				String address = jsonObject.getString("Address");
				// MemberOther holds a JSON array in text form, which is parsed further down to set
				// the membership flags.
				String memberOtherRank = jsonObject.getString("MemberOther");
				String phone = jsonObject.getString("Phone");
				String qq = jsonObject.getString("QQ");
				String birthday = jsonObject.getString("Birthday");
				String province = "";
				String city = "";
				String county = "";
				// The expected form is "province|city|county|street". For example, "A|B|C|D" gives
				// province A, city B, county C and address D. An address with fewer parts is
				// stored as it is, with empty province, city and county.
				if (address.split("\\|", -1).length >= 4)
				{
					// With five parts, for example "P|C|X|S|R", the prefix "P|C|X|S" gives
					// province P, city C and county X, and only R is kept as the address, so S is
					// not stored.
					String useraddress = address.substring(0, address.lastIndexOf("|"));
					province = useraddress.split("\\|")[0];
					city = useraddress.split("\\|")[1];
					county = useraddress.split("\\|")[2];
					address = address.substring(address.lastIndexOf("|") + 1, address.length());
				}
				editor.putString("Token", token);
				editor.putString("NickName", nickName);
				editor.putString("Sex", sex);
				editor.putString("Birthday", birthday);
				editor.putString("State", state);
				editor.putString("Email", email);
				editor.putString("Province", province);
				editor.putString("City", city);
				editor.putString("County", county);
				editor.putString("Address", address);
				editor.putString("Phone", phone);
				editor.putString("QQ", qq);
				// All five flags are reset to false first, so only the types listed in MemberOther
				// end up true.
				editor.putBoolean("UpDonwPage", false);
				editor.putBoolean("WebAdsPrice", false);
				editor.putBoolean("WxSharePrice", false);
				editor.putBoolean("MainShare", false);
				editor.putBoolean("userinfo", false);
				editor.putBoolean("NEWSUSER", true); // 新用户标识
				JSONArray jsonArray = new JSONArray(memberOtherRank);
				// TypeId values 1 to 5 each turn on one flag; other values are ignored, and
				// repeated ones have no further effect.
				for (int i = 0; i < jsonArray.length(); i++)
				{
					// If an element is not a JSONObject the cast throws and the catch below runs,
					// so none of the values are committed.
					JSONObject member = (JSONObject) jsonArray.get(i);
					String typeId = member.getString("TypeId");
					if (typeId.equals("1"))
					{
						editor.putBoolean("userinfo", true);
					} else if (typeId.equals("2"))
					{
						editor.putBoolean("WxSharePrice", true);
					} else if (typeId.equals("3"))
					{
						editor.putBoolean("MainShare", true);
					} else if (typeId.equals("4"))
					{
						editor.putBoolean("UpDonwPage", true);
					} else if (typeId.equals("5"))
					{
						editor.putBoolean("WebAdsPrice", true);
					}
				}
				editor.commit();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 读取渠道ID的方法
	 * 
	 * @param context
	 * @param channelPrefix :渠道前缀
	 * @return 渠道号，未读到时为"0"
	 */
	@SuppressWarnings("resource")
	public static String readChannelFromApk(Context context, String channelPrefix)
	{
		String channel = "";
		// sourceDir is the path of the installed APK, which ZipFile opens to read its entry names.
		String sourceDir = context.getApplicationInfo().sourceDir;
		ZipFile zipFile = null;
		try
		{
			zipFile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String entryName = entry.getName();
				// The first entry whose name contains the prefix anywhere is used. For example,
				// prefix "META-INF/ch_" and entry "META-INF/ch_17.txt" give "17"; replace removes
				// every occurrence, not only the first.
				if (entryName.contains(channelPrefix))
				{
					channel = entryName.replace(channelPrefix, "");
					channel = channel.replace(".txt", "");
					break;
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (zipFile != null)
			{
				try
				{
					zipFile.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// The channel is still empty if no entry matched, the APK could not be opened, or the
		// entry name held nothing besides the prefix and ".txt".
		if (null == channel || channel.length() <= 0)
		{
			channel = "0"; // 未读到渠道号时返回0
		}
		return channel;
	}
}
