package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the content server: GET /feeds/ID answers the feed file ID.xml of the folder it
 * was given or, when there is none, the &lt;bookmark id="ID"&gt; element of any feed file there (its
 * subtree, as a feed of its own). Files are read anew on each request (so edits show on the next
 * refresh); 404 when nothing holds the id.
 */
public class FeedStub implements HttpHandler {
	private final File folder;

	public FeedStub(File folder) {
		this.folder = folder;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String id = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/feeds/".length()), StandardCharsets.UTF_8);
		File feed = new File(folder, id + ".xml");
		byte[] body = id.contains("/") || id.startsWith(".") ? null : feed.isFile() ? Files.readAllBytes(feed.toPath()) : bookmark(id);
		if (body == null)
			StubServer.send(exchange, 404, "");
		else
			StubServer.send(exchange, 200, "text/xml; charset=utf-8", body);
	}

	/** The bookmark element with the id from the folder's feed files, or null. */
	private byte[] bookmark(String id) {
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".xml"));
		for (File file : files == null ? new File[0] : files) {
			try {
				NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("bookmark");
				for (int i = 0; i < list.getLength(); i++) {
					if (id.equals(((Element) list.item(i)).getAttribute("id"))) {
						StringWriter out = new StringWriter();
						TransformerFactory.newInstance().newTransformer().transform(new DOMSource(list.item(i)), new StreamResult(out));
						return out.toString().getBytes(StandardCharsets.UTF_8);
					}
				}
			} catch (Exception e) {
				// a file that is not well-formed holds no bookmark
			}
		}
		return null;
	}
}
