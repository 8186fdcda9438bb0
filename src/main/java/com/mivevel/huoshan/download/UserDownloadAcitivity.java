/*
 * Settings screen with one switch that starts or stops LockDownloadService and stores the choice
 * under "LockDownload" in the private "Lock_Set" preferences, the same file DownloadJsBridge reads
 * its "Wifi" flag from. The switch starts checked when the key is missing.
 */
package com.mivevel.huoshan.download;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.app.SysApplication;
import com.mivevel.huoshan.diyview.ToggleSwitchView;
import com.mivevel.huoshan.lock2.LockDownloadService;

/**
 * 用户设置中心
 * 
 */
public class UserDownloadAcitivity extends Activity implements View.OnClickListener,
		ToggleSwitchView.OnToggleListener {
	private TextView textTitle;
	private ToggleSwitchView slidviewLock;
	private SharedPreferences preferences;
	/**
	 * One editor is reused for every toggle, and nothing is saved until the commit at the end of
	 * onToggled.
	 */
	private SharedPreferences.Editor editor;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_download);
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText(getResources().getString(R.string.more_wifiset));
		slidviewLock = (ToggleSwitchView) findViewById(R.id.slidview_lock_pattern);
		slidviewLock.setOnToggleListener(this);
		preferences = getSharedPreferences("Lock_Set", Activity.MODE_PRIVATE);
		editor = preferences.edit();
		slidviewLock.setChecked(preferences.getBoolean("LockDownload", true));
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void leftClick(View view) {
		this.finish();
	}

	@Override
	public void onToggled(int id, boolean on) {

		switch (id) {
		case R.id.slidview_lock_pattern:
			if (on) {
				editor.putBoolean("LockDownload", true);
				startService(new Intent(getApplicationContext(),LockDownloadService.class));
			} else {
				editor.putBoolean("LockDownload", false);
				stopService(new Intent(getApplicationContext(),LockDownloadService.class));
			}
			break;
		}
		// This commit runs for any id, including ids the switch ignores; in that case there are no
		// pending edits to save.
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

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
