/*
 * Builds a dialog entirely in code. A transparent root holds a dark rounded panel with a title, a
 * message asking the user to allow usage access, a white rounded row with this app's icon, name
 * and an indicator image, and a confirm button. The constructor builds the whole view tree, and
 * onCreate installs the root as content. Because okButton already exists after construction,
 * setConfirmListener can be called straight after new. Touching outside the panel does not dismiss
 * it.
 */
package com.solsatia.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatia.util.AndroidUtil;
import com.solsatia.util.DrawableUtil;

public class UsageDialog extends Dialog implements View.OnKeyListener{
	
	/**
	 * Root view: built in initView and passed to setContentView in onCreate.
	 */
	private RelativeLayout layout;
	/**
	 * Scratch field reused for each child. Every block assigns a fresh instance before configuring
	 * it, so no two children share params.
	 */
	private RelativeLayout.LayoutParams params;
	private Button okButton;
	private Context context;

	public UsageDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initView(){
		
		// Every size below is a multiple of dp5, so 65 * dp5 makes the panel 325 dp wide.
		int dp5 = AndroidUtil.dpToPx(context, 5);
		int dp2 = AndroidUtil.dpToPx(context, 2);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout = new RelativeLayout(context);
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.getBackground().setAlpha(50);
		layout.setLayoutParams(params);
		
		RelativeLayout contentLayout = new RelativeLayout(context);
		// Fixed 325 by 260 dp panel. Its children are placed by rules and margins inside it, not
		// measured against it.
		params = new RelativeLayout.LayoutParams(65 * dp5, 52 * dp5);
		contentLayout.setLayoutParams(params);
		contentLayout.setBackgroundDrawable(DrawableUtil.createRoundedDrawable(5,15,Color.rgb(50, 64, 77)));
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = 3 * dp5;
		params.topMargin = 2 * dp5;
		TextView title = new TextView(context);
		title.setTextSize(19);
		title.setTextColor(Color.WHITE);
		title.setText("温馨提示");
		title.setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = 5 * dp5;
		params.rightMargin = 5 * dp5;
		// This top offset of 10 * dp5 places the message below the title, which sits 2 * dp5 from
		// the top.
		params.topMargin = 2 * dp5 + 8 * dp5 ;
		TextView content = new TextView(context);
		content.setTextSize(15);
		content.setTextColor(Color.WHITE);
		// Id 1001 lets the app row below anchor itself with BELOW, so it must stay unique among
		// the panel's children.
		content.setId(1001);
		content.setText("为了保证您能正常获取到奖励，请允许本应用查看应用的使用情况，点击下面 设置 按钮，在设置界面中找到应用，并打开开关即可！");
		content.setLayoutParams(params);
		
		RelativeLayout innerLayout = new RelativeLayout(context);
		// Row 290 dp wide and 35 dp tall, 20 dp beneath the message.
		params = new RelativeLayout.LayoutParams(58 * dp5, 7 * dp5);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, 1001);
		params.topMargin = 4 * dp5;
		innerLayout.setLayoutParams(params);
		innerLayout.setBackgroundDrawable(DrawableUtil.createRoundedDrawable(8, 25, Color.WHITE));
		
		ImageView logo = new ImageView(context);
		// Id 1002 is the anchor for the app-name text's RIGHT_OF rule.
		logo.setId(1002);
		// Shows this host app's own icon, and appName shows its name, matching the entry the
		// message tells the user to find in settings.
		logo.setImageDrawable(AndroidUtil.getAppIcon(context, context.getPackageName()));
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.topMargin = dp2;
		params.bottomMargin = dp2;
		logo.setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.RIGHT_OF, 1002);
		TextView appName = new TextView(context);
		appName.setText(AndroidUtil.getAppName(context));
		appName.setTextColor(Color.BLACK);
		appName.setLayoutParams(params);
		
		ImageView rightAppend = new ImageView(context);
		rightAppend.setImageBitmap(DrawableUtil.getIndicatorBitmap());
		// Indicator is 35 dp square, right-aligned and 10 dp from the row's edge.
		params = new RelativeLayout.LayoutParams(7 * dp5, 7 * dp5);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = 2 * dp5;
		rightAppend.setLayoutParams(params);
		
		innerLayout.addView(logo);
		innerLayout.addView(appName);
		innerLayout.addView(rightAppend);
		
		okButton = new Button(context);
		okButton.setGravity(Gravity.CENTER);
		params = new RelativeLayout.LayoutParams(25 * dp5, 7 * dp5);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = 5 * dp5;
		okButton.setLayoutParams(params);
		// The drawable is built at the same pixel size read from params.width and params.height,
		// so resizing the button through these params keeps the two in step.
		okButton.setBackgroundDrawable(DrawableUtil.createButtonDrawable(params.width, params.height));
		okButton.setTextSize(15);
		okButton.setTextColor(Color.WHITE);
		okButton.getPaint().setFakeBoldText(true);
		okButton.setText("现在去设置");
		// Zero padding keeps the label from being clipped inside the 35 dp height.
		okButton.setPadding(0, 0, 0, 0);
		
		
		contentLayout.addView(title);
		contentLayout.addView(content);
		contentLayout.addView(innerLayout);
		contentLayout.addView(okButton);
		
		layout.addView(contentLayout);
	}
	
	/**
	 * The dialog adds no click handling of its own, so dismissing after the tap is up to the
	 * listener.
	 */
	public void setConfirmListener(View.OnClickListener listener){
		okButton.setOnClickListener(listener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An empty BitmapDrawable replaces the default window background, so only the rounded
		// panel is visible.
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		this.setContentView(layout);
		// Only outside touches are blocked; the dialog remains cancelable, so the back key can
		// still close it.
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

}
