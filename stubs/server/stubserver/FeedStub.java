package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the content server: GET /feeds/ID answers the feed file ID.xml of the folder it
 * was given, read anew on each request (so edits show on the next refresh); 404 when there is none.
 */
public class FeedStub implements HttpHandler {
	private final File folder;

	public FeedStub(File folder) {
		this.folder = folder;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String id = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/feeds/".length()), StandardCharsets.UTF_8);
		File feed = new File(folder, id + ".xml");
		if (id.contains("/") || id.startsWith(".") || !feed.isFile())
			StubServer.send(exchange, 404, "");
		else
			StubServer.send(exchange, 200, "text/xml; charset=utf-8", Files.readAllBytes(feed.toPath()));
	}
}
