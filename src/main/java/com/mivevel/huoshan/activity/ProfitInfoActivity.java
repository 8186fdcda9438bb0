/*
 * Fetches four reward amounts from the server when the screen opens and shows them. initViews
 * binds the views and loads the "UserInfo" preferences and device info. requestProfit then builds
 * a request from the saved token and an MD5 of the concatenated device identifiers, shows a
 * loading dialog and posts the request on a background thread. That thread stores the reply and
 * signals the handler with 258 on success or 257 on an exception. The handler runs on the main
 * thread, closes the dialog, and either fills the views or shows a failure toast.
 */
package com.mivevel.huoshan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class ProfitInfoActivity extends Activity {

	private TextView titleView,
	// 左边奖励，右边奖励，下线奖励，签到奖励
	 leftRewardView, rightRewardView,
			downRewardView, signRewardView;
	private SharedPreferences userPrefs = null;
	private DeviceInfo deviceInfo;
	private HttpRequester apiClient = new HttpPostClient();
	/**
	 * Raw reply written by the worker thread before it sends 258, and read by showProfit only
	 * after that message is handled.
	 */
	private String response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activit_profit_info);
		// Must run before requestProfit, which reads the userPrefs and deviceInfo created here.
		initViews();
		requestProfit();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.profit_this));
		leftRewardView = (TextView) findViewById(R.id.text_profitinfo_left_reward);
		rightRewardView = (TextView) findViewById(R.id.text_profitinfo_right_reward);
		downRewardView = (TextView) findViewById(R.id.text_profitinfo_down_reward);
		signRewardView = (TextView) findViewById(R.id.text_profitinfo_sign_reward);

		userPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		deviceInfo = new DeviceInfo(this);
	}

	private void requestProfit() {
		String[] keys = { "FUNC", "Token", "PARAM", "Verify" };

		String deviceIds = deviceInfo.getDeviceId() + deviceInfo.getImsi()
				+ deviceInfo.getAndroidId();
		String verify = Md5Util.md5(deviceIds);
		final String logJson = JsonUtils.toLogJson(keys, new Object[] {
				"101004", userPrefs.getString("Token",
						""), "", verify });
		loadingDialog = DialogUtils.showLoadingDialog(this, getResources()
				.getString(R.string.modifying));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					response = apiClient.post("MSG", logJson);
					// The response field is assigned before the message is queued, so showProfit
					// reads the new reply.
					handler.sendEmptyMessage(258);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(257);
				}
			}
		});
		thread.start();
	}

	public void leftClick(View v) {
		finish();
	}

	private Dialog loadingDialog;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loadingDialog.isShowing() && loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			switch (msg.what) {
			case 258:
				showProfit();
				break;
			case 257:
				ToastUtils.showToast(ProfitInfoActivity.this,
						getResources().getString(R.string.modify_failure),
						Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}
	};

	private void showProfit() {
		// If the payload lacks a key, the JSONException is only printed and filling stops there:
		// fields set earlier show new values, later ones keep their old text.
		String result = JsonUtils.parseResponse(this, response);
		try {
			JSONObject obj = new JSONObject(result);
			// Each amount gets a 元 suffix, e.g. "LSP":"1.50" is shown as "1.50元".
			leftRewardView.setText(obj.getString("LSP") + "元");
			rightRewardView.setText(obj.getString("RSP") + "元");
			downRewardView.setText(obj.getString("IP") + "元");
			signRewardView.setText(obj.getString("SP") + "元");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
