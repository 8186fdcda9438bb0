/*
 * Lets the user edit a birthday as separate year, month and day fields and send it to the server.
 * initViews splits the incoming "Birthday" extra into the three fields. submit validates them,
 * builds the request and posts it on a worker thread. The worker reports back through handler,
 * which closes the loading dialog and, on success, calls handleResponse. handleResponse may show a
 * one-time reward toast, then stores the new birthday under "Birthday" in the "UserInfo"
 * preferences, the same file the profile screen reads its values from.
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

public class BirthdaySettingActivity extends Activity implements OnClickListener {
	private TextView titleView;
	private EditText yearEdit, monthEdit, dayEdit;
	private Button submitButton;
	
	private DeviceInfo deviceInfo;
	private HttpRequester requestSender = new HttpPostClient();
	private String responseText;
	/**
	 * Set from the extra in initViews and overwritten by submit. handleResponse rebuilds the saved
	 * value from these, so they must still hold the submitted text when the response arrives.
	 */
	private String year,month,day;
	
	 
    private SharedPreferences prefs = null;
	 private Editor prefsEditor;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_birthday);
		initViews();
	}

	private void initViews(){
		titleView=(TextView)findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.birthday));
		yearEdit=(EditText)findViewById(R.id.edit_user_year);
		monthEdit=(EditText)findViewById(R.id.edit_user_april);
		dayEdit=(EditText)findViewById(R.id.edit_user_day);
		submitButton=(Button)findViewById(R.id.button_user_birthday);
		submitButton.setOnClickListener(this);
		deviceInfo=new DeviceInfo(this);
		
		prefs = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	     prefsEditor = prefs.edit();
	     
	     // The extra is expected in year-month-day form, the same form handleResponse saves. For
	     // "1990-05-07", indexOf("-") is 4 and lastIndexOf("-") is 7, giving "1990", "05" and
	     // "07". An empty string leaves the three fields blank.
	     String birthday=getIntent().getStringExtra("Birthday");
	    if(!birthday.equals("")){
	    	year=birthday.substring(0, birthday.indexOf("-"));
	    	month=birthday.substring(birthday.indexOf("-")+1, birthday.lastIndexOf("-"));
	    	day=birthday.substring(birthday.lastIndexOf("-")+1,birthday.length());
	    	yearEdit.setText(year);
	    	monthEdit.setText(month);
	    	dayEdit.setText(day);
	    }
		
	}
	
	public void leftClick(View view){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_user_birthday:
			submit();
			break;
		}
	}
	
	private void submit(){
		try {
			year=yearEdit.getText().toString().trim();
			month=monthEdit.getText().toString().trim();
			day=dayEdit.getText().toString().trim();
			
			// Empty or non-numeric text throws here. The outer catch shows an input error, and
			// nothing is sent.
			int yearInt=Integer.valueOf(year);
			int monthInt=Integer.valueOf(month);
			int dayInt=Integer.valueOf(day);
			
			
			// Each part is range-checked on its own: year 1930 to 2050, month 1 to 12, day 1 to
			// 31. The first failing field gets the error and focus, and no request is sent.
			if( 1930<= yearInt && yearInt<=2050){
				if(monthInt>=1&&monthInt<=12){
					if(dayInt>=1&&dayInt<=31){
					// The text is sent as typed, not as the parsed numbers. Integer.valueOf reads
					// "05" as 5, but the server still receives "05".
					JSONObject jsonObject=JsonUtils.toJsonObject(new String[]{"Birthday"},new String[]{year+"-"+month+"-"+day});
					String[] nameList={"FUNC","Token","PARAM","Verify"};
					// Verify is the MD5 of device id, IMSI and Android id, concatenated in that
					// order.
					String verify=Md5Util.md5(deviceInfo.getDeviceId()+deviceInfo.getImsi()+deviceInfo.getAndroidId());
					// The request carries FUNC 101003, the Token saved in "UserInfo" (empty if
					// none is saved), the birthday object and the verify hash.
					final String params=JsonUtils.toLogJson(nameList, new Object[]{"101003",prefs.getString("Token",""),jsonObject,verify});
					// Kept in progressDialog so handler can close it once the worker reports.
					progressDialog = DialogUtils.showLoadingDialog(this,getResources().getString(R.string.modifying));
					
					new Thread(new Runnable() {		
						@Override
						public void run() {
							try {							
								// Runs off the main thread. responseText is written here and read
								// by handleResponse only after message 258 reaches handler. Any
								// exception from the post sends 257 instead.
								responseText = requestSender.post("MSG", params);
								handler.sendEmptyMessage(258);	
							}catch(Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(257);
							}				
						}
					}).start();	
					}else{
					dayEdit.setError(getApplicationContext().getText(R.string.input_day_error));
					dayEdit.setFocusableInTouchMode(true);
					dayEdit.requestFocusFromTouch();
				}
				}else{
					monthEdit.setError(getApplicationContext().getText(R.string.input_april_error));
					monthEdit.setFocusableInTouchMode(true);
					monthEdit.requestFocusFromTouch();
				}
			}else{
				yearEdit.setError(getApplicationContext().getText(R.string.input_year_error));
				yearEdit.setFocusableInTouchMode(true);
				yearEdit.requestFocusFromTouch();
			}
		}
		catch(Exception e){
			e.printStackTrace();
			ToastUtils.showToast(BirthdaySettingActivity.this,getResources().getString(R.string.input_error),Toast.LENGTH_LONG);
		}
	}
	
	private Dialog progressDialog;
	/**
	 * Built with the no-argument constructor while the activity is created, so messages are
	 * handled on the main thread. 258 leads to handleResponse and 257 to a failure toast, and in
	 * both cases the loading dialog is dismissed first.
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
	        		ToastUtils.showToast(BirthdaySettingActivity.this,getResources().getString(R.string.modify_failure),Toast.LENGTH_LONG);
	            	break;
            }
        }
    };

	
	private void handleResponse() {
		String msg=JsonUtils.parseResponse(BirthdaySettingActivity.this,responseText );
		// When parseResponse returns exactly "[]", nothing is saved and no dialog is shown.
		if(!msg.equals("[]")){
			
			try {
				JSONObject jsonObject = new JSONObject(msg);	
				String money = jsonObject.getString("money");
				String isfinish=jsonObject.getString("isFinish");
				// The "userinfo" flag defaults to true and is set to false after the first reward
				// toast. The email and nickname screens use the same key, so the toast appears at
				// most once across all three screens.
				boolean state = prefs.getBoolean("userinfo", true);
				// 送奖励
				if(isfinish.equals("true")&& state) {
					prefs.edit().putBoolean("userinfo", false).commit();
					Toast.makeText(BirthdaySettingActivity.this, "您的个人信息已完成，奖励" + money + "元", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// A missing money or isFinish key lands here. This skips the reward, but the
				// birthday is still saved below.
				e.printStackTrace();
			}
			
			
			 // Saved in the same year-month-day form that initViews parses.
			 prefsEditor.putString("Birthday", year+"-"+month+"-"+day);
		     prefsEditor.commit();
		     
	    	if(!isFinishing()){
	    		// The success alert is stored in progressDialog, so any later message to handler
	    		// would dismiss it.
	    		progressDialog=DialogUtils.showAlertDialog(BirthdaySettingActivity.this,getResources().getString(R.string.modify_success), true,"",0);
	    	}
		}
	}
}
