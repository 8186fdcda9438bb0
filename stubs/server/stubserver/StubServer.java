/*
 * Stand-in for the servers that the app and its two ad SDKs talk to (not the real services): a
 * small working replacement, bound to 127.0.0.1 only, that answers their calls from what it was
 * sent and what it holds. Each server's protocol lives in its own handler, mounted below.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executors;

public final class StubServer {

	/** Folder of the data files and images the server serves (the system property stub.data). */
	public static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/server/data"));

	private final HttpServer http;
	private final AppApi api;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/files/", exchange -> {
			Path file = DATA.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
			if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
				send(exchange, 404, "text/plain", "not found");
			} else {
				send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
			}
		});
		api = new AppApi(this);
		http.createContext("/api.php", api);
		http.createContext("/adpub/", new AdPublisherApi());
		http.createContext("/offer/", new OfferWallApi());
		http.start();
	}

	/** Starts a server on the port (0 takes a free one). */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	/** The server's address with the path, such as url("/files/a.png"). */
	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	/** The reports (201005, 201007, 201008: "FUNC PARAM") the app sent for the account with the Token. */
	public List<String> records(String token) {
		return api.records(token);
	}

	public void stop() {
		http.stop(0);
	}

	static String body(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
		send(exchange, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(code, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	/** Starts the server on the port given (8080 when none) and keeps it running. */
	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub server on " + server.url("/"));
	}
}
