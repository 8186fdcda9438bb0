/*
 * Forms the account login screen, although onCreate as written opens MainLockActivity and finishes
 * at once, without setting a layout or calling initViews. Once initViews has bound the views,
 * preferences and deviceInfo, a click on the login button runs device checks and then
 * validateAccount. That leads to login, which posts a JSON request of device fields on a worker
 * thread. The worker stores the reply in responseData and messages the handler on the main thread.
 * handleLoginResponse then reads that reply, saves profile and task flags to the private
 * "UserInfo" preferences through the shared editor, and opens MainLockActivity.
 */
package com.mivevel.huoshan.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mivevel.huoshan.R;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {

	private Dialog pd;// 加载提示框
	private HttpRequester api = new HttpPostClient();
	private TextView backPasswordView, registerView;
	private EditText accountInput;
	private Button loginButton;
	private String responseData;
	/**
	 * The preferences are opened and the editor created in initViews. Values put on the editor are
	 * persisted only by the commit in handleLoginResponse.
	 */
	private SharedPreferences userPrefs = null;
    private SharedPreferences.Editor prefsEditor;

	private DeviceInfo deviceInfo;// 获得手机信息的类
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set and initViews is not called before finish, so the view fields stay
		// unassigned on this path.
		startActivity(new Intent(LoginActivity.this, MainLockActivity.class));
		finish();
	}

	public void initViews() {
		accountInput = (EditText) findViewById(R.id.edit_login_userpassword);
		backPasswordView = (TextView) findViewById(R.id.text_login_back_passwrod);
		registerView = (TextView) findViewById(R.id.text_login_register);
		loginButton = (Button) findViewById(R.id.button_login_userpassword);
		backPasswordView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		deviceInfo = new DeviceInfo(this);
		userPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		prefsEditor = userPrefs.edit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 帐号登录按钮
		case R.id.button_login_userpassword:
			// Login and register are refused when the CPU ABI flag is "0" or the model string is
			// exactly "virtual machine". Forgot-password checks only the flag.
			if (DeviceInfo.getCpuAbiFlag().equals("0")
					|| deviceInfo.getModel().equals("virtual machine")) {
				ToastUtils.showToast(LoginActivity.this,getResources().getString(R.string.no_use), Toast.LENGTH_LONG);
			}else{
				validateAccount();
			}
			break;
		// 忘记密码
		case R.id.text_login_back_passwrod:
			// Forgot-password leaves this activity on the back stack, while register finishes it.
			if (DeviceInfo.getCpuAbiFlag().equals("0")) {
				ToastUtils.showToast(LoginActivity.this,getResources().getString(R.string.no_use), Toast.LENGTH_LONG);
			}else{
				Intent intentbackpass = new Intent(LoginActivity.this,
						BackPasswordActivity.class);
				startActivity(intentbackpass);
			}
			break;
		// 注册
		case R.id.text_login_register:
			if (DeviceInfo.getCpuAbiFlag().equals("0")
					|| deviceInfo.getModel().equals("virtual machine")) {
				ToastUtils.showToast(LoginActivity.this,getResources().getString(R.string.no_use), Toast.LENGTH_LONG);
			}else{
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 登录页面帐号的验证
	 */
	private void validateAccount() {
		String st = accountInput.getText().toString().trim();
		// The pattern matches a single ASCII letter or digit, and find() needs just one anywhere.
		// So "张3" passes but "张三" is rejected. Empty input and input longer than 20 characters are
		// rejected first.
		Pattern pattern = Pattern.compile("[A-Za-z0-9]");
		Matcher matcher = pattern.matcher(st);
		if (st.length() == 0) {
			accountInput.setError(getApplicationContext().getText(
					R.string.input_mail_null));
			accountInput.setFocusableInTouchMode(true);
			accountInput.requestFocusFromTouch();
		} else if (st.length() > 20) {
			accountInput.setError(getApplicationContext().getText(
					R.string.input_toolong));
			accountInput.setFocusableInTouchMode(true);
			accountInput.requestFocusFromTouch();
		} else if (!matcher.find()) {
			accountInput.setError(getApplicationContext().getText(
					R.string.input_error));
			accountInput.setFocusableInTouchMode(true);
			accountInput.requestFocusFromTouch();
		} else {
			// The device id must be 13 to 15 characters long or nothing is sent. An IMSI outside
			// that range, or made of fifteen zeros, only raises a warning toast, because login(st)
			// still runs in all three branches.
			if (deviceInfo.getDeviceId().length() > 15
					|| deviceInfo.getDeviceId().length() < 13) {
				ToastUtils.showToast(this, "该设备不正常",
						Toast.LENGTH_LONG);
			} else {
				if (deviceInfo.getImsi().length() > 15
						|| deviceInfo.getImsi().length() < 13) {
					ToastUtils.showToast(this, "请插入SIM卡",
							Toast.LENGTH_LONG);
					login(st);
				} else if ("000000000000000".equals(deviceInfo.getImsi())) {
					ToastUtils.showToast(this, "请插入有效的SIM卡",
							Toast.LENGTH_LONG);
					login(st);
				} else {
					login(st);
				}
			}
		}

	}

	/**
	 * 登录
	 * 
	 * @param strAccount
	 *            账户名
	 */
	private void login(String strAccount) {
		// The account text is sent in the PassWord field. Phone, Email and Referral are empty, and
		// Version, Channel and Register are fixed strings. Both arrays list their 13 entries in
		// the same order, so a new field needs a key and a value at the same position.
		final JSONObject param = JsonUtils.toJsonObject(
				new String[] { "IMEI", "IMSI", "AndroidId", "Phone", "Email",
						"PassWord", "Version", "SysVer", "Model", "NetType",
						"Referral", "Channel", "Register" },
				new String[] { deviceInfo.getDeviceId(), deviceInfo.getImsi(),
						deviceInfo.getAndroidId(), "", "", strAccount,
						"2.0.0", deviceInfo.getOsVersion(),
						deviceInfo.getModel(), deviceInfo.getNetworkType(),
						"", "2", "0" });
		// Verify is the MD5 of the device id, IMSI and Android id joined in that order. This
		// differs from the reset-password request, which leaves out the Android id.
		final String strParamVoucher = JsonUtils.toLogJson(new String[] {
				"FUNC", "Token", "PARAM", "Verify" }, new Object[] {
				"101001",
				"",
				param,
				Md5Util.md5(deviceInfo.getDeviceId()
						+ deviceInfo.getImsi() + deviceInfo.getAndroidId()) });
		
		pd = DialogUtils.showLoadingDialog(this,getResources().getString(R.string.Loading));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// responseData is written on this worker thread and read on the main thread
					// only after the handler receives the message.
					responseData = api.post("MSG", strParamVoucher);
					handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_LOGIN_FAILURE);
				}
			}
		}).start();
	}

	private final static int MSG_LOGIN_SUCCESS = 258;
	private final static int MSG_LOGIN_FAILURE = 257;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			switch (msg.what) {
			// 表示解析成功
			case MSG_LOGIN_SUCCESS:
				handleLoginResponse();
				break;
			case MSG_LOGIN_FAILURE:
				// On a transport failure the account field is cleared and a failure toast is
				// shown.
				accountInput.setText("");
				ToastUtils.showToast(LoginActivity.this,getResources().getString(R.string.login_failure),
						Toast.LENGTH_LONG);
				break;
			}
		}
	};

	private void handleLoginResponse() {
		String province = "";
		String city = "";
		String street = "";
		try {
			// The reply is read twice: parseResponse supplies returnData, and the raw responseData
			// supplies "Code". A missing key or malformed JSON anywhere below jumps to the catch,
			// which only prints the trace. In that case nothing is committed and the screen stays
			// open.
			JSONObject returnData = new JSONObject(JsonUtils.parseResponse(
					this, responseData));
			// A Code of "401" shows the update dialog with the returned Url instead of logging in,
			// unless the activity is already finishing.
			if (new JSONObject(responseData).getString("Code").equals("401")) {
				if (!isFinishing()) {
					DialogUtils.showAlertDialog(this,
							getResources().getString(R.string.updata_version),
							false, returnData.getString("Url"), 2);
				}
			} else {
				if (!returnData.equals("")) {
					// 解析json串，更新保存个人信息
					String strToken = returnData.getString("Token");
					String strNickName = returnData.getString("NickName");
					String strSex = returnData.getString("Sex");
					String strState = returnData.getString("State");
					String strEmail = returnData.getString("Email");
					String strAdress = returnData.getString("Address");
					String strMemberOther = returnData
							.getString("MemberOther");
					String strPhone = returnData.getString("Phone");
					String strQQ = returnData.getString("QQ");
					String strBirthday = returnData.getString("Birthday");
					
					// The limit of -1 keeps trailing empty parts in the count. For "A|B|C|D", the
					// part before the last "|" is "A|B|C", giving province A, city B and county C,
					// and Address becomes D. For "A|B|C|D|E", part D is dropped and Address
					// becomes E. With fewer than four parts, the three location fields stay empty
					// and Address is saved unchanged.
					if (strAdress.split("\\|", -1).length >= 4) {
						// 减去最后一个字符串
						String newStrAdress = strAdress.substring(0,
								strAdress.lastIndexOf("|"));
						province = newStrAdress.split("\\|")[0];
						city = newStrAdress.split("\\|")[1];
						street = newStrAdress.split("\\|")[2];
						strAdress = strAdress.substring(
								strAdress.lastIndexOf("|") + 1,
								strAdress.length());
					}
					
					prefsEditor.putString("Token", strToken);
					prefsEditor.putString("NickName", strNickName);
					prefsEditor.putString("Sex", strSex);
					prefsEditor.putString("Birthday", strBirthday);
					prefsEditor.putString("State", strState);
					prefsEditor.putString("Email", strEmail);
					prefsEditor.putString("Province", province);
					prefsEditor.putString("City", city);
					prefsEditor.putString("County", street);
					prefsEditor.putString("Address", strAdress);
					prefsEditor.putString("Phone", strPhone);
					prefsEditor.putString("QQ", strQQ);
					// The five task flags are reset to false, and NEWSUSER is set to true, before
					// the loop. Only tasks listed in MemberOther turn back on.
					prefsEditor.putBoolean("UpDonwPage", false);// 上下翻页
					prefsEditor.putBoolean("WebAdsPrice", false);// 广告上下滑动
					prefsEditor.putBoolean("WxSharePrice", false);// 微信分享红包领取
					prefsEditor.putBoolean("MainShare", false);// 主页分享领钱
					prefsEditor.putBoolean("userinfo", false);// 完善个人信息
					prefsEditor.putBoolean("NEWSUSER", true);// 是第一次使用
					// MemberOther holds a JSON array in string form. Each element's TypeId from
					// "1" to "5" sets one flag to true, and any other TypeId is ignored.
					JSONArray jsonMemberOther = new JSONArray(strMemberOther);
					for (int j = 0; j < jsonMemberOther.length(); j++) {
						JSONObject member = (JSONObject) jsonMemberOther.get(j);
						String strTypeId = member.getString("TypeId");
						if (strTypeId.equals("1")) {// 完善个人信息
							prefsEditor.putBoolean("userinfo", true);
						} else if (strTypeId.equals("2")) {// 微信红包领取
							prefsEditor.putBoolean("WxSharePrice", true);
						} else if (strTypeId.equals("3")) {// 主页分享领钱
							prefsEditor.putBoolean("MainShare", true);
						} else if (strTypeId.equals("4")) {// 上下翻页
							prefsEditor.putBoolean("UpDonwPage", true);
						} else if (strTypeId.equals("5")) {// 广告上下滑动
							prefsEditor.putBoolean("WebAdsPrice", true);
						}
					}
					// commit writes synchronously, so the stored profile is in place before
					// MainLockActivity starts.
					prefsEditor.commit();
					// 登录成功后跳转
					Intent intentMain = new Intent(LoginActivity.this, MainLockActivity.class);
					startActivity(intentMain);
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
