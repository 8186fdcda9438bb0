/*
 * Shows the stored profile values and opens a separate editor screen for each one. loadUserInfo
 * reads the values from the "UserInfo" preferences into fields and text views. onClick passes
 * those fields to the editors as extras. The editors write back to the same preferences, and
 * onRestart calls loadUserInfo again, so returning to this screen shows the new values. The logout
 * row clears WebView databases and cache directories before showing a confirmation dialog.
 */
package com.mivevel.huoshan.userinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.diyview.DialogUtils;

import java.io.File;

/**
 * 
 * [修改个人资料页面]
 * 
 *
 */
public class UserSettingActivity extends Activity implements OnClickListener {
	private TextView titleView;
	private RelativeLayout nicknameRow, emailRow,genderRow, phoneRow,
			birthdayRow,zfbRow,addressRow,passwordRow,quitRow,qqRow;
	private TextView  addressText, zfbText, qqText,
	         birthdayText, nicknameText, emailText,genderText,phoneText;
	
	private Dialog logoutDialog;
	/**
	 * These hold the values last read by loadUserInfo. onClick sends these fields, not the text
	 * shown in the views, to the editors.
	 */
	private String phone,birthday,nickName,email,sex,zfb,address,state,qq;
	 
	private SharedPreferences prefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_main);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.more_user));
		nicknameRow = (RelativeLayout) findViewById(R.id.relative_user_set_nickname);
		emailRow = (RelativeLayout) findViewById(R.id.relative_user_set_mailbox);
		genderRow = (RelativeLayout) findViewById(R.id.relative_user_set_gender);
		phoneRow = (RelativeLayout) findViewById(R.id.relative_user_set_phone);
		passwordRow=(RelativeLayout) findViewById(R.id.relative_user_set_change_password);
		quitRow=(RelativeLayout) findViewById(R.id.relative_user_set_quit_login);
		
		birthdayRow=(RelativeLayout) findViewById(R.id.relative_user_set_birthday);
		zfbRow=(RelativeLayout)findViewById(R.id.relative_user_set_zfb);
		addressRow=(RelativeLayout)findViewById(R.id.relative_user_set_address);
		qqRow=(RelativeLayout)findViewById(R.id.relative_user_set_qq);
		
		nicknameText=(TextView)findViewById(R.id.text_user_set_nickname);
		emailText =(TextView)findViewById(R.id.text_user_set_mailbox);
		genderText =(TextView)findViewById(R.id.text_user_set_gender);
		phoneText =(TextView)findViewById(R.id.text_user_set_phone);
		
		birthdayText=(TextView)findViewById(R.id.text_user_set_birthday);
		zfbText=(TextView)findViewById(R.id.text_user_set_zfb);
		addressText=(TextView)findViewById(R.id.text_user_set_address);
		qqText=(TextView)findViewById(R.id.text_user_set_qq);
		
		nicknameRow.setOnClickListener(this);
		emailRow.setOnClickListener(this);
		genderRow.setOnClickListener(this);
		phoneRow.setOnClickListener(this);
		birthdayRow.setOnClickListener(this);
		zfbRow.setOnClickListener(this);
		addressRow.setOnClickListener(this);
		passwordRow.setOnClickListener(this);
		quitRow.setOnClickListener(this);
		qqRow.setOnClickListener(this);
        // Must run after the text views above are found, since it writes into them.
        loadUserInfo();
	}
	
	private void loadUserInfo(){
	    // The same preferences file the editor screens write to, so values saved there show up on
	    // the next load.
	    SharedPreferences sharedPreferences=getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	    	nickName=sharedPreferences.getString("NickName", "");
	    	email=sharedPreferences.getString("Email", "");
	    	sex=sharedPreferences.getString("Sex", "");
	    	state=sharedPreferences.getString("State", "");
	    	phone=sharedPreferences.getString("Phone", "");
	    	
	    	birthday=sharedPreferences.getString("Birthday", "");
	    	zfb=sharedPreferences.getString("Zfb", "");
	    	address=sharedPreferences.getString("Address", "");
	    	qq=sharedPreferences.getString("QQ", "");
	    
	    	addressText.setText(address);
	    	nicknameText.setText(nickName);
	    	emailText.setText(email);
	    	phoneText.setText(phone);
	    	
	    	birthdayText.setText(birthday);
	    	zfbText.setText(zfb);
	    	qqText.setText(qq);
	    	// "1" shows 男. Any other value, including an empty string when nothing is stored,
	    	// shows 女.
	    	if(sex.equals("1")){
	    		genderText.setText("男");
	    	}else{
	    		genderText.setText("女");
	    	}
	    
	    

	}

	public void leftClick(View view) {
		finish();
	}

	/**
	 * Each editor gets the value shown here as an extra under the same key it stores. The address
	 * and password editors get no extra.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		switch (v.getId()) {
		case R.id.relative_user_set_nickname:
			
			intent = new Intent(UserSettingActivity.this,
					NicknameSettingActivity.class);
			intent.putExtra("NickName", nickName);
			startActivity(intent);
			break;
		case R.id.relative_user_set_mailbox:
			
			intent = new Intent(UserSettingActivity.this,
					EmailSettingActivity.class);
			 intent.putExtra("Email", email);
			startActivity(intent);
			break;
		case R.id.relative_user_set_gender:
			 intent = new Intent(UserSettingActivity.this,
					ChangeSexActivity.class);
			 intent.putExtra("Sex", sex);
			startActivity(intent);
			break;
		case R.id.relative_user_set_phone:
			 intent = new Intent(UserSettingActivity.this,
					ChangePhoneActivity.class);
			 intent.putExtra("Phone", phone);
			startActivity(intent);
			break;
		
		case R.id.relative_user_set_birthday:
			 intent = new Intent(UserSettingActivity.this,
					BirthdaySettingActivity.class);
			 intent.putExtra("Birthday", birthday);
			startActivity(intent);
			break;
		case R.id.relative_user_set_zfb:
			 intent = new Intent(UserSettingActivity.this,
					ChangeZfbActivity.class);
			 intent.putExtra("Zfb", zfb);
			startActivity(intent);
			break;
		case R.id.relative_user_set_address:
			 intent = new Intent(UserSettingActivity.this,
					UserAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.relative_user_set_change_password:
			 intent = new Intent(UserSettingActivity.this,
					ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.relative_user_set_quit_login:
			// The cache is cleared as soon as the row is tapped, before the dialog below is
			// answered.
			clearWebCache();
			// Kept in logoutDialog. The arguments after the message are passed through to
			// DialogUtils as given.
			logoutDialog = DialogUtils.showAlertDialog(UserSettingActivity.this,getResources().getString(R.string.exit_login), false,"",1);
			break;
		case R.id.relative_user_set_qq:
			intent = new Intent(UserSettingActivity.this,
					ChangeQqActivity.class);
			intent.putExtra("QQ", qq);
			startActivity(intent);
			break;	
		}
	}
	
	public void clearWebCache() {

		// 清理Webview缓存数据库
		try {
			// Removes the two named WebView databases. Any exception is only logged, so the
			// directory cleanup below still runs.
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// WebView 缓存文件
		File webviewCacheDir = new File(getFilesDir().getAbsolutePath()
				+ "/webcache");
		// Two cache locations are checked: webcache under the files directory and webviewCache
		// under the cache directory. Each is removed only if it exists.
		File cacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		// 删除webview 缓存目录
		if (cacheDir.exists()) {
			deleteFile(cacheDir);
		}
		// 删除webview 缓存 缓存目录
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
	}

	/**
	 * Deletes a file, or a directory tree from the bottom up. It overloads
	 * Context.deleteFile(String), and the File parameter type selects this version.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				// Children go first because File.delete fails on a directory that still has
				// entries. For example, a directory holding one file and one empty subdirectory is
				// emptied by the loop, then removed by the final delete.
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			// Removes the now-empty directory. For a plain file, this second delete only returns
			// false, since the file is already gone.
			file.delete();
		}
	}

	@Override
	protected void onRestart() {
		// Rereads the preferences when this screen returns to the foreground, so an edit saved by
		// an editor screen replaces the old text.
		loadUserInfo();
		super.onRestart();
	}
}
