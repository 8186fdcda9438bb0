/*
 * Shows the lock screen settings: three toggles saved in the "Lock_Set" preferences, plus rows
 * that clear cached images, open the per-device guide list or open system settings. Each toggle
 * change writes its key and commits at once, and the lock toggle also starts or stops LockService
 * so the service follows the stored value.
 */
package com.mivevel.huoshan.lockset;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.diyview.ToggleSwitchView;
import com.mivevel.huoshan.service.LockService;
import com.mivevel.huoshan.util.FileUtil;

/**
 * 锁屏设置
 */
public class LockSetActivity extends Activity implements View.OnClickListener,
		ToggleSwitchView.OnToggleListener {

	private TextView titleView;

	private ToggleSwitchView lockSetSwitch, screenSwitch, wifiSwitch;

	private RelativeLayout switchRow, cacheRow, systemRow;

	private SharedPreferences preferences;
	/**
	 * One editor is kept for the whole activity and created in initViews, so onToggled depends on
	 * initViews having run first.
	 */
	private SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_set);

		initViews();

	}

	private void initViews() {

		titleView = (TextView) findViewById(R.id.text_title);

		titleView.setText(getResources().getString(R.string.more_lock_set));

		switchRow = (RelativeLayout) findViewById(R.id.relative_lock_senior_set_switch);
		cacheRow = (RelativeLayout) findViewById(R.id.relative_lock_senior_cache_img);
		systemRow = (RelativeLayout) findViewById(R.id.relative_lock_senior_lock_sys);

		lockSetSwitch = (ToggleSwitchView) findViewById(R.id.slidview_lock_set);
		screenSwitch = (ToggleSwitchView) findViewById(R.id.slidview_open_screen);
		wifiSwitch = (ToggleSwitchView) findViewById(R.id.slidview_open_wifi);

		lockSetSwitch.setOnToggleListener(this);
		screenSwitch.setOnToggleListener(this);
		wifiSwitch.setOnToggleListener(this);

		cacheRow.setOnClickListener(this);
		switchRow.setOnClickListener(this);
		systemRow.setOnClickListener(this);

		preferences = getSharedPreferences("Lock_Set", MODE_PRIVATE);

		edit = preferences.edit();

		// Missing keys default to true, so on first launch all three toggles show as on.
		lockSetSwitch.setChecked(preferences.getBoolean("LockSet", true));
		screenSwitch.setChecked(preferences.getBoolean("LockPush", true));
		wifiSwitch.setChecked(preferences.getBoolean("Wifi", true));

	}

	public void leftClick(View view) {
		finish();
	}

	@Override
	public void onToggled(final int id, final boolean open) {

		switch (id){
		
		case R.id.slidview_lock_set:
			if (open) { // 锁屏开关
				
				edit.putBoolean("LockSet", true);
				// Starting the service together with the preference write keeps the running
				// service in step with the saved "LockSet" value.
				startService(new Intent(getApplicationContext(), LockService.class));
				Log.i("loG", "LockSet打开");
				
			} else {
				
				edit.putBoolean("LockSet", false);
				stopService(new Intent(getApplicationContext(), LockService.class));
				Log.i("loG", "LockSet关闭");
				
			}
			break;
			
		case R.id.slidview_open_screen:
			if (open) { // 智能推送开关
				
				edit.putBoolean("LockPush", true);
				Log.i("loG", "LockPush打开");
				
			} else {
				
				edit.putBoolean("LockPush", false);
				Log.i("loG", "LockPush关闭");
				
			}
			break;
			
		case R.id.slidview_open_wifi:
			if (open) { // Wifi开关
				
				edit.putBoolean("Wifi", true);
				Log.i("loG", "Wifi打开");
			} else {
				
				edit.putBoolean("Wifi", false);
				Log.i("loG", "Wifi关闭");
			}
			break;
		}
		
		// commit writes synchronously, so the new value is stored before this method returns.
		edit.commit();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.relative_lock_senior_cache_img: // 清空缓存

			// Removes the zylock/img folder on external storage; the toast below is shown whatever
			// deleteDirectory returns.
			FileUtil.deleteDirectory(Environment.getExternalStorageDirectory()
					+ "/zylock/img/");
			Toast.makeText(LockSetActivity.this, "已清空图片缓存",
					Toast.LENGTH_LONG).show();

			break;

		case R.id.relative_lock_senior_set_switch: // 开关锁屏
			startActivity(new Intent(LockSetActivity.this,
					LockSetSwitchActivity.class));
			break;

		case R.id.relative_lock_senior_lock_sys: // 系统锁屏

			try {
				// Opens the system settings screen; if no activity handles it, the exception is
				// caught and only logged.
				Intent intent = new Intent("android.settings.SETTINGS");
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
	}
}
