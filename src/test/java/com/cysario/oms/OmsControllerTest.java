/*
 * Tests OmsController's message fetching and display in Robolectric against an HttpServer from
 * StubServer on port 8765. setUp makes AsyncTasks run inline and writes EVENTS to a temporary file
 * that OmsStub serves. It also wraps the /oms/ context so that each request's query and its
 * Authorization and If-None-Match headers are recorded in requests before OmsStub answers. Tests
 * then check those records, the preferences read through Prefs, the dialogs seen by ShadowDialog
 * and the oms_analytics log. The show helper clicks each dialog's button so that the next message
 * can appear.
 */
package com.cysario.oms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.billing.BillingUtils;
import com.handmark.mpp.billing.PurchaseActivity;
import com.handmark.mpp.dev.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.OmsStub;
import stubserver.StubServer;

/** The in-app messages against the stand-in message server; request tasks run at once. */
@RunWith(RobolectricTestRunner.class)
public class OmsControllerTest {
	/**
	 * Two events, one per line, with pipe-separated fields; the fifth field becomes the dialog's
	 * button text, and the web event leaves it empty, so its dialog says Close.
	 */
	static final String EVENTS = "1|100|gopro|http://localhost:8765/oms/gopro.html|Go Pro|true|2000-01-01|2099-12-31\n"
			+ "2|200|web|http://localhost:8765/oms/news.html||false|2000-01-01|2099-12-31\n";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;
	File events;
	List<String> requests = new ArrayList<String>();
	Activity activity;
	OmsController controller;

	@Before
	public void setUp() throws Exception {
		// Every AsyncTask runs on the calling thread, so a request has finished when the call that
		// started it returns; the index-based checks on requests depend on this.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		events = tmp.newFile("events.txt");
		Files.write(events.toPath(), EVENTS.getBytes());
		server = StubServer.start(8765, tmp.getRoot(), events);
		// Replaces the stub's own /oms/ handler with a recording one that still hands each
		// exchange to OmsStub.
		server.removeContext("/oms/");
		server.createContext("/oms/", x -> {
			// Each record is '&' + query + '&' + Authorization + ' ' + If-None-Match. A parameter
			// p can therefore be matched as '&p&' even at either end of the query, and a missing
			// header shows as 'null'.
			requests.add("&" + x.getRequestURI().getQuery() + "&" + x.getRequestHeaders().getFirst("Authorization") + " " + x.getRequestHeaders().getFirst("If-None-Match"));
			new OmsStub(events).handle(x);
		});
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		controller = new OmsController(activity);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	long lastCheck() {
		// 0 when no check time has been stamped.
		return Prefs.getPref(activity, "pref_oms_update_last_check", 0L);
	}

	@Test
	public void contentListFetchesShowsAndGoProStaysUnpaid() throws Exception {
		// Starting the content list triggers the first fetch, so requests.get(0) exists right
		// after setup.
		ActivityController<ContentListActivity> list = Robolectric.buildActivity(ContentListActivity.class).setup();
		String request = requests.get(0);
		for (String p : new String[] { "app=.exhoroscopes", "plat=android", "dist=googleplay", "pro=false", "version=1.0" })
			assertTrue(request, request.contains("&" + p + "&"));
		// The first fetch sends a fixed Authorization value and no If-None-Match, hence the
		// trailing null.
		assertTrue(request, request.endsWith("&basic T01TX1VTRVI6T01TX1BBU1NXT1JE null"));
		assertEquals(2, OmsEvent.getOmsEvents(list.get(), false).size());

		// Pausing and resuming brings up the pending message, here the Go Pro event's dialog.
		list.pause().resume();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button button = dialog.findViewById(R.id.oms_action);
		assertEquals("Go Pro", button.getText().toString());
		button.performClick();
		Intent next = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
		Activity purchase = Robolectric.buildActivity(PurchaseActivity.class, next).setup().get();
		// The buy does not complete, so the status text says so and nothing is recorded as
		// purchased.
		purchase.findViewById(R.id.purchase_buy).performClick();
		assertEquals("The purchase was not completed.", ((TextView) purchase.findViewById(R.id.purchase_status)).getText().toString());
		assertFalse(BillingUtils.isPurchased(purchase));
	}

	@Test
	public void fetchKeepsETagAndStampsOnSuccessOnly() throws Exception {
		// The first resume fetches and, on success, stamps pref_oms_update_last_check.
		controller.resume();
		assertTrue(lastCheck() > 0);

		// A second fetch names the ETag, gets 304 and keeps the file; MessageReceived stays once per id.
		controller.setRefreshMessagesDelay(-1);
		controller.resume();
		// The second request names the stored ETag in If-None-Match instead of null.
		assertFalse(requests.get(1).endsWith(" null"));
		assertEquals(2, OmsEvent.getOmsEvents(activity, false).size());
		int received = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("oms_analytics"))
			received += item.msg.startsWith("MessageReceived") ? 1 : 0;
		// Counted over the whole test log, so both fetches contribute; 2 matches the two events in
		// EVENTS.
		assertEquals(2, received);

		// A failed request stamps no check time.
		server.removeContext("/oms/");
		// Reset to 0 so that any stamp written by the failing fetch would show.
		Prefs.setPref(activity, "pref_oms_update_last_check", 0L);
		controller.resume();
		assertEquals(0, lastCheck());
	}

