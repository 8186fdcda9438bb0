/*
 * Stand-in for an offer-wall SDK that no registry serves (not the real SDK): initAdList tells the
 * user the ad list is not available.
 */
package com.zy.phone;

import android.content.Context;
import android.widget.Toast;

public class SDKInit {

	public static void initAdList(Context context) {
		Toast.makeText(context, "SDKInit 任务墙（替身）暂不可用", Toast.LENGTH_LONG).show();
	}
}
