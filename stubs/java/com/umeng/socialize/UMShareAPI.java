/*
 * Stand-in for the social sharing SDK that no registry serves (not the real SDK). ShareAction
 * reports its result at once, so no sharing app's result is waited for here.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	/**
	 * Empty in this stub, while Umeng's hands the result on to the share callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
