/*
 * Shows the new-user layout and registers with the application-wide activity list; it does nothing
 * else.
 */
package com.mivevel.huoshan.userinfo;

import android.app.Activity;
import android.os.Bundle;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.app.SysApplication;

public class UserNewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_new);
		SysApplication.getInstance().addActivity(this);

	}

}
