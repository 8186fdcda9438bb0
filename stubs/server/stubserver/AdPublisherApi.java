/*
 * Stand-in for the ad service behind com.sydedor.AdPublisher (not the real service), mounted at /adpub/:
 * banner and insertion pages sized as asked, the offers page, and the ad info that an ad's link
 * fetches. The ads are stubs/server/data/adpub/ads.json; their images and apks are served at /files/adpub/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class AdPublisherApi implements HttpHandler {

	private final JSONArray ads;

	/** Banners take the ads in turn. */
	private final AtomicInteger next = new AtomicInteger();

	AdPublisherApi() throws IOException {
		try {
			ads = new JSONArray(Files.readString(StubServer.DATA.resolve("adpub/ads.json")));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath().substring("/adpub/".length());
		try {
			if (query.getOrDefault("app_id", "").isEmpty()) {
				StubServer.send(exchange, 400, "text/plain", "app_id missing");
			} else if (path.equals("banner") || path.equals("insertion")) {
				JSONObject ad = ads.getJSONObject(Math.floorMod(next.getAndIncrement(), ads.length()));
				StubServer.send(exchange, 200, "text/html", banner(host, ad, query));
			} else if (path.equals("offers")) {
				StubServer.send(exchange, 200, "text/html", offers(host, query));
			} else if (path.equals("adinfo") && find(query.get("id")) != null) {
				JSONObject ad = find(query.get("id"));
				StubServer.send(exchange, 200, "application/json", new JSONObject().put("name", ad.getString("name"))
						.put("package", ad.getString("package"))
						.put("url", host + "/files/adpub/" + ad.getString("apk")).toString());
			} else {
				StubServer.send(exchange, 404, "text/plain", "not found");
			}
		} catch (JSONException e) {
			StubServer.send(exchange, 500, "text/plain", e.toString());
		}
	}

	/** One ad filling the width x height (dp) asked for, with a close mark. */
	private String banner(String host, JSONObject ad, Map<String, String> query) throws JSONException {
		String size = "width:" + query.get("width") + "px;height:" + query.get("height") + "px";
		return page("<div style=\"position:relative;" + size + "\"><a href=\"" + infoUrl(host, ad, query) + "\">"
				+ "<img src=\"" + host + "/files/adpub/" + ad.getString("image") + "\" style=\"" + size + "\"></a>"
				+ "<a onclick=\"adpub.close()\" style=\"position:absolute;top:0;right:4px\">×</a></div>");
	}

	/** Every ad with its name, text and a download link. */
	private String offers(String host, Map<String, String> query) throws JSONException {
		StringBuilder list = new StringBuilder("<h3>推荐应用 <a onclick=\"adpub.refresh()\">刷新</a></h3>");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			list.append("<p><img src=\"").append(host).append("/files/adpub/").append(ad.getString("image"))
					.append("\" width=\"48\" height=\"48\"> <b>").append(ad.getString("name")).append("</b> ")
					.append(ad.getString("text")).append(" <a href=\"").append(infoUrl(host, ad, query))
					.append("\">下载</a></p>");
		}
		return page(list.toString());
	}

	private static String infoUrl(String host, JSONObject ad, Map<String, String> query) throws JSONException {
		return host + "/adpub/adinfo?id=" + ad.getString("id") + "&app_id="
				+ URLEncoder.encode(query.get("app_id"), StandardCharsets.UTF_8);
	}

	private JSONObject find(String id) throws JSONException {
		for (int i = 0; i < ads.length(); i++) {
			if (ads.getJSONObject(i).getString("id").equals(id)) {
				return ads.getJSONObject(i);
			}
		}
		return null;
	}

	private static String page(String body) {
		return "<html><head><meta charset=\"utf-8\"></head><body style=\"margin:0\">" + body + "</body></html>";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}
}
