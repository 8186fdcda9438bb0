/*
 * Stand-in for an offer-wall SDK that no registry serves (not the real SDK): a(Context) gives the
 * wall, f() shows it; the stand-in tells the user the wall is not available.
 */
package fsa.wes.ddt.c;

import android.content.Context;
import android.widget.Toast;

public class d_2 {

	private final Context context;

	private d_2(Context context) {
		this.context = context;
	}

	public static d_2 a(Context context) {
		return new d_2(context);
	}

	public void f() {
		Toast.makeText(context, "任务墙（替身）暂不可用", Toast.LENGTH_LONG).show();
	}
}
