/*
 * Serializable crop settings passed between activities as an Intent extra. The public mutable
 * fields default to a 1:1, 300x300 JPEG crop with cropping enabled. The four-int constructor sets
 * the aspect ratio and output size, and the boolean one toggles cropping; both first run the
 * default constructor.
 */
package com.mivevel.huoshan.photo.a;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CropParams implements Serializable {

	private static final long serialVersionUID = 2678903086036649887L;

	// default output size
	public static final int DEFAULT_SIZE = 300;

	// DEFAULT = 1
	public static final int DEFAULT_ASPECT = 1;

	// 默认为jpeg
	public static final String DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG.toString();

	public static final String MIME_TYPE = "image/*";

	public String mimeType = MIME_TYPE;

	public String format = DEFAULT_FORMAT;

	// crop
	public String cropFlag = "true";

	/**
	 * PhotoCropActivity checks this to choose a pick with cropping or a plain pick.
	 */
	public boolean cropEnabled = true;

	public boolean faceDetection = true;

	public boolean circleCrop = false;

	public boolean returnData = true;

	public boolean saveToFile = true;

	// 默认裁剪框比例
	public int aspectX = DEFAULT_ASPECT;

	public int aspectY = DEFAULT_ASPECT;

	public int outputWidth = DEFAULT_SIZE;

	public int outputHeight = DEFAULT_SIZE;

	public CropParams() {

	}

	public CropParams(int aspectX, int aspectY, int outputX, int outputY) {
		this();
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputWidth = outputX;
		this.outputHeight = outputY;
	}

	public CropParams(boolean cropEnabled) {
		this();
		this.cropEnabled = cropEnabled;
	}

}
