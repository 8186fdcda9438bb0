/*
 * Lists setup guides by phone maker; tapping a row or button opens LockSetSwitchInfoActivity with
 * the matching help page address in the "URL" extra. Every branch builds the same intent and
 * differs only in that address, so adding a device needs a new view, a listener registration in
 * initViews and a new case in onClick.
 */
package com.mivevel.huoshan.lockset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevel.huoshan.R;

/**
 * 开关锁屏
 * */
public class LockSetSwitchActivity extends Activity implements
		View.OnClickListener {

	private TextView titleView;

	private RelativeLayout switch360Row;

	/**
	 * One button per device guide; each must be registered in initViews or its clicks never reach
	 * onClick.
	 */
	private Button miButton, meizuButton, oppoButton, huaweiButton,
			vivoButton, lenovoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_set_switch);

		initViews();

	}

	private void initViews() {

		titleView = (TextView) findViewById(R.id.text_title);

		titleView.setText(getResources()
				.getString(R.string.more_lock_set));

		switch360Row = (RelativeLayout) findViewById(R.id.relative_lock_set_switch_360);

		// findViewById returns null when the layout lacks the id, and the setOnClickListener calls
		// below would then throw.
		miButton = (Button) findViewById(R.id.button_model_equipment_mi);
		meizuButton = (Button) findViewById(R.id.button_model_equipment_meizu);
		oppoButton = (Button) findViewById(R.id.button_model_equipment_oppo);
		huaweiButton = (Button) findViewById(R.id.button_model_equipment_huawei);
		vivoButton = (Button) findViewById(R.id.button_model_equipment_vivo);
		lenovoButton = (Button) findViewById(R.id.button_model_equipment_lenovo);

		// Registration order does not matter, since onClick dispatches on the view id.
		switch360Row.setOnClickListener(this);
		miButton.setOnClickListener(this);
		meizuButton.setOnClickListener(this);
		huaweiButton.setOnClickListener(this);
		vivoButton.setOnClickListener(this);
		lenovoButton.setOnClickListener(this);
		oppoButton.setOnClickListener(this);
	}

	public void leftClick(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {

		// A view id with no matching case does nothing.
		switch (v.getId()) {

		case R.id.relative_lock_set_switch_360: // 360手机
			// The info screen reads the "URL" extra with getStringExtra and loads it, so the key
			// here must match it exactly.
			Intent intent360 = new Intent(LockSetSwitchActivity.this,
					LockSetSwitchInfoActivity.class);
			intent360.putExtra("URL", "http://android.lockapp.example/help/news_360.html");
			startActivity(intent360);

			break;

		// The device cases below follow the same pattern as the first row; only the page address
		// changes.
		case R.id.button_model_equipment_mi: // 小米机型
			Intent miIntent = new Intent(LockSetSwitchActivity.this,
					LockSetSwitchInfoActivity.class);
			miIntent.putExtra("URL", "http://android.lockapp.example/help/news_mi.html");
			startActivity(miIntent);

			break;

		case R.id.button_model_equipment_meizu: // 魅族机型
			Intent meizuIntent = new Intent(LockSetSwitchActivity.this,
					LockSetSwitchInfoActivity.class);
			meizuIntent.putExtra("URL", "http://android.lockapp.example/help/news_meizu.html");
			startActivity(meizuIntent);

			break;
		case R.id.button_model_equipment_oppo: // Oppo机型
			Intent oppoIntent = new Intent(LockSetSwitchActivity.this,
					LockSetSwitchInfoActivity.class);
			oppoIntent.putExtra("URL", "http://android.lockapp.example/help/news_oppo.html");
			startActivity(oppoIntent);

			break;
		case R.id.button_model_equipment_huawei: // 华为机型
			Intent huaweiIntent = new Intent(LockSetSwitchActivity.this,
					LockSetSwitchInfoActivity.class);
			huaweiIntent.putExtra("URL", "http://android.lockapp.example/help/news_huawei.html");
			startActivity(huaweiIntent);

			break;
		case R.id.button_model_equipment_vivo: // vivo机型
			Intent vivoIntent = new Intent(LockSetSwitchActivity.this,
					LockSetSwitchInfoActivity.class);
			vivoIntent.putExtra("URL", "http://android.lockapp.example/help/news_vivo.html");
			startActivity(vivoIntent);

			break;

		case R.id.button_model_equipment_lenovo: // 联想机型
			Intent lenovoIntent = new Intent(LockSetSwitchActivity.this,
					LockSetSwitchInfoActivity.class);
			lenovoIntent.putExtra("URL", "http://android.lockapp.example/help/news_lenovo.html");
			startActivity(lenovoIntent);

			break;
		}
	}
}
