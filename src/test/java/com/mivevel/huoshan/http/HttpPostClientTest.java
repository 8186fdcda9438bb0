package com.mivevel.huoshan.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mivevel.huoshan.StartApp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpPostClientTest {

	@Rule
	public final StartApp.Server server = new StartApp.Server();

	@Test
	public void registrationGivesATokenAndTheSameDeviceAgainGets413() throws Exception {
		JSONObject param = new JSONObject().put("IMEI", "865123456789012").put("IMSI", "460001234567890")
				.put("PassWord", "abc123").put("Register", "1");
		JSONObject reply = StartApp.send("101001", "", param, "865123456789012");
		assertEquals("200", reply.getString("Code"));
		assertFalse(reply.getJSONObject("Param").getString("Token").isEmpty());

		assertEquals("413", StartApp.send("101001", "", param, "865123456789012").getString("Code"));
	}
}
