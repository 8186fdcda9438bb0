/*
 * Lets a user register with a password and an optional invite code, checks the input and the
 * device's IMEI and IMSI lengths, then posts a registration request on a background thread. The
 * worker stores the raw reply in responseBody and signals handler, which closes the loading dialog
 * on the main thread. On success, handleRegisterResponse saves the returned profile to the
 * "UserInfo" preferences and opens MainLockActivity. A failed post shows a toast instead.
 */
package com.mivevel.huoshan.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.about.AboutInfoActivity;
import com.mivevel.huoshan.app.MainLockActivity;
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.diyview.DialogUtils;
import com.mivevel.huoshan.diyview.ToastUtils;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.util.DeviceInfo;
import com.solsatia.util.Md5Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends Activity implements OnClickListener
{
	private TextView loginText, consentText;
	private EditText inviteFriendsEdit, passwordEdit;
	private Button registerButton;
	private DeviceInfo deviceInfo;// 手机、SIM卡相关信息的类
	/**
	 * Requests are sent through HttpPostClient, and post is called only from the worker thread
	 * in submitRegistration.
	 */
	private HttpRequester api = new HttpPostClient();
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor;
	/**
	 * Written on the worker thread just before MSG_REGISTER_SUCCESS is sent, and read only after
	 * that message arrives on the main thread.
	 */
	private String responseBody; // 请求成功后返回的数据
	private CheckBox consentCheckBox; // 同意条款check box
	private Dialog loadingDialog; // 正在加载的Dialog
	private boolean consentClicked;
	private static final int MSG_REGISTER_FAILURE = 0x101; // 注册失败
	/**
	 * Success only means the post returned without throwing; the server's own Code is checked
	 * later in handleRegisterResponse.
	 */
	private static final int MSG_REGISTER_SUCCESS = 0x102; // 注册成功

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		initViews();
	}

	/**
	 * 初始化各视图组件
	 */
	private void initViews()
	{
		loginText = (TextView) findViewById(R.id.text_register_login);
		inviteFriendsEdit = (EditText) findViewById(R.id.edit_register_invite_friends);
		passwordEdit = (EditText) findViewById(R.id.edit_register_userpassword);
		registerButton = (Button) findViewById(R.id.button_register);
		consentCheckBox = (CheckBox) findViewById(R.id.checkbox__register_consent_clause);
		consentText = (TextView) findViewById(R.id.text_register_consent_clause);

		registerButton.setOnClickListener(this);
		loginText.setOnClickListener(this);
		consentText.setOnClickListener(this);

		deviceInfo = new DeviceInfo(this);
		// Navigation reads and writes the same "UserInfo" file.
		prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// Edits made through this editor are saved only when handleRegisterResponse calls commit.
		editor = prefs.edit();
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.text_register_login: // 返回登陆
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				// Finishing removes the register screen, so Back from the login screen does not
				// return to it.
				finish();
				break;
			case R.id.button_register: // 执行注册事件
				submitRegistration();
				break;
			case R.id.text_register_consent_clause: // 阅读用户协议
				consentClicked = true;
				// The clause screen opens on top without finishing this one, so the typed password
				// and invite code are still there on return.
				intent = new Intent(RegisterActivity.this, AboutInfoActivity.class);
				intent.putExtra("TITLE_NAME", getResources().getString(R.string.market_clause));
				intent.putExtra("LOADURL", "http://www.lockscreen-app.example/help/clause.html");
				startActivity(intent);
				break;
		}
	}

	/**
	 * 提交注册信息的方法
	 */
	private void submitRegistration()
	{
		final String requestBody;
		String inviteFriends = inviteFriendsEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// find() succeeds if the password contains at least one ASCII letter or digit anywhere, so
		// "ab#" passes and "###" fails.
		Pattern r = Pattern.compile("[A-Za-z0-9]");
		Matcher m = r.matcher(password);
		// Checks run in this order and the first failure ends the method; trimming first means a
		// password of only spaces counts as empty.
		if (password.length() == 0)
		{
			passwordEdit.setError(getApplicationContext().getText(R.string.input_mail_null));
			passwordEdit.setFocusableInTouchMode(true);
			passwordEdit.requestFocusFromTouch();
			return;
		} else if (password.length() > 20)
		{
			// With 21 or more characters after trimming the request is not sent, because this
			// branch ends the else-if chain.
			passwordEdit.setError(getApplicationContext().getText(R.string.input_toolong));
			passwordEdit.setFocusableInTouchMode(true);
			passwordEdit.requestFocusFromTouch();
		} else if (!m.find())
		{
			passwordEdit.setError(getApplicationContext().getText(R.string.input_error));
			passwordEdit.setFocusableInTouchMode(true);
			passwordEdit.requestFocusFromTouch();
		} else if (!consentCheckBox.isChecked())
		{
			Toast.makeText(this, "请先勾选服务条款", Toast.LENGTH_LONG).show();
			return;
		} else if ((deviceInfo.getDeviceId().length() > 15) || (deviceInfo.getDeviceId().length() < 13))
		{
			// A device ID is accepted only at 13 to 15 characters, so a 15-digit ID passes and a
			// 12- or 16-character ID is rejected.
			ToastUtils.showToast(RegisterActivity.this, "该设备不正常", Toast.LENGTH_LONG);
			return;
		} else if ((deviceInfo.getImsi().length() > 15) || (deviceInfo.getImsi().length() < 13))
		{
			ToastUtils.showToast(RegisterActivity.this, "该设备不正常", Toast.LENGTH_LONG);
			return;
		} else
		{
			// Keys and values are matched by position across the two arrays. The invite text goes
			// in as Referral, and Phone and Email are sent empty.
			JSONObject params = JsonUtils.toJsonObject(new String[]
			{ "IMEI", "IMSI", "AndroidId", "Phone", "Email", "PassWord", "Version", "SysVer", "Model", "NetType", "Referral", "Channel", "Register" },
					new String[]
					{ deviceInfo.getDeviceId(), deviceInfo.getImsi(), deviceInfo.getAndroidId(), "", "", password, "2.0.0", deviceInfo.getOsVersion(),
							deviceInfo.getModel(), deviceInfo.getNetworkType(), inviteFriends, "2", "1" });
			// Verify is the MD5 of IMEI, IMSI and Android ID joined with no separator.
			requestBody = JsonUtils.toLogJson(new String[]
			{ "FUNC", "Token", "PARAM", "Verify" }, new Object[]
			{ "101001", "", params, Md5Util.md5(deviceInfo.getDeviceId() + deviceInfo.getImsi() + deviceInfo.getAndroidId()) });
			// The dialog is shown before the thread starts, and the handler dismisses it for
			// either result.
			loadingDialog = DialogUtils.showLoadingDialog(RegisterActivity.this, getResources().getString(R.string.Loading));
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The network call runs off the main thread; any exception, not only I/O
						// errors, is reported as a failure.
						responseBody = api.post("MSG", requestBody);
						handler.sendEmptyMessage(MSG_REGISTER_SUCCESS);
					} catch (Exception e)
					{
						e.printStackTrace();
						handler.sendEmptyMessage(MSG_REGISTER_FAILURE);
					}
				}
			}).start();
		}
	}

	/**
	 * 注册成功处理返回数据
	 */
	private void handleRegisterResponse()
	{
		try
		{
			// 返回数据转换
			JSONObject jsonObject = new JSONObject(JsonUtils.parseResponse(RegisterActivity.this, responseBody));
			JSONObject object = new JSONObject(responseBody);
			String code = object.getString("Code");
			if (code.equals("401"))
			{ // 版本过低，提示更新
				// No update dialog is shown once the activity is finishing, so it never attaches
				// to a closing window.
				if (!isFinishing())
				{
					DialogUtils.showAlertDialog(RegisterActivity.this, getResources().getString(R.string.updata_version), false, jsonObject.getString("Url"),
							2);
				}
			} else if (!jsonObject.equals(""))
			{// 返回用户信息存入SharedPreferences
				// If any of these keys is missing, getString throws and the catch below runs, so
				// nothing is committed and the user stays on this screen.
				String token = jsonObject.getString("Token");
				String nickName = jsonObject.getString("NickName");
				String sex = jsonObject.getString("Sex");
				String state = jsonObject.getString("State");
				String email = jsonObject.getString("Email");
				String address = jsonObject.getString("Address");
				String phone = jsonObject.getString("Phone");
				String birthday = jsonObject.getString("Birthday");
				editor.putString("Token", token);
				editor.putString("NickName", nickName);
				editor.putString("Sex", sex);
				editor.putString("State", state);
				editor.putString("Email", email);
				editor.putString("Address", address);
				editor.putString("Phone", phone);
				editor.putString("VERSION", "2.0.0");
				editor.putString("Birthday", birthday);
				editor.putBoolean("NEWSUSER", true);// 是第一次使用
				// commit writes synchronously, so the profile is saved before MainLockActivity
				// starts.
				editor.commit();
				startActivity(new Intent(RegisterActivity.this, MainLockActivity.class));
				finish();
			}
		} catch (Exception e)
		{
			// A malformed reply is only logged; the loading dialog is already gone and the user
			// sees no message.
			e.printStackTrace();
		}
	}

	/**
	 * 定义线程间消息传递用的Handle
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// The dialog is dismissed before the switch, so it closes for every message, including
			// unknown ones.
			if (loadingDialog != null && loadingDialog.isShowing())
			{
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			switch (msg.what)
			{
				case MSG_REGISTER_SUCCESS: // 注册成功状态码
					handleRegisterResponse();
					break;
				case MSG_REGISTER_FAILURE: // 注册失败状态码
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.login_failure), Toast.LENGTH_LONG);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// The MobclickAgent calls here and in onPause are kept in pairs for each visible period of
		// the screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
