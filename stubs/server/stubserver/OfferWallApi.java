/*
 * Stand-in for the offer wall's server (com.solsatia, not the real service), mounted at /offer/:
 * the offer list page, a uid for each device of a known app, points per user that done task steps
 * add to and consume takes from, and the offers' apk downloads (with byte ranges). Known apps
 * (app id -> app key) and offers are in data/offer/apps.json and offers.json.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfferWallApi implements HttpHandler {

	/** Every API call the server took, as "m=... &..." (its form body), oldest first. */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

	private static final Map<String, Integer> UIDS = new HashMap<>();        // appId + " " + uuid -> uid
	private static final Map<Integer, String> APP_OF_UID = new HashMap<>();
	private static final Map<String, Integer> POINTS = new HashMap<>();      // user -> points
	private static final Map<String, Integer> STEPS = new HashMap<>();       // user adId step -> status

	private static final Path DIR = StubServer.DATA.resolve("offer");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/offer/download/")) {
				download(exchange, DIR.resolve(path.substring("/offer/download/".length())).normalize());
				return;
			}
			String body = StubServer.body(exchange);
			Map<String, String> p = params(exchange.getRequestURI().getRawQuery() + "&" + body);
			if (path.equals("/offer/wall")) {
				StubServer.send(exchange, 200, "text/html", wall(exchange, p));
			} else if (path.equals("/offer/api")) {
				CALLS.add(body);
				StubServer.send(exchange, 200, "application/json", api(p).toString());
			} else {
				StubServer.send(exchange, 404, "text/plain", "not found");
			}
		} catch (JSONException | java.security.GeneralSecurityException e) {
			StubServer.send(exchange, 500, "text/plain", e.toString());
		}
	}

	private static synchronized JSONObject api(Map<String, String> p) throws IOException, JSONException {
		JSONObject answer = new JSONObject().put("code", 0);
		String user = user(p);
		switch (p.getOrDefault("m", "")) {
			case "register":
				if (!apps().has(p.get("appId"))) {
					return answer.put("code", 1).put("msg", "unknown app");
				}
				int uid = UIDS.computeIfAbsent(p.get("appId") + " " + p.get("uuid"), k -> 1000 + UIDS.size());
				APP_OF_UID.put(uid, p.get("appId"));
				return answer.put("uid", uid);
			case "points":
				return answer.put("points", POINTS.getOrDefault(user, 0));
			case "consume": {
				int have = POINTS.getOrDefault(user, 0);
				int use = Integer.parseInt(p.getOrDefault("points", "0"));
				if (use <= 0 || use > have) {
					return answer.put("code", 2).put("msg", "not enough points").put("points", have);
				}
				POINTS.put(user, have - use);
				return answer.put("points", have - use);
			}
			case "taskStep": {
				String key = user + " " + p.get("adId") + " " + p.get("step");
				int status = Integer.parseInt(p.getOrDefault("status", "0"));
				int old = STEPS.getOrDefault(key, -1);
				if (status > old) {
					STEPS.put(key, status);
					JSONObject offer = offer(Integer.parseInt(p.getOrDefault("adId", "0")));
					if (status == 2 && offer != null) {
						POINTS.merge(user, offer.getInt("points"), Integer::sum);
					}
				}
				return answer.put("points", POINTS.getOrDefault(user, 0));
			}
			case "adInstalled":
			case "installedApp":
			case "apps":
			case "adStat":
				return answer;
			default:
				return answer.put("code", 1).put("msg", "unknown call");
		}
	}

	/** The offer list page: one row per offer, its button hands the task data to the SDK's "call" bridge. */
	private static synchronized String wall(HttpExchange exchange, Map<String, String> p)
			throws IOException, JSONException, java.security.GeneralSecurityException {
		String appId = APP_OF_UID.get(Integer.parseInt(p.getOrDefault("uid", "0")));
		if (appId == null) {
			return "<html><body><p>设备未注册</p></body></html>";
		}
		String key = apps().getString(appId);
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>任务列表</title></head><body>\n");
		JSONArray offers = offers();
		for (int i = 0; i < offers.length(); i++) {
			JSONObject offer = offers.getJSONObject(i);
			int status = STEPS.getOrDefault(user(p) + " " + offer.getInt("ad_id") + " " + offer.getInt("setp"), 0);
			JSONObject task = new JSONObject()
					.put("ad_id", offer.getInt("ad_id"))
					.put("ad_name", offer.getString("ad_name"))
					.put("package_name", offer.getString("package_name"))
					.put("url", host + "/offer/download/" + offer.getString("file"))
					.put("setp", offer.getInt("setp"))
					.put("use_time", offer.getInt("use_time"))
					.put("status", status)
					.put("md5", HexFormat.of().formatHex(MessageDigest.getInstance("MD5")
							.digest(Files.readAllBytes(DIR.resolve(offer.getString("file"))))))
					.put("is_free", offer.getInt("is_free"));
			html.append("<div class=\"offer\"><b>").append(offer.getString("ad_name")).append("</b> +")
					.append(offer.getInt("points")).append("积分 ").append(offer.getString("intro"))
					.append(" <button onclick=\"call.startTask('").append(encrypt(task.toString(), key)).append("')\">")
					.append(status >= 2 ? "已完成" : "做任务").append("</button></div>\n");
		}
		return html.append("<a href=\"javascript:call.goBack()\">返回</a></body></html>\n").toString();
	}

	/** The task data format: DES (ECB, PKCS5 padding) with the app key, then URL-safe Base64. */
	private static String encrypt(String text, String appKey) throws java.security.GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(appKey.getBytes(StandardCharsets.UTF_8))));
		return Base64.getUrlEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** An apk; HEAD gives its size, a "Range: bytes=a-b" GET that part of it. */
	private static void download(HttpExchange exchange, Path file) throws IOException {
		if (!file.startsWith(DIR) || !Files.isRegularFile(file)) {
			StubServer.send(exchange, 404, "text/plain", "not found");
			return;
		}
		byte[] data = Files.readAllBytes(file);
		String type = "application/vnd.android.package-archive";
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			StubServer.send(exchange, 200, type, data);
			return;
		}
		String[] ends = range.substring("bytes=".length()).split("-");
		int from = Integer.parseInt(ends[0]);
		int to = ends.length > 1 ? Math.min(Integer.parseInt(ends[1]), data.length - 1) : data.length - 1;
		if (from > to) {
			StubServer.send(exchange, 416, "text/plain", "range not satisfiable");
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		StubServer.send(exchange, 206, type, Arrays.copyOfRange(data, from, to + 1));
	}

	/** Points and steps belong to the host app's user, or to the device when the app gave none. */
	private static String user(Map<String, String> p) {
		String userId = p.getOrDefault("userId", "");
		return userId.isEmpty() ? "uid:" + p.get("uid") : userId;
	}

	private static JSONObject apps() throws IOException, JSONException {
		return new JSONObject(Files.readString(DIR.resolve("apps.json")));
	}

	private static JSONArray offers() throws IOException, JSONException {
		return new JSONArray(Files.readString(DIR.resolve("offers.json")));
	}

	private static JSONObject offer(int adId) throws IOException, JSONException {
		JSONArray offers = offers();
		for (int i = 0; i < offers.length(); i++) {
			if (offers.getJSONObject(i).getInt("ad_id") == adId) {
				return offers.getJSONObject(i);
			}
		}
		return null;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