	@Test
	public void distributionMapping() throws Exception {
		// Each fragment ends in '&' so the whole value is matched; the third expects the space
		// form-encoded as '+'.
		String[] sent = { "dist=sprintid&", "dist=googleplay&", "dist=my+store&" };
		for (int i = 0; i < 3; i++) {
			if (i < 2)
				controller.setDistribution(i == 0 ? 5 : 9);
			else
				controller.setDistribution("my store");
			// Runs inline because of the executor override, so requests.get(i) is the i-th
			// request.
			new OmsRequestTask(activity).execute();
			assertTrue(requests.get(i), requests.get(i).contains(sent[i]));
		}
	}

	/** Shows the next message; returns its dialog's page and button text, or null when none shows. */
	String show() {
		// Counts the shown dialogs first, since getLatestDialog would still return an earlier one
		// when nothing new appears.
		int before = ShadowDialog.getShownDialogs().size();
		controller.showMessageIfAvailable();
		if (ShadowDialog.getShownDialogs().size() == before)
			return null;
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button button = dialog.findViewById(R.id.oms_action);
		String shown = shadowOf((WebView) dialog.findViewById(R.id.oms_page)).getLastLoadedUrl() + " " + button.getText();
		// The click also fires the listener for gopro and blutrumpet events, which builds the
		// clicks string in showRules.
		button.performClick();
		assertFalse(dialog.isShowing());
		return shown;
	}

	@Test
	public void showRules() throws Exception {
		// Event 0 never comes up in the sequence below; event 3 is a blutrumpet event with its own
		// button text.
		Utils.writeStringToInternalFile(activity, "oms_file", "0|1|gopro|u|Old|true|2000-01-01|2001-01-01\n" + EVENTS
				+ "3|300|blutrumpet|http://localhost:8765/oms/b.html|Get it|false|2000-01-01|2099-12-31\n");
		final StringBuilder clicks = new StringBuilder();
		controller.setListener(new IOmsListener() {
			public void onGoProClicked() { clicks.append("gopro "); }
			public void onBluTrumpetClicked() { clicks.append("blutrumpet"); }
		});
		// The override event skips both delays.
		assertEquals("http://localhost:8765/oms/gopro.html Go Pro", show());
		// Showing a message marks its id as viewed and stamps the last view time, which the delay
		// checks below depend on.
		assertTrue(Prefs.getPref(activity, "pref_viewed_1", false));
		assertTrue(Prefs.getPref(activity, "pref_oms_last_view", 0L) > 0);
		controller.setInitialLaunchDelay(-1);
		// With only the launch delay lifted, the show-message delay since the last view still
		// blocks.
		assertNull(show());
		controller.setInitialLaunchDelay(1000000);
		controller.setShowMessageDelay(-1);
		// With only the show-message delay lifted, the launch delay blocks; both must be lifted
		// before the next message shows.
		assertNull(show());
		controller.setInitialLaunchDelay(-1);
		// web has no button text of its own
		assertEquals("http://localhost:8765/oms/news.html Close", show());
		assertEquals("http://localhost:8765/oms/b.html Get it", show());
		// Every event that can show has now been viewed, so nothing more appears.
		assertNull(show());
		// The web event fires neither listener method.
		assertEquals("gopro blutrumpet", clicks.toString());
	}
}
