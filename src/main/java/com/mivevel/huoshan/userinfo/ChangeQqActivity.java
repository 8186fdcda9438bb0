/*
 * Lets the user edit a QQ number prefilled from the "QQ" intent extra and sends it as a "101003"
 * request from a worker thread. submit accepts a trimmed value of 5 to 11 characters, builds the
 * request with the saved Token and a hash of device identifiers, and starts the thread. The thread
 * records the reply in response and posts 258 or 257 to handler. handler closes the loading dialog
 * on the main thread and dispatches to showResult or a failure toast. Any result other than "[]"
 * is success: the number is saved to "UserInfo" and a one-time reward toast may appear.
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

public class ChangeQqActivity extends Activity implements View.OnClickListener{

	private String response;// 返回框架内容
	private String qq;
	
	private TextView titleView;//标题控件
	private EditText qqEdit;//QQ号码
	private Button submitButton;//提交
	
	private Dialog progressDialog;// 进度条
	private HttpRequester apiClient = new HttpPostClient();
	private DeviceInfo deviceInfo;// 设备信息

	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor;
	
	@SuppressLint("HandlerLeak") 
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Clearing the dialog first keeps both outcomes from leaving a spinner behind.
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch (msg.what) {
			case 258:// 请求成功
				showResult();
				break;
			case 257:// 请求失败
				ToastUtils.showToast(ChangeQqActivity.this, getResources().getString(R.string.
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
		setContentView(R.layout.activity_user_qq);
		initViews();
	}
	
	/**
	 * @Title: initViews 
	 * @Description: 初始化
	 * @return void
	 */
	private void initViews(){
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.QQ));
		qqEdit = (EditText) findViewById(R.id.edit_user_qq);
		submitButton = (Button) findViewById(R.id.button_user_qq);
		submitButton.setOnClickListener(this);
		deviceInfo = new DeviceInfo(this);
		// A missing extra yields null, which leaves the field empty.
		qqEdit.setText(getIntent().getStringExtra("QQ"));
		prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = prefs.edit();
	}
	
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
		case R.id.button_user_qq:
			submit();
			break;
		}
	}
	
	/**
	 * 提交请求
	 *
	 */
	private void submit() {
		qq = qqEdit.getText().toString().trim();
		// 判断输入字段是否合格
		if (qq.length() < 5) {
			qqEdit.setError(getApplicationContext().getText(R.string.input_day_error));
			qqEdit.setFocusableInTouchMode(true);
			qqEdit.requestFocusFromTouch();
		}else if (qq.length()>11) {
			qqEdit.setError(getApplicationContext().getText(R.string.input_day_error));
			qqEdit.setFocusableInTouchMode(true);
			qqEdit.requestFocusFromTouch();
		}else{
			// 请求服务器访问
			String[] paramKey = { "QQ" };
			String[] paramValue = { qq };
			JSONObject parameterObject = JsonUtils
					.toJsonObject(paramKey, paramValue);
			String[] key = { "FUNC", "Token", "PARAM", "Verify" };
			String deviceIds = deviceInfo.getDeviceId() + deviceInfo.getImsi() + deviceInfo.getAndroidId();
			String verify = Md5Util.md5(deviceIds);
			// Same FUNC code as the phone screen; only the PARAM key "QQ" differs.
			Object[] value = { "101003", prefs.getString("Token", ""), parameterObject, verify };
			final String request = JsonUtils.toLogJson(key, value);
			progressDialog = DialogUtils.showLoadingDialog(this, getResources().getString(R.string.modifying));
			new Thread(new Runnable() {// 异步操作线程
				@Override
				public void run() {
					try {
						// Runs off the main thread; the reply reaches showResult only through
						// response and message 258.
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
		String results = JsonUtils.parseResponse(ChangeQqActivity.this, response);
		// Success means any result other than "[]".
		if (!results.equals("[]")) {
			try {
				// A JSONException from parsing or from a missing key only skips the reward check;
				// saving and the alert below still run.
				JSONObject jsonObject = new JSONObject(results);
				String quantity = jsonObject.getString("money");
				// The shared "userinfo" flag defaults to true and is cleared once, so the reward
				// toast shows at most one time.
				if (jsonObject.getString("isFinish").equals("true")&&prefs.getBoolean("userinfo", true)) {
					prefs.edit().putBoolean("userinfo", false).commit();
					Toast.makeText(ChangeQqActivity.this, "您的个人信息已完成，奖励"+quantity+"元", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Uses the editor taken in initViews, and commit writes synchronously before the alert
			// appears.
			editor.putString("QQ", qq);
			editor.commit();
			// The alert is skipped if the activity is already finishing.
			if (!isFinishing()) {
				progressDialog = DialogUtils.showAlertDialog(this, getResources().getString
						(R.string.modify_success), true, "", 0);
			}
		}
	}
	
	// 在onResume和onPause方法添加统计处理
	public void onResume() {
		super.onResume();
		// The analytics resume here is matched by the pause call in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
