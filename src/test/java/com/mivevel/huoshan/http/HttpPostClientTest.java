package com.mivevel.huoshan.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solsatia.util.Md5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpPostClientTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		System.setProperty(HttpPostClient.API_URL_PROPERTY, server.url("/api.php"));
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(HttpPostClient.API_URL_PROPERTY);
	}

	private static JSONObject send(String func, String token, Object param, String verify) throws Exception {
		String msg = new JSONObject().put("FUNC", func).put("Token", token).put("PARAM", param)
				.put("Verify", verify).toString();
		return new JSONObject(new HttpPostClient().convert("MSG", msg));
	}

	/** 101001 for the device imei: register "1" or sign in "0". */
	private static JSONObject account(String imei, String password, String referral, String register) throws Exception {
		JSONObject param = new JSONObject();
		String[] keys = { "IMEI", "IMSI", "AndroidId", "Phone", "Email", "PassWord", "Version", "SysVer", "Model",
				"NetType", "Referral", "Channel", "Register" };
		String[] values = { imei, "460001234567890", "a1b2c3d4", "", "", password, "2.0.0", "15", "Pixel", "1",
				referral, "2", register };
		for (int i = 0; i < keys.length; i++) {
			param.put(keys[i], values[i]);
		}
		return send("101001", "", param, Md5Util.md5(imei + "460001234567890a1b2c3d4"));
	}

	@Test
	public void registrationGivesATokenAndTheSameDeviceAgainGets413() throws Exception {
		JSONObject reply = account("865123456789012", "abc123", "", "1");
		assertEquals("200", reply.getString("Code"));
		assertFalse(reply.getJSONObject("Param").getString("Token").isEmpty());

		assertEquals("413", account("865123456789012", "abc123", "", "1").getString("Code"));
	}

	@Test
	public void signInTokensAndRewardTotals() throws Exception {
		assertEquals("412", account("865000000000001", "pw1", "", "0").getString("Code"));
		String inviter = account("865000000000001", "pw1", "", "1").getJSONObject("Param").getString("Token");
		assertEquals("405", account("865000000000001", "wrong", "", "0").getString("Code"));
		assertEquals(inviter, account("865000000000001", "pw1", "", "0").getJSONObject("Param").getString("Token"));
		String token = account("865000000000002", "pw2", inviter, "1").getJSONObject("Param").getString("Token");
		assertEquals("411", send("101004", "not-issued", "", "").getString("Code"));

		send("101002", token, new JSONObject().put("RightSwipReward", "1").put("RightSwipMomey", "0.01"), "");
		send("101011", token, new JSONObject().put("AdsId", "5").put("AdsType", "5").put("AdsPrice", "0.05"), "");
		send("101011", token, new JSONObject().put("AdsId", "").put("AdsType", "4").put("AdsPrice", ""), "");
		send("101011", token, new JSONObject().put("AdsId", "").put("AdsType", "4").put("AdsPrice", ""), "");
		send("201003", token, new JSONObject().put("AdsId", "1").put("AdsType", "1"), "");
		send("201003", token, new JSONObject().put("AdsId", "1").put("AdsType", "1"), "");
		// ad 5 pays its price and the first-browse bonus; the first swipe (type 4) pays once; ad 1 pays once
		assertEquals("{\"LSP\":\"0.60\",\"RSP\":\"0.01\",\"IP\":\"0.00\",\"SP\":\"0.10\"}",
				send("101004", token, "", "").getJSONObject("Param").toString());
		assertEquals("1.00", send("101004", inviter, "", "").getJSONObject("Param").getString("IP"));
	}
}
