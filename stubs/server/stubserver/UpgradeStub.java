package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

public class UpgradeStub implements HttpHandler {
	private final File folder;

	public UpgradeStub(File folder) {
		this.folder = folder;
	}

	public void handle(HttpExchange exchange) throws IOException {
		StubServer.send(exchange, 404, "");
	}
}
