/*
 * Sends four reward events for one registered account to the test server, stores that account's
 * Token, then opens ProfitInfoActivity and checks the four totals it shows. The events are sent
 * first because the screen loads its totals over the network when it is created. The test polls
 * only the sign field until it ends with "元", then reads all four fields and the label beside the
 * invite total.
 */
package com.mivevel.huoshan.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.StartApp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfitInfoActivityTest {

	/**
	 * The rule runs the StartApp test server around each test; registerAccount and send both talk
	 * to it.
	 */
	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Test
	public void showsTheFourTotalsOfTheRewardsSent() throws Exception {
		String token = StartApp.registerAccount("865000000000003");
		// an ad (LSP), an unlock (RSP), a friend invited (IP) and the first swipe (type 4: SP)
		StartApp.send("101011", token, new JSONObject().put("AdsId", "1").put("AdsType", "1")
				.put("AdsPrice", "0.50"), "");
		StartApp.send("101002", token, new JSONObject().put("RightSwipReward", "1")
				.put("RightSwipMomey", "0.01"), "");
		// The invited device registers with the first account's token as Referral. It sends no
		// token of its own and passes its own IMEI as the last argument.
		StartApp.send("101001", "", new JSONObject().put("IMEI", "865000000000004").put("IMSI", "460001234567890")
				.put("PassWord", "abc123").put("Referral", token).put("Register", "1"), "865000000000004");
		StartApp.send("101011", token, new JSONObject().put("AdsId", "").put("AdsType", "4")
				.put("AdsPrice", ""), "");
		// commit writes synchronously, so the activity built next already sees the Token.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("Token", token).commit();

		ProfitInfoActivity profit = Robolectric.buildActivity(ProfitInfoActivity.class).setup().get();
		TextView sign = (TextView) profit.findViewById(R.id.text_profitinfo_sign_reward);
		// The other three fields are read right after this wait, so they must be filled no later
		// than the sign field.
		StartApp.until(() -> sign.getText().toString().endsWith("元"));
		assertEquals("0.50元", ((TextView) profit.findViewById(R.id.text_profitinfo_left_reward)).getText().toString());
		assertEquals("0.01元", ((TextView) profit.findViewById(R.id.text_profitinfo_right_reward)).getText().toString());
		TextView invites = (TextView) profit.findViewById(R.id.text_profitinfo_down_reward);
		// One invited friend yields 1.00 here, while the first swipe shows up as 0.10 in the sign
		// field.
		assertEquals("1.00元", invites.getText().toString());
		// The label for the invite total is the first child of the row that holds it.
		assertEquals("下线收益", ((TextView) ((ViewGroup) invites.getParent()).getChildAt(0)).getText().toString());
		assertEquals("0.10元", sign.getText().toString());
	}
}
