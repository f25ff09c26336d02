package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

public class FeedStub implements HttpHandler {
	private final File folder;

	public FeedStub(File folder) {
		this.folder = folder;
	}

	public void handle(HttpExchange exchange) throws IOException {
		StubServer.send(exchange, 404, "");
	}
}
