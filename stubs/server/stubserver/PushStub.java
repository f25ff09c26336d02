package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class PushStub implements HttpHandler {
	public void handle(HttpExchange exchange) throws IOException {
		StubServer.send(exchange, 404, "");
	}
}
