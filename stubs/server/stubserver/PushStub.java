package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push registration server: register/ issues a new device uuid and keeps it;
 * update/<uuid>/ and deactivate/<uuid> set a known device active or inactive (404 otherwise).
 * Each answers the device element: <device deviceUUID="..." deviceStatus="..."/>.
 */
public class PushStub implements HttpHandler {
	private final Map<String, String> devices = new ConcurrentHashMap<String, String>();

	public void handle(HttpExchange exchange) throws IOException {
		StubServer.body(exchange);
		// "/push/<command>/<uuid>/"
		String[] path = exchange.getRequestURI().getPath().split("/");
		String command = path.length > 2 ? path[2] : "";
		String uuid = path.length > 3 ? path[3] : "";
		if (command.equals("register")) {
			uuid = UUID.randomUUID().toString();
			devices.put(uuid, "active");
		} else if (devices.containsKey(uuid) && (command.equals("update") || command.equals("deactivate"))) {
			devices.put(uuid, command.equals("update") ? "active" : "inactive");
		} else {
			StubServer.send(exchange, 404, "");
			return;
		}
		String xml = "<device deviceUUID=\"" + uuid + "\" deviceStatus=\"" + devices.get(uuid) + "\"/>";
		StubServer.send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}
}
