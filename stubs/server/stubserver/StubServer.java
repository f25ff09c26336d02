package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers, on this machine only: express authentication (always refuses),
 * content feeds, push registration, in-app messages and upgrade information.
 * Run: java stubserver.StubServer [--port 8765] [--feeds DIR] [--oms FILE]
 */
public class StubServer {
	public static final int DEFAULT_PORT = 8765;

	public static HttpServer start(int port, File feedsDir, File omsFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/jexpress/express/", new AuthStub());
		server.createContext("/feeds/", new FeedStub(feedsDir));
		server.createContext("/push/", new PushStub());
		server.createContext("/oms/", new OmsStub(omsFile));
		server.createContext("/upgrade/", new UpgradeStub(feedsDir));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = DEFAULT_PORT;
		File feeds = new File("stubs/feeds");
		File oms = new File("stubs/oms/events.txt");
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--feeds"))
				feeds = new File(args[i + 1]);
			else if (args[i].equals("--oms"))
				oms = new File(args[i + 1]);
		}
		start(port, feeds, oms);
		System.out.println("stub server on http://localhost:" + port + " (feeds " + feeds + ", oms " + oms + ")");
	}

	/** The query (or a form body) as a map, decoded. */
	static Map<String, String> params(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static void send(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
