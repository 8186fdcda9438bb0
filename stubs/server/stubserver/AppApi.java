/*
 * The app's server protocol (shared/API.md) in the stub server: a stand-in, not the real service.
 * POST form field MSG = {"FUNC", "Token", "PARAM", "Verify"}; reply {"Code", "FUNC", "Param"}.
 * Accounts are kept in memory, keyed by device (Verify); the ad list and the prices come from
 * data/ads.json, whose "{base}" is this server's address.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.lang.module.ModuleDescriptor.Version;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppApi implements HttpHandler {

	/** Profile fields that 101003 fills; all of them filled finishes the profile (perk 1). */
	private static final List<String> PROFILE =
			List.of("NickName", "Email", "Sex", "Phone", "Birthday", "QQ", "Address");
	/** MemberOther perks 2..5 and the price in ads.json that each pays once. */
	private static final Map<String, String> PERKS =
			Map.of("2", "WxSharePrice", "3", "MainSharePrice", "4", "UpDownPrice", "5", "WebAdsPrice");

	private static final class Account {
		String id, token, backVerify, password, alipay = "";
		final Map<String, String> profile = new LinkedHashMap<>();
		final Set<String> perks = new TreeSet<>(List.of("1", "2", "3", "4", "5"));
		final Set<String> paidAds = new HashSet<>();
		final List<String> records = new ArrayList<>();
		BigDecimal lsp = BigDecimal.ZERO, rsp = BigDecimal.ZERO, ip = BigDecimal.ZERO, sp = BigDecimal.ZERO;
		BigDecimal profileMoney = BigDecimal.ZERO;
	}

	/** An answer other than 200, with its Param ("" unless given). */
	private static final class Refused extends Exception {
		final String code;
		final Object param;

		Refused(String code) {
			this(code, "");
		}

		Refused(String code, Object param) {
			super(code, null, false, false);
			this.code = code;
			this.param = param;
		}
	}

	private final StubServer server;
	private final String adsText;
	private final JSONObject prices;
	private final Map<String, Account> byVerify = new HashMap<>(), byToken = new HashMap<>();
	private int lastId = 10000;

	AppApi(StubServer server) throws IOException {
		this.server = server;
		adsText = Files.readString(StubServer.DATA.resolve("ads.json"));
		try {
			prices = new JSONObject(adsText);
		} catch (JSONException e) {
			throw new IOException("ads.json", e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String func = "";
		JSONObject reply = new JSONObject();
		try {
			JSONObject msg = new JSONObject(field(StubServer.body(exchange), "MSG"));
			func = msg.optString("FUNC");
			JSONObject param = msg.optJSONObject("PARAM");
			Object answer;
			synchronized (this) {
				answer = answer(func, msg, param == null ? new JSONObject() : param);
			}
			reply.put("Code", "200").put("FUNC", func).put("Param", answer);
		} catch (Refused e) {
			put(reply, e.code, func, e.param);
		} catch (JSONException | RuntimeException e) {
			put(reply, "400", func, "");
		}
		StubServer.send(exchange, 200, "application/json", reply.toString());
	}

	private static void put(JSONObject reply, String code, String func, Object param) {
		try {
			reply.put("Code", code).put("FUNC", func).put("Param", param);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The value of a field of an application/x-www-form-urlencoded body. */
	private static String field(String body, String name) {
		for (String pair : body.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		throw new IllegalArgumentException("no " + name);
	}

	private Object answer(String func, JSONObject msg, JSONObject p) throws Refused, JSONException {
		String verify = msg.optString("Verify");
		if (func.equals("101001")) {
			return login(p, verify);
		}
		if (func.equals("101007")) {
			for (Account a : byVerify.values()) {
				if (a.backVerify.equals(verify)) {
					a.password = p.getString("PassWord");
					return new JSONArray();
				}
			}
			throw new Refused("406");
		}
		Account a = byToken.get(msg.optString("Token"));
		if (a == null) {
			throw new Refused("411");
		}
		switch (func) {
		case "101002":
			a.rsp = a.rsp.add(money(p.getString("RightSwipMomey")));
			return new JSONArray();
		case "101003":
			return profile(a, p);
		case "101004":
			return new JSONObject().put("LSP", text(a.lsp)).put("RSP", text(a.rsp)).put("IP", text(a.ip))
					.put("SP", text(a.sp));
		case "101006":
			if (!a.password.equals(p.getString("OldPassWord"))) {
				throw new Refused("405");
			}
			a.password = p.getString("PassWord");
			return new JSONArray();
		case "101011":
			String type = p.getString("AdsType");
			BigDecimal bonus = PERKS.containsKey(type) && a.perks.remove(type) ? price(PERKS.get(type)) : BigDecimal.ZERO;
			if (type.equals("4")) {
				a.sp = a.sp.add(bonus);
			} else {
				a.lsp = a.lsp.add(money(p.optString("AdsPrice"))).add(bonus);
			}
			return new JSONArray();
		case "201001":
			return adList(p);
		case "201003":
			JSONObject ad = ad(p.getString("AdsId"));
			if (ad == null) {
				throw new Refused("407");
			}
			if (a.paidAds.add(ad.getString("AdsId"))) {
				a.lsp = a.lsp.add(money(ad.getString("Price")));
			}
			return new JSONArray();
		case "201005":
		case "201007":
		case "201008":
			a.records.add(func + " " + p);
			return new JSONArray();
		case "301001":
			return new JSONObject().put("Body", server.url("/files/pages/chome.html"));
		default:
			throw new Refused("400");
		}
	}

	synchronized List<String> records(String token) {
		Account a = byToken.get(token);
		return a == null ? List.of() : new ArrayList<>(a.records);
	}

	/**
	 * 101001: Register "1" opens an account for the device, "0" signs in to it. With the settings
	 * stub.app.version and stub.app.url, an app older than that version gets 401 and the new apk's Url.
	 */
	private JSONObject login(JSONObject p, String verify) throws Refused, JSONException {
		String current = System.getProperty("stub.app.version");
		if (current != null && Version.parse(p.getString("Version")).compareTo(Version.parse(current)) < 0) {
			throw new Refused("401", new JSONObject().put("Url", System.getProperty("stub.app.url")));
		}
		Account a = byVerify.get(verify);
		if (p.getString("Register").equals("1")) {
			if (a != null) {
				throw new Refused("413");
			}
			a = new Account();
			a.id = String.valueOf(++lastId);
			a.token = UUID.randomUUID().toString().replace("-", "");
			a.backVerify = md5hex(p.getString("IMEI") + p.getString("IMSI"));
			a.password = p.getString("PassWord");
			for (String name : PROFILE) {
				a.profile.put(name, "");
			}
			a.profile.put("Phone", p.optString("Phone"));
			a.profile.put("Email", p.optString("Email"));
			String referral = p.optString("Referral");
			for (Account inviter : byVerify.values()) {
				if (!referral.isEmpty() && (referral.equals(inviter.token) || referral.equals(inviter.id))) {
					inviter.ip = inviter.ip.add(price("InviteReward"));
				}
			}
			byVerify.put(verify, a);
			byToken.put(a.token, a);
		} else if (a == null) {
			throw new Refused("412");
		} else if (!a.password.equals(p.getString("PassWord"))) {
			throw new Refused("405");
		}
		JSONArray perks = new JSONArray();
		for (String perk : a.perks) {
			perks.put(new JSONObject().put("TypeId", perk));
		}
		JSONObject info = new JSONObject().put("Token", a.token).put("State", "1").put("MemberOther", perks);
		for (Map.Entry<String, String> field : a.profile.entrySet()) {
			info.put(field.getKey(), field.getValue());
		}
		return info;
	}

	/** 101003: stores one profile field (or the address); each field pays once when first filled. */
	private Object profile(Account a, JSONObject p) throws Refused, JSONException {
		if (p.has("Alipay")) {
			a.alipay = p.getString("Alipay");
			return new JSONArray();
		}
		String name = p.has("Addr") ? "Address" : null;
		for (String field : PROFILE) {
			name = p.has(field) ? field : name;
		}
		if (name == null) {
			throw new Refused("400");
		}
		String value = name.equals("Address") ? String.join("|", p.getString("ProvinceId"), p.getString("CityId"),
				p.getString("DistrictId"), p.getString("Addr")) : p.getString(name);
		if (a.profile.get(name).isEmpty() && !value.isEmpty()) {
			a.profileMoney = a.profileMoney.add(price("ProfileFieldReward"));
		}
		a.profile.put(name, value);
		boolean finished = !a.profile.containsValue("");
		if (finished) {
			a.perks.remove("1");
		}
		return new JSONObject().put("money", text(a.profileMoney)).put("isFinish", String.valueOf(finished));
	}

	/** 201001: the ads of ads.json less those in ExAdsArr and the apps named in PackageName. */
	private JSONObject adList(JSONObject p) throws JSONException {
		JSONObject all = new JSONObject(adsText.replace("{base}", server.url("")));
		Set<String> excluded = new HashSet<>();
		JSONArray ex = p.optJSONArray("ExAdsArr");
		for (int i = 0; ex != null && i < ex.length(); i++) {
			excluded.add(ex.getJSONObject(i).optString("AdsId"));
		}
		String packages = p.optString("PackageName");
		Set<String> installed = new HashSet<>();
		JSONArray names = packages.isEmpty() ? new JSONArray() : new JSONArray(packages);
		for (int i = 0; i < names.length(); i++) {
			installed.add(names.getString(i));
		}
		JSONArray ads = new JSONArray();
		JSONArray list = all.getJSONArray("AdsList");
		for (int i = 0; i < list.length(); i++) {
			JSONObject ad = list.getJSONObject(i);
			if (!excluded.contains(ad.getString("AdsId")) && !installed.contains(ad.getString("PackName"))) {
				ads.put(ad);
			}
		}
		JSONObject reply = new JSONObject().put("AdsList", ads);
		for (String name : Arrays.asList("RightSwipReward", "UpDownPrice", "MainSharePrice", "WxSharePrice", "WebAdsPrice")) {
			reply.put(name, all.getString(name));
		}
		return reply;
	}

	private JSONObject ad(String adsId) throws JSONException {
		JSONArray list = prices.getJSONArray("AdsList");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("AdsId").equals(adsId)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private BigDecimal price(String name) throws JSONException {
		return money(prices.getString(name));
	}

	private static BigDecimal money(String amount) {
		return amount.isEmpty() ? BigDecimal.ZERO : new BigDecimal(amount);
	}

	private static String text(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String md5hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
