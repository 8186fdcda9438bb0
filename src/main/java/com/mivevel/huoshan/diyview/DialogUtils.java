/*
 * Builds the app's two dialog kinds. The first is a non-cancelable progress dialog that the caller
 * must dismiss. The second is an alert with one OK button whose action depends on type: logout
 * blanks the stored Token and opens login, while new version opens the download screen with url as
 * its "URL" extra. After either action, finishOnOk can also close the calling screen.
 */
package com.mivevel.huoshan.diyview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.download.DownApkActivity;
import com.mivevel.huoshan.login.LoginActivity;

public class DialogUtils {

	/** 退出登录：确定后清除Token并打开登录 */
	private static final int TYPE_LOGOUT = 1;
	/** 新版本：确定后下载新的安装包 */
	private static final int TYPE_NEW_VERSION = 2;

	/**
	 * 正在加载的提示框
	 */
	public static Dialog showLoadingDialog(Activity activity, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 带确定按钮的提示框（R.layout.dialog）
	 *
	 * @param finishOnOk 确定后是否关闭当前界面
	 * @param url        新版本安装包地址（type 2）
	 * @param type       0 提示，1 退出登录，2 新版本
	 */
	public static Dialog showAlertDialog(final Activity activity, String message, final boolean finishOnOk,
			final String url, final int type) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		// show() runs first so the dialog's default layout is already installed. Otherwise that
		// layout would later overwrite the content R.layout.dialog sets here.
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.dialog);
		((TextView) window.findViewById(R.id.text_dislog_comment)).setText(message);
		window.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 0 or any other value only dismisses the dialog before the optional finish.
				dialog.dismiss();
				if (type == TYPE_LOGOUT) {
					activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
							.putString("Token", "").commit();
					activity.startActivity(new Intent(activity, LoginActivity.class));
				} else if (type == TYPE_NEW_VERSION) {
					Intent intent = new Intent(activity, DownApkActivity.class);
					intent.putExtra("URL", url);
					activity.startActivity(intent);
				}
				if (finishOnOk) {
					activity.finish();
				}
			}
		});
		return dialog;
	}
}
