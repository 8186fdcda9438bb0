/*
 * Lets the user edit a phone number prefilled from the "Phone" intent extra and sends it as a
 * "101003" request from a worker thread. submit checks the trimmed number, builds the request with
 * the saved Token and a hash of device identifiers, and starts the thread. The thread stores the
 * reply in response and signals handler with 258 on return or 257 on an exception. handler closes
 * the loading dialog on the main thread, then calls showResult or shows a failure toast.
 * showResult treats any result other than "[]" as success, saves the number, and may show a
 * one-time reward toast.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends Activity implements View.OnClickListener {

	private String response;// 返回框架内容
	private String phone;
	
	private TextView titleView;//标题控件
	private EditText phoneEdit;//手机号码
	private Button submitButton;//提交按钮
	
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor;
	
	private Dialog progressDialog;// 进度条
	private HttpRequester apiClient = new HttpPostClient();
	private DeviceInfo deviceInfo;// 设备信息
	
	@SuppressLint("HandlerLeak") 
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs before the branch, so the loading dialog closes whether the request succeeded
			// or threw.
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch (msg.what) {
			case 258:// 请求成功
				showResult();
				break;
			case 257:// 请求失败
				ToastUtils.showToast(ChangePhoneActivity.this, getResources().getString(R.string.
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
		setContentView(R.layout.activity_user_phone);
		initViews();
	}
	
	/**
	 * @Title: initViews 
	 * @Description: 初始化
	 * @return void
	 */
	private void initViews(){
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.phone));
		phoneEdit = (EditText) findViewById(R.id.edit_user_phone);
		submitButton = (Button) findViewById(R.id.button_user_phone);
		submitButton.setOnClickListener(this);
		deviceInfo = new DeviceInfo(this);
		// If the extra is missing, getStringExtra returns null and the field starts empty.
		phoneEdit.setText(getIntent().getStringExtra("Phone"));
		prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = prefs.edit();
	}
	
	/**
	 * @Title: leftClick 
	 * @Description: 返回上一层
	 * @return void
	 */
	public void leftClick(View view) {
		finish();
	}
	
	/**
	 * @Title: onClick 
	 * @Description: 按钮点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.button_user_phone:
			submit();
			break;
		}
	}
	
	/**
	 * 提交请求
	 *
	 */
	private void submit() {
		phone = phoneEdit.getText().toString().trim();
		// 判断输入字段是否合格
		if (phone.length() == 0) {
			phoneEdit.setError(getApplicationContext().getText(R.string.input_mail_null));
			phoneEdit.setFocusableInTouchMode(true);
			phoneEdit.requestFocusFromTouch();
		}else if (phone.length() != 11) {
			phoneEdit.setError(getApplicationContext().getText(R.string.input_phone_error));
			phoneEdit.setFocusableInTouchMode(true);
			phoneEdit.requestFocusFromTouch();
		}else{
			// 请求服务器访问
			String[] paramKey = { "Phone" };
			String[] paramValue = { phone };
			JSONObject parameterObject = JsonUtils.toJsonObject(paramKey,	paramValue);
			String[] key = { "FUNC", "Token", "PARAM", "Verify" };
			String deviceIds = deviceInfo.getDeviceId() + deviceInfo.getImsi() + deviceInfo.getAndroidId();
			String verify = Md5Util.md5(deviceIds);
			// This FUNC code is also used by the QQ, sex and zfb screens; the PARAM key "Phone"
			// tells which field is changed.
			Object[] value = { "101003", prefs.getString("Token", ""), parameterObject, verify };
			final String request = JsonUtils.toLogJson(key, value);
			// 加载进度条
			progressDialog = DialogUtils.showLoadingDialog(this, getResources().getString(R.string.modifying));
			new Thread(new Runnable() {// 异步操作线程
				@Override
				public void run() {
					try {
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
		String results = JsonUtils.parseResponse(ChangePhoneActivity.this, response);
		// Any result other than "[]" counts as success, which is the opposite of the test on the
		// password screen.
		if (!results.equals("[]")) {
			try {
				// If results is not a JSON object or lacks "money" or "isFinish", the
				// JSONException skips the reward toast, but the number is still saved and the
				// success alert is still shown.
				JSONObject jsonObject = new JSONObject(results);
				String quantity = jsonObject.getString("money");
				// "userinfo" defaults to true and is set to false the first time isFinish is
				// "true", so the reward toast appears at most once; ChangeQqActivity and
				// ChangeSexActivity share the same flag.
				if (jsonObject.getString("isFinish").equals("true")&&prefs.getBoolean("userinfo", true)) {
					prefs.edit().putBoolean("userinfo", false).commit();
					Toast.makeText(ChangePhoneActivity.this, "您的个人信息已完成，奖励"+quantity+"元", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Saved only on this success path, so the stored number keeps its old value after a
			// rejected request.
			editor.putString("Phone", phone);
			editor.commit();
			// Skips the alert when the activity is already finishing, for example after leftClick
			// closed it while the request ran.
			if (!isFinishing()) {
				progressDialog = DialogUtils.showAlertDialog(this, getResources().getString
						(R.string.modify_success), true, "", 0);
			}
		}
	}
	
	// 在onResume和onPause方法添加统计处理
	public void onResume() {
		super.onResume();
		// Paired with onPause below so the analytics agent sees each visible period of this
		// screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
