/*
 * Checks that LockScreenActivity, built from a one-ad list with an empty PicUrl, does not recycle
 * the bundled default image when it is destroyed. The list is written straight into JSON_INFO in
 * the same shape as the "jsoninfo" list the server returns.
 */
package com.mivevel.huoshan.lock2;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

	@Test
	public void anAdWithoutAPictureLeavesTheDefaultImageUsableAfterTheScreenCloses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The JSON is written with single quotes and turned into double quotes later, so every
		// value is a string and most are empty.
		String ad = "{'AdsId':'1','AdsType':'1','PicUrl':'','Url':'','Price':'','Time':'','Title':'','PackName':'','LockPicNum':'1'}";
		String param = "{'RightSwipReward':'','UpDownPrice':'','MainSharePrice':'','WxSharePrice':'','WebAdsPrice':'','AdsList':["
				+ ad + "]}";
		app.getSharedPreferences("JSON_INFO", Context.MODE_PRIVATE).edit()
				.putString("jsoninfo", ("{'Code':'200','FUNC':'201001','Param':" + param + "}").replace('\'', '"')).commit();
		// the bundled default image as a view that shows it holds it
		BitmapDrawable shown = (BitmapDrawable) app.getDrawable(R.drawable.default_lock);
		// The condition passed to StartApp.until is that the pager has one child. The bitmap must
		// still not be recycled after the activity is paused, stopped and destroyed.
		ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
		ViewGroup pager = controller.get().findViewById(R.id.definedview);
		StartApp.until(() -> pager.getChildCount() == 1);
		controller.pause().stop().destroy();
		assertFalse(shown.getBitmap().isRecycled());
	}
}
