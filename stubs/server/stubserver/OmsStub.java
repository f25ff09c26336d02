package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the in-app message server: /oms/ answers a request with basic authorization with
 * the events of the file given to it, under an ETag of its content (304 when If-None-Match
 * names it); /oms/NAME serves the page NAME from the file's folder.
 */
public class OmsStub implements HttpHandler {
	private final File file;

	public OmsStub(File file) {
		this.file = file;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/oms/".length());
		File page = new File(file.getParentFile(), new File(name).getName());
		if (!name.isEmpty()) {
			if (page.isFile())
				StubServer.send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
			else
				StubServer.send(exchange, 404, "");
			return;
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.toLowerCase().startsWith("basic ")) {
			StubServer.send(exchange, 401, "");
			return;
		}
		byte[] events = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		String eTag = "\"" + Integer.toHexString(Arrays.hashCode(events)) + "\"";
		exchange.getResponseHeaders().set("ETag", eTag);
		if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match")))
			StubServer.send(exchange, 304, "");
		else
			StubServer.send(exchange, 200, "text/plain; charset=utf-8", events);
	}
}
