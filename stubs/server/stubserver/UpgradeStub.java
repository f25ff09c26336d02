package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the upgrade server: GET /upgrade/?version=V answers the file upgrade.properties of
 * the folder it was given (version, type optional or required, message, download_link, link) when
 * that version is not V; 404 when there is no file or the caller has that version.
 */
public class UpgradeStub implements HttpHandler {
	private final File folder;

	public UpgradeStub(File folder) {
		this.folder = folder;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = StubServer.params(exchange.getRequestURI().getRawQuery());
		File file = new File(folder, "upgrade.properties");
		Properties upgrade = new Properties();
		if (file.isFile())
			try (FileInputStream in = new FileInputStream(file)) {
				upgrade.load(in);
			}
		if (!file.isFile() || upgrade.getProperty("version", "").equals(params.get("version")))
			StubServer.send(exchange, 404, "");
		else
			StubServer.send(exchange, 200, "text/plain; charset=utf-8", Files.readAllBytes(file.toPath()));
	}
}
