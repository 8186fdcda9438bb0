/*
 * Checks that the Navigation screen saves the Token from a login reply. A real 101001 reply with
 * Register "1" is fetched from the server and posted to the screen's handler as message 0x102.
 * After the main looper idles, UserInfo must hold the Token from the reply's Param.
 */
package com.mivevel.huoshan.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mivevel.huoshan.StartApp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Test
	public void aSignInReplyHandedToTheGuideSavesTheUser() throws Exception {
		JSONObject param = new JSONObject().put("IMEI", "865000000000009").put("IMSI", "460001234567890")
				.put("PassWord", "abc123").put("Register", "1");
		JSONObject reply = StartApp.send("101001", "", param, "865000000000009");
		Navigation guide = Robolectric.buildActivity(Navigation.class).setup().get();
		// The reply goes in as the message's obj, as a JSON string, and idling the looper runs the
		// handler before the check.
		guide.handler.obtainMessage(0x102, reply.toString()).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(reply.getJSONObject("Param").getString("Token"),
				guide.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("Token", ""));
	}
}
