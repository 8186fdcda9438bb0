/*
 * Stand-in for an offer-wall SDK's wall screen that no registry serves (not the real SDK): a plain
 * screen saying the wall is not available.
 */
package com.fingermobi.vj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class QdiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("任务墙（替身）暂不可用");
		setContentView(text);
	}
}
