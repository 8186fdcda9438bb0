/*
 * Stand-in for an offer-wall SDK that no registry serves (not the real SDK): launch tells the user
 * the wall is not available.
 */
package com.qm.pw;

import android.content.Context;
import android.widget.Toast;

public class Conn {

	private final Context context;

	private Conn(Context context) {
		this.context = context;
	}

	public static Conn getInstance(Context context) {
		return new Conn(context);
	}

	public void launch() {
		Toast.makeText(context, "Conn 任务墙（替身）暂不可用", Toast.LENGTH_LONG).show();
	}
}
