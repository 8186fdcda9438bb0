/*
 * Contract a host activity implements to supply crop parameters and itself, and to receive
 * cropped, failed or reset outcomes.
 */
package com.mivevel.huoshan.photo.a;

import android.app.Activity;
import android.net.Uri;

/**
 * 头像裁剪的回调
 */
public interface CropCallback {

	CropParams getCropParams();

	void onCropped(Uri uri);

	void onCropFailed(String message);

	void onCropReset();

	Activity getActivity();

}
