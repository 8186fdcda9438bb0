/*
 * Stand-in for an offer-wall SDK that no registry serves (not the real SDK). It keeps the user id
 * it is given; showOfferWall, which takes no Context, logs that the wall is not available.
 */
package com.dc.wall;

import android.util.Log;

public class DianCai {

	private static String userId;

	public static void setUserId(String id) {
		userId = id;
	}

	public static void showOfferWall() {
		Log.i("DianCai", "任务墙（替身）暂不可用, userId=" + userId);
	}
}
