/*
 * Collects the old password, the new password and its confirmation, and checks them on the UI
 * thread. It then sends them to the server as a "101006" request from a background thread. submit
 * builds the request from the saved Token and an Md5Util hash of device identifiers, shows a
 * loading dialog and starts a worker that calls apiClient.post. The worker leaves the reply in
 * response and signals handler, which runs on the main thread, closes the dialog, and then calls
 * showResult or shows a failure toast. Success is reported only when JsonUtils.parseResponse
 * returns "[]", and nothing is stored locally.
 */
package com.mivevel.huoshan.userinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mivevel.huoshan.R;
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

public class ChangePasswordActivity extends Activity implements View.OnClickListener{

	/**
	 * Written by the worker thread just before it sends message 258, and read by showResult only
	 * after that message is handled, so it holds the reply of the request that triggered it.
	 */
	private String response;// 返回框架内容
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;
	
	private TextView titleView;//标题控件
	private EditText oldPasswordEdit;//旧密码
	private EditText newPasswordEdit;//新密码
	private EditText confirmPasswordEdit;//确认密码
	private Button submitButton;//提交
	
	/**
	 * Holds the loading dialog while a request runs, and later the success alert; handleMessage
	 * dismisses and clears whatever is stored here.
	 */
	private Dialog progressDialog;// 进度条
	private HttpRequester apiClient = new HttpPostClient();
	private DeviceInfo deviceInfo;// 设备信息
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor;
	
	@SuppressLint("HandlerLeak") 
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissing before the switch means both the success and the failure message leave no
			// spinner on screen.
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch (msg.what) {
			// 258 is sent by the worker after post returns, and 257 when it throws.
			case 258:// 请求成功
				showResult();
				break;
			case 257:// 请求失败
				ToastUtils.showToast(ChangePasswordActivity.this, getResources().getString(R.string.
						modify_failure), Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_password);
		initViews();
	}
	
	/**
	 * @Title: initViews 
	 * @Description: 初始化
	 * @return void
	 */
	private void initViews(){
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.change_password));
		oldPasswordEdit = (EditText) findViewById(R.id.edit_user_oll_password);
		newPasswordEdit = (EditText) findViewById(R.id.edit_user_now_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.edit_user_ok_now_password);
		submitButton = (Button) findViewById(R.id.button_user_password);
		submitButton.setOnClickListener(this);
		deviceInfo = new DeviceInfo(this);
		prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = prefs.edit();
	}
	
	/**
	 * @Title: leftClick 
	 * @Description: 返回
	 * @return void
	 */
	public void leftClick(View view) {
		finish();
	}
	
	/**
	 * @Title: onClick 
	 * @Description: 点击按钮
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.button_user_password:
			submit();
			break;
		}
	}

	/**
	 * 提交请求
	 *
	 */
	private void submit() {
		// Values are trimmed, so "  abc " is checked and sent as "abc", and input made only of
		// spaces counts as empty.
		oldPassword = oldPasswordEdit.getText().toString().trim();
		newPassword = newPasswordEdit.getText().toString().trim();
		confirmPassword = confirmPasswordEdit.getText().toString().trim();
		// 判断输入字段是否合格
		Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]"); 
		Matcher m= p.matcher(oldPassword); 
		Matcher m2= p.matcher(newPassword); 
		// Checks run in a fixed order and stop at the first failure: old password empty, longer
		// than 30, or containing a matched character, then the same three checks for the new
		// password, then the confirmation. Only the failing field gets an error and focus; for
		// example, old "abc" with an empty new password marks the new field.
		if (oldPassword.length() == 0) {
			oldPasswordEdit.setError(getApplicationContext().getText(R.string.input_mail_null));
			oldPasswordEdit.setFocusableInTouchMode(true);
			oldPasswordEdit.requestFocusFromTouch();
		}else if (oldPassword.length() > 30) {
			oldPasswordEdit.setError(getApplicationContext().getText(R.string.input_toolong));
			oldPasswordEdit.setFocusableInTouchMode(true);
			oldPasswordEdit.requestFocusFromTouch();
		}else if (m.find()) {
			oldPasswordEdit.setError(getApplicationContext().getText(R.string.input_error));
			oldPasswordEdit.setFocusableInTouchMode(true);
			oldPasswordEdit.requestFocusFromTouch();
		}else if (newPassword.length() == 0) {
			newPasswordEdit.setError(getApplicationContext().getText(R.string.input_mail_null));
			newPasswordEdit.setFocusableInTouchMode(true);
			newPasswordEdit.requestFocusFromTouch();
		}else if (newPassword.length() > 30) {
			newPasswordEdit.setError(getApplicationContext().getText(R.string.input_toolong));
			newPasswordEdit.setFocusableInTouchMode(true);
			newPasswordEdit.requestFocusFromTouch();
		}else if (m2.find()) {
			newPasswordEdit.setError(getApplicationContext().getText(R.string.input_error));
			newPasswordEdit.setFocusableInTouchMode(true);
			newPasswordEdit.requestFocusFromTouch();
		}else if (!newPassword.equals(confirmPassword)) {
			confirmPasswordEdit.setError(getApplicationContext().getText(R.string.input_ok_password_diverse));
			confirmPasswordEdit.setFocusableInTouchMode(true);
			confirmPasswordEdit.requestFocusFromTouch();
		}else {
			// 请求服务器访问
			String[] paramKey = { "PassWord", "OldPassWord" };
			String[] paramValue = { newPassword, oldPassword };
			JSONObject parameterObject = JsonUtils.toJsonObject(paramKey,paramValue);
			String[] key = { "FUNC", "Token", "PARAM", "Verify" };
			// The three device values are joined in this order before hashing, so changing the
			// order changes Verify.
			String deviceIds = deviceInfo.getDeviceId() + deviceInfo.getImsi() + deviceInfo.getAndroidId();
			String verify = Md5Util.md5(deviceIds);
			Object[] value = { "101006", prefs.getString("Token", ""), parameterObject, verify };
			final String request = JsonUtils.toLogJson(key, value);
			progressDialog = DialogUtils.showLoadingDialog(this, getResources().getString(R.string.modifying));
			new Thread(new Runnable() {// 异步操作线程
				@Override
				public void run() {
					try {
						// Any exception from post, not only a network error, leads to message 257
						// and the failure toast.
						response = apiClient.post("MSG",request);
						handler.sendEmptyMessage(258);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(257);
					}
				}
			}).start();
		}
	}
	
	/**
	 * @Title: showResult 
	 * @Description: 处理返回结果
	 * @return void
	 */
	private void showResult(){
		// 请求信息返回，提取信息
		String results = JsonUtils.parseResponse(ChangePasswordActivity.this, response);
		// Only the exact text "[]" counts as success; any other result leaves the screen unchanged
		// by this method.
		if (results.equals("[]")) {
			progressDialog = DialogUtils.showAlertDialog(this, getResources().getString
					(R.string.modify_success), true, "", 0);
		}
	}
	
	// 在onResume和onPause方法添加统计处理
	public void onResume() {
		// MobclickAgent.onResume and onPause are called from the matching lifecycle methods, so
		// each resume is paired with a pause.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
