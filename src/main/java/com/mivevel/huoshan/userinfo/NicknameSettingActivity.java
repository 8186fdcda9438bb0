/*
 * Lets the user edit a nickname and send it to the server. submit trims and checks the text, then
 * posts the request on a worker thread. The worker reports to handler with 258 for a reply or 257
 * for an exception. After a reply, handleResponse may show the shared one-time reward toast and
 * stores the nickname under "NickName" in "UserInfo", where the profile screen reads it. Resume
 * and pause are passed to MobclickAgent.
 */
package com.mivevel.huoshan.userinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameSettingActivity extends Activity implements OnClickListener {
	private TextView titleView;
	private EditText nicknameEdit;
	private Button submitButton;
	
	private DeviceInfo deviceInfo;
	private HttpRequester requestSender = new HttpPostClient();
	private String responseText;
	/**
	 * The value from the last submit. handleResponse saves this, so it must not change while a
	 * request is pending.
	 */
	private String nickname;
	
	private SharedPreferences prefs = null;
	 private Editor prefsEditor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_niakname);
		initViews();
	}

	private void initViews(){
		titleView=(TextView)findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.nickname));
		nicknameEdit=(EditText)findViewById(R.id.edit_user_niakname);
		submitButton=(Button)findViewById(R.id.button_user_niakname);
		submitButton.setOnClickListener(this);
		deviceInfo=new DeviceInfo(this);
		// Prefilled from the "NickName" extra passed by the profile screen.
		nicknameEdit.setText(getIntent().getStringExtra("NickName"));
		
		 prefs = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	     prefsEditor = prefs.edit();
	}
	
	public void leftClick(View view){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_user_niakname:
			submit();
			break;
		}
	}
	
	private void submit(){
		nickname=nicknameEdit.getText().toString().trim();
		// One ASCII letter, digit or CJK ideograph in the range 4E00 to 9FA5.
		String allowedChars = "[A-Za-z0-9\u4e00-\u9fa5]";

		Pattern p = Pattern.compile(allowedChars);
		Matcher m = p.matcher(nickname);
		if(nickname.length()==0){
			nicknameEdit.setError(getApplicationContext().getText(R.string.input_mail_null));
			nicknameEdit.setFocusableInTouchMode(true);
			nicknameEdit.requestFocusFromTouch();
		}else if(nickname.length()>16){
			nicknameEdit.setError(getApplicationContext().getText(R.string.input_toolong));
			nicknameEdit.setFocusableInTouchMode(true);
			nicknameEdit.requestFocusFromTouch();
		}else if(!m.find()){  
			nicknameEdit.setError(getApplicationContext().getText(R.string.input_error));
			nicknameEdit.setFocusableInTouchMode(true);
			nicknameEdit.requestFocusFromTouch();
		}else{
			JSONObject jsonObject=JsonUtils.toJsonObject(new String[]{"NickName"},new String[]{nickname});
			String[] nameList={"FUNC","Token","PARAM","Verify"};
			String verify=Md5Util.md5(deviceInfo.getDeviceId()+deviceInfo.getImsi()+deviceInfo.getAndroidId());
			// The request carries FUNC 101003, the saved Token (empty if none is saved), the
			// nickname object and an MD5 of device id, IMSI and Android id.
			final String params=JsonUtils.toLogJson(nameList, new Object[]{"101003",prefs.getString("Token",""),jsonObject,verify});
			progressDialog = DialogUtils.showLoadingDialog(this,getResources().getString(R.string.modifying));
			
			new Thread(new Runnable() {		
				@Override
				public void run() {
					try {							
						// Runs off the main thread. responseText is written before 258 is sent, so
						// handleResponse sees this reply. Any exception sends 257 instead.
						responseText = requestSender.post("MSG", params);
						handler.sendEmptyMessage(258);	
					}catch(Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(257);
					}				
				}
			}).start();
		}
	}
	
	private Dialog progressDialog;
	/**
	 * Built during activity creation, so it runs on the main thread. The loading dialog is always
	 * closed before the message code is read.
	 */
	@SuppressLint("HandlerLeak")
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	// 收到结果后关闭进度对话框
        	if (progressDialog != null && progressDialog.isShowing()) {
        		progressDialog.dismiss();
        		progressDialog = null;
        	}
            switch (msg.what)
            {
	            case 258:
	            	handleResponse();
	            break;
	            
	            case 257:
	        		ToastUtils.showToast(NicknameSettingActivity.this,getResources().getString(R.string.modify_failure),Toast.LENGTH_LONG);
	            	break;
            }
        }
    };
	
	private void handleResponse() {
		String msg=JsonUtils.parseResponse(NicknameSettingActivity.this,responseText );
		// Only a result other than exactly "[]" leads to saving and the success alert.
		if(!msg.equals("[]")) {
			
			try {
				JSONObject jsonObject = new JSONObject(msg);	
				String money = jsonObject.getString("money");
				String isfinish=jsonObject.getString("isFinish");
				// The "userinfo" flag is shared with the email and birthday screens. It defaults
				// to true and is set to false after the first reward toast, so the toast shows
				// only once.
				boolean state = prefs.getBoolean("userinfo", true);
				// 送奖励
				if(isfinish.equals("true")&& state) {
					prefs.edit().putBoolean("userinfo", false).commit();
					Toast.makeText(NicknameSettingActivity.this, "您的个人信息已完成，奖励" + money + "元", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// Missing money or isFinish keys end up here. The nickname is still saved below.
				e.printStackTrace();
			}
			
			
			 // Written to the same "UserInfo" file that the profile screen reloads when it
			 // restarts.
			 prefsEditor.putString("NickName", nickname);
		     prefsEditor.commit();
			
	    	// The success alert is stored in progressDialog, so a later handler message would
	    	// dismiss it.
	    	progressDialog=DialogUtils.showAlertDialog(NicknameSettingActivity.this,getResources().getString(R.string.modify_success), true,"",0);
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics library tracks each visible period
		// of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
