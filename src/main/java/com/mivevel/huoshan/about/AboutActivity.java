/*
 * Shows the About screen: an embedded web page plus six tappable rows. initViews binds the rows
 * and registers this activity as their single click listener. onClick opens AboutInfoActivity with
 * a title and a page address for four of the rows. leftClick closes the screen. Umeng session
 * timing is reported on resume and pause.
 */
package com.mivevel.huoshan.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mivevel.huoshan.R;

/**
 * 关于界面
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	private WebView aboutWebView;
	private RelativeLayout functionIntroLayout;
	private RelativeLayout contactServiceLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout checkUpdatesLayout;
	private RelativeLayout marketCooperationLayout;
	private RelativeLayout marketClauseLayout;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_lock);
		initViews();
	}

	private void initViews() {
		// 修改界面标题
		titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.more_about));
		// 关于网页
		aboutWebView = (WebView) findViewById(R.id.relative_about_lock_web);
		// Loaded without a network check, unlike the pages opened through AboutInfoActivity.
		aboutWebView.loadUrl("http://android.appsite.example/help/aboutus.html");
		functionIntroLayout = (RelativeLayout) findViewById(R.id.relative_about_function_introduction);
		contactServiceLayout = (RelativeLayout) findViewById(R.id.relative_about_contact_custom_service);
		feedbackLayout = (RelativeLayout) findViewById(R.id.relative_about_feedback);
		checkUpdatesLayout = (RelativeLayout) findViewById(R.id.relative_about_check_updates);
		marketCooperationLayout = (RelativeLayout) findViewById(R.id.relative_about_market_cooperation);
		marketClauseLayout = (RelativeLayout) findViewById(R.id.relative_about_market_clause);
		// All six rows share one listener, and onClick tells them apart by view id.
		functionIntroLayout.setOnClickListener(this);
		contactServiceLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		checkUpdatesLayout.setOnClickListener(this);
		marketCooperationLayout.setOnClickListener(this);
		marketClauseLayout.setOnClickListener(this);
	}

	// 点击关于界面子列表进行跳转
	@Override
	public void onClick(View view) {
		// Set only when a case matches; the other registered ids leave it null and nothing is
		// started.
		Intent intent = null;
		switch (view.getId()) {
		// Each case passes TITLE_NAME and LOADURL, the two extras AboutInfoActivity reads for its
		// title and page.
		case R.id.relative_about_function_introduction: // 功能介绍
			intent = new Intent(this, AboutInfoActivity.class);
			intent.putExtra("TITLE_NAME", getResources().getString(
					R.string.function_introduction));
			intent.putExtra("LOADURL",
					"http://android.appsite.example/help/function.html");
			startActivity(intent);
			break;
		// Contact service and market cooperation open the same page under different titles.
		case R.id.relative_about_contact_custom_service: // 联系客服
			intent = new Intent(this, AboutInfoActivity.class);
			intent.putExtra("TITLE_NAME", getResources().getString(
					R.string.contact_custom_service));
			intent.putExtra("LOADURL",
					"http://android.appsite.example/help/cooperation.html");
			startActivity(intent);
			break;
		case R.id.relative_about_market_cooperation: // 市场合作
			intent = new Intent(this, AboutInfoActivity.class);
			intent.putExtra("TITLE_NAME", getResources().getString(
					R.string.market_cooperation));
			intent.putExtra("LOADURL",
					"http://android.appsite.example/help/cooperation.html");
			startActivity(intent);
			break;
		case R.id.relative_about_market_clause: // 用户条款
			intent = new Intent(this, AboutInfoActivity.class);
			intent.putExtra("TITLE_NAME", getResources().getString(
					R.string.market_clause));
			intent.putExtra("LOADURL",
					"http://android.appsite.example/help/clause.html");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Takes a View so it fits the click-handler signature; finishing returns to the previous
	 * screen.
	 */
	public void leftClick(View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so Umeng can time the page session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
