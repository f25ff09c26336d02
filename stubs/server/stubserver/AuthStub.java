package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the express licence server: it refuses every request, in the answer format
 * start!@~false!@~text!@~field!@~debug.
 */
public class AuthStub implements HttpHandler {
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = StubServer.params(exchange.getRequestURI().getRawQuery());
		String text;
		String debug;
		if (params.getOrDefault("phn", "").isEmpty()) {
			text = "We could not read your phone number.";
			debug = "attempt to initialize MetroPCSSubscriberLookup with no phone number";
		} else if ("st_au".equals(params.get("c"))) {
			text = "Your trial period has ended.";
			debug = "user authorization expired";
		} else {
			text = "You are not subscribed.";
			debug = "user not authorized and no trial started";
		}
		StubServer.send(exchange, 200, String.join("!@~", "start", "false", text, "", debug));
	}
}
