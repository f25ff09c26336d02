package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

public class OmsStub implements HttpHandler {
	private final File file;

	public OmsStub(File file) {
		this.file = file;
	}

	public void handle(HttpExchange exchange) throws IOException {
		StubServer.send(exchange, 404, "");
	}
}
