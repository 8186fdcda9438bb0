/*
 * Runs the reset-password screen. It shows a one-character challenge drawn at random from a fixed
 * string of surname characters. It checks the user's echo of that challenge and the new password,
 * then posts the password as a JSON request on a background thread. The worker thread stores the
 * raw reply in responseData and signals the main-thread handler. The handler closes the loading
 * dialog and shows either a success alert or a failure toast. initViews must run before
 * submitNewPassword, because it creates deviceInfo and sets verificationCode.
 */
package com.mivevel.huoshan.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import com.mivevel.huoshan.callback.HttpRequester;
import com.mivevel.huoshan.diyview.DialogUtils;
import com.mivevel.huoshan.diyview.ToastUtils;
import com.mivevel.huoshan.http.HttpPostClient;
import com.mivevel.huoshan.http.JsonUtils;
import com.mivevel.huoshan.util.DeviceInfo;
import com.solsatia.util.Md5Util;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BackPasswordActivity extends Activity implements OnClickListener {
	
	private Dialog pd;
	private String responseData;
	private EditText editBackPasswordNew, editBackPasswordVerification;
	private String verificationCode;
	private TextView textTitle,textVerification;
	private Button butBackPassword;
	private DeviceInfo deviceInfo;
	
	private HttpRequester api = new HttpPostClient();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_back_passwrod);
		
		initViews();
	}
	
	/**
	 * 随机产生指定长度的中文姓氏字符
	 * 
	 * @param length
	 *            汉字的个数
	 */
	public static String randomSurnameChars(int length) {
		// 百家姓
		String surnames = "李王张刘陈杨赵黄周吴徐孙胡朱高林何郭马罗";
		// buffer only wraps the fixed string so charAt can index it. Each pass picks an index in 0
		// to lengthCount-1 independently, so repeats are possible, and a length of 0 or less
		// returns an empty string.
		StringBuffer buffer = new StringBuffer();
		StringBuffer result = new StringBuffer();
		buffer.append(surnames);
		Random random = new Random();
		int lengthCount = buffer.length();
		for (int i = 0; i < length; i++) {
			result.append(buffer.charAt(random.nextInt(lengthCount)) + "");
		}

		return result.toString();
	}
	
	/**
	 * 初始化
	 */
	private void initViews(){
		
		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText(getResources().getString(R.string.login_forget_passwrod));
		textVerification = (TextView) findViewById(R.id.text_back_pass_verification);
		editBackPasswordNew =  (EditText) findViewById(R.id.edit_back_password_new);
		editBackPasswordVerification =  (EditText) findViewById(R.id.edit_back_password_verification);
		butBackPassword = (Button) findViewById(R.id.but_back_password);
		
		deviceInfo=new DeviceInfo(this);
		
		// The challenge is generated once per activity creation and is not regenerated after a
		// failed attempt.
		verificationCode = randomSurnameChars(1);
		textVerification.setText(verificationCode);
		
		butBackPassword.setOnClickListener(this);
	}
	
	public void leftClick(View v){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_back_password:
			submitNewPassword();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 修改密码
	 */
	private void submitNewPassword(){
		String edVerification = editBackPasswordVerification.getText()
				.toString().trim();
		String edNewPassword = editBackPasswordNew.getText()
				.toString().trim();
		// The class matches one character in the range U+4E00 to U+9FA5. The find() call below
		// rejects a password that contains such a character anywhere in it.
		Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
		Matcher matcher = pattern.matcher(edNewPassword);
		// The checks run in this order: challenge, empty, length 5 to 30, then Chinese characters.
		// Only the first failing check marks its field and moves focus there. For example, a
		// trimmed "abcd" passes the empty check but fails the length check because 4 is less than
		// 5.
		if (!verificationCode.trim().equals(edVerification)) {
			editBackPasswordVerification.setError(getApplicationContext().getText(
					R.string.register_ok_diverse));
			editBackPasswordVerification.setFocusableInTouchMode(true);
			editBackPasswordVerification.requestFocusFromTouch();
			
		} else if (edNewPassword.length() == 0) {
			editBackPasswordNew.setError(getApplicationContext().getText(
					R.string.input_mail_null));
			editBackPasswordNew.setFocusableInTouchMode(true);
			editBackPasswordNew.requestFocusFromTouch();
			
		} else if (5 > edNewPassword.length() || edNewPassword.length() > 30) {
			editBackPasswordNew.setError(getApplicationContext().getText(
					R.string.input_toolong));
			editBackPasswordNew.setFocusableInTouchMode(true);
			editBackPasswordNew.requestFocusFromTouch();
		} else if (matcher.find()) {
			editBackPasswordNew.setError(getApplicationContext().getText(
					R.string.input_error));
			editBackPasswordNew.setFocusableInTouchMode(true);
			editBackPasswordNew.requestFocusFromTouch();
		} else {
				JSONObject param = JsonUtils.toJsonObject(
						new String[] { "PassWord"},
						new String[] { edNewPassword });
				// The request carries the password inside PARAM with an empty Token. Verify is the
				// MD5 of the device id concatenated with the IMSI.
				final String request = JsonUtils.toLogJson(new String[] {
						"FUNC", "Token", "PARAM", "Verify" }, new Object[] {
						"101007",
						"",
						param,
						Md5Util.md5(deviceInfo.getDeviceId()+deviceInfo.getImsi())
						});
				pd = DialogUtils.showLoadingDialog(BackPasswordActivity.this,getResources()
						.getString(R.string.modifying));
				// Only an exception from post leads to MSG_MOD_FAILURE. Any reply that arrives is
				// signalled as success and then judged in showModifySuccess.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							responseData = api.post("MSG", request);
							handler.sendEmptyMessage(MSG_MOD_SUCCESS);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MSG_MOD_FAILURE);
						}
					}
				}).start();
			}
	}
	
	/**
	 * The handler only needs these two what codes to differ from each other.
	 */
	private final static int MSG_MOD_SUCCESS = 258;
	private final static int MSG_MOD_FAILURE = 257;
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// The loading dialog is closed before either branch runs and cleared so it is not
			// dismissed twice.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
			switch (msg.what) {
			// 表示解析成功
			case MSG_MOD_SUCCESS:
				showModifySuccess();
				break;
			case MSG_MOD_FAILURE:
				ToastUtils.showToast(BackPasswordActivity.this,getResources().getString(R.string.modify_failure),
						Toast.LENGTH_LONG);
				break;
			}
		}
	};
	
	private void showModifySuccess(){
			// The success alert appears only when JsonUtils.parseResponse returns exactly "[]".
			// Any other result shows nothing from this method. The alert replaces the cleared
			// dialog reference in pd.
			if (JsonUtils.parseResponse(BackPasswordActivity.this, responseData).equals("[]")) {
				pd = DialogUtils.showAlertDialog(BackPasswordActivity.this,getResources()
						.getString(R.string.modify_success),true,"",0);
			}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent is told about resume here and about pause in onPause, so these two
		// calls stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
