/*
 * Stand-in for the social sharing SDK that no registry serves (not the real SDK): a share
 * thumbnail, a drawable resource or an image address; the ACTION_SEND hand-off carries no
 * thumbnail, so it keeps none.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resId) {
	}

	public UMImage(Context context, String url) {
	}
}
