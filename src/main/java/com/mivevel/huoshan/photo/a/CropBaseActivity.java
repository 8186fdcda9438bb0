package com.mivevel.huoshan.photo.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * This class can used by activity who use crop images
 */
public class CropBaseActivity extends Activity implements CropCallback {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, with its request code, goes to CropUtils with this activity as the
		// callback.
		CropUtils.handleActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// A null from getCropParams skips the cleanup. The Uri to delete is built again here rather
		// than kept from the capture.
		if (this.getCropParams() != null) {
			// cleanup the file which used produce camera picture
			CropUtils.deleteTempUri(CropUtils.createTempUri());
		}
		super.onDestroy();
	}

	// 以下method 可以Override
	@Override
	public void onCropped(Uri uri) {

	}

	@Override
	public void onCropFailed(String message) {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public CropParams getCropParams() {
		// Returning null turns off temp-file cleanup in onDestroy.
		return null;
	}

	@Override
	public void onCropReset() {
	}
}
