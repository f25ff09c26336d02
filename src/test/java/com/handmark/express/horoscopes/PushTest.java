/*
 * Tests push registration, update and deactivation through GCMHelper, and the notification
 * GCMIntentService posts, in Robolectric against StubServer on its default port. Feeds are served
 * from target/push-feeds, where dailyNotification writes its G000.xml. The work runs on other
 * threads, so waitFor alternates 100 ms of main-looper time with a 50 ms sleep until a condition
 * holds. Tests follow the push_uuid and push_active preferences, an Echo requestor's callbacks,
 * and the notification under GCMHelper.PUSH_NOTIFICATION_ID. deliver runs a GCMIntentService for a
 * single intent.
 */
package com.handmark.express.horoscopes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;
import com.handmark.mpp.AccountSetup;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.push.DeactivatePush;
import com.handmark.push.UpdatePush;
import com.handmark.push.UrlRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import stubserver.StubServer;

/** Push jobs through GCMHelper and GCMIntentService against the GCM and push stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private HttpServer server;
	private Application app;
	private SharedPreferences prefs;
	private final File feeds = new File("target/push-feeds");

	@Before
	public void setUp() throws Exception {
		// Creates the folder the stub serves feeds from, if it isn't there yet.
		feeds.mkdirs();
		app = RuntimeEnvironment.getApplication();
		Configuration.setApplicationContext(app);
		server = StubServer.start(StubServer.DEFAULT_PORT, feeds, new File("target/oms.txt"));
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static void deliver(Intent intent) {
		// Creates the service and hands it the intent as start id 1.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		return waitFor(60, done);
	}

	static boolean waitFor(int n, BooleanSupplier done) throws InterruptedException {
		// 60 rounds by default, which means 3 s of sleep and 6 s of looper time before giving up;
		// the result is returned, not asserted.
		for (int i = 0; i < n && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	private String uuid() {
		return prefs.getString("push_uuid", null);
	}

	@Test
	public void register() throws Exception {
		GCMHelper.register(app);
		// register starts a service, and its intent is delivered here by hand.
		deliver(shadowOf(app).getNextStartedService());
		assertTrue(waitFor(() -> uuid() != null));
		assertTrue(prefs.getBoolean("push_active", false));
		String uuid = uuid();
		GCMHelper.registerWithUs(app);
		// Waits 10 rounds for any second request to finish, then checks that the uuid is
		// unchanged.
		waitFor(10, () -> false);
		assertEquals(uuid, uuid());
	}

	private void registerWithUs() throws InterruptedException {
		GCMHelper.registerWithUs(app);
		assertTrue(waitFor(() -> uuid() != null));
	}

	@Test
	public void update() throws Exception {
		registerWithUs();
		// Cleared so that only the update can set it again.
		prefs.edit().putBoolean("push_active", false).commit();
		GCMHelper.update(app);
		assertTrue(waitFor(() -> prefs.getBoolean("push_active", false)));
	}

	@Test
	public void deactivate() throws Exception {
		registerWithUs();
		GCMHelper.deactivate(app);
		assertTrue(waitFor(() -> !prefs.getBoolean("push_active", true)));
		prefs.edit().putBoolean("push_active", true).commit();
		// A registration message marked unregistered also clears push_active.
		deliver(new Intent(GCMBaseIntentService.REGISTRATION).putExtra("unregistered", "id"));
		assertTrue(waitFor(() -> !prefs.getBoolean("push_active", true)));
		// Without a stored uuid nothing is sent (a request would be refused and call onError).
		prefs.edit().remove("push_uuid").commit();
		boolean[] error = { false };
		// The lambda sets error only if onError runs.
		new DeactivatePush(app, "id", null, () -> error[0] = true).doRequest();
		waitFor(10, () -> error[0]);
		assertFalse(error[0]);
	}

	/** Records what the echo context saw, and the result code (200 for onSuccess). */
	static class Echo extends DefaultHandler implements UrlRequest.UrlRequestor {
		/**
		 * The root element's name with its m, q and b attributes; null if no element was parsed.
		 */
		String got;
		/**
		 * -2 means no callback yet; request polls until it changes.
		 */
		int code = -2;
		public String TAG() { return "Echo"; }
		public void addCustomConnectionInfo(HttpURLConnection con) { }
		public void processResponseHeaders(Map<String, List<String>> headers) { }
		public DefaultHandler getParser() { return this; }
		public void onSuccess() { code = 200; }
		public void onError(int httpErrorCode, String message) { code = httpErrorCode; }
		@Override
		public void startElement(String uri, String name, String qName, Attributes atts) {
			got = name + " " + atts.getValue("m") + " " + atts.getValue("q") + " " + atts.getValue("b");
		}
	}

	private Echo request(UrlRequest.HttpMethod method, int status) throws InterruptedException {
		Echo echo = new Echo();
		// The status in the path is the one the echo context answers with.
		UrlRequest request = new UrlRequest("http://localhost:8765/echo/" + status, echo);
		request.setHttpMethod(method);
		// The space is expected form-encoded as '+'.
		request.addParam("a", "x y");
		request.addParam("b", 2);
		request.execute();
		assertTrue(waitFor(() -> echo.code != -2));
		return echo;
	}

	@Test
	public void urlRequestRules() throws Exception {
		// Answers, gzipped and with the status named in the path, what it got.
		server.createContext("/echo/", ex -> {
			String q = ex.getRequestURI().getRawQuery();
			// Echoes the method, raw query and body as attributes of a single element.
			String xml = "<r m='" + ex.getRequestMethod() + "' q='" + (q == null ? "" : q) + "' b='" + new String(ex.getRequestBody().readAllBytes()) + "'/>";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
				// Escapes '&' so that a query such as a=x+y&b=2 stays valid XML.
				gz.write(xml.replace("&", "&amp;").getBytes());
			}
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
			// The path after '/echo/' (6 characters) is the status: /echo/404 answers 404.
			ex.sendResponseHeaders(Integer.parseInt(ex.getRequestURI().getPath().substring(6)), out.size());
			ex.getResponseBody().write(out.toByteArray());
			ex.close();
		});
		Echo echo = request(UrlRequest.HttpMethod.GET, 200);
		// GET and DELETE send the parameters in the query with an empty body; POST sends them as
		// the body with an empty query.
		assertEquals("r GET a=x+y&b=2 ", echo.got);
		assertEquals(200, echo.code);
		assertEquals("r DELETE a=x+y&b=2 ", request(UrlRequest.HttpMethod.DELETE, 200).got);
		assertEquals("r POST  a=x+y&b=2", request(UrlRequest.HttpMethod.POST, 200).got);
		echo = request(UrlRequest.HttpMethod.GET, 201);
		// 201 reaches onError as the code, and the body isn't parsed, so got stays null.
		assertEquals(201, echo.code);
		assertNull(echo.got);
		assertEquals(404, request(UrlRequest.HttpMethod.POST, 404).code);
		// A request that can't be set up (no token to send) reports -1 to the caller's onError.
		boolean[] error = { false };
		// The null arguments leave no token to send, yet onError still reaches the caller.
		new UpdatePush(app, "u", null, null, null, () -> error[0] = true).doRequest();
		assertTrue(waitFor(() -> error[0]));
	}

	private static String feed(String today) {
		// Taurus (S1) has Yesterday and Today children; the abstract of Today's item is the text
		// under test.
		return "<feed><bookmark id='S0' label='Aries'/><bookmark id='S1' label='Taurus'><bookmark id='S1y' label='Yesterday'/>"
				+ "<bookmark id='S1t' label='Today'><item id='i'><abstract>" + today + "</abstract></item></bookmark></bookmark></feed>";
	}

	/** The notification's name|text|stars (* on, - off)|image resource, or null. */
	private String shown() {
		// Only the notification posted under PUSH_NOTIFICATION_ID is read.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(GCMHelper.PUSH_NOTIFICATION_ID);
		if (n == null)
			return null;
		assertEquals(AccountSetup.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		View v = n.contentView.apply(app, null);
		StringBuilder s = new StringBuilder(((TextView) v.findViewById(R.id.horoscope_name)).getText() + "|" + ((TextView) v.findViewById(R.id.horoscope_text)).getText() + "|");
		ViewGroup stars = v.findViewById(R.id.layout_stars);
		// Stars count only while their layout is visible; each visible star is '*' if its resource
		// name starts with star_on, else '-'.
		for (int i = 0; stars.getVisibility() == View.VISIBLE && i < stars.getChildCount(); i++)
			if (stars.getChildAt(i).getVisibility() == View.VISIBLE)
				s.append(app.getResources().getResourceEntryName(stars.getChildAt(i).getId()).startsWith("star_on") ? '*' : '-');
		// Ends with the resource id the icon was created from.
		return s + "|" + shadowOf(((ImageView) v.findViewById(R.id.horoscope_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void dailyNotification() throws Exception {
		// The daily feed is served as G000.xml, and feed index 1 picks Taurus.
		Files.writeString(new File(feeds, "G000.xml").toPath(), feed("Taurus: A fine day 3 stars"));
		AppSettings.getInstance().setHoroscopesDefaultFeedNdx(1);
		deliver(new Intent(GCMBaseIntentService.RECEIVE).putExtra("update", "daily"));
		assertTrue(waitFor(() -> shown() != null));
		// The trailing '3 stars' is cut from the text, leaving a trailing space, and turns on
		// three of the five stars.
		assertEquals("Taurus|A fine day |***--|" + R.drawable.taurus, shown());
	}

	@Test
	public void notificationRules() throws Exception {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		AppSettings.getInstance().setHoroscopesDefaultFeedNdx(1);
		// The 'T: ' prefix is cut in each case, and 9 is capped at five stars. A non-number before
		// 'stars', or no 'stars' at all, keeps the whole text and shows five on.
		String[][] cases = { { "T: Two 2 stars", "Two |**---" }, { "T: Nine 9 stars", "Nine |*****" },
				{ "T: One 1 stars", "One |*----" }, { "T: Some x stars", "Some x stars|*****" }, { "T: Calm", "Calm|*****" } };
		for (String[] c : cases) {
			// Parses the feed under G000 without a fetch; onFinishedProgress then builds the
			// notification from it.
			MppRSS.parse(new ByteArrayInputStream(feed(c[0]).getBytes()), "G000", true);
			service.onFinishedProgress(null, 200);
			assertEquals("Taurus|" + c[1] + "|" + R.drawable.taurus, shown());
		}
		// With no sign (default -1), or no today's text for it, the plain notification is posted.
		String[] feeds = { feed("T: x"), feed("T: x").replace("Today", "Later"), "<feed><bookmark id='S0' label='Aries'/></feed>" };
		for (int i = 0; i < feeds.length; i++) {
			MppRSS.parse(new ByteArrayInputStream(feeds[i].getBytes()), "G000", true);
			AppSettings.getInstance().setHoroscopesDefaultFeedNdx(i == 0 ? -1 : 1);
			service.onFinishedProgress(null, 200);
			// The plain notification has no stars and uses the launcher icon.
			assertEquals("Horoscopes|Your daily horoscope is here||" + R.drawable.launch_icon, shown());
		}
		// Other messages do nothing.
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		deliver(new Intent(GCMBaseIntentService.RECEIVE).putExtra("update", "weekly"));
		deliver(new Intent(GCMBaseIntentService.RECEIVE));
		// Gives the deliveries 10 rounds to post something before checking that none did.
		waitFor(10, () -> shown() != null);
		assertNull(shown());
	}
}
