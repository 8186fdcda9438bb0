/*
 * Lets the user edit an account string prefilled from the "Zfb" intent extra and sends it as a
 * "101003" request from a worker thread. submit accepts 1 to 30 trimmed characters, builds the
 * request with the saved Token and a hash of device identifiers, and starts the thread. The thread
 * stores the reply in response and posts 258 or 257 to handler. handler closes the loading dialog
 * on the main thread and calls onSubmitResult or shows a failure toast. Here success is the exact
 * result "[]", and only then is the value saved under "Zfb" and an alert shown.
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

import org.json.JSONObject;

public class ChangeZfbActivity extends Activity implements View.OnClickListener {

	private String response;// 返回框架内容
	private String zfb;
	
	private TextView titleView;//标题控件
	private EditText zfbEdit;//支付宝账号
	private Button submitButton;//提交按钮
	
	private HttpRequester apiClient = new HttpPostClient();
	private DeviceInfo deviceInfo;// 设备信息
	private Dialog progressDialog;// 进度条
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor;
	
	@SuppressLint("HandlerLeak") 
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Closing the dialog first means neither message leaves a spinner on screen.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch (msg.what) {
			case 258:// 请求成功
				// This screen names its result step onSubmitResult instead of showResult.
				onSubmitResult();
				break;
			case 257:// 请求失败
				ToastUtils.showToast(ChangeZfbActivity.this, getResources().getString(R.string.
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
		setContentView(R.layout.activity_user_zfb);
		initViews();
	}
	
	/**
	 * @Title: initViews 
	 * @Description: 初始化
	 * @return void
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.zfb));
		zfbEdit = (EditText) findViewById(R.id.edit_user_zfb);
		submitButton = (Button) findViewById(R.id.button_user_zfb);
		submitButton.setOnClickListener(this);
		deviceInfo = new DeviceInfo(this);
		// A missing extra gives null, which shows as an empty field.
		zfbEdit.setText(getIntent().getStringExtra("Zfb"));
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
	 * @Description: 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.button_user_zfb:
			submit();
			break;
		}
	}

	// 在onResume和onPause方法添加统计处理
	public void onResume() {
		super.onResume();
		// Matched by the pause call in onPause for analytics timing.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 提交请求
	 *
	 */
	private void submit(){
		zfb = zfbEdit.getText().toString().trim();
		// 判断输入字段是否合格
		if (zfb.length() == 0) {
			zfbEdit.setError(getApplicationContext().getText(R.string.input_mail_null));
			zfbEdit.setFocusableInTouchMode(true);
			zfbEdit.requestFocusFromTouch();
		}else if (zfb.length() > 30) {
			zfbEdit.setError(getApplicationContext().getText(R.string.input_toolong));
			zfbEdit.setFocusableInTouchMode(true);
			zfbEdit.requestFocusFromTouch();
		}else{
			// 请求服务器访问
			String[] paramKey = { "Alipay" };
			String[] paramValue = { zfb };
			JSONObject parameterObject = JsonUtils.toJsonObject(paramKey,	paramValue);
			String[] key = { "FUNC", "Token", "PARAM", "Verify" };
			String deviceIds = deviceInfo.getDeviceId() + deviceInfo.getImsi() + deviceInfo.getAndroidId();
			String verify = Md5Util.md5(deviceIds);
			// Same FUNC code as the phone, QQ and sex screens; the PARAM key built above names the
			// field.
			Object[] value = { "101003", prefs.getString("Token", ""), parameterObject, verify };
			final String request = JsonUtils.toLogJson(key, value);
			progressDialog = DialogUtils.showLoadingDialog(this, getResources().getString(R.string.modifying));
			new Thread(new Runnable() {// 异步操作线程
				@Override
				public void run() {
					try {
						// Any exception from post ends in message 257 and the failure toast.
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
	 * 
	 * @Title: onSubmitResult 
	 * @Description: 处理返回信息
	 * @return void
	 */
	private void onSubmitResult(){
		// 请求信息返回，提取信息
		String results = JsonUtils.parseResponse(ChangeZfbActivity.this, response);
		// Unlike the phone, QQ and sex screens, success here is the exact text "[]"; any other
		// result saves nothing and shows nothing from this method.
		if (results.equals("[]")) {		
			// Uses the editor from initViews, and commit writes synchronously, so the stored value
			// is updated before the alert appears.
			editor.putString("Zfb", zfb);
			editor.commit();
			// The alert is kept in progressDialog, so a later handler message would dismiss it.
			progressDialog = DialogUtils.showAlertDialog(this, getResources().getString
					(R.string.modify_success), true, "", 0);
		}
	}
}
