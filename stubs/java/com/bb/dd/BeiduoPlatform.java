/*
 * Stand-in for an offer-wall SDK that no registry serves (not the real SDK): showOfferWall tells
 * the user the wall is not available.
 */
package com.bb.dd;

import android.content.Context;
import android.widget.Toast;

public class BeiduoPlatform {

	public static void showOfferWall(Context context) {
		Toast.makeText(context, "Beiduo 任务墙（替身）暂不可用", Toast.LENGTH_LONG).show();
	}
}
