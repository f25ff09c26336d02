/*
 * Checks how Authenticate parses responses, how its TokenParser splits tokens, and the request URL
 * it builds, all inside Robolectric. Answer subclasses Authenticate to put a given body,
 * optionally gzipped, into data and run ProcessResponse at once, so parsing is tested without a
 * server. fetched instead runs a real request against a base path, which reaches StubServer's
 * default port only when a server is started there. Results are read through isResponeError,
 * getResponeString, getDebugInfo and the response code.
 */
package com.handmark.express.common;

import static org.junit.Assert.*;

import com.handmark.express.AuthController;
import com.handmark.mpp.data.Configuration;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * How Authenticate and ProxyServerBase read the licence server's answers and build its request.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticateTest {
	/** An Authenticate that has received this answer. */
	public static class Answer extends Authenticate {
		public Answer(String answer, boolean gzip) throws Exception {
			super(new AuthController());
			data = answer.getBytes(StandardCharsets.UTF_8);
			// Assigns and tests in one step: mGzipEncoded takes the flag, and only when it is true
			// is data replaced by its gzip form, which ProcessResponse then reads as compressed.
			if (mGzipEncoded = gzip) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (GZIPOutputStream z = new GZIPOutputStream(out)) {
					z.write(data);
				}
				data = out.toByteArray();
			}
			// Parsing happens in the constructor, so a malformed answer throws from new Answer, as
			// tokensEndWithEof relies on.
			ProcessResponse();
		}

		int code() {
			// Exposes the protected response code for errorAnswers.
			return mResponseCode;
		}
	}

	@Test
	public void startAnswers() throws Exception {
		// A start answer has five '!@~' fields: false makes it an error, the third field is the
		// user message and the fifth the debug info.
		Answer no = new Answer("start!@~false!@~Not yet.!@~f!@~user not authorized and no trial started", false);
		assertTrue(no.isResponeError());
		assertEquals("Not yet.", no.getResponeString());
		assertEquals("user not authorized and no trial started", no.getDebugInfo());
		assertFalse(new Answer("start!@~true!@~a!@~b!@~user is authorized", false).isResponeError());

		// The same fields must come through gzip unchanged.
		Answer zipped = new Answer("start!@~false!@~Gone.!@~!@~user authorization expired", true);
		assertEquals("Gone.", zipped.getResponeString());
		assertEquals("user authorization expired", zipped.getDebugInfo());
	}

	@Test
	public void errorAnswers() throws Exception {
		// Three error forms: 'error: ' with text up to the closing tag, a status:=error list
		// carrying msg:=, and a plain list whose code and message are trimmed, so ' 42 ' becomes
		// 42.
		assertEquals("bad id", new Answer("error: bad id</e>", false).getResponeString());
		assertEquals("No account", new Answer("status:=error!@~a!@~b!@~msg:=No account", false).getResponeString());
		Answer plain = new Answer("error!@~ 42 !@~ Server busy ", false);
		assertTrue(plain.isResponeError());
		assertEquals(42, plain.code());
		assertEquals("Server busy", plain.getResponeString());
	}

	@Test
	public void tokensEndWithEof() throws Exception {
		// The parser starts with the '!@~' delimiter; SetDelimiter switches it mid-stream, so the
		// rest, 'b~c', splits on '~'.
		TokenParser p = new TokenParser("a!@~b~c".getBytes(StandardCharsets.UTF_8));
		assertEquals("a", p.NextToken());
		p.SetDelimiter("~");
		assertEquals("b", p.NextToken());
		assertEquals("c", p.NextToken());
		// Past the last token NextToken throws EOFException, and an answer with too few fields
		// throws the same way.
		assertThrows(EOFException.class, p::NextToken);
		assertThrows(EOFException.class, () -> new Answer("start!@~false!@~cut", false));
	}

	@Test
	public void failedRequestsAreErrors() throws Exception {
		// No server listens yet, so the request fails outright and is flagged as an error.
		assertTrue(fetched("/jexpress/express/").isResponeError());
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", StubServer.DEFAULT_PORT), 0);
		// 200 with length -1 sends the headers and no body.
		server.createContext("/jexpress/express/", x -> x.sendResponseHeaders(200, -1));
		server.start();
		try {
			assertEquals("The server's answer was incomplete.", fetched("/jexpress/express/").getResponeString());
			// An unregistered path gets the HttpServer's own 404.
			assertEquals("The server answered with error 404.", fetched("/none/").getResponeString());
		} finally {
			server.stop(0);
		}
	}

	/** An Authenticate that has asked the server under this base path. */
	private static Authenticate fetched(String base) {
		Authenticate a = new Authenticate(new AuthController());
		a.mBaseURL = base;
		// run performs the request synchronously on this thread.
		a.run();
		return a;
	}

	@Test
	public void requestCarriesCommandAndIdentity() throws Exception {
		// ConstructURL reads configuration and settings through the application context, so the
		// context is set first.
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		ExpressSettings.getInstance().setAUID("A1");
		Authenticate a = new Authenticate(new AuthController());
		a.initialze_proxy();
		String url = a.ConstructURL();
		// phn carries the AUID set above and the command is c=st_st; the sn and iccid values
		// aren't checked.
		assertTrue(url, url.startsWith(Configuration.getProperty("express_base_url") + "/jexpress/express/authstatus?c=st_st&phn=A1&sn="));
		assertTrue(url, url.contains("&api_ver=6.0&iccid="));
	}
}
