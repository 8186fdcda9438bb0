/*
 * Shows a bottom-anchored panel where the user takes a camera photo or picks an image, then
 * returns the resulting image Uri to the caller. onCreate reads optional CropParams from the
 * launching Intent, and onClick starts the camera or picker with a CropUtils request code. Results
 * arrive in the base class's onActivityResult, which hands them and this activity to
 * CropUtils.handleActivityResult. The outcome then comes back through onCropped or onCropFailed.
 */
package com.mivevel.huoshan.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mivevel.huoshan.R;
import com.mivevel.huoshan.app.SysApplication;
import com.mivevel.huoshan.photo.a.CropBaseActivity;
import com.mivevel.huoshan.photo.a.CropParams;
import com.mivevel.huoshan.photo.a.CropUtils;

/**
 * This class provides you an easy way to crop photos
 */
public class PhotoCropActivity extends CropBaseActivity implements
		View.OnClickListener {

	public static final String TAG = "PhotoCropActivity";

	/**
	 * A caller may pass a serialized CropParams under this key; if it is absent, the defaults in
	 * params stay.
	 */
	public static final String KEY_PHOTO_PARAM = "KEY_PHOTO_PARAM";
	/**
	 * Result extra key under which onCropped returns the image Uri.
	 */
	public static final String PHOTO_URI = "PHOTO_URI";

	/**
	 * Defaults to cropping enabled, a 1:1 aspect and 300x300 output; getCropParams exposes it to
	 * CropUtils.
	 */
	private CropParams params = new CropParams();

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session; onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application-wide activity list.
		SysApplication.getInstance().addActivity(this);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_photo);
		findViewById(R.id.cameraText).setOnClickListener(this);
		findViewById(R.id.galleryText).setOnClickListener(this);
		// Closes without calling setResult, so the caller gets RESULT_CANCELED.
		findViewById(R.id.submitText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoCropActivity.this.finish();
			}
		});

		// Null when the extra is missing, which leaves params at its defaults.
		CropParams p = (CropParams) getIntent().getSerializableExtra(
				KEY_PHOTO_PARAM);
		if (p != null) {
			params = p;
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// bottom the window of image select
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		// Runs after the content is set and stretches the window to the full display width, pinned
		// to the bottom edge.
		WindowManager.LayoutParams p = this.getWindow().getAttributes();

		p.width = d.getWidth();
		p.gravity = Gravity.BOTTOM;
		this.getWindow().setAttributes(p);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// capture
		case R.id.cameraText: {
			// get the uri of temp file
			Uri tempUri = CropUtils.createTempUri();

			// The same createTempUri is called again in the base onDestroy to delete this file.
			Intent camera = CropUtils.createCameraIntent(tempUri);

			// startActivityForResult would throw if no app handles the capture intent, so this
			// shows a toast instead.
			if (camera.resolveActivity(getPackageManager()) != null) {
				// request code for capture
				startActivityForResult(camera, CropUtils.REQUEST_CAMERA);
			} else {
				Toast.makeText(this, "\u748b\u51aa\u6564\u9429\u544a\u6e80\u9351\u6d2a\u654a", Toast.LENGTH_LONG).show();
			}
			break;
		}
		// select image from album
		case R.id.galleryText: {
			// check params
			if (params.cropEnabled) {
				// With cropEnabled the CropUtils pick intent is used; REQUEST_CROP versus
				// REQUEST_PICK tells the result handler which flow ran.
				Intent pickIntent = CropUtils.createPickIntent(params);
				// request code for pick with crop
				startActivityForResult(pickIntent, CropUtils.REQUEST_CROP);
			} else {
				// Without cropping, a plain openable image picker is wrapped in a chooser.
				Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
				pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
				pickIntent.setType("image/*");
				Intent chooser = Intent.createChooser(pickIntent, "\u95ab\u590b\u5ae8\u9365\u5267\u5896");
				// request code for pick without crop
				startActivityForResult(chooser, CropUtils.REQUEST_PICK);
			}
			break;
		}
		}
	}

	@Override
	public CropParams getCropParams() {
		return params;
	}

	@Override
	public void onCropped(Uri uri) {
		// setResult must come before finish for the caller to receive the data.
		Intent data = new Intent();
		data.putExtra(PHOTO_URI, uri);
		// The cropped image Uri goes back under PHOTO_URI.
		this.setResult(RESULT_OK, data);
		this.finish();
	}

	@Override
	public void onCropFailed(String message) {
		// Only a toast; the activity stays open so the user can try again.
		Toast.makeText(this, "Crop failed:" + message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCropReset() {
	}

}
