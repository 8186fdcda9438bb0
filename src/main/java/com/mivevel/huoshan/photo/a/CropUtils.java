/*
 * Builds the intents that take a photo, pick an image and crop it, and turns their results into
 * CropCallback calls. The camera and, with saveToFile, the cropper write into one shared temp
 * file. handleActivityResult chains a camera result into a crop when the callback supplies
 * CropParams, and otherwise reports the image directly. Cancelling calls onCropReset, any other
 * non-OK result calls onCropFailed, and request codes it does not own are ignored.
 */
package com.mivevel.huoshan.photo.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、选图与裁剪的 Intent，以及它们返回结果的处理。
 * 请求码：127 选图并裁剪，128 拍照（之后裁剪），129 选图不裁剪。
 */
public class CropUtils {

	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;
	public static final int REQUEST_PICK = 129;

	/**
	 * Camera output and saved crops all use this one file in external storage, so each new capture
	 * overwrites the previous one.
	 */
	private static final String CROP_FILE_NAME = "crop_cache_file.jpg";

	/** 拍照与裁剪共用的临时文件 */
	public static Uri createTempUri() {
		// Returns the same Uri on every call, which is how later steps find the file written by an
		// earlier one.
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), CROP_FILE_NAME));
	}

	public static Intent createCameraIntent(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	/** 从相册选图并裁剪 */
	public static Intent createPickIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType(params.mimeType);
		return putCropExtras(intent, params);
	}

	/** 裁剪已拍好的照片 */
	private static Intent createCropIntent(Uri uri, CropParams params) {
		// The crop screen receives the image as Intent data, with the same mime type used for
		// picking.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, params.mimeType);
		return putCropExtras(intent, params);
	}

	private static Intent putCropExtras(Intent intent, CropParams params) {
		intent.putExtra("crop", params.cropFlag);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", params.aspectX);
		intent.putExtra("aspectY", params.aspectY);
		intent.putExtra("outputX", params.outputWidth);
		intent.putExtra("outputY", params.outputHeight);
		intent.putExtra("circleCrop", params.circleCrop);
		// The extra is the inverse of the parameter: faceDetection true sends noFaceDetection
		// false.
		intent.putExtra("noFaceDetection", !params.faceDetection);
		intent.putExtra("outputFormat", params.format);
		intent.putExtra("return-data", params.returnData);
		// With saveToFile the cropper writes to the temp file, and the REQUEST_CROP branch reads
		// it from there instead of from the returned data.
		if (params.saveToFile) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, createTempUri());
		}
		return intent;
	}

	public static boolean deleteTempUri(Uri uri) {
		if (uri == null) {
			return false;
		}
		File file = new File(uri.getPath());
		// Returns false when the file is missing or cannot be deleted.
		return file.exists() && file.delete();
	}

	/**
	 * 处理拍照/选图/裁剪的返回：成功 onCropped(uri)，出错 onCropFailed(message)，取消 onCropReset()。
	 */
	public static void handleActivityResult(CropCallback callback, int requestCode, int resultCode, Intent data) {
		// Other request codes return quietly, so a screen can pass every result through here.
		if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA && requestCode != REQUEST_PICK) {
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCropReset();
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			callback.onCropFailed("result code " + resultCode);
			return;
		}
		CropParams params = callback.getCropParams();
		switch (requestCode) {
		// The camera wrote into the temp file. Without params that file is the result; with params
		// it is sent to the cropper, whose result comes back as REQUEST_CROP.
		case REQUEST_CAMERA:
			if (params == null) {
				callback.onCropped(createTempUri());
			} else {
				callback.getActivity().startActivityForResult(createCropIntent(createTempUri(), params),
						REQUEST_CROP);
			}
			break;
		case REQUEST_CROP:
			// The saved temp file is preferred; otherwise the Uri in the returned data is used.
			if (params != null && params.saveToFile) {
				callback.onCropped(createTempUri());
			} else if (data != null && data.getData() != null) {
				callback.onCropped(data.getData());
			} else {
				callback.onCropFailed("no image returned");
			}
			break;
		case REQUEST_PICK:
			if (data != null && data.getData() != null) {
				callback.onCropped(data.getData());
			} else {
				callback.onCropFailed("no image returned");
			}
			break;
		}
	}
}
